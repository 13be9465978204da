package com.eg.main;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The bar at the bottom of the frame: field 0 names the active module, field 1 is the module's
 * own information text.
 */
public class StatusBar extends JPanel
{
    private final JComponent[] fields = { new JLabel(" "), new JLabel(" ") };

    public StatusBar()
    {
        setLayout(new GridLayout(1, fields.length));
        for (int i = 0; i < fields.length; i++)
        {
            fields[i].setBorder(BorderFactory.createLoweredBevelBorder());
            add(fields[i]);
        }
    }

    public JComponent getByIndex(int index)
    {
        return fields[index];
    }
}
