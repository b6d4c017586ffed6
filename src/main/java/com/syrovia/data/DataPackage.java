/*
 * Builds and parses frames made of a start byte, a command, a length field, the payload and a
 * one-byte checksum; the length takes one byte below 0xc0 and two bytes, marked by their top two
 * bits, from 0xc0 up. Constructors fill the final command and payload, toBytes frames them with
 * the shared static start byte, and valueOf strips that framing from received bytes. A command of
 * 0 marks raw bytes that toBytes returns unframed. The pop methods read values from the payload at
 * a caller-held cursor, and the static push methods write the same encodings into a caller's
 * buffer and return the next offset.
 */
package com.syrovia.data;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;

import java.io.InvalidObjectException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * 用于解析和构造蓝牙打印机通讯协议包。
 */
public class DataPackage {
    /**
     * 包头标识，新协议的包头为0x1F。老协议发送的包头为0xAA，接收的包头为0xBB。
     */
    public static byte HOST_TO_DEVICE_DATA_START = 0x1f;
    /**
     * Expected first byte of every frame given to valueOf; like the field above, it is static and
     * non-final, so the two setters below change framing and parsing for all instances at once.
     */
    public static byte DEVICE_TO_HOST_DATA_START = 0x1f;

    /**
     * 数据包最后一字节为该值时，不再检查校验和。
     */
    public static final byte FIXED_PACKAGE_CRC_RESULT = (byte) 0x88;

    /**
     * 开始和结束的固定数据标识，也用作老协议的包头。
     */
    public static final byte FIXED_NDEF_INTENT_START = (byte) 0xaa;
    public static final byte FIXED_NDEF_INTENT_END = (byte) 0xbb;

    public static void setNewPackageStart() {
        HOST_TO_DEVICE_DATA_START = 0x1f;
        DEVICE_TO_HOST_DATA_START = 0x1f;
    }

    /**
     * In the old protocol the two directions differ, so frames written here begin with 0xaa while
     * frames accepted by valueOf must begin with 0xbb.
     */
    public static void setOldPackageStart() {
        HOST_TO_DEVICE_DATA_START = FIXED_NDEF_INTENT_START;
        DEVICE_TO_HOST_DATA_START = FIXED_NDEF_INTENT_END;
    }

    /**
     * Checks only the outgoing start byte, which both setters assign together with the incoming
     * one.
     */
    public static boolean isNewPackageStart() {
        return HOST_TO_DEVICE_DATA_START == (byte) 0x1f;
    }

    /**
     * 从字节数组解析出一条通讯协议包。
     *
     * @param data       字节数组。
     * @param startIndex 需要解析的起始下标。
     * @param endIndex   需要解析的结束下标。
     * @return 通讯协议包，数据不完整时返回null。
     * @throws InvalidObjectException 包头不正确或校验和错误。
     */
    public static DataPackage valueOf(byte[] data, int startIndex, int endIndex) throws InvalidObjectException {
        // The start byte is read before any length check, so startIndex must point inside data
        // even when no bytes have arrived yet; a wrong start byte throws instead of returning
        // null.
        if (data[startIndex] != DEVICE_TO_HOST_DATA_START) {
            throw new InvalidObjectException("Package should start with 0x" + DzInteger.toHexString(DEVICE_TO_HOST_DATA_START));
        }

        // endIndex is exclusive, so len is the number of bytes available from startIndex.
        int len = endIndex - startIndex;

        // Four bytes is the smallest frame (start, command, one length byte, checksum, no
        // payload); anything shorter is incomplete and the caller should gather more bytes before
        // trying again.
        if (len < 4) {
            return null;
        }

        // A length byte of 0xc0 or more selects the two-byte length form, which puts one more
        // header byte before the payload.
        if (DzInteger.toInteger(data[startIndex + 2]) >= 0xc0) {
            if (len < 5) {
                return null;
            }

            // Drops the two marker bits and joins the remaining six with the next byte into a
            // 14-bit length; for example c1 00 gives 0x100, so 256 payload bytes.
            int dataLen = ((DzInteger.toInteger(data[startIndex + 2]) & ~0xc0) << 8) + DzInteger.toInteger(data[startIndex + 3]);

            // An extended frame is 5 header and checksum bytes plus the payload; fewer bytes means
            // it is still arriving.
            if (len < 5 + dataLen) {
                return null;
            }

            // A checksum byte equal to FIXED_PACKAGE_CRC_RESULT skips verification; otherwise
            // calcCRC over command, both length bytes, payload and checksum must be 0, which holds
            // for frames built by toBytes.
            if (data[startIndex + dataLen + 4] != FIXED_PACKAGE_CRC_RESULT) {
                if (calcCRC(data, startIndex + 1, startIndex + dataLen + 5) != 0) {
                    throw new InvalidObjectException("Package CRC error!");
                }
            }

            if (dataLen <= 0) {
                // A zero-length payload uses the shared empty sDataNull array instead of
                // allocating one.
                return new DataPackage(data[startIndex + 1]);
            } else {
                // Copies the payload out, so the packet no longer depends on later writes to the
                // receive buffer.
                return new DataPackage(data[startIndex + 1], Arrays.copyOfRange(data, startIndex + 4, startIndex + dataLen + 4));
            }
        }

        // Short form: the single length byte is the payload length itself.
        int dataLen = DzInteger.toInteger(data[startIndex + 2]);

        if (len < 4 + dataLen) {
            return null;
        }

        // For example 1f 10 02 01 02 ea: the checksum sits at index 5, 0x10+0x02+0x01+0x02+0xea =
        // 0xff, whose complement is 0, so this decodes as command 0x10 with payload 01 02.
        if (data[startIndex + dataLen + 3] != FIXED_PACKAGE_CRC_RESULT) {
            if (calcCRC(data, startIndex + 1, startIndex + dataLen + 4) != 0) {
                throw new InvalidObjectException("Package CRC error!");
            }
        }

        if (dataLen <= 0) {
            return new DataPackage(data[startIndex + 1]);
        } else {
            return new DataPackage(data[startIndex + 1], Arrays.copyOfRange(data, startIndex + 3, startIndex + dataLen + 3));
        }
    }

    /**
     * 直接创建一条通讯协议包
     *
     * @param cmd  指令及数据
     * @return 通讯协议包
     */
    public static DataPackage obtain(final byte... cmd) {
        // A command of 0 makes the packet raw, so toBytes returns these bytes unframed; the array
        // is stored as given, not copied.
        return new DataPackage((byte) 0, cmd);
    }

    /**
     * 直接创建一条通讯协议包
     *
     * @param data   数据
     * @param endPos 数据结束位置，起始位置为0
     * @return 通讯协议包
     */
    public static DataPackage obtain(byte[] data, int endPos) {
        return DataPackage.obtain(data, 0, endPos);
    }

    /**
     * 直接创建一条通讯协议包
     *
     * @param data     数据
     * @param startPos 数据起始位置
     * @param endPos   数据结束位置
     * @return 通讯协议包
     */
    public static DataPackage obtain(byte[] data, int startPos, int endPos) {
        // A range covering the whole array wraps it without copying; any other range is copied
        // into a new array of endPos - startPos bytes.
        if (startPos == 0 && endPos == data.length) {
            return obtain(data);
        }

        byte[] cmd = new byte[endPos - startPos];
        DzArrays.copyTo(cmd, 0, data, startPos, endPos);

        return obtain(cmd);
    }

    /**
     * 直接创建一条通讯协议包
     *
     * @param cmd  指令
     * @param data 数据
     * @return 通讯协议包
     */
    public static DataPackage obtain(byte cmd, byte[] data) {
        // Builds a raw, unframed packet whose bytes are cmd followed by data; null or empty data
        // gives just the cmd byte.
        int len = (data == null ? 0 : data.length);

        byte[] cmdAndData = new byte[1 + len];
        cmdAndData[0] = cmd;
        if (len > 0) {
            DzArrays.copyTo(cmdAndData, 1, data);
        }

        return new DataPackage((byte) 0, cmdAndData);
    }

    /**
     * 直接创建一条通讯协议包
     *
     * @param cmdData1 指令 1
     * @param cmdData2 指令 2
     * @param data     数据
     * @return 通讯协议包
     */
    public static DataPackage obtain(byte cmdData1, byte cmdData2, byte[] data) {
        // Like the one-command form but with two leading bytes; nothing is framed or checksummed
        // because the package command stays 0.
        int len = (data == null ? 0 : data.length);

        byte[] cmdAndData = new byte[2 + len];
        cmdAndData[0] = cmdData1;
        cmdAndData[1] = cmdData2;
        if (len > 0) {
            DzArrays.copyTo(cmdAndData, 2, data);
        }

        return new DataPackage((byte) 0, cmdAndData);
    }

    /**
     * The payload is the shared empty array, so getDataLen is 0 and every pop returns its default.
     */
    public DataPackage(byte cmd) {
        mCMD = cmd;
        mData = sDataNull;
    }

    /**
     * 构造一条通讯协议包。
     *
     * @param cmd  一字节命令。
     * @param data 一字节数组数据。
     */
    public DataPackage(byte cmd, byte[] data) {
        mCMD = cmd;
        // A null payload becomes the shared empty array so length checks never meet null; a
        // non-null array is kept by reference.
        mData = data == null ? sDataNull : data;
    }

    /**
     * 指定起始位置创建一条通讯协议包
     *
     * @param cmd    一字节命令
     * @param src    数据
     * @param srcPos 数据起始位置
     * @param length 数据结束位置
     */
    public DataPackage(byte cmd, byte[] src, int srcPos, int length) {
        mCMD = cmd;
        // Despite its name, length is the exclusive end index, so the payload holds length -
        // srcPos bytes.
        mData = new byte[length - srcPos];
        DzArrays.copyTo(mData, 0, src, srcPos, length);
    }

    /**
     * 指定起始和结束位置创建一条通讯协议包
     *
     * @param cmd       一字节命令
     * @param cmdData   新增的命令数据
     * @param cmdPos    命令数据起始位置
     * @param cmdLength 命令数据结束位置
     * @param data      数据
     * @param startPos  数据起始位置
     * @param length    数据结束位置
     */
    public DataPackage(byte cmd, byte[] cmdData, int cmdPos, int cmdLength, byte[] data, int startPos, int length) {
        mCMD = cmd;
        // Concatenates cmdData[cmdPos, cmdLength) and data[startPos, length); both ends are
        // exclusive indexes, and the second copy starts right after the cmdLength - cmdPos bytes
        // of the first.
        mData = new byte[cmdLength - cmdPos + (length - startPos)];
        DzArrays.copyTo(mData, 0, cmdData, cmdPos, cmdLength);
        DzArrays.copyTo(mData, cmdLength - cmdPos, data, startPos, length);
    }

    public DataPackage(byte cmd, byte data) {
        mCMD = cmd;
        mData = new byte[1];
        mData[0] = data;
    }

    /**
     * 构造一条通讯协议包。
     *
     * @param cmd   一字节命令。
     * @param data  第一字节数据。
     * @param data2 第二字节数据。
     */
    public DataPackage(final byte cmd, final byte data, final byte data2) {
        mCMD = cmd;
        mData = new byte[2];
        mData[0] = data;
        mData[1] = data2;
    }

    /**
     * 构造一条通讯协议包。
     *
     * @param cmd  一字节命令。
     * @param data 用于双字节参数的命令，一个2字节数据
     * @note 数据会按照大端模式嵌入数据包内，即data的高字节先嵌入，data的低字节最后嵌入。
     */
    public DataPackage(byte cmd, short data) {
        // Uses the fixed two-byte big-endian form, so 0x1234 becomes 12 34.
        this(cmd, data, false);
    }

    /**
     * 构造一条通讯协议包。
     *
     * @param cmd   一字节命令。
     * @param data  长度可变数据。
     * @param isEBV data按可扩展二进制（Extended Binary Value）方式构造参数。
     */
    public DataPackage(byte cmd, short data, boolean isEBV) {
        mCMD = cmd;
        if (isEBV) {
            // Values from 0xc0 up take two bytes with the top two bits of the first set as a
            // marker, leaving 14 bits, up to MAX_EBV_VALUE; 0x1234 becomes d2 34, while 0x50 stays
            // the single byte 50.
            if (data >= 0xc0) {
                mData = new byte[2];
                mData[0] = (byte) (0xc0 | (data >>> 8));
                mData[1] = (byte) (data & 0xff);
            } else {
                mData = new byte[1];
                mData[0] = (byte) (data & 0xff);
            }

        } else {
            mData = new byte[2];
            mData[0] = (byte) (data >>> 8);
            mData[1] = (byte) (data & 0xff);
        }
    }

    /**
     * 构造一条通讯协议包。
     *
     * @param cmd  一字节命令。
     * @param data 用于四字节参数的命令，1个4字节数据。
     * @note 数据会按照大端模式嵌入数据包内，即data的高字节先嵌入，data的低字节最后嵌入。
     */
    public DataPackage(byte cmd, int data) {
        mCMD = cmd;
        mData = new byte[4];
        // Big-endian: 0x01020304 becomes 01 02 03 04; the top byte needs no mask because the
        // unsigned shift leaves only eight bits.
        mData[0] = (byte) (data >>> 24);
        mData[1] = (byte) (data >>> 16 & 0xff);
        mData[2] = (byte) (data >>> 8 & 0xff);
        mData[3] = (byte) (data & 0xff);
    }

    public byte popByte() {
        return popByte(null, (byte) 0);
    }

    public byte popByte(byte defaultValue) {
        return popByte(null, defaultValue);
    }

    /**
     * Reads at the caller's cursor and advances it by the bytes consumed; a null cursor always
     * reads index 0. The payload never changes, and when nothing remains at the cursor the default
     * comes back with the cursor unmoved.
     */
    public byte popByte(DzInteger byteOffset, byte defaultValue) {
        int offset = (byteOffset == null ? 0 : byteOffset.value);
        if (offset < getDataLen()) {
            defaultValue = mData[offset];

            if (byteOffset != null) {
                byteOffset.value = offset + 1;
            }
        }

        return defaultValue;
    }

    public short popShort() {
        return popShort(null, (short) 0);
    }

    public short popShort(short defaultValue) {
        return popShort(null, defaultValue);
    }

    public short popShort(DzInteger byteOffset, short defaultValue) {
        int offset = (byteOffset == null ? 0 : byteOffset.value);
        if (offset + 2 <= getDataLen()) {
            // Big-endian: payload 01 02 at the cursor yields 0x0102 = 258 and advances the cursor
            // by 2.
            defaultValue = (short) ((DzInteger.toInteger(mData[offset]) << 8) | DzInteger.toInteger(mData[offset + 1]));

            if (byteOffset != null) {
                byteOffset.value = offset + 2;
            }
        } else if (offset < getDataLen()) {
            defaultValue = (short) DzInteger.toInteger(mData[offset]);

            if (byteOffset != null) {
                byteOffset.value = offset + 1;
            }
        }

        return defaultValue;
    }

    public short popEBV() {
        return popEBV(null, (short) 0);
    }

    public short popEBV(short defaultValue) {
        return popEBV(null, defaultValue);
    }

    public short popEBV(DzInteger byteOffset, short defaultValue) {
        int offset = (byteOffset == null ? 0 : byteOffset.value);
        if (offset < getDataLen()) {
            // A first byte with both top bits set joins its low six bits with the next byte, so d2
            // 34 gives 0x1234 and advances 2; any other first byte, or a marked one with nothing
            // after it, is returned alone and advances 1.
            short value = (short) DzInteger.toInteger(mData[offset]);
            // 首字节高两位均为1时为双字节值
            if ((value & 0xc0) != 0xc0 || offset + 2 > getDataLen()) {
                defaultValue = value;

                if (byteOffset != null) {
                    byteOffset.value = offset + 1;
                }
            } else {
                defaultValue = (short) (((value & 0x3f) << 8) | DzInteger.toInteger(mData[offset + 1]));

                if (byteOffset != null) {
                    byteOffset.value = offset + 2;
                }
            }
        }

        return defaultValue;
    }

    public int popInteger() {
        return popInteger(null, 0);
    }

    public int popInteger(int defaultValue) {
        return popInteger(null, defaultValue);
    }

    public int popInteger(DzInteger byteOffset, int defaultValue) {
        int offset = (byteOffset == null ? 0 : byteOffset.value);
        // Needs all four bytes; unlike popShort there is no partial read, so fewer remaining bytes
        // give the default.
        if (offset + 4 <= getDataLen()) {
            defaultValue = ((DzInteger.toInteger(mData[offset]) << 24)
                    | (DzInteger.toInteger(mData[offset + 1]) << 16)
                    | (DzInteger.toInteger(mData[offset + 2]) << 8)
                    | (DzInteger.toInteger(mData[offset + 3])));

            if (byteOffset != null) {
                byteOffset.value = offset + 4;
            }
        }

        return defaultValue;
    }

    public String popString() {
        return popString(null);
    }

    /**
     * Ignores any cursor and decodes the whole payload from index 0; an empty payload or a null
     * result gives the default.
     */
    public String popString(String defaultValue) {
        if (getDataLen() <= 0) {
            return defaultValue;
        }

        String ret = DzString.createStringWithTailZero(mData);
        return ret == null ? defaultValue : ret;
    }

    /**
     * One int per payload byte, or null rather than an empty array when there is no payload.
     */
    public int[] popIntArray() {
        int[] ret = null;
        int size = getDataLen();
        if (size > 0) {
            ret = new int[size];
            for (int i = 0; i < size; i++) {
                ret[i] = DzInteger.toInteger(mData[i]);
            }
        }

        return ret;
    }

    /**
     * 获取通讯协议包的命令，0表示该协议包仅用于保存数据
     */
    public final byte mCMD;
    /**
     * 获取通讯协议包的数据
     */
    public final byte[] mData;

    /**
     * Shared zero-length payload for every packet without data.
     */
    public static final byte[] sDataNull = new byte[0];

    /**
     * 计算字节数组的和校验。
     *
     * @param data 字节数组。
     * @return 和校验。
     */
    public static byte calcCRC(byte[] data) {
        return calcCRC(data, 0, data.length);
    }

    /**
     * 计算字节数组的和校验。
     *
     * @param data 字节数组。
     * @param from 需要计算校验的起始下标。
     * @param to   需要计算校验的结束下标（不包含data[to]）。
     * @return 和校验。
     */
    public static byte calcCRC(byte[] data, int from, int to) {
        // Sums in an int and keeps the low 8 bits of the complement, so overflow does not matter;
        // 10 02 01 02 sums to 0x15 and gives 0xea, and adding that checksum makes the sum 0xff and
        // the result 0, as valueOf expects.
        int crc = 0;
        for (; from < to; from++) {
            crc += DzInteger.toInteger(data[from]);
        }

        return (byte) (~(crc));
    }

    /**
     * 获取通讯协议包的数据长度
     *
     * @return 协议包数据存储字节长度
     */
    public int getDataLen() {
        return mData.length;
    }

    /**
     * 获取通讯协议包总长度
     *
     * @return 协议包长度
     */
    public int getPackageLen() {
        // Raw packets are just their payload; framed ones add start, command, checksum and a
        // one-byte length field, or two bytes from 0xc0 payload bytes up, so 2 payload bytes give
        // 6 and 200 give 205.
        int len = getDataLen();
        if (mCMD == 0) {
            return len;
        } else if (len >= 0xc0) {
            return len + 5;
        } else {
            return len + 4;
        }
    }

    /**
     * 构造通讯协议包的字节数组。
     */
    public byte[] toBytes() {
        // Raw packets return the stored payload array itself, so writing to the result changes the
        // packet.
        if (mCMD == 0) {
            return mData;
        }

        int packageLen = getPackageLen();
        byte[] ret = new byte[packageLen];
        // The start byte is read at call time, so framing follows the latest setOldPackageStart or
        // setNewPackageStart.
        ret[0] = HOST_TO_DEVICE_DATA_START;
        ret[1] = mCMD;

        int len = getDataLen();
        // Must use the same threshold as getPackageLen, which sized ret, or the checksum index
        // falls outside the array.
        if (len >= 0xc0) {
            ret[2] = (byte) (0xc0 | (len >>> 8));
            ret[3] = (byte) (len & 0xff);
            DzArrays.copyTo(ret, 4, mData, 0, len);
            // The checksum covers everything after the start byte: command, length bytes and
            // payload.
            ret[4 + len] = calcCRC(ret, 1, 4 + len);
        } else {
            ret[2] = (byte) len;
            DzArrays.copyTo(ret, 3, mData, 0, len);
            ret[3 + len] = calcCRC(ret, 1, 3 + len);
        }

        return ret;
    }

    @Override
    public String toString() {
        // Shows the framed bytes, so the text also depends on the current start byte.
        return DzArrays.toString(toBytes(), DzArrays.HexSeperator.WithOx);
    }

    /**
     * 可扩展二进制值（EBV）的最大值
     */
    public static final int MAX_EBV_VALUE = 0x3fff;

    /**
     * 添加单字节参数到输入的字节数组。
     *
     * @param buffer 用于保存数据包的字节数组，不能为null。
     * @param offset 需要存放的起始下标
     * @param data   需要添加的数据
     * @return 返回下一个需要添加数据的起始下标
     */
    public static int push(byte[] buffer, int offset, byte data) {
        buffer[offset] = data;
        return offset + 1;
    }

    /**
     * 添加双字节整型参数到输入的字节数组。
     *
     * @param buffer 用于保存数据包的字节数组，不能为null。
     * @param offset 需要存放的起始下标
     * @param data   需要添加的数据
     * @return 返回下一个需要添加数据的起始下标
     */
    public static int push(byte[] buffer, int offset, short data) {
        // Big-endian like the short constructor; chain calls by passing each returned offset to
        // the next push, and size buffer for all of them since indexing past its end throws.
        buffer[offset] = (byte) (data >>> 8);
        buffer[offset + 1] = (byte) (data & 0xff);

        return offset + 2;
    }

    /**
     * 添加四字节整型参数到输入的字节数组。
     *
     * @param buffer 用于保存数据包的字节数组，不能为null。
     * @param offset 需要存放的起始下标
     * @param data   需要添加的数据
     * @return 返回下一个需要添加数据的起始下标
     */
    public static int push(byte[] buffer, int offset, int data) {
        buffer[offset] = (byte) (data >>> 24);
        buffer[offset + 1] = (byte) (data >>> 16 & 0xff);
        buffer[offset + 2] = (byte) (data >>> 8 & 0xff);
        buffer[offset + 3] = (byte) (data & 0xff);

        return offset + 4;
    }

    /**
     * 添加多字节参数到输入的字节数组。
     *
     * @param buffer 用于保存数据包的字节数组，不能为null。
     * @param offset 需要存放的起始下标
     * @param data   需要添加的数据
     * @return 返回下一个需要添加数据的起始下标
     */
    public static int push(byte[] buffer, int offset, byte[] data) {
        return push(buffer, offset, data, 0, data.length);
    }

    /**
     * 添加多字节参数到输入的字节数组。
     *
     * @param buffer 用于保存数据包的字节数组，不能为null。
     * @param offset 需要存放的起始下标
     * @param data   需要添加的数据
     * @param len    需要添加的数据长度
     * @return 返回下一个需要添加数据的起始下标
     */
    public static int push(byte[] buffer, int offset, byte[] data, int len) {
        return push(buffer, offset, data, 0, len);
    }

    /**
     * 添加多字节参数到输入的字节数组。
     *
     * @param buffer    用于保存数据包的字节数组，不能为null。
     * @param offset    需要存放的起始下标
     * @param data      需要添加的数据
     * @param dataPos   需要添加的数据起始位置
     * @param dataCount 需要添加的数据结束位置
     * @return 返回下一个需要添加数据的起始下标
     */
    public static int push(byte[] buffer, int offset, byte[] data, int dataPos, int dataCount) {
        // dataCount is an exclusive end index in data, not a count, so the offset advances by
        // dataCount - dataPos.
        DzArrays.copyTo(buffer, offset, data, dataPos, dataCount);

        return offset + (dataCount - dataPos);
    }

    /**
     * 添加可扩展长度的二进制值
     *
     * @param buffer 用于保存数据包的字节数组，不能为null。
     * @param offset 需要存放的起始下标
     * @param data   需要添加的数据
     * @return 返回下一个需要添加数据的起始下标
     */
    public static int pushEBV(byte[] buffer, int offset, short data) {
        // Same encoding as the EBV constructor: 0x1234 writes d2 34 and advances 2, 0x50 writes 50
        // and advances 1.
        if (data >= 0xc0) {
            buffer[offset] = (byte) (0xc0 | (data >>> 8));
            buffer[offset + 1] = (byte) (data & 0xff);
            return offset + 2;
        } else {
            buffer[offset] = (byte) data;
            return offset + 1;
        }
    }

    /**
     * 添加可扩展长度的二进制值
     *
     * @param buffer 用于保存数据包的字节数组，不能为null。
     * @param offset 需要存放的起始下标
     * @param data   需要添加的数据
     * @return 返回下一个需要添加数据的起始下标
     */
    public static int pushEBV(byte[] buffer, int offset, int data) {
        // Narrows to short first, so only the low 16 bits of data take part.
        return pushEBV(buffer, offset, (short) data);
    }

    /**
     * 添加以0结尾的UTF-8字符串
     *
     * @param buffer 用于保存数据包的字节数组，不能为null。
     * @param offset 需要存放的起始下标
     * @param data   需要添加的数据
     * @return 返回下一个需要添加数据的起始下标
     */
    public static int push(byte[] buffer, int offset, String data) {
        // Writes the UTF-8 bytes and then a 0 terminator, so "AB" writes 41 42 00 and advances 3;
        // if getBytes throws, nothing is written and the original offset is returned.
        try {
            offset = push(buffer, offset, data.getBytes("utf-8"));
            return push(buffer, offset, (byte) 0);
        } catch (UnsupportedEncodingException e) {
            return offset;
        }
    }
}
