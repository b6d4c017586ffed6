package com.syrovia.bluetooth;

import com.syrovia.common.DzLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * start() starts a thread that reads one byte at a time and calls onReadData on that thread, so
 * a subclass has set its own fields before the first byte arrives. onReadEnd runs once on the
 * same thread at end of stream or after an IOException.
 */
public abstract class SocketReader {
    public static final DzLog Log = DzLog.getLog("Bluetooth.SocketReader");

    public SocketReader(InputStream in) {
        // Default priority is 8, above Thread.NORM_PRIORITY (5).
        this(in, 8);
    }

    public SocketReader(InputStream in, int priority) {
        mInputStream = in;

        mThread = new Thread() {
            @Override
            public void run() {
                try {
                    for (; ; ) {
                        int data = mInputStream.read();
                        if (data < 0) {
                            Log.i("read() return -1.");
                            break;
                        }
                        onReadData((byte) data);
                    }
                } catch (IOException ee) {
                    Log.i("read() exception!");
                }
                onReadEnd();
            }
        };
        mThread.setPriority(priority);
    }

    public void start() {
        mThread.start();
    }

    protected final Thread mThread;

    protected final InputStream mInputStream;

    protected abstract void onReadData(byte data);

    protected abstract void onReadEnd();
}
