package com.eg.main;

import com.eg.main.options.OptionsTab;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * A part of the application that AppFrame shows one at a time: its main panel, an optional
 * navigator panel, and its own menu and toolbar.
 */
public interface Module
{
    /** Area flag: the module's navigator panel is shown beside its main panel. */
    int AREA_NAVIGATOR = 4;

    /** The name the module is registered and activated under, e.g. "project.ProjectModule". */
    String getName();

    String getDisplayName();

    String getDisplayTooltip();

    /** The URL of the module's help page. */
    String getSubjectHelpUrl();

    JComponent getMainPanel();

    /** The navigator panel, or null when the module has none. */
    JComponent getNavigatorPanel();

    /** The module's tab for an options dialog, or null. */
    OptionsTab getOptionsPanel();

    /** The flags of the frame areas the module uses; AREA_NAVIGATOR shows its navigator. */
    int getEnabledAreas();

    /** Adds the command that activates the module to the frame's module menu. */
    void addMenuItems(JMenu menu);

    /** Adds the module's own menus to the menu bar, hidden while the module is inactive. */
    void addCustomMenus(JMenuBar menuBar);

    /** Adds the module's own toolbars to the toolbar panel, hidden while the module is inactive. */
    void addCustomToolBars(JPanel toolbarPanel);

    /** Called with true when the module comes to the foreground and false when it leaves it. */
    void activate(boolean isActive);
}
