package com.eg.io;

import java.io.ByteArrayOutputStream;

/**
 * A byte buffer that grows as bytes are appended.
 */
public class DynamicByteBuffer extends ByteArrayOutputStream
{
    public void append(byte[] bytes, int off, int len)
    {
        write(bytes, off, len);
    }

    /**
     * Returns a copy of exactly the bytes appended so far.
     */
    public byte[] array()
    {
        return toByteArray();
    }
}
