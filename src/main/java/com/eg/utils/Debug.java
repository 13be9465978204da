package com.eg.utils;

/**
 * Trace output on standard output, off unless the system property "debug" is set.
 */
public final class Debug
{
    private static final boolean ENABLED = System.getProperty("debug") != null;

    private Debug() {}

    public static boolean enabled()
    {
        return ENABLED;
    }

    public static void message(Object source, String text)
    {
        if (ENABLED)
            System.out.println("[" + source.getClass().getName() + "] " + text);
    }
}
