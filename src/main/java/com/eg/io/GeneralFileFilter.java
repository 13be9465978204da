/*
 * Shows folders in a file chooser so the user can browse into them. Files are shown only when
 * their name ends in a dot plus one of the given extensions.
 */
package com.eg.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files with one of the given extensions.
 */
public class GeneralFileFilter extends FileFilter
{
    private final String[] extensions;
    private final String description;

    public GeneralFileFilter(String[] extensions, String description)
    {
        this.extensions = extensions;
        this.description = description;
    }

    public boolean accept(File file)
    {
        if (file.isDirectory())
            return true;
        // Both sides are lower-cased, so extension "XML" matches "Report.xml".
        String name = file.getName().toLowerCase();
        for (int i = 0; i < extensions.length; i++)
            if (name.endsWith("." + extensions[i].toLowerCase()))
                return true;
        return false;
    }

    public String getDescription()
    {
        return description;
    }
}
