package com.eg.main.options;

import javax.swing.JPanel;

/**
 * A module's page in an options dialog. No module of this application has one.
 */
public abstract class OptionsTab extends JPanel
{
}
