/*
 * Declares an extended printer interface that adds NFC intent handling, device discovery, pairing
 * with an optional password, queued data-package sending, cancelling, and reading, refreshing and
 * setting printer parameters. Progress is reported through IDzPrinterCallback2, whose callbacks
 * all take a GeneralProgress step. PrinterParam is a mutable holder for one printer's settings and
 * capabilities. It is returned by getPrinterParam and passed as old and new values to
 * onPrinterParamChanged. DeviceAddrTypeConverter maps raw address-type codes to AddressType and
 * back, and PrinterParam uses it to derive its own address type.
 */
package com.syrovia.printer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;
import com.syrovia.data.Command;
import com.syrovia.data.PackageBuffer;

import java.util.Arrays;
import java.util.Objects;

/**
 * 打印机操作接口2。
 */
@SuppressLint("DefaultLocale")
public interface IDzPrinter2 extends IDzPrinter {

    /**
     * 通用回调函数接口2。
     */
    interface IDzPrinterCallback2 extends IDzPrinterCallback {
        /**
         * 配对进度通知接口。
         *
         * @param address 要配对的打印机地址。
         * @param step    当前操作步骤。
         */
        void onBondProgress(PrinterAddress address, GeneralProgress step);

        /**
         * 配置打印机参数过程进度通知。
         *
         * @param address 要设置参数的打印机地址。
         * @param step    当前操作步骤。
         */
        void onSetParamProgress(PrinterAddress address, GeneralProgress step);

        /**
         * 发送打印数据过程进度通知。
         *
         * @param packages 要发送数据的数据包。
         * @param step     当前操作步骤。
         */
        void onSendDataProgress(PackageBuffer.PackageBufferList packages, GeneralProgress step);

        /**
         * 通知打印机参数发生了变化。
         *
         * @param address        当前打印机地址。
         * @param oldParam       变化前的打印机参数。
         * @param newParam       变化后的打印机参数。
         */
        void onPrinterParamChanged(PrinterAddress address, PrinterParam oldParam, PrinterParam newParam);

        /**
         * 通知设备发现过程进度变化。
         *
         * @param step   当前操作步骤。
         * @param device 发现的设备对象。
         */
        void onDeviceDiscovery(GeneralProgress step, Object device);
    }

    /**
     * 扩展的打印机参数。
     *
     */
    class PrinterParam implements Cloneable {
        /**
         * 打印机类型。
         */
        public  int deviceType;
        /**
         * 打印机名称。
         */
        public  String deviceName;
        /**
         * 设备版本。
         */
        public  String deviceVersion;
        /**
         * 软件版本。
         */
        public  String softwareVersion;
        /**
         * 打印机连接地址。
         */
        public  String deviceAddress;
        /**
         * 打印机连接地址类型。<br>
         */
        public  int deviceAddrType;
        /**
         * 打印机的分辨率。
         */
        public  int printerDPI;
        /**
         * 打印机的最大打印宽度。
         */
        public  int printerWidth;
        /**
         * 打印浓度。
         */
        public  int printDensity;
        /**
         * 打印速度。
         */
        public  int printSpeed;
        /**
         * 纸张类型。
         */
        public  int gapType;
        /**
         * 间隙（或黑标）纸张纵向长度。
         */
        public  int gapLength;
        /**
         * 走纸类型。
         */
        public  int motorMode;
        /**
         * 自动关机时间（分钟）。
         */
        public  int autoPowerOffMins;
        /**
         * 指令语言。
         */
        public  int language;
        /**
         * After construction these three arrays hold copies made by the setters, and are empty
         * rather than null when no list was given; assigning the public field directly skips that
         * rule.
         */
        public  int[] supportedGapTypes;// 可用的打印纸张种类列表。
        public  int[] supportedMotorModes;// 可用的电机类型列表。
        public  int[] supportedLanguages;// 可用的指令语言列表。
        public  String seriesName;                // 当前打印机所属的系列名称
        public  String devIntName;                // 打印机内部型号
        public  int peripheralFlags;                    // 外设信息
        public  int hardwareFlags;                        // 硬件信息
        public  int softwareFlags;                        // 软件信息

        /**
         * Scalars and strings are stored as given, while the three capability arrays go through
         * their setters, so the object never shares those arrays with the caller.
         */
        public PrinterParam(int deviceType, String deviceName, String deviceVersion,String softwareVersion, String
                deviceAddress, int deviceAddrType, int printerDPI, int printerWidth, int printDensity, int printSpeed,
                            int gapType, int gapLength, int motorMode, int autoPowerOffMins,int language , int[] supportedGapTypes,
                            int[] supportedMotorModes,int[] supportedLanguages,String seriesName,String devIntName,int peripheralFlags,
							int hardwareFlags,int softwareFlags) {
            this.deviceType = deviceType;
            this.deviceName = deviceName;
            this.deviceVersion = deviceVersion;
            this.softwareVersion = softwareVersion;
            this.deviceAddress = deviceAddress;

            this.deviceAddrType = deviceAddrType;
            this.printerDPI = printerDPI;
            this.printerWidth = printerWidth;
            this.printDensity = printDensity;
            this.printSpeed = printSpeed;
            this.gapType = gapType;
            this.gapLength = gapLength;
            this.motorMode = motorMode;
            this.autoPowerOffMins = autoPowerOffMins;
            this.language = language;
            // Going through the setter means that writing into the caller's array later does not
            // reach this object, and a null argument becomes an empty array.
            setSupportedGapTypes(supportedGapTypes);
            setSupportedMotorModes(supportedMotorModes);
            setSupportedLanguages(supportedLanguages);
            this.seriesName = seriesName;
            this.devIntName = devIntName;
            this.peripheralFlags = peripheralFlags;
            this.hardwareFlags = hardwareFlags;
            this.softwareFlags = softwareFlags;
        }

        /**
         * Allocates a new array and copies every element, so {1, 2} becomes a separate length-2
         * array; null or {} both become new int[0], which Arrays.toString prints as "[]" instead
         * of "null".
         */
        public void setSupportedGapTypes(int[] supportedGapTypes) {
            if (supportedGapTypes != null && supportedGapTypes.length > 0) {
                this.supportedGapTypes = new int[supportedGapTypes.length];
                System.arraycopy(supportedGapTypes, 0, this.supportedGapTypes, 0, supportedGapTypes.length);
            } else {
                this.supportedGapTypes = new int[0];
            }
        }

        /**
         * Follows the same copy-or-empty rule as setSupportedGapTypes; editing the passed array
         * afterwards leaves this object unchanged.
         */
        public void setSupportedMotorModes(int[] supportedMotorModes) {
            if (supportedMotorModes != null && supportedMotorModes.length > 0) {
                this.supportedMotorModes = new int[supportedMotorModes.length];
                System.arraycopy(supportedMotorModes, 0, this.supportedMotorModes, 0, supportedMotorModes.length);
            } else {
                this.supportedMotorModes = new int[0];
            }
        }

        /**
         * Follows the same copy-or-empty rule, so supportedLanguages compares by content in equals
         * even when the constructor received null.
         */
        public void setSupportedLanguages(int[] supportedLanguages) {
            if (supportedLanguages != null && supportedLanguages.length > 0) {
                this.supportedLanguages = new int[supportedLanguages.length];
                System.arraycopy(supportedLanguages, 0, this.supportedLanguages, 0, supportedLanguages.length);
            } else {
                this.supportedLanguages = new int[0];
            }
        }

        /**
         * Derived on each call from deviceAddrType rather than stored, so it follows any later
         * change to that public field; for example, 0xf1 yields WiFi.
         */
        public AddressType getAddressType() {
            return DeviceAddrTypeConverter.type(deviceAddrType);
        }

        @Override
        public String toString() {
            // deviceAddrType and the three flag fields are printed in hex, the other numbers in
            // decimal, and the arrays by their contents.
            return "PrinterParam [deviceType=" + deviceType + ", deviceName=" + deviceName + ", deviceVersion=" +deviceVersion+", softwareVersion=" +
                    softwareVersion + ", deviceAddress=" + deviceAddress + ", deviceAddrType=" + DzInteger.toHexString
                    (deviceAddrType, true, DzArrays.HexSeperator.WithOx) + ", printerDPI=" + printerDPI + ", printerWidth=" +
                    printerWidth + ", printDensity=" + printDensity + ", printSpeed=" + printSpeed + ", gapType=" +
                    gapType + ", gapLength=" + gapLength + ", motorMode=" + motorMode +", autoPowerOffMins="+autoPowerOffMins+
                    ", language=" + language + ", supportedGapTypes=" + Arrays.toString(supportedGapTypes)
                    + ", supportedMotorModes=" + Arrays.toString(supportedMotorModes)+ ", supportedLanguages=" +
                    Arrays.toString(supportedLanguages)+", seriesName = "+ seriesName + ", devIntName = "+ devIntName +
                    ", peripheralFlags = " + DzInteger.toHexString(peripheralFlags) + ", hardwareFlags = "
                    + DzInteger.toHexString(hardwareFlags) + ", softwareFlags = " + DzInteger.toHexString(softwareFlags) +
                    "]";
        }

        /**
         * Compares every field, including softwareVersion and the flag fields, with strings going
         * through DzString.equals and arrays compared element by element, so two objects built
         * from equal but distinct arrays are equal.
         */
        @Override
		public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            // The cast sits inside the try, so an argument of another class throws
            // ClassCastException, which is caught, printed and turned into false.
            try {
                PrinterParam other = (PrinterParam) o;
                if (deviceType != other.deviceType) {
                    return false;
                }
                if (!DzString.equals(deviceName, other.deviceName)) {
                    return false;
                }
                if (!DzString.equals(deviceVersion, other.deviceVersion)) {
                    return false;
                }
                if (!DzString.equals(deviceAddress, other.deviceAddress)) {
                    return false;
                }
                if (deviceAddrType != other.deviceAddrType) {
                    return false;
                }
                if (printerDPI != other.printerDPI) {
                    return false;
                }
                if (printerWidth != other.printerWidth) {
                    return false;
                }
                if (gapLength != other.gapLength) {
                    return false;
                }
                if (gapType != other.gapType) {
                    return false;
                }
                if (language != other.language) {
                    return false;
                }
                if (motorMode != other.motorMode) {
                    return false;
                }
                if (printDensity != other.printDensity) {
                    return false;
                }
                if (printSpeed != other.printSpeed) {
                    return false;
                }
                if (autoPowerOffMins != other.autoPowerOffMins) {
                    return false;
                }
                if (!DzString.equals(softwareVersion, other.softwareVersion)) {
                    return false;
                }
                if (!Arrays.equals(supportedGapTypes, other.supportedGapTypes)) {
                    return false;
                }
                if (!Arrays.equals(supportedLanguages, other.supportedLanguages)) {
                    return false;
                }
                if (!Arrays.equals(supportedMotorModes, other.supportedMotorModes)) {
                    return false;
                }
                if (!DzString.equals(seriesName, other.seriesName)) {
                    return false;
                }
                if (!DzString.equals(devIntName, other.devIntName)) {
                    return false;
                }
                if (peripheralFlags != other.peripheralFlags) {
                    return false;
                }
                if (hardwareFlags != other.hardwareFlags) {
                    return false;
                }
                if (softwareFlags != other.softwareFlags) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /** Hashes a few of the fields that equals compares, so equal parameters hash alike. */
        @Override
        public int hashCode() {
            // The fields are public and mutable, so changing any of these five after the object is
            // stored in a hash-based collection leaves it filed under its old hash.
            return Objects.hash(deviceType, deviceName, deviceAddress, printerDPI, printerWidth);
        }

        /**
         * Object.clone makes a shallow copy, so the three capability arrays are shared. Writing
         * clone.supportedGapTypes[0] also changes the original, while calling a setter on the
         * clone swaps in a fresh array and detaches it.
         */
        @Override
        public PrinterParam clone() {
            PrinterParam o = null;
            try {
                o = (PrinterParam) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return o;
        }
    }

    /**
     * 打印机参数名称定义接口。<br>
     * 参数值请参见：{@link PrintParamName}。
     *
     */
    interface PrinterParamName extends PrintParamName {

        /**
         * 走纸类型。
         */
        String MOTOR_MODE = "MOTOR_MODE";// 走纸类型
        /**
         * Each key's value equals its constant's own name, so a key written as that literal string
         * is the same key.
         */
        String AUTO_POWEROFF = "AUTO_POWEROFF";// 自动关机
        String LANGUAGE = "LANGUAGE";//指令语言
    }

    /**
     * 打印机连接地址的配对密码。<br>
     */
    String DEFAULT_BOND_PASSWORD = "0000";

    /**
     * 判断处理 NFC 发现的 Intent。
     *
     * @param intent NFC 发现的 Intent。
     * @return 返回true表示该 Intent 为NFC发现的Intent。
     */
    boolean onNfcDiscovery(Intent intent);

    /**
     * 开始执行设备发现过程。
     *
     * @param type 要搜索的设备类型。
     * @return 执行成功返回{@code true}。如果执行失败，则返回{@code false}。
     */
    boolean startDeviceDiscovery(AddressType type);

    /**
     * 将指定的包队列发送到打印机。
     *
     * @param packages 要发送的包队列。
     * @return 如果提交数据包进入发送队列成功，则返回{@code true}。如果提交数据包进入发送队列失败，则返回{@code false}。
     */
    boolean sendDataPackage(PackageBuffer.PackageBufferList packages);

    /**
     * 配对一个打印机连接地址。
     *
     * @param addr 要链接的地址
     * @return 如果提交绑定操作失败，则返回{@code false}。
     */
    boolean bond(String addr);

    /**
     * 配对一个打印机连接地址。
     *
     * @param addr     要连接的地址。
     * @param password 连接配对需要的秘钥。
     * @return 如果提交绑定操作失败，则返回{@code false}。
     */
    boolean bond(String addr, String password);

    /**
     * 中断指定的操作过程。
     *
     * @param method 要中断的操作过程。
     */
    void cancel(int method);

    /**
     * 取得当前打印机参数。
     *
     * @return 返回当前打印机参数。
     */
    PrinterParam getPrinterParam();

    /**
     * 刷新当前打印机的参数。
     *
     * @return 如果提交刷新操作失败，则返回{@code false}。
     */
    boolean refreshPrinterParam();

    /**
     * 设置相关打印设置参数 如浓度、纸张、速度等
     *
     * @param params 要设置的参数集合
     * @return 如果提交设置操作失败，则返回{@code false}。
     */
    boolean setPrinterParam(Bundle params);

    /**
     * Only static helpers are declared here, and they are used without creating an instance.
     */
    abstract class DeviceAddrTypeConverter {

        public static AddressType type(byte type) {
            // Widens the byte with DzInteger.toInteger and then applies the int rules below. The
            // WiFi range can only match if that conversion yields 0xf0 to 0xf7, values that a
            // plain sign-extending cast would make negative.
            return type(DzInteger.toInteger(type));
        }

        public static AddressType type(int type) {
            // The WiFi range is tested first because codes in it can also have bit 0x04 set. 0xf4
            // gives WiFi; 0xfc lies outside the range with 0x04 set and gives BLE; 0xf8 and 0x01
            // have that bit clear and give SPP.
            if (type >= 0xf0 && type < 0xf8) {
                return AddressType.WiFi;
            } else if ((type & 0x04) == 0x04) {
                return AddressType.BLE;
            }
            return AddressType.SPP;
        }

        public static int type(AddressType type) {
            // A null argument throws NullPointerException from the enum switch, and any constant
            // other than WiFi and BLE falls through to the SPP code.
            switch (type) {
                case WiFi:
                    return Command.DEVICE_ADDRTYPE_WIFI;
                case BLE:
                    return Command.DEVICE_ADDRTYPE_BT_BLE;
                default:
                    return Command.DEVICE_ADDRTYPE_BT_SPP;
            }
        }
    }

    /**
     * 定义操作步骤。<br>
     * 对应 {@link IDzPrinterCallback2#onSetParamProgress(PrinterAddress, GeneralProgress)}、 {@link IDzPrinterCallback2#onBondProgress(PrinterAddress, GeneralProgress)} 和 {@link IDzPrinterCallback2#onSendDataProgress(PackageBuffer.PackageBufferList, GeneralProgress)} 的回调参数<br>
     *
     */
    enum GeneralProgress {
        Start, Success, Success2, Failed, Cancelled, Timeout, Info,
    }

}
