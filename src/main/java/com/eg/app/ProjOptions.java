package com.eg.app;

import com.eg.main.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The project options, kept in a settings file under Application.HOME and keyed by option number:
 * 2 the folder for log and command files (default HOME + "temp"), 7 colour the result rows
 * (default true). A missing file is written with the defaults.
 */
public class ProjOptions
{
    public static final String FILE_NAME = "options.properties";

    private final Properties options = new Properties();

    public ProjOptions()
    {
        options.setProperty("2", Application.HOME + "temp");
        options.setProperty("7", "true");
        File file = new File(Application.HOME, FILE_NAME);
        try
        {
            if (file.exists())
            {
                try (InputStream in = new FileInputStream(file))
                {
                    options.load(in);
                }
            }
            else
            {
                try (OutputStream out = new FileOutputStream(file))
                {
                    options.store(out, null);
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public String getStr(int option)
    {
        return options.getProperty(Integer.toString(option));
    }

    public boolean getBool(int option)
    {
        return Boolean.parseBoolean(getStr(option));
    }
}
