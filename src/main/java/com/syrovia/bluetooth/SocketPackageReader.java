/*
 * Frames a byte stream, fed one byte at a time through onReadData, into binary DataPackage objects
 * and text commands, and passes each to the abstract onReadPackage or onReadCommand. Bytes
 * accumulate in a fixed 512-byte buffer. An optional OnDataCallback sees the buffer first and may
 * consume bytes or claim them before any parsing. mReadUptimeMillis holds the shared timing state:
 * zero when idle, a positive deadline while a partial frame waits, or the negated end of a window
 * in which incoming bytes are dropped after a timeout or parse error.
 */
package com.syrovia.bluetooth;

import android.os.SystemClock;
import android.text.TextUtils;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;
import com.syrovia.data.DataPackage;

import java.io.InputStream;
import java.io.InvalidObjectException;

public abstract class SocketPackageReader extends SocketReader {
    /**
     * The callback gets the buffer and the range from offset to end. A positive return is the
     * count of bytes it consumed, zero stops the loop and lets normal parsing run, and a negative
     * return leaves the bytes buffered and skips parsing for this byte.
     */
    public interface OnDataCallback {
        public int onData(byte[] data, int offset, int end);
    }

    public SocketPackageReader(InputStream in) {
        super(in);
    }

    public SocketPackageReader(InputStream in, int priority) {
        super(in, priority);
    }

    /**
     * Only the length is reset: the old bytes stay in the array until later appends overwrite
     * them, and the timing state is left unchanged.
     */
    public void clearBuffer() {
        mPackageBufLen = 0;
    }

    public void setOnDataCallback(OnDataCallback onDataCallback) {
        mOnDataCallback = onDataCallback;
        // Runs the new callback at once over bytes already buffered, so it does not have to wait
        // for the next byte to see them.
        processOnDataCallback();
    }

    protected abstract void onReadPackage(DataPackage pack);

    protected abstract void onReadCommand(String command);

    @Override
    protected void onReadData(byte data) {
        // Example: a byte at 5000 ms leaves a partial frame, so the deadline becomes 15000. A byte
        // at 15500 is past it, so the partial frame is dropped, the byte is ignored and the state
        // becomes -16500. A byte at 16200 is ignored too and moves it to -17200. Only after a full
        // second of silence is a byte processed again.
        long now = SystemClock.uptimeMillis();

        if (mReadUptimeMillis != 0) {
            if (mReadUptimeMillis > 0) {
                // Past the deadline a stale partial frame is discarded. The byte itself is dropped
                // only if it came within one ignore period of the deadline; otherwise it starts a
                // fresh frame.
                if (now >= mReadUptimeMillis) {
                    if (mPackageBufLen != 0) {
                        Log.e("Ignored data: " + DzArrays.toString(mPackageBuffer, 0, mPackageBufLen));
                        mPackageBufLen = 0;
                    }
                    if (now < mReadUptimeMillis + mReadIgnoreMillis) {
                        Log.e("Ignored data: 0x" + DzInteger.toHexString(data));
                        mReadUptimeMillis = -(now + mReadIgnoreMillis);
                        return;
                    }
                }
            } else if (now < -mReadUptimeMillis) {
                // Each dropped byte restarts the ignore window, so dropping continues until the
                // stream has been quiet for mReadIgnoreMillis.
                Log.e("Ignored data: 0x" + DzInteger.toHexString(data));
                mReadUptimeMillis = -(now + mReadIgnoreMillis);
                return;
            }
        }

        // A successful append that leaves bytes pending resets the 10-second deadline, so the
        // timeout measures silence inside a frame rather than total frame time. Any error drops
        // the buffer and opens the ignore window.
        if (appendAndProcessData(data)) {
            if (mPackageBufLen > 0) {
                mReadUptimeMillis = now + mReadTimeoutMillis;
            } else {
                mReadUptimeMillis = 0;
            }
        } else {
            mReadUptimeMillis = -(now + mReadIgnoreMillis);
            mPackageBufLen = 0;
        }
    }

    protected boolean appendAndProcessData(byte data) {
        // The check runs before storing, so 512 bytes fit and the 513th byte fails.
        if (mPackageBufLen >= MAX_PACKAGE_SIZE) {
            Log.e("Package exceeds max package size!");
            return false;
        }

        mPackageBuffer[mPackageBufLen++] = data;

        if (mOnDataCallback != null) {
            // Parsing is skipped when the callback claimed the byte or consumed every buffered
            // byte. The empty check also keeps the stale byte at index 0 from being examined.
            if (processOnDataCallback()) {
                return true;
            } else if (mPackageBufLen <= 0) {
                return true;
            }
        }

        if (mPackageBuffer[0] == DataPackage.DEVICE_TO_HOST_DATA_START) {
            try {
                // A null result means the frame is still incomplete, so the bytes stay buffered
                // until more arrive. InvalidObjectException is treated as an error that discards
                // the buffer.
                DataPackage pack = DataPackage.valueOf(mPackageBuffer, 0, mPackageBufLen);
                if (pack != null) {
                    if (Log.vEnabled()) {
                        Log.v("onReadPackage: " + DzArrays.toString(mPackageBuffer, 0, mPackageBufLen));
                    }

                    // Handler exceptions are caught so the reader thread keeps running and the
                    // buffer is still cleared afterwards.
                    try {
                        onReadPackage(pack);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                    mPackageBufLen = 0;
                }
            } catch (InvalidObjectException ee) {
                Log.e("Invalid package: " + DzArrays.toString(mPackageBuffer, 0, mPackageBufLen));
                return false;
            }
        } else if (mPackageBuffer[0] >= 0 && mPackageBuffer[0] < 127) {
            if (data == 0 || data == '\r' || data == '\n') {
                // A lone terminator, such as the LF after a CR, is simply dropped. Commands that
                // trim to empty are dropped as well.
                if (mPackageBufLen > 1) {
                    String command = DzString.createStringWithTailZero(mPackageBuffer, 0, mPackageBufLen);
                    if (command == null) {
                        Log.e("Invalid command: " + DzArrays.toString(mPackageBuffer, 0, mPackageBufLen));
                        return false;
                    }
                    command = command.trim();
                    if (!TextUtils.isEmpty(command)) {
                        if (Log.vEnabled()) {
                            Log.v("onReadCommand: " + command);
                        }

                        try {
                            onReadCommand(command);
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                }
                mPackageBufLen = 0;
            }
        } else {
            Log.e("Invalid leading byte: " + DzArrays.toString(mPackageBuffer, 0, mPackageBufLen));
            return false;
        }

        return true;
    }

    protected boolean processOnDataCallback() {
        // Example: with 10 bytes buffered, a callback returning 4 and then 0 leaves offset at 4,
        // so the last 6 bytes move to the front and false is returned. Returning 4 and then 6
        // consumes everything and empties the buffer.
        int offset = 0;
        int c = 0;
        while (offset < mPackageBufLen) {
            if (mOnDataCallback == null) {
                c = 0;
                break;
            }

            if ((c = mOnDataCallback.onData(mPackageBuffer, offset, mPackageBufLen)) > 0) {
                offset += c;
            } else {
                break;
            }
        }

        if (offset > 0) {
            if (offset < mPackageBufLen) {
                DzArrays.copyTo(mPackageBuffer, 0, mPackageBuffer, offset, mPackageBufLen);
                mPackageBufLen -= offset;
            } else {
                mPackageBufLen = 0;
            }
        }

        // True only when the last callback call returned a negative value. A null callback or an
        // empty buffer gives false.
        if (c < 0) {
            return true;
        } else {
            return false;
        }
    }

    protected static final int MAX_PACKAGE_SIZE = 64 * 8;
    protected final byte[] mPackageBuffer = new byte[MAX_PACKAGE_SIZE];
    protected int mPackageBufLen = 0;

    protected OnDataCallback mOnDataCallback = null;

    protected long mReadUptimeMillis = 0;

    /**
     * Ten seconds of silence inside a partial frame counts as a timeout; one second of silence
     * ends an ignore window.
     */
    protected static final long mReadTimeoutMillis = 10000;
    protected static final long mReadIgnoreMillis = 1000;
}
