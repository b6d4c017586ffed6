package com.syrovia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.data.Command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for a Bluetooth label printer, a device that is not rebuilt here. It is paired with
 * Robolectric's Bluetooth adapter and sits on the shared Bluetooth socket's streams: it answers
 * each query from its own settable properties, rebuilds every printed page from the rows it
 * receives, keeps the raw bytes it was sent, and answers CMD_IS_PRINTABLE with its status. A host
 * that starts its packages with 0xAA (the old protocol) is answered with 0xBB, else with 0x1F.
 */
public class StandInPrinter {
    public final BluetoothDevice device;
    public volatile String name;
    public volatile int deviceType = Command.DEVICE_TYPE_HEAT_SENSITIVE;
    public volatile String deviceVersion = "1.2";
    public volatile String softwareVersion = "1.2.3";
    public volatile int dpi = 203;
    public volatile int width = 384;
    public volatile int peripheralFlags = 0;
    public volatile int hardwareFlags = 0;
    /** The status that CMD_IS_PRINTABLE answers: DZIP_PRINTABLE, or an error such as DZIP_NO_PAPER. */
    public volatile byte status = Command.DZIP_PRINTABLE;
    /** The parameters it keeps, by setting code; a setting takes effect on CMD_COMMIT_PARAM. */
    public final Map<Byte, Integer> params = new LinkedHashMap<Byte, Integer>();
    protected final Map<Byte, Integer> pending = new LinkedHashMap<Byte, Integer>();

    protected final ByteArrayOutputStream received = new ByteArrayOutputStream();
    protected final List<List<byte[]>> pageRows = new ArrayList<List<byte[]>>();
    protected final List<Integer> pageWidths = new ArrayList<Integer>();
    protected List<byte[]> rows;
    protected int pageWidth;
    protected volatile boolean attached;

    public StandInPrinter(String name, String mac) {
        this.name = name;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        params.put(Command.CMD_DARKNESS, Command.DEFAULT_PRINT_DARKNESS);
        params.put(Command.CMD_SPEED, Command.DEFAULT_PRINT_SPEED);
        params.put(Command.CMD_GAPTYPE, Command.DEFAULT_GAP_TYPE);
        params.put(Command.CMD_GAPLEN, Command.DEFAULT_GAP_LEN);
        params.put(Command.CMD_MOTORMODE, Command.DEFAULT_MOTOR_MODE);
        params.put(Command.CMD_AUTOPOWEROFF, Command.DEFAULT_AUTO_POWEROFF);
        params.put(Command.CMD_LANGUAGE, Command.DEFAULT_LANGUAGE);
    }

    /** Adds the device to the adapter's paired devices and marks it bonded. */
    public StandInPrinter pair() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<BluetoothDevice>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        return this;
    }

    /**
     * Sits on the socket that the next connect gets (Robolectric hands out one shared socket until
     * ShadowBluetoothDevice.reset()).
     */
    public StandInPrinter attach() throws IOException {
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(BluetoothUtils.BLUETOOTH_SERIAL_UUID);
        final InputStream in = shadowOf(socket).getOutputStreamSink();
        final OutputStream out = shadowOf(socket).getInputStreamFeeder();
        attached = true;
        Thread thread = new Thread("StandInPrinter") {
            @Override
            public void run() {
                serve(in, out);
            }
        };
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    /** The raw bytes received so far. */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    public synchronized void clear() {
        received.reset();
        pageRows.clear();
        pageWidths.clear();
    }

    /** The pages printed so far, rebuilt from their rows: black dots on white. */
    public synchronized List<Bitmap> pages() {
        List<Bitmap> pages = new ArrayList<Bitmap>();
        for (int p = 0; p < pageRows.size(); p++) {
            List<byte[]> page = pageRows.get(p);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, pageWidths.get(p)), Math.max(1, page.size()),
                    Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            for (int y = 0; y < page.size(); y++) {
                byte[] row = page.get(y);
                for (int x = 0; x < row.length * 8 && x < bitmap.getWidth(); x++) {
                    if ((row[x / 8] & (0x80 >>> (x % 8))) != 0) bitmap.setPixel(x, y, Color.BLACK);
                }
            }
            pages.add(bitmap);
        }
        return pages;
    }

    public synchronized int pageCount() {
        return pageRows.size();
    }

    /** Reads frames until the host closes the stream. */
    protected void serve(InputStream in, OutputStream out) {
        try {
            int start;
            while ((start = in.read()) >= 0) {
                record(start);
                if (start != 0x1F && start != 0xAA) continue; // raw data such as ESC/POS
                int cmd = record(in.read());
                int len = record(in.read());
                if (len >= 0xC0) len = ((len & 0x3F) << 8) | record(in.read());
                byte[] data = new byte[len];
                for (int i = 0; i < len; i++) data[i] = (byte) record(in.read());
                record(in.read()); // check byte
                byte[] answer = handle((byte) cmd, data);
                if (answer != null) answer(out, start == 0xAA ? 0xBB : 0x1F, (byte) cmd, answer);
            }
        } catch (IOException | RuntimeException e) {
            // the host closed the connection, or sent what no printer takes
        }
        attached = false;
    }

    protected synchronized int record(int value) throws IOException {
        if (value < 0) throw new IOException("closed");
        received.write(value);
        return value;
    }

    protected static void answer(OutputStream out, int start, byte cmd, byte[] data) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(start);
        frame.write(cmd);
        if (data.length >= 0xC0) {
            frame.write(0xC0 | (data.length >>> 8));
        }
        frame.write(data.length & 0xFF);
        frame.write(data);
        int sum = 0;
        byte[] bytes = frame.toByteArray();
        for (int i = 1; i < bytes.length; i++) sum += bytes[i] & 0xFF;
        frame.write(~sum & 0xFF);
        out.write(frame.toByteArray());
        out.flush();
    }

    protected static int ebv(byte[] data) {
        if (data.length == 0) return 0;
        int first = data[0] & 0xFF;
        return first >= 0xC0 && data.length > 1 ? ((first & 0x3F) << 8) | (data[1] & 0xFF) : first;
    }

    protected static byte[] string(String value) {
        byte[] text = value.getBytes();
        byte[] data = new byte[text.length + 1];
        System.arraycopy(text, 0, data, 0, text.length);
        return data;
    }

    protected static byte[] bytes(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) data[i] = (byte) values[i];
        return data;
    }

    /** Handles one package; returns the answer's data, or null for none. */
    protected synchronized byte[] handle(byte cmd, byte[] data) {
        switch (cmd) {
            case Command.CMD_DEVICE_TYPE: return bytes(deviceType);
            case Command.CMD_DEVICE_NAME: return string(name);
            case Command.CMD_DEVICE_VERSION: return string(deviceVersion);
            case Command.CMD_SOFTWARE_VERSION: return string(softwareVersion);
            case Command.CMD_PRINTER_DPI: return bytes(dpi >> 8, dpi);
            case Command.CMD_PRINTER_WIDTH: return bytes(width >> 8, width);
            case Command.CMD_CAP_GAPTYPE: return bytes(Command.GAP_GAP, Command.GAP_BLACK, Command.GAP_NONE);
            case Command.CMD_CAP_MOTORMODE: return bytes(Command.MOTOR_MODE_MAX_POWER, Command.MOTOR_MODE_ECONOMICAL);
            case Command.CMD_CAP_LANGUAGE: return bytes(Command.LANGUAGE_CHINESE, Command.LANGUAGE_ENGLISH);
            case Command.CMD_PERIPHERALFLAGS: return bytes(peripheralFlags >> 24, peripheralFlags >> 16, peripheralFlags >> 8, peripheralFlags);
            case Command.CMD_HARDWAREFLAGS: return bytes(hardwareFlags >> 24, hardwareFlags >> 16, hardwareFlags >> 8, hardwareFlags);
            case Command.CMD_IS_PRINTABLE: return bytes(status);
            case Command.CMD_COMMIT_PARAM:
                params.putAll(pending);
                pending.clear();
                return null;
            case Command.CMD_PAGE_START:
                rows = new ArrayList<byte[]>();
                pageWidth = 0;
                return null;
            case Command.CMD_PAGE_WIDTH:
                pageWidth = ebv(data);
                return null;
            case Command.CMD_PAGE_HEIGHT:
                return null;
            case Command.CMD_PAGE_PRINT:
                rows.add(data);
                return null;
            case Command.CMD_BITMAP_REPEAT:
                for (int i = ebv(data); i > 0; i--) rows.add(rows.get(rows.size() - 1));
                return null;
            case Command.CMD_PAGE_LINE:
                for (int i = ebv(data); i > 0; i--) rows.add(new byte[0]);
                return null;
            case Command.CMD_PAGE_END:
                pageRows.add(rows);
                pageWidths.add(pageWidth);
                return null;
            default:
                if (!params.containsKey(cmd)) return null;
                if (data.length == 0) {
                    int value = params.get(cmd);
                    return cmd == Command.CMD_GAPLEN ? (value >= 0xC0 ? bytes(0xC0 | (value >> 8), value) : bytes(value))
                            : bytes(value);
                }
                pending.put(cmd, cmd == Command.CMD_GAPLEN ? ebv(data) : data[0] & 0xFF);
                return null;
        }
    }
}
