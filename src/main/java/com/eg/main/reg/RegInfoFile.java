package com.eg.main.reg;

import com.eg.main.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;

/**
 * The registration record, kept in a file under Application.HOME. Slots: 0 install date (ms),
 * 1 registration code, 2 registration date (ms), 3 registered name. The install date is written
 * when the record is first made.
 */
public class RegInfoFile
{
    public static final String FILE_NAME = "registration.properties";

    private final File file = new File(Application.HOME, FILE_NAME);
    private final Properties slots = new Properties();

    public RegInfoFile()
    {
        if (file.exists())
        {
            try (InputStream in = new FileInputStream(file))
            {
                slots.load(in);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            setLong(0, new Date().getTime());
            save();
        }
    }

    /**
     * Returns the text of a slot, empty when it holds none.
     */
    public String getStr(int slot)
    {
        return slots.getProperty(Integer.toString(slot), "");
    }

    /**
     * Returns the number in a slot, 0 when it is empty or not a number.
     */
    public long getLong(int slot)
    {
        try
        {
            return Long.parseLong(getStr(slot).trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public void setStr(int slot, String value)
    {
        slots.setProperty(Integer.toString(slot), value);
    }

    public void setLong(int slot, long value)
    {
        setStr(slot, Long.toString(value));
    }

    public void save()
    {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file))
        {
            slots.store(out, null);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
