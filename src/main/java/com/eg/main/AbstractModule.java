package com.eg.main;

import com.eg.main.options.OptionsTab;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * Base of the modules: keeps the name and gives the defaults of a module with no navigator, no
 * options tab and no menu or toolbar of its own.
 */
public abstract class AbstractModule implements Module
{
    private final String name;

    protected AbstractModule(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public JComponent getNavigatorPanel()
    {
        return null;
    }

    public OptionsTab getOptionsPanel()
    {
        return null;
    }

    public void addCustomMenus(JMenuBar menuBar)
    {
    }

    public void addCustomToolBars(JPanel toolbarPanel)
    {
    }
}
