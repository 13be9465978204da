package com.eg.utils;

import java.util.ResourceBundle;

/**
 * A bundle of display texts, read from a properties file on the class path.
 */
public class Resource
{
    private final ResourceBundle bundle;

    /**
     * baseName names the bundle, e.g. "resources.project" for resources/project.properties.
     */
    public Resource(String baseName)
    {
        bundle = ResourceBundle.getBundle(baseName);
    }

    public String getString(String key)
    {
        return bundle.getString(key);
    }

    /**
     * Returns the first character of the text, as used for mnemonics.
     */
    public char getChar(String key)
    {
        return getString(key).charAt(0);
    }
}
