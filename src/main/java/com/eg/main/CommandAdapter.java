package com.eg.main;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * An action for menus, buttons and keys whose work is done by execute().
 */
public abstract class CommandAdapter extends AbstractAction
{
    public abstract void execute();

    public void actionPerformed(ActionEvent e)
    {
        execute();
    }

    /**
     * Sets the texts, mnemonic key code, accelerator and icon; null leaves a value out.
     */
    public void setValues(String name, Integer mnemonic, String shortDesc, String longDesc,
                          KeyStroke accelerator, Icon icon)
    {
        putValue(NAME, name);
        putValue(MNEMONIC_KEY, mnemonic);
        putValue(SHORT_DESCRIPTION, shortDesc);
        putValue(LONG_DESCRIPTION, longDesc);
        putValue(ACCELERATOR_KEY, accelerator);
        putValue(SMALL_ICON, icon);
    }
}
