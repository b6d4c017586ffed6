/*
 * Static helpers around the default Android Bluetooth adapter. They cover adapter state,
 * bonded-device lookup, MAC-to-device resolution, reflection calls for bonding and pairing, and
 * socket cleanup. They also recognise printers by shown name: legacy names from a string resource
 * map to LSPP, and other names are checked through a numeric suffix with a check digit and a
 * two-digit link-type code. Scanned URLs are split into parameters, and printers from
 * IDzPrinter.Factory.getAllPrinters are looked up by MAC or name. Nearly every helper catches
 * failures and returns null, false, an empty string or BOND_NONE instead of throwing.
 */
package com.syrovia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.text.TextUtils;

import com.syrovia.common.DzLog;
import com.syrovia.common.DzString;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.R;
import com.syrovia.view.DzResource;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * 蓝牙工具类。
 */
public class BluetoothUtils
{
    public static final DzLog Log = DzLog.getLog("Bluetooth.Utils");
    
    /**
     * None means the name is not a recognised printer. LSPP comes only from the legacy name list;
     * SPP, Dual and BLE come from the name's suffix code.
     */
    public enum PrinterType
    {
        None,
        LSPP,
        SPP,
        BLE,
        Dual,
    }
    
    /**
     * Read from resources when the class initialises and split with DzString.split at each check.
     * It is not final, so it can be replaced at run time.
     */
    public static String LegacyPrinterNames = DzResource.getString(R.string.DzPrinter_legacy_printer_names);
    
    public static final String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
    public static final int BOND_PAIRING_REQUEST = 10000;
    /**
     * The standard Serial Port Profile UUID used for RFCOMM serial connections.
     */
    public static final UUID BLUETOOTH_SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    
    /**
     * 检测蓝牙适配器是否打开。
     */
    public static boolean isAdapterEnabled()
    {
        try
        {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (btAdapter == null) return false;
            return btAdapter.isEnabled();
        }
        catch (Throwable e)
        {
            BluetoothUtils.Log.e("", "BluetoothUtils.isAdapterEnabled() failed for %s", e.toString());
            return false;
        }
    }
    
    /**
     * Get a set of currently paired devices
     * 获取已经配对的设备
     *
     * @return A set of paired devices
     */
    public static Set<BluetoothDevice> getBondedDevices()
    {
        try
        {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            // Returns null, not an empty set, when there is no adapter or the call fails.
            if (btAdapter == null) return null;
            return btAdapter.getBondedDevices();
        }
        catch (Throwable e)
        {
            BluetoothUtils.Log.e("", "BluetoothUtils.getBondedDevices() failed for %s", e.toString());
            return null;
        }
    }
    
    /**
     * Get a set of currently paired printer devices
     *
     * @return A set of paired printer devices
     */
    public static Set<BluetoothDevice> getBondedPrinters()
    {
        // A null device set is treated as empty, so getBondedPrinters always returns a set,
        // possibly empty.
        Set<BluetoothDevice> allDevices = getBondedDevices();
        Set<BluetoothDevice> printDevices = new HashSet<>();
        
        if (allDevices != null)
        {
            for (BluetoothDevice device : allDevices)
            {
                if (isPrinterDevice(device))
                {
                    printDevices.add(device);
                }
            }
        }
        
        return printDevices;
    }
    
    /**
     * Get the BluetoothDevice corresponding to the given MAC address.
     *
     * @param macAddress MAC address. Must be in the format "00:11:22:33:AA:BB".
     * @return The corresponding BluetoothDevice. or null
     */
    public static BluetoothDevice getRemoteDevice(String macAddress)
    {
        try
        {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (btAdapter == null) return null;
            return getRemoteDevice(btAdapter, macAddress);
        }
        catch (Throwable e)
        {
            BluetoothUtils.Log.e("", "BluetoothUtils.getRemoteDevice(%s) failed for %s", macAddress, e.toString());
            return null;
        }
    }
    
    /**
     * Get the BluetoothDevice corresponding to the given MAC address.
     *
     * @param macAddress MAC address. Must be in the format "00:11:22:33:AA:BB".
     * @param btAdapter  The bluetooth adapter to using.
     * @return The corresponding BluetoothDevice. or null
     */
    public static BluetoothDevice getRemoteDevice(BluetoothAdapter btAdapter, String macAddress)
    {
        try
        {
            if (btAdapter == null) return null;
            // Android's getRemoteDevice throws IllegalArgumentException for a malformed address;
            // that is caught and becomes null.
            return btAdapter.getRemoteDevice(macAddress);
        }
        catch (Exception e)
        {
            BluetoothUtils.Log.e("", "BluetoothUtils.getRemoteDevice(.., %s) failed for %s", macAddress, e.toString());
            return null;
        }
    }

    public static String getDeviceName(String macAddress)
    {
        // getDefaultAdapter can return null on a device without Bluetooth; the overload's null
        // check turns that into an empty name.
        return getDeviceName(BluetoothAdapter.getDefaultAdapter(), macAddress);
    }
    
    public static String getDeviceName(BluetoothAdapter btAdapter, String macAddress)
    {
        try
        {
            BluetoothDevice btDevice = getRemoteDevice(btAdapter, macAddress);
            if (btDevice == null) return "";
            
            // BluetoothDevice.getName can itself return null, so callers may receive null here,
            // not only "".
            return btDevice.getName();
        }
        catch (Throwable e)
        {}
        
        return "";
    }

    public static int getDeviceBondState(String macAddress)
    {
        return getDeviceBondState(BluetoothAdapter.getDefaultAdapter(), macAddress);
    }
    
    public static int getDeviceBondState(BluetoothAdapter btAdapter, String macAddress)
    {
        try
        {
            BluetoothDevice btDevice = getRemoteDevice(btAdapter, macAddress);
            // An unknown adapter or address reads as BOND_NONE, the same as an unbonded device.
            if (btDevice == null) return BluetoothDevice.BOND_NONE;
            
            return btDevice.getBondState();
        }
        catch (Throwable e)
        {}
        
        return BluetoothDevice.BOND_NONE;
    }
    
    public static boolean createBond(BluetoothDevice btDevice)
    {
        try
        {
            // The method is looked up on the runtime class by reflection. A null device, a missing
            // method or a failed invocation all end in false.
            Method createBondMethod = btDevice.getClass().getMethod("createBond");
            return (Boolean) createBondMethod.invoke(btDevice);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
    public static boolean removeBond(BluetoothDevice btDevice)
    {
        try
        {
            Method removeBondMethod = btDevice.getClass().getMethod("removeBond");
            return (Boolean) removeBondMethod.invoke(btDevice);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
    public static boolean setPin(BluetoothDevice btDevice, String pin)
    {
        try
        {
            // The PIN is sent as its UTF-8 bytes. A null pin throws inside the try and yields
            // false without logging.
            return setPin(btDevice, pin.getBytes("UTF-8"));
        }
        catch (Exception e)
        {}
        
        return false;
    }
    
    public static boolean setPin(BluetoothDevice btDevice, byte[] pin)
    {
        try
        {
            Method setPinMethod = btDevice.getClass().getMethod("setPin", byte[].class);
            return (Boolean) setPinMethod.invoke(btDevice, new Object[] { pin });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
    public static boolean cancelPairingUserInput(BluetoothDevice device)
    {
        boolean result = false;
        try
        {
            Method cancelPairingUserInputMethod = device.getClass().getMethod("cancelPairingUserInput");
            Boolean returnValue = (Boolean) cancelPairingUserInputMethod.invoke(device);
            // A null reflective return fails when unboxed here and is caught, giving false.
            result = returnValue.booleanValue();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    public static boolean cancelBondProcess(BluetoothDevice device)
    {
        boolean result = false;
        try
        {
            Method cancelBondProcessMethod = device.getClass().getMethod("cancelBondProcess");
            Boolean returnValue = (Boolean) cancelBondProcessMethod.invoke(device);
            result = returnValue.booleanValue();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Each stream is closed before the socket, each in its own try, so a failure closing one does
     * not skip the rest.
     */
    public static void closeSocket(BluetoothSocket btSocket)
    {
        if (btSocket != null)
        {
            try
            {
                btSocket.getInputStream().close();
            }
            catch (Throwable e2)
            {}
            
            try
            {
                btSocket.getOutputStream().close();
            }
            catch (Throwable e1)
            {}
            
            try
            {
                btSocket.close();
            }
            catch (Throwable e)
            {}
        }
    }
    
    /**
     * 取消设备发现
     */
    public static void cancelDiscovery()
    {
        try
        {
            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            // Discovery is cancelled only when it is running.
            if (btAdapter != null && btAdapter.isDiscovering())
            {
                btAdapter.cancelDiscovery();
            }
        }
        catch (Throwable e)
        {}
    }
    
    public static String getPrinterModel(String shownName)
    {
        // Null or empty names are returned unchanged.
        if (TextUtils.isEmpty(shownName)) return shownName;
        
        // Cuts at the last '-', so "AB-C1-123" gives "AB-C1". A name with no '-', or with '-' only
        // as its first character, is returned whole.
        int pos = shownName.lastIndexOf('-');
        if (pos > 0)
        {
            return shownName.substring(0, pos);
        }
        
        return shownName;
    }
    
    public static PrinterType getPrinterType(BluetoothDevice device)
    {
        if (device == null) return PrinterType.None;
        
        String shownName = device.getName();
        return getPrinterType(shownName);
    }
    
    public static PrinterType getPrinterType(String shownName)
    {
        return getPrinterType(shownName, true);
    }
    
    public static PrinterType getPrinterType(String shownName, boolean supportOldPackage)
    {
        if (TextUtils.isEmpty(shownName)) return PrinterType.None;
        
        // Legacy names need both the caller flag and the global setting; they match by
        // case-insensitive equality after trimming.
        if (supportOldPackage && DzPrinter.getSupportOldPackage())
        {
            // 兼容旧包，固定的几个加密打印机。
            String[] names = DzString.split(LegacyPrinterNames);
            if (names != null && names.length > 0)
            {
                for (String name : names)
                {
                    if (shownName.equalsIgnoreCase(name.trim()))
                    {
                        return PrinterType.LSPP;
                    }
                }
            }
        }
        
        // 名称最后一个'-'之后至少8位，第4位为校验码
        int pos = shownName.lastIndexOf('-');
        // The suffix after the last '-' must be at least 8 characters: "P-12345678" has pos 1 and
        // length 10, and 9 < 10 passes.
        if (pos <= 0 || pos + 8 >= shownName.length()) return PrinterType.None;
        
        shownName = shownName.substring(pos + 1);
        // 后缀必须全部是数字
        if (!TextUtils.isDigitsOnly(shownName)) return PrinterType.None;
        
        // 校验位为'0'时不检查校验码
        if (shownName.charAt(3) != '0')
        {
            // The check digit at index 3 is itself skipped. For suffix "12345678", the sum is 1*2
            // + 2*3 + 3*5 + 5*7 + 6*9 + 7*7 + 8*9 = 233, and 233 % 10 = 3. The digit '4' must then
            // equal sDeTongCheckSum.charAt(3).
            int checksum = (shownName.charAt(0) - '0') * 2;
            checksum += (shownName.charAt(1) - '0') * 3;
            checksum += (shownName.charAt(2) - '0') * 5;
            for (int i = 4; i < shownName.length(); i++)
            {
                // 偶数位乘7，奇数位乘9
                checksum += (shownName.charAt(i) - '0') * ((i & 1) == 0 ? 7 : 9);
            }
            
            if (sDeTongCheckSum.charAt(checksum % 10) != shownName.charAt(3))
            {
                return PrinterType.None;
            }
        }
        
        // 第2、3位决定蓝牙类型
        // SPP蓝牙: 00~19
        // 双蓝牙: 20~39
        // BLE蓝牙: 40~59
        int btType = Integer.parseInt(shownName.substring(1, 3)) / 20;
        switch (btType)
        {
        case 0:
            return PrinterType.SPP;
        case 1:
            return PrinterType.Dual;
        case 2:
            return PrinterType.BLE;
        default:
            return PrinterType.None;
        }
    }
    
    public static boolean isPrinterDevice(BluetoothDevice device)
    {
        return getPrinterType(device) != PrinterType.None;
    }
    
    public static boolean isPrinterDevice(String shownName)
    {
        return getPrinterType(shownName) != PrinterType.None;
    }
    
    public static boolean isPrinterDevice(String shownName, boolean supportOldPackage)
    {
        return getPrinterType(shownName, supportOldPackage) != PrinterType.None;
    }
    
    /**
     * A lookup string indexed by checksum % 10; the character found is the expected check digit of
     * a printer name.
     */
    static final String sDeTongCheckSum = "5682904137";
    
    /**
     * Checks that a printer's shown name and a serial (markName) belong to the same unit. Any
     * failed rule returns false.
     */
    public static boolean isNameMatched(String shownName, String markName)
    {
        // 名称必须有值
        if (TextUtils.isEmpty(shownName)) return false;
        
        // 名称不少于10个字符
        if (shownName.length() < 10) return false;
        
        // 序列号必须有值
        if (TextUtils.isEmpty(markName)) return false;
        
        // 序列号不少于6个字符
        if (markName.length() < 6) return false;
        
        // 是打印机设备
        if (!isPrinterDevice(shownName, false)) return false;
        
        markName = DzString.toUpperCase(markName);
        if (!DzString.isHex36(markName)) return false;
        
        // 序列号最后6位
        markName = markName.substring(markName.length() - 6);
        
        // 名称最后3位和序列号最后3位一致
        if (!shownName.substring(shownName.length() - 3).equals(markName.substring(3))) return false;
        
        // 计算名称的校验码
        // 名称各字符的Unicode值 * (索引值 + 1) 之和
        int sum = 0;
        for (int i = 0; i < shownName.length(); i++)
        {
            // Weighted sum of the name's UTF-16 char values; for example "AB" gives 65*1 + 66*2 =
            // 197, and 197 % 36 = 17.
            sum += shownName.charAt(i) * (i + 1);
        }
        
        // 对36取余后转为36进制字符，与序列号第3位比较
        if (DzString.toHex36(sum % 36).charAt(0) != markName.charAt(2)) return false;
        
        return true;
    }
    
    public static String[] decodeScannedURL(String urlText)
    {
        return decodeScannedURL(urlText, null);
    }
    
    public static String[] decodeScannedURL(String urlText, String host)
    {
        if (TextUtils.isEmpty(urlText)) return null;
        
        // The whole URL, path included, is upper-cased, so the returned parameters are always
        // upper case.
        urlText = DzString.toUpperCase(urlText.trim());
        try
        {
            URL url = new URL(urlText);
            if (TextUtils.isEmpty(host))
            {
                host = "SCAN.EXAMPLE";
            }
            // The host comparison ignores case, so a caller's host need not be upper-cased.
            if (!DzString.equalsIgnoreCase(host, url.getHost()))
                return null;
            
            // An empty file part throws here and is caught, returning null. URL.getFile includes
            // any query string, so a query ends up in the last segment.
            String path = url.getFile().substring(1); // without the leading "/"
            String[] params = DzString.split(path, '/');
            if (params == null || params.length <= 0) return null;
            
            // A single segment is a bare value and is tagged "P".
            if (params.length == 1)
            {
                if (TextUtils.isEmpty(params[0])) return null;
                
                return new String[] { "P", params[0] };
            }
            
            // With two or more segments, the first must have 1 or 2 characters and the second must
            // be non-empty. All segments, extras included, are returned.
            if (TextUtils.isEmpty(params[0]) || params[0].length() > 2) return null;
            
            if (TextUtils.isEmpty(params[1])) return null;
            
            return params;
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /**
     * A filter with ':' after its first character is matched against MAC addresses. Otherwise each
     * listed name is compared with the shown name or with its model prefix; the first name that
     * matches gives the printer.
     */
    public static IDzPrinter.PrinterAddress getPrinterByName(String filterName)
    {
        ArrayList<IDzPrinter.PrinterAddress> printers = IDzPrinter.Factory.getAllPrinters();
        // Returns null when the printer list is missing or the filter is empty.
        if (printers == null || TextUtils.isEmpty(filterName)) return null;
        IDzPrinter.PrinterAddress printerResult = null;
        // A ':' anywhere after the first character selects MAC matching; the first printer whose
        // address equals the filter, ignoring case, is returned.
        if (filterName.indexOf(':') > 0)
        {
            for (IDzPrinter.PrinterAddress printer : printers)
            {
                if (filterName.equalsIgnoreCase(printer.macAddress))
                {
                    printerResult = printer;
                    break;
                }
            }
        }
        else
        {
            String[] names = DzString.split(filterName);
            // The names are the outer loop, so an earlier listed name wins even when a later name
            // matches a printer that comes earlier in the list.
            for (String name : names)
            {
                if (TextUtils.isEmpty(name)) continue;
                
                for (IDzPrinter.PrinterAddress printer : printers)
                {
                    if (name.equalsIgnoreCase(printer.shownName) ||
                            name.equalsIgnoreCase(getPrinterModel(printer.shownName)))
                    {
                        printerResult = printer;
                        break;
                    }
                }
                if (printerResult != null) break;
            }
        }
        return printerResult;
    }
}
