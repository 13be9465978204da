package com.eg.swing;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Toolbar button that never takes the keyboard focus.
 */
public class JButtonNoFocus extends JButton
{
    public JButtonNoFocus(Action action)
    {
        super(action);
        setFocusable(false);
        setRequestFocusEnabled(false);
    }
}
