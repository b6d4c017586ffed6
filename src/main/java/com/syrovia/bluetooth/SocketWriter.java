/*
 * Thin wrapper that forwards every write and flush to the OutputStream given at construction,
 * letting IOExceptions reach the caller. The count-only overload writes from index 0, and the
 * single-byte form wraps the value in a new one-element array.
 */
package com.syrovia.bluetooth;

import java.io.IOException;
import java.io.OutputStream;

public class SocketWriter {
    public SocketWriter(OutputStream out) {
        mOutputStream = out;
    }

    public void write(byte value) throws IOException {
        byte[] buffer = new byte[1];
        buffer[0] = value;
        mOutputStream.write(buffer);
    }

    public void write(byte[] buffer) throws IOException {
        mOutputStream.write(buffer);
    }

    public void write(byte[] buffer, int count) throws IOException {
        mOutputStream.write(buffer, 0, count);
    }

    public void write(byte[] buffer, int offset, int count) throws IOException {
        mOutputStream.write(buffer, offset, count);
    }

    public void flush() throws IOException {
        mOutputStream.flush();
    }

    protected final OutputStream mOutputStream;
}
