/*
 * Appends raw byte arrays or serialized DataPackage bytes into one fixed-capacity array, tracking
 * the filled length in mBufLen. When data does not fit, push returns false and changes nothing,
 * rather than growing the array. PackageListBuffer adds a next link, and PackageBufferList chains
 * these nodes into a singly linked list. That list opens a new tail node whenever a push would not
 * fit the current tail, so each pushed item lands whole in one node. takeOver moves another list's
 * nodes onto this list's end and empties the source list.
 */
package com.syrovia.data;

import com.syrovia.common.DzArrays;

public class PackageBuffer {
    // 默认的缓冲区大小
    public static final int BUFFER_DEFAULT_LENGTH = 1000;

    // 已占用的缓冲区大小
    protected int mBufLen = 0;
    // 实际缓冲区数组
    public final byte[] mBuffer;

    public PackageBuffer() {
        this(BUFFER_DEFAULT_LENGTH);
    }

    public PackageBuffer(int bufferSize) {
        // Capacity is fixed here; no push ever grows it.
        this.mBuffer = new byte[bufferSize];
    }

    public PackageBuffer(byte[] buffer) {
        this(buffer, 0);
    }

    // 根据 buffer 的指定长度生成 Package
    public PackageBuffer(byte[] buffer, int bufferSize) {
        // Capacity is at least BUFFER_DEFAULT_LENGTH: a size of 300 gives a 1000-byte array, and
        // 1500 gives 1500.
        this(bufferSize <= BUFFER_DEFAULT_LENGTH ? BUFFER_DEFAULT_LENGTH : bufferSize);

        if (buffer != null && bufferSize > 0) {
            // With a null source, as PackageBufferList passes, only empty capacity is allocated.
            // Otherwise the copy length is clamped to the source: size 300 with a 120-byte array
            // copies 120 bytes and sets the length to 120.
            if (bufferSize > buffer.length) bufferSize = buffer.length;
            DzArrays.copyTo(mBuffer, 0, buffer, 0,bufferSize);
            this.mBufLen = bufferSize;
        }
    }

    public byte[] getBuffer() {
        // Returns the backing array itself; bytes at and beyond getBufLen() are free space, not
        // data.
        return mBuffer;
    }

    public int getBufLen() {
        return mBufLen;
    }

    // 获取当前缓冲区中数据的总长度
    public int length() {
        return mBufLen;
    }

    // 当前缓冲区，剩余可用的空间大小
    public int freeSpace() {
        return mBuffer.length - mBufLen;
    }

    public boolean push(byte[] array, int len) {
        if (array == null) return false;
        // len is clamped to the array's length and then to zero. The push is all-or-nothing: with
        // 900 of 1000 bytes used, a 150-byte push returns false and leaves the buffer unchanged.
        len = Math.min(array.length, len);
        if (len < 0) len = 0;
        if (mBufLen + len > mBuffer.length) return false;
        DzArrays.copyTo(mBuffer, mBufLen, array, 0, len);
        mBufLen += len;
        return true;
    }

    public boolean push(byte[] array) {
        if (array == null) return false;
        return push(array, array.length);
    }

    public boolean push(DataPackage dataPackage) {
        if (dataPackage == null) return false;
        // The fit check and the length advance both use getPackageLen(), while the bytes copied
        // come from toBytes().
        int len = dataPackage.getPackageLen();
        if (mBufLen + len > mBuffer.length) return false;
        DzArrays.copyTo(mBuffer, mBufLen, dataPackage.toBytes());
        mBufLen += len;
        return true;
    }

    public boolean push(byte cmd) {
        return push(new DataPackage(cmd));
    }

    public boolean push(byte cmd, byte[] data) {
        return push(new DataPackage(cmd, data));
    }

    public boolean push(byte cmd, byte[] data, int len) {
        return push(new DataPackage(cmd, data, 0, len));
    }

    public boolean push(byte cmd, byte[] data, int st, int end) {
        return push(new DataPackage(cmd, data, st, end));
    }

    public boolean push(byte cmd, byte data) {
        return push(new DataPackage(cmd, data));
    }

    public boolean push(byte cmd, byte data, byte data2) {
        return push(new DataPackage(cmd, data, data2));
    }

    public boolean push(byte cmd, short data) {
        return push(new DataPackage(cmd, data));
    }

    public boolean push(byte cmd, short data, boolean isEBV) {
        return push(new DataPackage(cmd, data, isEBV));
    }

    public boolean push(byte cmd, int data) {
        return push(new DataPackage(cmd, data));
    }

    public boolean pushEBV(byte cmd, short data) {
        return push(new DataPackage(cmd, data, true));
    }

    @Override
    public String toString() {
        // Only the filled part is formatted.
        return DzArrays.toString(mBuffer, 0, mBufLen, DzArrays.HexSeperator.WithOx);
    }

    public static class PackageListBuffer extends PackageBuffer {
        protected PackageListBuffer mNext = null;

        public PackageListBuffer() {
        }

        public PackageListBuffer(int bufferSize) {
            super(bufferSize);
        }

        public PackageListBuffer(byte[] buffer, int bufLen) {
            this(buffer, bufLen, null);
        }

        public PackageListBuffer(byte[] buffer, int bufLen, PackageListBuffer next) {
            super(buffer, bufLen);
            mNext = next;
        }

        public PackageListBuffer next() {
            return mNext;
        }
    }

    public static class PackageBufferList {
        protected PackageBuffer.PackageListBuffer mHead;
        protected PackageListBuffer mTail;

        public PackageListBuffer head() {
            return mHead;
        }

        public PackageListBuffer tail() {
            return mTail;
        }

        public int packageCount() {
            int count = 0;
            // Counts nodes in the chain; each node may hold many pushed items.
            for (PackageBuffer.PackageListBuffer curr = head(); curr != null; curr = curr.next()) {
                ++count;
            }
            return count;
        }

        public int totalLength() {
            int length = 0;
            for (PackageBuffer.PackageListBuffer curr = head(); curr != null; curr = curr.next()) {
                length += curr.length();
            }
            return length;
        }

        public boolean isEmpty() {
            // Looks only at the head node, so a list whose first node holds no bytes reports
            // empty.
            return mHead == null || mHead.mBufLen <= 0;
        }

        public void clear() {
            mHead = mTail = null;
        }

        public boolean push(byte[] head, byte[] data, byte[] tail) {
            int len = (head == null ? 0 : head.length)
                    + (data == null ? 0 : data.length)
                    + (tail == null ? 0 : tail.length);
            // A new node is opened when there is no tail or the combined length exceeds the tail's
            // free space. Its capacity is the larger of 1000 and len, so head, data and tail
            // always fit together. For example, a 244-byte group over a tail with 100 bytes free
            // gets a fresh 1000-byte node, and a 1200-byte group gets a node of exactly 1200.
            if (mTail == null || len > mTail.freeSpace()) {
                PackageListBuffer buf = new PackageListBuffer(null, len);
                if (mTail == null) {
                    mHead = mTail = buf;
                } else {
                    mTail.mNext = buf;
                    mTail = buf;
                }
            }

            // Parts are written in order, stopping at the first that fails.
            return (head == null || mTail.push(head))
                    && (data == null || mTail.push(data))
                    && (tail == null || mTail.push(tail));
        }

        public boolean push(byte[] array, int len) {
            // Empty arrays are refused; len is only clamped from above here, and the node's push
            // handles negative values.
            if (array == null || array.length <= 0) return false;
            if (len > array.length) len = array.length;
            // A chunk never splits across nodes; when a larger chunk arrives, leftover space in
            // the old tail stays unused.
            if (mTail == null || len > mTail.freeSpace()) {
                PackageListBuffer buf = new PackageListBuffer(null, len);
                if (mTail == null) {
                    mHead = mTail = buf;
                } else {
                    mTail.mNext = buf;
                    mTail = buf;
                }
            }
            return mTail.push(array, len);
        }

        public boolean push(byte[] array) {
            if (array == null) return false;
            return push(array, array.length);
        }

        public boolean push(DataPackage dataPackage) {
            if (dataPackage == null) return false;
            // The size comes from the serialized bytes, not from getPackageLen().
            byte[] data = dataPackage.toBytes();
            return push(data, data.length);
        }

        public boolean push(byte cmd) {
            return push(new DataPackage(cmd));
        }

        public boolean push(byte cmd, byte[] data) {
            return push(new DataPackage(cmd, data));
        }

        public boolean push(byte cmd, byte[] data, int len) {
            return push(new DataPackage(cmd, data, 0, len));
        }

        public boolean push(byte cmd, byte[] data, int st, int end) {
            return push(new DataPackage(cmd, data, st, end));
        }

        public boolean push(byte cmd, byte data) {
            return push(new DataPackage(cmd, data));
        }

        public boolean push(byte cmd, byte data, byte data2) {
            return push(new DataPackage(cmd, data, data2));
        }

        public boolean push(byte cmd, short data) {
            return push(new DataPackage(cmd, data));
        }

        public boolean push(byte cmd, short data, boolean isEBV) {
            return push(new DataPackage(cmd, data, isEBV));
        }

        public boolean push(byte cmd, int data) {
            return push(new DataPackage(cmd, data));
        }

        public boolean pushEBV(byte cmd, short data) {
            return push(new DataPackage(cmd, data, true));
        }

        public boolean push(PackageBuffer data) {
            if (data == null) return false;
            // Copies only the filled bytes of data.
            return push(data.getBuffer(), data.getBufLen());
        }

        public boolean push(PackageBufferList dataList) {
            if (dataList == null) return false;
            for (PackageListBuffer curr = dataList.head(); curr != null; curr = curr.next()) {
                // Copies each node's bytes into this list in order, so small nodes may merge into
                // one. A failure returns false after the earlier nodes have already been copied.
                if (!push(curr)) return false;
            }
            return true;
        }

        public void takeOver(PackageBufferList bufferList) {
            // Moves nodes without copying: this list either adopts the other chain or links it
            // after its own tail.
            if (mHead == null) {
                mHead = bufferList.mHead;
                mTail = bufferList.mTail;
            } else if (bufferList.mHead != null) {
                mTail.mNext = bufferList.mHead;
                mTail = bufferList.mTail;
            }

            // The source is emptied in every case; an empty source leaves this list unchanged.
            bufferList.mHead = bufferList.mTail = null;
        }
    }
}
