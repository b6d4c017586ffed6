/*
 * Drives one Bluetooth label printer over an RFCOMM socket, from pairing and connecting through
 * parameter queries to printing pages and checking the result. Public calls check their input and
 * post tasks to a single Worker thread, so connecting, printing, setting parameters and sending
 * data run one after another. The Reader thread drops every incoming package into mAnswers, which
 * the worker drains with waitAnswer and readParam. mState, guarded by mStateLock, is shared by all
 * threads, and its changes wake waiters and reach the callback. init must run before work is
 * posted (connect calls it when needed), and a job only starts once the state counts as connected.
 */
package com.syrovia.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.bluetooth.SocketPackageReader;
import com.syrovia.bluetooth.SocketWriter;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzDrawable;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzLog;
import com.syrovia.common.WorkThread;
import com.syrovia.data.Command;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 蓝牙标签打印机驱动（单例）。
 * <pre>
 * Protocol: every package is START, CMD, LEN, DATA, CHECK (DataPackage). START is 0x1F both ways;
 * LSPP (legacy) printers take 0xAA and answer 0xBB. LEN is one byte, or two (EBV, top bits 0xC0)
 * from 0xC0 bytes on; CHECK makes the sum of CMD..CHECK 0xFF (or is 0x88).
 * - A query is a setting or query code with no data; the printer answers with the same code and
 *   the value: a byte (type, density, speed, gap type, motor mode, power-off, language), two
 *   bytes (dpi, width), an EBV (gap length), a zero-ended string (name, versions), a byte list
 *   (capabilities) or four bytes (flags).
 * - A setting is the code with its value in the same form (print parameters go before the pages).
 * - A page is CMD_PAGE_START, CMD_PAGE_WIDTH (dots, EBV), CMD_PAGE_HEIGHT (rows, EBV), its rows
 *   top down, CMD_PAGE_END. A row is CMD_PAGE_PRINT with its bytes (1 bit a dot, black = 1, the
 *   first dot in the high bit, trailing zero bytes left out); CMD_BITMAP_REPEAT n repeats the
 *   last row n times, CMD_PAGE_LINE n skips n blank rows (EBV counts).
 * - After a job the host asks CMD_IS_PRINTABLE until the answer is not DZIP_ISPRINTING or
 *   DZIP_ISROTATING; DZIP_PRINTABLE means the job printed, any other DZIP_* byte tells why not.
 * </pre>
 */
public class DzPrinter implements IDzPrinter2 {
    public static final DzLog Log = DzLog.getLog("DzPrinter");

    /**
     * Timeouts in milliseconds, measured against now(): ANSWER_TIMEOUT bounds one wait for
     * answers, PRINT_TIMEOUT bounds the whole status polling after a job, ADAPTER_TIMEOUT bounds
     * switching the adapter on and BOND_TIMEOUT bounds pairing during a connect.
     */
    protected static final long ANSWER_TIMEOUT = 3000;
    protected static final long PRINT_TIMEOUT = 60000;
    protected static final long ADAPTER_TIMEOUT = 10000;
    protected static final long BOND_TIMEOUT = 30000;
    /**
     * Largest count one EBV package takes; pushCount splits longer runs with it and PARAM_RANGES
     * caps the gap length with it.
     */
    protected static final int MAX_EBV = DataPackage.MAX_EBV_VALUE;

    /** The codes asked for on connecting, in the order of the PrinterParam fields. */
    protected static final byte[] INFO_QUERIES = { Command.CMD_DEVICE_TYPE, Command.CMD_DEVICE_NAME,
            Command.CMD_DEVICE_VERSION, Command.CMD_SOFTWARE_VERSION, Command.CMD_PRINTER_DPI,
            Command.CMD_PRINTER_WIDTH, Command.CMD_DARKNESS, Command.CMD_SPEED, Command.CMD_GAPTYPE,
            Command.CMD_GAPLEN, Command.CMD_MOTORMODE, Command.CMD_AUTOPOWEROFF, Command.CMD_LANGUAGE,
            Command.CMD_CAP_GAPTYPE, Command.CMD_CAP_MOTORMODE, Command.CMD_CAP_LANGUAGE,
            Command.CMD_PERIPHERALFLAGS, Command.CMD_HARDWAREFLAGS };

    /** The kinds of operation that cancel(int) stops one at a time. */
    public static final int METHOD_CONNECT = 1;
    public static final int METHOD_PRINT = 2;
    public static final int METHOD_BOND = 3;
    public static final int METHOD_SET_PARAM = 4;
    public static final int METHOD_SEND_DATA = 5;
    public static final int METHOD_DISCOVERY = 6;

    /**
     * Created eagerly with the class, so getInstance never returns null and every caller shares
     * one connection and one state.
     */
    private static final DzPrinter sInstance = new DzPrinter();

    public static DzPrinter getInstance() {
        return sInstance;
    }

    /** Whether legacy (LSPP) printers, named in DzPrinter_legacy_printer_names, are supported. */
    public static boolean getSupportOldPackage() {
        return DzConfig.getBool(R.string.DzPrinter_support_old_package);
    }

    protected Context mContext;
    /**
     * mCallback is read into a local before each call, since init may replace it from another
     * thread.
     */
    protected volatile IDzPrinterCallback mCallback;
    /**
     * Runs every posted task; null before init and after quit, which makes post return false.
     */
    protected Worker mWorker;

    /**
     * Guards mState together with the socket, writer, reader and mParam; setState notifies it so
     * waitPrinterState and waitConnected wake up.
     */
    protected final Object mStateLock = new Object();
    protected volatile PrinterState mState = PrinterState.Disconnected;
    protected volatile PrinterAddress mAddress;
    protected volatile PrinterParam mParam;
    /**
     * mCancelled stops everything on the current connection and is cleared by connect;
     * mCancelledMethod stops only operations of one METHOD_* kind and is cleared when the next
     * print, setting or send task starts.
     */
    protected volatile boolean mCancelled;
    protected volatile int mCancelledMethod;

    /**
     * Socket, writer and reader are set together under mStateLock once a connection is made and
     * cleared together by closeConnection, so a null mWriter means there is no connection to write
     * to.
     */
    protected BluetoothSocket mSocket;
    protected SocketWriter mWriter;
    protected Reader mReader;
    /**
     * Filled by the Reader thread and drained by the worker; it is cleared before each connection
     * and each parameter read so old packages are not taken as answers.
     */
    protected final LinkedBlockingQueue<DataPackage> mAnswers = new LinkedBlockingQueue<DataPackage>();

    protected DzPrinter() {
    }

    /** The worker thread: connecting and printing run on it one after another. */
    protected static class Worker extends WorkThread {
        @Override
        protected boolean handleMessage(Message msg) {
            // Returns false for every message: the driver only uses posted Runnables.
            return false;
        }
    }

    /** Reads what the printer sends: packages become answers, the end of the stream a loss. */
    protected class Reader extends SocketPackageReader {
        Reader(InputStream in) {
            super(in);
        }

        @Override
        protected void onReadPackage(DataPackage pack) {
            // offer never blocks on this unbounded queue, so reading keeps pace with the printer
            // even while nobody waits for answers.
            mAnswers.offer(pack);
        }

        @Override
        protected void onReadCommand(String command) {
            Log.i("Printer says: " + command);
        }

        @Override
        protected void onReadEnd() {
            // Passing itself lets closeConnection ignore a reader of an earlier connection that
            // ends late.
            closeConnection(this);
        }
    }

    // ---------------------------------------------------------------- start and state

    @Override
    public boolean init(Context context, IDzPrinterCallback callback) {
        // The application context is kept so a connection outliving an activity does not hold on
        // to that activity; without a context the application's own is used.
        mContext = context != null ? context.getApplicationContext() : DzApplication.getContext();
        mCallback = callback;
        synchronized (this) {
            // A worker that has quit or failed is replaced; the lock stops two threads from
            // starting two workers.
            if (mWorker == null || !mWorker.isValid()) {
                mWorker = new Worker();
                if (!mWorker.start()) return false;
            }
        }
        return true;
    }

    @Override
    public void quit() {
        // The connection is closed first, while the worker still exists, and only then is the
        // worker stopped.
        disconnect();
        synchronized (this) {
            if (mWorker != null) mWorker.quit();
            mWorker = null;
        }
    }

    protected void setState(PrinterState state) {
        PrinterAddress address;
        synchronized (mStateLock) {
            // Setting the same state again neither notifies nor calls back, so the callback sees
            // each change once.
            if (mState == state) return;
            mState = state;
            // The address is taken inside the lock so the report names the printer that the new
            // state belongs to.
            address = mAddress;
            mStateLock.notifyAll();
        }
        IDzPrinterCallback callback = mCallback;
        // The callback runs outside mStateLock, so it may call back into the driver without
        // deadlocking on the lock.
        if (callback != null) callback.onStateChange(address, state);
    }

    protected void progressInfo(ProgressInfo info, Object obj) {
        IDzPrinterCallback callback = mCallback;
        if (callback != null) callback.onProgressInfo(info, obj);
    }

    protected boolean isConnected() {
        PrinterState state = mState;
        // Printing and Working still count as connected, so jobs and parameter reads may be posted
        // while another runs; the worker then runs them in order.
        return state == PrinterState.Connected || state == PrinterState.Connected2
                || state == PrinterState.Printing || state == PrinterState.Working;
    }

    @Override
    public PrinterState getPrinterState() {
        return mState;
    }

    @Override
    public PrinterInfo getPrinterInfo() {
        PrinterParam param = mParam;
        // Null while disconnected or before the parameters have been read, since mParam is set
        // only at the end of a connection.
        if (param == null || !isConnected()) return null;
        return new PrinterInfo(param.deviceType, param.deviceName, param.deviceAddress, param.deviceAddrType,
                param.printerDPI, param.printerWidth);
    }

    @Override
    public boolean waitPrinterState(PrinterState newState, long maxWaitMilliseconds) {
        // The deadline is fixed once, so wakeups by other state changes do not extend the total
        // wait; an interrupt ends the wait as a failure.
        long end = now() + maxWaitMilliseconds;
        synchronized (mStateLock) {
            while (mState != newState) {
                long left = end - now();
                if (left <= 0) return false;
                try {
                    mStateLock.wait(left);
                } catch (InterruptedException e) {
                    return false;
                }
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- connecting

    /** A paired printer by name or MAC; an unpaired but valid MAC is taken as it is. */
    protected static PrinterAddress toAddress(String address) {
        // A paired printer's name or address is tried first; otherwise the text must be a MAC,
        // upper-cased because checkBluetoothAddress accepts only upper-case hex digits. Null when
        // neither fits, which connect rejects.
        PrinterAddress printer = BluetoothUtils.getPrinterByName(address);
        if (printer == null && address != null && BluetoothAdapter.checkBluetoothAddress(address.toUpperCase())) {
            printer = new PrinterAddress(address.toUpperCase());
        }
        return printer;
    }

    @Override
    public boolean connect(PrinterAddress printer) {
        // Only valid SPP addresses are accepted; the worker is created on demand with the stored
        // context and callback.
        if (printer == null || !printer.isValid() || printer.addressType != AddressType.SPP) return false;
        if (mWorker == null && !init(mContext, mCallback)) return false;
        synchronized (mStateLock) {
            // Connecting again to the printer already connected or being connected returns true
            // without restarting the connection.
            if (printer.equals(mAddress) && (isConnected() || mState == PrinterState.Connecting)) return true;
        }
        // Any other connection is closed before the new one; that close sets mCancelled, so it is
        // cleared afterwards, before the new attempt starts.
        if (mState != PrinterState.Disconnected) disconnect();
        mCancelled = false;
        mAddress = printer;
        // The state becomes Connecting before the task is posted, so connectSync and
        // waitPrinterState see the attempt from its start.
        setState(PrinterState.Connecting);
        final PrinterAddress address = printer;
        return post(new Runnable() {
            @Override
            public void run() {
                doConnect(address);
            }
        });
    }

    @Override
    public boolean connect(String address) {
        return connect(toAddress(address));
    }

    @Override
    public boolean connectSync(PrinterAddress printer) {
        if (!connect(printer)) return false;
        // Blocks the calling thread until doConnect leaves Connecting, whether it succeeded or
        // failed.
        waitConnected();
        // True only when the attempt ended connected, not merely when it was started.
        return isConnected();
    }

    @Override
    public boolean connectSync(String address) {
        return connectSync(toAddress(address));
    }

    /** Waits while the connection is being made. */
    protected void waitConnected() {
        synchronized (mStateLock) {
            // Loops without a timeout until setState moves away from Connecting; only an interrupt
            // ends it early.
            while (mState == PrinterState.Connecting) {
                try {
                    mStateLock.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    @Override
    public boolean reconnect() {
        // Uses the last address asked for; closeConnection leaves mAddress as it is, so this also
        // works after a lost connection.
        return connect(mAddress);
    }

    @Override
    public boolean reconnectSync() {
        return connectSync(mAddress);
    }

    @Override
    public void disconnect() {
        closeConnection(null);
    }

    @Override
    public void cancel() {
        // Marks the connection cancelled first, so loops on the worker see it even before the
        // close has finished, and running waits and writes end as Cancelled.
        mCancelled = true;
        disconnect();
    }

    /** Ends the connection; a reader that ends only counts while it is the current one. */
    protected void closeConnection(Reader reader) {
        BluetoothSocket socket;
        synchronized (mStateLock) {
            // A reader that is no longer current belongs to an earlier connection; its end must
            // not close the new one.
            if (reader != null && reader != mReader) return;
            // A second close finds the state already Disconnected and returns, so closing from
            // both the reader and the host reports Disconnected once.
            if (mState == PrinterState.Disconnected) return;
            socket = mSocket;
            mSocket = null;
            mWriter = null;
            mReader = null;
            mParam = null;
        }
        // A close asked for by the host (reader null) counts as cancelled and a lost stream does
        // not, which lets doPrint and waitPrinted tell Cancelled from Other.
        mCancelled = mCancelled || reader == null;
        // The socket is closed outside the lock, so other threads are not held while it closes.
        BluetoothUtils.closeSocket(socket);
        setState(PrinterState.Disconnected);
    }

    /** Waits until the adapter, polled every 100 ms, reaches what is asked. */
    protected static boolean poll(long timeout, Condition condition) {
        long end = now() + timeout;
        // The condition is checked before the clock, so one that already holds returns true even
        // with a zero timeout.
        while (!condition.met()) {
            if (now() >= end) return false;
            pause(100);
        }
        return true;
    }

    /** Milliseconds of the JVM's own clock, which runs on a host as on a device (SystemClock need not). */
    protected static long now() {
        return System.nanoTime() / 1000000;
    }

    /** Pauses the thread; an interrupt ends the pause and stays set. */
    protected static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    protected interface Condition {
        boolean met();
    }

    /** The paired device of that address, else the adapter's remote device. */
    protected static BluetoothDevice findDevice(BluetoothAdapter adapter, String mac) {
        // Addresses are compared ignoring case, so a lower-case MAC still finds its paired device.
        Set<BluetoothDevice> bonded = BluetoothUtils.getBondedDevices();
        if (bonded != null) {
            for (BluetoothDevice device : bonded) {
                if (mac.equalsIgnoreCase(device.getAddress())) return device;
            }
        }
        // An address that is not paired falls back to the adapter's remote device, so doConnect
        // can pair it first.
        return BluetoothUtils.getRemoteDevice(adapter, mac);
    }

    protected void doConnect(PrinterAddress address) {
        try {
            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A cancel that arrived before the task ran ends it here, through the same failure
            // path as a missing adapter.
            if (adapter == null || mCancelled) throw new IOException("no Bluetooth adapter");
            if (!adapter.isEnabled()) {
                progressInfo(ProgressInfo.AdapterEnabling, address);
                // enable only requests the change; the adapter turns on asynchronously, so
                // isEnabled is polled for up to ADAPTER_TIMEOUT.
                adapter.enable();
                if (!poll(ADAPTER_TIMEOUT, new Condition() {
                    @Override
                    public boolean met() {
                        return adapter.isEnabled();
                    }
                })) throw new IOException("Bluetooth is off");
                progressInfo(ProgressInfo.AdapterEnabled, address);
            }
            final BluetoothDevice device = findDevice(adapter, address.macAddress);
            if (device == null) throw new IOException("no device " + address.macAddress);
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                progressInfo(ProgressInfo.DeviceBonding, address);
                // A bond already in progress is not restarted. In either case the state is polled
                // for up to BOND_TIMEOUT, ending early on cancel. mCancelled is checked again
                // after the poll because a cancel also makes the condition true.
                if (device.getBondState() != BluetoothDevice.BOND_BONDING) BluetoothUtils.createBond(device);
                if (!poll(BOND_TIMEOUT, new Condition() {
                    @Override
                    public boolean met() {
                        return device.getBondState() == BluetoothDevice.BOND_BONDED || mCancelled;
                    }
                }) || mCancelled) throw new IOException("not paired");
                progressInfo(ProgressInfo.DeviceBonded, address);
            }

            // The package start byte is global to DataPackage and must be chosen before readParam
            // builds the first query for this printer.
            if (BluetoothUtils.getPrinterType(device) == BluetoothUtils.PrinterType.LSPP) {
                DataPackage.setOldPackageStart();
            } else {
                DataPackage.setNewPackageStart();
            }
            // Discovery is stopped before connecting, since a running scan slows RFCOMM
            // connections.
            BluetoothUtils.cancelDiscovery();
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BluetoothUtils.BLUETOOTH_SERIAL_UUID);
            // connect blocks until the link is up or throws; the catch turns a throw into a close.
            socket.connect();
            synchronized (mStateLock) {
                // A disconnect or cancel during the blocking connect has already moved the state
                // on, so the new socket is closed instead of being used.
                if (mState != PrinterState.Connecting || mCancelled) {
                    BluetoothUtils.closeSocket(socket);
                    return;
                }
                mSocket = socket;
                mWriter = new SocketWriter(socket.getOutputStream());
                // Old answers are dropped before the reader starts, so only packages from this
                // socket reach readParam.
                mAnswers.clear();
                mReader = new Reader(socket.getInputStream());
                mReader.start();
            }

            String name = device.getName();
            // The name the device reports is preferred over the one in the address; applyAnswer
            // may still replace it with the name the printer answers.
            PrinterParam param = readParam(name != null ? name : address.shownName, address.macAddress);
            if (param == null) throw new IOException("no answer from " + address.macAddress);
            synchronized (mStateLock) {
                // Checked again because the connection may have been closed while the parameters
                // were read.
                if (mState != PrinterState.Connecting) return;
                mParam = param;
            }
            // Connected is announced only after mParam is set, so getPrinterInfo has values as
            // soon as the state says connected.
            setState(PrinterState.Connected);
        } catch (Exception e) {
            Log.w("", "DzPrinter.connect(%s) failed for %s", address, e.toString());
            // Any failure closes as a host close, which also marks the connection cancelled.
            closeConnection(null);
        }
    }

    // ---------------------------------------------------------------- packages

    /** Whether the connection, or the operation of that kind, has been cancelled. */
    protected boolean cancelled(int method) {
        // A per-kind cancel only matters while it equals the method passed, so cancelling a print
        // does not stop a data send.
        return mCancelled || mCancelledMethod == method;
    }

    /** Writes the bytes of the packages; false when the connection is gone or cancelled. */
    protected boolean write(PackageBuffer.PackageBufferList packages, int method) {
        try {
            for (PackageBuffer.PackageListBuffer buffer = packages.head(); buffer != null; buffer = buffer.next()) {
                // The writer is read again for each buffer. A close or a cancel between buffers
                // therefore ends the write with false instead of sending the rest.
                SocketWriter writer = mWriter;
                if (writer == null || cancelled(method)) return false;
                writer.write(buffer.getBuffer(), buffer.getBufLen());
                // Each buffer is flushed on its own, so the printer gets whole packages as they
                // are written.
                writer.flush();
            }
            return true;
        } catch (IOException e) {
            Log.w("", "DzPrinter.write() failed for %s", e.toString());
            return false;
        }
    }

    protected boolean write(DataPackage pack, int method) {
        PackageBuffer.PackageBufferList list = new PackageBuffer.PackageBufferList();
        list.push(pack);
        return write(list, method);
    }

    /** The next answer with that code, or null when none comes in time. */
    protected DataPackage waitAnswer(byte cmd, long timeout, int method) {
        // The queue is polled in slices of at most 100 ms so a cancel ends the wait within about
        // that time; packages with other codes are taken and dropped.
        long end = now() + timeout;
        try {
            for (long left = timeout; left > 0 && !cancelled(method); left = end - now()) {
                DataPackage pack = mAnswers.poll(Math.min(left, 100), TimeUnit.MILLISECONDS);
                if (pack != null && pack.mCMD == cmd) return pack;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    /**
     * Asks the printer for its information and parameters; what it does not answer keeps
     * Command.Default_PrinterParam's value. Null when it answers nothing.
     */
    protected PrinterParam readParam(String name, String mac) {
        // Starts from the default values with the known name and address, so each unanswered query
        // leaves its default.
        PrinterParam param = Command.Default_PrinterParam.clone();
        param.deviceName = name;
        param.deviceAddress = mac;
        param.deviceAddrType = DeviceAddrTypeConverter.type(AddressType.SPP);
        // Old answers are cleared, then all queries go out in one list without waiting in between;
        // the answers may come in any order, since each is matched by its code.
        mAnswers.clear();
        PackageBuffer.PackageBufferList queries = new PackageBuffer.PackageBufferList();
        for (byte cmd : INFO_QUERIES) queries.push(cmd);
        // A failed write ends the read with null, which a connect treats as a failure.
        if (!write(queries, METHOD_CONNECT)) return null;

        int answered = 0;
        // One deadline covers all answers. Math.max keeps poll from getting a zero or negative
        // wait, and an empty poll after the deadline ends the loop. Example: with 18 queries and
        // 12 answers in time, the other 6 values stay at their defaults.
        long end = now() + ANSWER_TIMEOUT;
        while (answered < INFO_QUERIES.length && !mCancelled) {
            DataPackage pack;
            try {
                pack = mAnswers.poll(Math.max(1, end - now()), TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                break;
            }
            if (pack == null) break;
            if (applyAnswer(param, pack)) answered++;
        }
        // Null only when no answer arrived at all, which doConnect turns into a failed connection.
        return answered > 0 ? param : null;
    }

    /** Takes one answered value into the parameters; false for a code that is no answer. */
    protected static boolean applyAnswer(PrinterParam param, DataPackage pack) {
        // A package without data is not an answer, since every answer carries its value; it is
        // skipped and not counted.
        if (pack.getDataLen() <= 0) return false;
        switch (pack.mCMD) {
            case Command.CMD_DEVICE_TYPE: param.deviceType = DzInteger.toInteger(pack.popByte()); break;
            // String answers pass the current value to popString as its default.
            case Command.CMD_DEVICE_NAME: param.deviceName = pack.popString(param.deviceName); break;
            case Command.CMD_DEVICE_VERSION: param.deviceVersion = pack.popString(param.deviceVersion); break;
            case Command.CMD_SOFTWARE_VERSION: param.softwareVersion = pack.popString(param.softwareVersion); break;
            case Command.CMD_PRINTER_DPI: param.printerDPI = DzInteger.toInteger(pack.popShort()); break;
            case Command.CMD_PRINTER_WIDTH: param.printerWidth = DzInteger.toInteger(pack.popShort()); break;
            case Command.CMD_DARKNESS: param.printDensity = DzInteger.toInteger(pack.popByte()); break;
            case Command.CMD_SPEED: param.printSpeed = DzInteger.toInteger(pack.popByte()); break;
            case Command.CMD_GAPTYPE: param.gapType = DzInteger.toInteger(pack.popByte()); break;
            case Command.CMD_GAPLEN: param.gapLength = DzInteger.toInteger(pack.popEBV()); break;
            case Command.CMD_MOTORMODE: param.motorMode = DzInteger.toInteger(pack.popByte()); break;
            case Command.CMD_AUTOPOWEROFF: param.autoPowerOffMins = DzInteger.toInteger(pack.popByte()); break;
            case Command.CMD_LANGUAGE: param.language = DzInteger.toInteger(pack.popByte()); break;
            case Command.CMD_CAP_GAPTYPE: param.setSupportedGapTypes(pack.popIntArray()); break;
            case Command.CMD_CAP_MOTORMODE: param.setSupportedMotorModes(pack.popIntArray()); break;
            case Command.CMD_CAP_LANGUAGE: param.setSupportedLanguages(pack.popIntArray()); break;
            case Command.CMD_PERIPHERALFLAGS: param.peripheralFlags = pack.popInteger(); break;
            case Command.CMD_HARDWAREFLAGS: param.hardwareFlags = pack.popInteger(); break;
            default: return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- printing

    /** The reason that a DZIP_* status byte tells. */
    public static PrintFailReason toFailReason(byte status) {
        // Any byte not listed maps to Other; IsPrinting and IsRotating are the two that make
        // waitPrinted ask again.
        switch (status) {
            case Command.DZIP_PRINTABLE: return PrintFailReason.OK;
            case Command.DZIP_ISPRINTING: return PrintFailReason.IsPrinting;
            case Command.DZIP_ISROTATING: return PrintFailReason.IsRotating;
            case Command.DZIP_JOBCANCELED: return PrintFailReason.Cancelled;
            case Command.DZIP_VOLTOOLOW: return PrintFailReason.VolTooLow;
            case Command.DZIP_VOLTOOHIGH: return PrintFailReason.VolTooHigh;
            case Command.DZIP_TPHNOTFOUND: return PrintFailReason.TphNotFound;
            case Command.DZIP_TPHTOOHOT: return PrintFailReason.TphTooHot;
            case Command.DZIP_TPHTOOCOLD: return PrintFailReason.TphTooCold;
            case Command.DZIP_TPHOPENED: return PrintFailReason.TphOpened;
            case Command.DZIP_COVEROPENED: return PrintFailReason.CoverOpened;
            case Command.DZIP_NO_PAPER: return PrintFailReason.No_Paper;
            case Command.DZIP_NO_RIBBON: return PrintFailReason.No_Ribbon;
            case Command.DZIP_UNMATCHED_RIBBON: return PrintFailReason.Unmatched_Ribbon;
            case Command.DZIP_USEDUP_RIBBON: return PrintFailReason.Usedup_Ribbon;
            case Command.DZIP_USEDUP_RIBBON2: return PrintFailReason.Usedup_Ribbon2;
            default: return PrintFailReason.Other;
        }
    }

    /** A print parameter in dots: the 0.1 mm key turned with the dpi, else the dot key, else 0. */
    protected static int dots(Bundle param, String key01mm, String keyPx, int dpi) {
        // The 0.1 mm key wins when present and not negative; a negative dot value becomes 0.
        // Example at 300 dpi: 100 (10 mm) gives round(100 * 300 / 254) = 118 dots, 254 being
        // tenths of a millimetre per inch.
        if (param == null) return 0;
        int value = param.getInt(key01mm, -1);
        if (value >= 0) return Math.round(value * dpi / 254f);
        return Math.max(0, param.getInt(keyPx, 0));
    }

    /**
     * The page as the printer gets it: turned by PRINT_DIRECTION, with blank margins on top, at
     * the bottom and before each row, black where the grey is at or below IMAGE_THRESHOLD.
     */
    protected static Bitmap preparePage(Bitmap page, Bundle param, int dpi) {
        // Without parameters the page is used as it is.
        if (param == null) return page;
        int direction = param.getInt(PrintParamName.PRINT_DIRECTION, 0);
        // Rotating comes first, so the threshold and margins apply to the page as it will print.
        if (direction != 0) page = DzBitmap.rotateBitmap(page, DzBitmap.Direction.valueOf(direction));
        int right = dots(param, PrintParamName.RIGHT_MARGIN_01MM, PrintParamName.RIGHT_MARGIN_PX, dpi);
        int top = dots(param, PrintParamName.TOP_MARGIN_01MM, PrintParamName.TOP_MARGIN_PX, dpi);
        int bottom = dots(param, PrintParamName.BOTTOM_MARGIN_01MM, PrintParamName.BOTTOM_MARGIN_PX, dpi);
        int threshold = param.getInt(PrintParamName.IMAGE_THRESHOLD, -1);
        // A missing or out-of-range threshold leaves the colours alone. Example at 128: grey 128
        // turns black and grey 129 turns white.
        if (threshold >= 0 && threshold <= 255) {
            int w = page.getWidth(), h = page.getHeight();
            int[] pixels = new int[w * h];
            page.getPixels(pixels, 0, w, 0, 0, w, h);
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = DzDrawable.toGray(pixels[i]) <= threshold ? Color.BLACK : Color.WHITE;
            }
            page = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        }
        // The right-margin value becomes blank columns on the left, since the image is drawn at x
        // = right; the top margin moves the image down and the bottom margin is the white space
        // left below it.
        if (right > 0 || top > 0 || bottom > 0) {
            Bitmap padded = Bitmap.createBitmap(page.getWidth() + right, page.getHeight() + top + bottom,
                    Bitmap.Config.ARGB_8888);
            padded.eraseColor(Color.WHITE);
            new Canvas(padded).drawBitmap(page, right, top, null);
            page = padded;
        }
        return page;
    }

    /** Pushes runs of blank or repeated rows as their count, at most MAX_EBV a package. */
    protected static void pushCount(PackageBuffer.PackageBufferList list, byte cmd, int count) {
        // Example: a count of 2 * MAX_EBV + 5 pushes MAX_EBV, MAX_EBV and 5; a count of 0 pushes
        // nothing.
        for (; count > 0; count -= MAX_EBV) {
            list.pushEBV(cmd, (short) Math.min(count, MAX_EBV));
        }
    }

    /** Pushes one page in rows of dots, blank and repeated rows folded. */
    public static void pushPage(PackageBuffer.PackageBufferList list, Bitmap page) {
        List<byte[]> rows = DzDrawable.toListData(page);
        // Width and height are pushed before the rows, as the page header of the protocol.
        list.push(Command.CMD_PAGE_START);
        list.pushEBV(Command.CMD_PAGE_WIDTH, (short) page.getWidth());
        list.pushEBV(Command.CMD_PAGE_HEIGHT, (short) page.getHeight());
        byte[] last = null;
        int blank = 0, repeat = 0;
        for (byte[] row : rows) {
            // Trailing zero bytes are cut, so an all-white row has length 0 and rows that differ
            // only in trailing white compare equal.
            row = DzArrays.trimEnd(row);
            // A blank row first flushes pending repeats, so they apply to the row printed before
            // the gap. It also clears last, so the first row after the gap is always sent in full.
            if (row.length == 0) {
                pushCount(list, Command.CMD_BITMAP_REPEAT, repeat);
                repeat = 0;
                last = null;
                blank++;
            } else if (last != null && Arrays.equals(row, last)) {
                repeat++;
            } else {
                // At most one of the two counts is non-zero here, since a blank row resets repeat
                // and clears last; the order of the two flushes therefore never changes the
                // output.
                pushCount(list, Command.CMD_BITMAP_REPEAT, repeat);
                pushCount(list, Command.CMD_PAGE_LINE, blank);
                repeat = blank = 0;
                list.push(Command.CMD_PAGE_PRINT, row);
                last = row;
            }
        }
        // Counts still open at the bottom of the page are flushed before CMD_PAGE_END.
        pushCount(list, Command.CMD_BITMAP_REPEAT, repeat);
        pushCount(list, Command.CMD_PAGE_LINE, blank);
        list.push(Command.CMD_PAGE_END);
    }

    /** The print parameters that have setting codes, as ESCPOSPackage writes them. */
    protected static PackageBuffer.PackageBufferList paramPackages(Bundle param) {
        // A package source with an empty list is given, so ESCPOSPackage adds nothing but the
        // parameter packages; a null result becomes an empty list.
        PackageBuffer.PackageBufferList list = new ESCPOSPackage(new IAtESCPOS() {
            @Override
            public PackageBuffer.PackageBufferList getBufferList() {
                return new PackageBuffer.PackageBufferList();
            }
        }, param).getBufferList();
        return list != null ? list : new PackageBuffer.PackageBufferList();
    }

    /** The packages of a bitmap job: parameters first, then each page for each copy. */
    protected PackageBuffer.PackageBufferList jobPackages(List<Bitmap> pages, Bundle param) {
        PrinterParam printer = mParam;
        // Falls back to the default dpi when the printer's parameters are unknown, which only
        // changes how millimetre margins turn into dots.
        int dpi = printer != null ? printer.printerDPI : Command.Default_PrinterParam.printerDPI;
        PackageBuffer.PackageBufferList list = paramPackages(param);
        // Copies below 1 count as 1. Example: two pages and 2 copies push page 1, page 2, page 1,
        // page 2, all after the parameters.
        int copies = param == null ? 1 : Math.max(1, param.getInt(PrintParamName.PRINT_COPIES, 1));
        for (int copy = 0; copy < copies; copy++) {
            for (Bitmap page : pages) pushPage(list, preparePage(page, param, dpi));
        }
        return list;
    }

    @Override
    public boolean print(Bitmap printData, Bundle printParam) {
        if (printData == null) return false;
        List<Bitmap> pages = new ArrayList<Bitmap>();
        pages.add(printData);
        // The bitmap itself is passed on as the job's data object, which every progress report for
        // the job carries.
        return printPages(printData, pages, printParam);
    }

    @Override
    public boolean print(IAtBitmap printData, Bundle printParam) {
        if (printData == null) return false;
        return printPages(printData, printData.getJobPages(), printParam);
    }

    protected boolean printPages(final Object data, final List<Bitmap> pages, final Bundle param) {
        // Empty jobs and jobs while disconnected are refused at once; the packages are built later
        // on the worker, so the bitmap work does not run on the caller's thread.
        if (pages == null || pages.isEmpty() || !isConnected()) return false;
        return startJob(data, new JobData() {
            @Override
            public PackageBuffer.PackageBufferList packages() {
                return jobPackages(pages, param);
            }
        });
    }

    @Override
    public boolean print(IAtESCPOS printData, final Bundle printParam) {
        if (printData == null || !isConnected()) return false;
        PackageBuffer.PackageBufferList data = printData.getBufferList();
        if (data == null || data.isEmpty()) return false;
        // Unlike bitmap jobs, ESC/POS packages are built here, once, on the caller's thread; the
        // worker only sends them.
        final PackageBuffer.PackageBufferList list = new ESCPOSPackage(printData, printParam).getBufferList();
        return startJob(printData, new JobData() {
            @Override
            public PackageBuffer.PackageBufferList packages() {
                return list;
            }
        });
    }

    protected interface JobData {
        PackageBuffer.PackageBufferList packages();
    }

    protected void printProgress(PrinterAddress address, Object data, PrintProgress progress, Object reason) {
        IDzPrinterCallback callback = mCallback;
        if (callback != null) callback.onPrintProgress(address, data, progress, reason);
    }

    /** Queues a task on the worker; false when there is none. */
    protected boolean post(Runnable task) {
        Worker worker = mWorker;
        // A worker that rejects the task also yields false.
        return worker != null && worker.postRunnable(task);
    }

    /** Queues a job on the worker. */
    protected boolean startJob(final Object data, final JobData job) {
        return post(new Runnable() {
            @Override
            public void run() {
                doPrint(data, job);
            }
        });
    }

    protected void doPrint(Object data, JobData job) {
        PrinterAddress address = mAddress;
        if (!isConnected()) {
            // A connection lost or closed between posting and running fails the job at once; after
            // a host close the reason is Cancelled.
            printProgress(address, data, PrintProgress.Failed, mCancelled ? PrintFailReason.Cancelled : PrintFailReason.Other);
            return;
        }
        // Clears any earlier per-kind cancel, so only a cancel(METHOD_PRINT) issued while this job
        // runs stops it.
        mCancelledMethod = 0;
        setState(PrinterState.Printing);
        printProgress(address, data, PrintProgress.Connected, null);
        PrintFailReason reason;
        // Packages are built before StartCopy is reported, so a long bitmap conversion falls
        // between the Connected and StartCopy reports.
        PackageBuffer.PackageBufferList packages = job.packages();
        printProgress(address, data, PrintProgress.StartCopy, null);
        if (!write(packages, METHOD_PRINT)) {
            reason = cancelled(METHOD_PRINT) ? PrintFailReason.Cancelled : PrintFailReason.Other;
        } else {
            // A complete write is not yet a printed label; the printer's status decides the
            // reason.
            reason = waitPrinted();
        }
        // Returns to Connected only if the connection survived; a lost connection stays
        // Disconnected.
        if (isConnected()) setState(PrinterState.Connected);
        printProgress(address, data, reason == PrintFailReason.OK ? PrintProgress.Success : PrintProgress.Failed, reason);
    }

    /** Asks CMD_IS_PRINTABLE until the printer has printed or tells why it cannot. */
    protected PrintFailReason waitPrinted() {
        // Each round sends one query, waits up to ANSWER_TIMEOUT for the answer and pauses 200 ms
        // while the printer is busy; the whole loop ends after PRINT_TIMEOUT.
        long end = now() + PRINT_TIMEOUT;
        while (now() < end) {
            if (cancelled(METHOD_PRINT)) return PrintFailReason.Cancelled;
            if (!write(new DataPackage(Command.CMD_IS_PRINTABLE), METHOD_PRINT)) {
                return cancelled(METHOD_PRINT) ? PrintFailReason.Cancelled : PrintFailReason.Other;
            }
            DataPackage answer = waitAnswer(Command.CMD_IS_PRINTABLE, ANSWER_TIMEOUT, METHOD_PRINT);
            // No answer in time ends with Timeout rather than asking again.
            if (answer == null) return cancelled(METHOD_PRINT) ? PrintFailReason.Cancelled : PrintFailReason.Timeout;
            // DZIP_PRINTABLE is given to popByte as its default value.
            PrintFailReason reason = toFailReason(answer.popByte(Command.DZIP_PRINTABLE));
            // Any status other than the two busy ones ends the loop, OK included.
            if (reason != PrintFailReason.IsPrinting && reason != PrintFailReason.IsRotating) return reason;
            pause(200);
        }
        return PrintFailReason.Timeout;
    }

    // ---------------------------------------------------------------- IDzPrinter2

    /** The callback when it takes the IDzPrinter2 reports, else null. */
    protected IDzPrinterCallback2 callback2() {
        IDzPrinterCallback callback = mCallback;
        // Callbacks that only implement IDzPrinterCallback get the base reports; the IDzPrinter2
        // reports are skipped for them.
        return callback instanceof IDzPrinterCallback2 ? (IDzPrinterCallback2) callback : null;
    }

    @Override
    public boolean onNfcDiscovery(Intent intent) {
        // The NFC intent must carry printer information; the resulting address then goes through
        // the usual connect checks.
        PrinterInfo info = PrinterInfo.valueOf(intent);
        return info != null && connect(info.getPrinterAddress());
    }

    protected BroadcastReceiver mDiscoveryReceiver;

    @Override
    public boolean startDeviceDiscovery(AddressType type) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (type != AddressType.SPP || adapter == null || mContext == null) return false;
        // A discovery that is still running ends without a report before the new one starts.
        stopDiscovery(null);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device == null) return;
                    IDzPrinterCallback2 callback2 = callback2();
                    // Every found device goes to onDeviceDiscovery. Only those BluetoothUtils
                    // takes as printers reach onPrinterDiscovery, with an invalid device type and
                    // 0 dpi and width, since none has been queried.
                    if (callback2 != null) callback2.onDeviceDiscovery(GeneralProgress.Info, device);
                    IDzPrinterCallback callback = mCallback;
                    if (callback != null && BluetoothUtils.isPrinterDevice(device)) {
                        PrinterInfo info = new PrinterInfo(Command.DEVICE_TYPE_INVALID_VALUE, device.getName(),
                                device.getAddress(), DeviceAddrTypeConverter.type(AddressType.SPP), 0, 0);
                        callback.onPrinterDiscovery(info.getPrinterAddress(), info);
                    }
                } else {
                    // The only other registered action is ACTION_DISCOVERY_FINISHED, which ends
                    // the discovery as Success.
                    stopDiscovery(GeneralProgress.Success);
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The receiver is registered before startDiscovery so that no early result is missed.
        mContext.registerReceiver(receiver, filter);
        mDiscoveryReceiver = receiver;
        // A disabled adapter is not switched on here; if discovery cannot start, the receiver is
        // removed without a report and false is returned.
        if (!adapter.isEnabled() || !adapter.startDiscovery()) {
            stopDiscovery(null);
            return false;
        }
        IDzPrinterCallback2 callback2 = callback2();
        if (callback2 != null) callback2.onDeviceDiscovery(GeneralProgress.Start, null);
        return true;
    }

    /** Ends a running discovery and reports how it ended, if a step is given. */
    protected void stopDiscovery(GeneralProgress step) {
        BroadcastReceiver receiver = mDiscoveryReceiver;
        // The field is cleared first, so a second stop, from the receiver or from a cancel,
        // returns early and the end is reported once.
        mDiscoveryReceiver = null;
        if (receiver == null) return;
        mContext.unregisterReceiver(receiver);
        BluetoothUtils.cancelDiscovery();
        IDzPrinterCallback2 callback2 = callback2();
        if (step != null && callback2 != null) callback2.onDeviceDiscovery(step, null);
    }

    @Override
    public boolean sendDataPackage(final PackageBuffer.PackageBufferList packages) {
        if (packages == null || packages.isEmpty() || !isConnected()) return false;
        return post(new Runnable() {
            @Override
            public void run() {
                // Clears an earlier per-kind cancel, so only cancel(METHOD_SEND_DATA) during this
                // send stops it; the state is Working while the write runs.
                mCancelledMethod = 0;
                IDzPrinterCallback2 callback2 = callback2();
                if (callback2 != null) callback2.onSendDataProgress(packages, GeneralProgress.Start);
                setState(PrinterState.Working);
                boolean sent = write(packages, METHOD_SEND_DATA);
                // Success means every buffer was written; no answer from the printer is awaited.
                // Otherwise the result is Cancelled after a cancel, else Failed.
                if (isConnected()) setState(PrinterState.Connected);
                if (callback2 != null) {
                    callback2.onSendDataProgress(packages, sent ? GeneralProgress.Success
                            : cancelled(METHOD_SEND_DATA) ? GeneralProgress.Cancelled : GeneralProgress.Failed);
                }
            }
        });
    }

    protected BroadcastReceiver mBondReceiver;
    protected BluetoothDevice mBondDevice;

    @Override
    public boolean bond(String addr) {
        return bond(addr, DEFAULT_BOND_PASSWORD);
    }

    /**
     * Pairs the device: answers its pairing request with the password and follows the bond-state
     * broadcasts, reporting Start, then Success or Failed.
     */
    @Override
    public boolean bond(String addr, final String password) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Unlike toAddress, the address is checked as given, so only an upper-case MAC passes
        // checkBluetoothAddress.
        if (adapter == null || mContext == null || addr == null || !BluetoothAdapter.checkBluetoothAddress(addr)) {
            return false;
        }
        final BluetoothDevice device = findDevice(adapter, addr);
        if (device == null) return false;
        // A pairing that is still running is dropped without a report before this one starts.
        stopBond(null);
        final PrinterAddress address = new PrinterAddress(device.getName(), addr, AddressType.SPP);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice target = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The receiver hears bond broadcasts for every device, so those for other
                // addresses are ignored.
                if (target == null || !device.getAddress().equalsIgnoreCase(target.getAddress())) return;
                if (BluetoothUtils.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
                    // The pairing request is answered with the password, or with the default one
                    // when the password is empty or null.
                    BluetoothUtils.setPin(target, TextUtils.isEmpty(password) ? DEFAULT_BOND_PASSWORD : password);
                    return;
                }
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                // BOND_BONDING is ignored; the pairing ends as Success on BONDED or as Failed on
                // NONE.
                if (state == BluetoothDevice.BOND_BONDED) {
                    stopBond(GeneralProgress.Success);
                } else if (state == BluetoothDevice.BOND_NONE) {
                    stopBond(GeneralProgress.Failed);
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothUtils.ACTION_PAIRING_REQUEST);
        mContext.registerReceiver(receiver, filter);
        mBondReceiver = receiver;
        mBondDevice = device;
        IDzPrinterCallback2 callback2 = callback2();
        // Start is reported before createBond, so a bond refused at once is reported as Start and
        // then Failed.
        if (callback2 != null) callback2.onBondProgress(address, GeneralProgress.Start);
        if (!BluetoothUtils.createBond(device)) {
            // If createBond is refused, the receiver is removed again and Failed is reported.
            stopBond(GeneralProgress.Failed);
            return false;
        }
        return true;
    }

    /** Ends a running pairing and reports how it ended, if a step is given. */
    protected void stopBond(GeneralProgress step) {
        BroadcastReceiver receiver = mBondReceiver;
        // The device is read before the receiver field is cleared, so the report can name it.
        BluetoothDevice device = mBondDevice;
        mBondReceiver = null;
        if (receiver == null) return;
        mContext.unregisterReceiver(receiver);
        IDzPrinterCallback2 callback2 = callback2();
        if (step != null && callback2 != null) {
            callback2.onBondProgress(new PrinterAddress(device.getName(), device.getAddress(), AddressType.SPP), step);
        }
    }

    /**
     * Stops the running operation of one kind (METHOD_*): connecting ends the connection, a
     * print, parameter setting or data sending ends as Cancelled, pairing and discovery stop.
     */
    @Override
    public void cancel(int method) {
        switch (method) {
            case METHOD_CONNECT:
                // Only an attempt that is still Connecting is stopped; a connection already made
                // stays open.
                if (mState == PrinterState.Connecting) cancel();
                break;
            case METHOD_BOND:
                // The bond process is cancelled only while a pairing is running; stopBond then
                // reports Cancelled, or reports nothing when no pairing ran.
                if (mBondDevice != null && mBondReceiver != null) BluetoothUtils.cancelBondProcess(mBondDevice);
                stopBond(GeneralProgress.Cancelled);
                break;
            case METHOD_DISCOVERY:
                stopDiscovery(GeneralProgress.Cancelled);
                break;
            default:
                // Print, parameter and data tasks see this through cancelled(method) between
                // buffers and while waiting for answers.
                mCancelledMethod = method;
                break;
        }
    }

    @Override
    public PrinterParam getPrinterParam() {
        PrinterParam param = mParam;
        return param == null || !isConnected() ? null : param.clone();
    }

    @Override
    public boolean refreshPrinterParam() {
        // An empty settings list makes startParamJob only read the parameters again, without
        // onSetParamProgress reports.
        return isConnected() && startParamJob(new PackageBuffer.PackageBufferList());
    }

    /** The setting code and range of each IDzPrinter2.PrinterParamName value. */
    protected static final Object[][] PARAM_RANGES = {
            { PrinterParamName.PRINT_DENSITY, Command.CMD_DARKNESS, Command.MIN_PRINT_DARKNESS, Command.MAX_PRINT_DARKNESS },
            { PrinterParamName.PRINT_SPEED, Command.CMD_SPEED, Command.MIN_PRINT_SPEED, Command.MAX_PRINT_SPEED },
            { PrinterParamName.GAP_TYPE, Command.CMD_GAPTYPE, Command.MIN_GAP_TYPE, Command.MAX_GAP_TYPE },
            { PrinterParamName.GAP_LENGTH, Command.CMD_GAPLEN, Command.MIN_GAP_LEN, MAX_EBV },
            { PrinterParamName.MOTOR_MODE, Command.CMD_MOTORMODE, Command.MIN_MOTOR_MODE, 0xFF },
            { PrinterParamName.AUTO_POWEROFF, Command.CMD_AUTOPOWEROFF, Command.MIN_AUTO_POWEROFF, 0xFF },
            { PrinterParamName.LANGUAGE, Command.CMD_LANGUAGE, Command.MIN_LANGUAGE, 0xFF } };

    /**
     * The setting packages of the given values, then CMD_COMMIT_PARAM; null when a value lies
     * outside its range or none is given.
     */
    protected static PackageBuffer.PackageBufferList paramSettings(Bundle params) {
        if (params == null) return null;
        PackageBuffer.PackageBufferList list = new PackageBuffer.PackageBufferList();
        for (Object[] range : PARAM_RANGES) {
            // Missing names are skipped. A present value is read as an int with -1 as the
            // fallback. Any value outside [min, max] rejects the whole bundle, so nothing is sent.
            if (!params.containsKey((String) range[0])) continue;
            int value = params.getInt((String) range[0], -1);
            if (value < (Integer) range[2] || value > (Integer) range[3]) return null;
            byte cmd = (Byte) range[1];
            // Gap length is sent as an EBV and every other setting as one byte, the same forms
            // their query answers use.
            if (cmd == Command.CMD_GAPLEN) {
                list.pushEBV(cmd, (short) value);
            } else {
                list.push(cmd, (byte) value);
            }
        }
        if (list.isEmpty()) return null;
        // CMD_COMMIT_PARAM goes last, after all settings.
        list.push(Command.CMD_COMMIT_PARAM);
        return list;
    }

    @Override
    public boolean setPrinterParam(Bundle params) {
        PackageBuffer.PackageBufferList settings = paramSettings(params);
        // The settings are checked before the connection, so a bad bundle is refused even while
        // connected and nothing is posted.
        return settings != null && isConnected() && startParamJob(settings);
    }

    /**
     * Queues the settings (none for a refresh), then reads the parameters back; reports
     * onSetParamProgress for settings and onPrinterParamChanged when the values changed.
     */
    protected boolean startParamJob(final PackageBuffer.PackageBufferList settings) {
        return post(new Runnable() {
            @Override
            public void run() {
                PrinterAddress address = mAddress;
                PrinterParam old = mParam;
                // A connection closed before the task ran leaves no parameters, and the task ends
                // without any report.
                if (old == null) return;
                boolean setting = !settings.isEmpty();
                IDzPrinterCallback2 callback2 = callback2();
                // Clears an earlier per-kind cancel, so only a cancel(METHOD_SET_PARAM) during
                // this task stops it.
                mCancelledMethod = 0;
                if (setting && callback2 != null) callback2.onSetParamProgress(address, GeneralProgress.Start);
                setState(PrinterState.Working);
                PrinterParam param = null;
                // Parameters are read back only after all settings were written; a refresh reads
                // them at once.
                if (!setting || write(settings, METHOD_SET_PARAM)) {
                    param = readParam(old.deviceName, old.deviceAddress);
                }
                // mParam keeps its old values when nothing came back.
                if (param != null) mParam = param;
                if (isConnected()) setState(PrinterState.Connected);
                if (setting && callback2 != null) {
                    // Success requires parameters read back, not only the settings written.
                    callback2.onSetParamProgress(address, param != null ? GeneralProgress.Success
                            : cancelled(METHOD_SET_PARAM) ? GeneralProgress.Cancelled : GeneralProgress.Failed);
                }
                // The change report rests on PrinterParam.equals and is sent for refreshes too.
                if (param != null && !param.equals(old) && callback2 != null) {
                    callback2.onPrinterParamChanged(address, old, param);
                }
            }
        });
    }
}
