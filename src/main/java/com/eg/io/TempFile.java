/*
 * Writes a string or byte array to a file, either replacing it or appending to it, after creating
 * any missing parent folders. Text goes through writeBinary, and any IOException is rethrown as
 * UncheckedIOException.
 */
package com.eg.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/**
 * Writes text and binary files, creating missing folders. A failure throws UncheckedIOException.
 */
public final class TempFile
{
    private TempFile() {}

    public static void write(String path, String text, boolean append)
    {
        // The string is encoded with the platform's default charset before it is written.
        writeBinary(path, text.getBytes(), append);
    }

    public static void writeBinary(String path, byte[] data, boolean append)
    {
        File file = new File(path);
        // Taking the absolute form first gives a bare name such as "a.txt" a parent, which is the
        // working folder.
        File folder = file.getAbsoluteFile().getParentFile();
        // The result of mkdirs is not checked; if the folder still cannot be made, opening the
        // stream below throws.
        if (folder != null)
            folder.mkdirs();
        // With append true, bytes go after the existing content; with false, the file is truncated
        // first. The stream is closed even when the write fails.
        try (OutputStream out = new FileOutputStream(file, append))
        {
            out.write(data);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
