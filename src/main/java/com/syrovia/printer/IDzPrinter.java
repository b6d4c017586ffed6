/*
 * Declares the printer-facing API and the value types it exchanges. Bundle keys and their valid
 * values describe print settings, which ESCPOSPackage turns into commands. Callback and enum types
 * carry connection state, pairing progress, print progress and failure reasons. PrinterInfo
 * decodes a printer's type, name, address, DPI and width from an NFC NDEF payload, and
 * PrinterAddress identifies a printer by address type and case-insensitive address. Factory looks
 * up bonded Bluetooth printers through BluetoothUtils and obtains the implementation from
 * DzPrinter; the remaining methods declare that implementation's connect, print and cancel
 * operations.
 */
package com.syrovia.printer;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;
import com.syrovia.data.DataPackage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

/**
 * 打印相关的接口
 *
 */
public interface IDzPrinter {

	/**
	 * 打印参数名称
	 */
	interface PrintParamName {
		/**
		 * 打印的温度等级，0~14
		 */
		String PRINT_DARKNESS = "PRINT_DENSITY";

		/**
		 * 打印的温度等级，0~14
		 */
		String PRINT_DENSITY = "PRINT_DENSITY";

		/**
		 * 打印的速度等级，0~3或者0~4，依赖打印机的支持
		 */
		String PRINT_SPEED = "PRINT_SPEED";

		/**
		 * 打印的方向
		 */
		String PRINT_DIRECTION = "PRINT_DIRECTION";

		/**
		 * 打印的份数
		 */
		String PRINT_COPIES = "PRINT_COPIES";

		/**
		 * 停止位的类型，取值见{@linkplain PrintParamValue PrintParamValue}
		 * <p>
		 * 0表示连续纸 <br>
		 * 1表示定位孔纸 <br>
		 * 2表示间隙纸 <br>
		 * 3表示黑标纸
		 */
		String GAP_TYPE = "GAP_TYPE";

		/**
		 * 停止位的长度，单位0.1毫米，只对打印机支持的类型有效<br>
		 * 0~0x3FFFFF
		 */
		String GAP_LENGTH_01MM = "GAP_LENGTH_01MM";

		/**
		 * 停止位的长度，单位像素，在{@linkplain #GAP_LENGTH_01MM}无效时有效
		 */
		String GAP_LENGTH_PX = "GAP_LENGTH_PX";

		/**
		 * 停止位的长度
		 */
		String GAP_LENGTH = GAP_LENGTH_01MM;

		/**
		 * 右边距，单位0.1毫米，只对支持边距的打印机产品有效
		 */
		String RIGHT_MARGIN_01MM = "RIGHT_MARGIN_01MM";

		/**
		 * 右边距，单位像素，在{@linkplain #RIGHT_MARGIN_01MM}无效时有效，只对支持边距的打印机产品有效
		 */
		String RIGHT_MARGIN_PX = "RIGHT_MARGIN_PX";

		/**
		 * 顶边距
		 */
		String TOP_MARGIN_01MM = "TOP_MARGIN_01MM";

		/**
		 * 顶边距，在{@linkplain #TOP_MARGIN_01MM}无效时有效
		 */
		String TOP_MARGIN_PX = "TOP_MARGIN_PX";

		/**
		 * 底边距
		 */
		String BOTTOM_MARGIN_01MM = "BOTTOM_MARGIN_01MM";

		/**
		 * 底边距，在{@linkplain #BOTTOM_MARGIN_01MM}无效时有效
		 */
		String BOTTOM_MARGIN_PX = "BOTTOM_MARGIN_PX";

		/**
		 * 打印图像的二值化的基准阈值，小于此阈值的为黑色，否则为白色<br>
		 * 取值范围：0~255
		 */
		String IMAGE_THRESHOLD = "IMAGE_THRESHOLD";
	}

	/**
	 * 打印参数的合法取值
	 */
	interface PrintParamValue {

		/**
		 * 打印的温度等级的最小值
		 */
		int MIN_PRINT_DARKNESS = 0;

		/**
		 * 打印的温度等级的默认值
		 */
		int DEFAULT_PRINT_DARKNESS = 5;

		/**
		 * 打印的温度等级的最大值
		 */
		int MAX_PRINT_DARKNESS = 14;

		/**
		 * 打印的速度等级的最小值
		 */
		int MIN_PRINT_SPEED = 0;

		/**
		 * 打印的速度等级的默认值
		 */
		int DEFAULT_PRINT_SPEED = 2;

		/**
		 * 打印的速度的最大值
		 */
		int MAX_PRINT_SPEED = 4;

		/**
		 * 连续纸，无需检测停止位
		 */
		int GAP_NONE = 0;

		/**
		 * 定位孔纸，需要检测停止位的小孔
		 */
		int GAP_HOLE = 1;

		/**
		 * 间隙纸，需要检测停止位的间隙
		 */
		int GAP_GAP = 2;

		/**
		 * 黑标纸，需要检测停止位的黑标
		 */
		int GAP_BLACK = 3;
	}

	/**
	 * 打印明细回调的消息类型
	 *
	 */
	public interface IDzPrinterCallback {

		/**
		 * 打印机的连接状态改变了
		 * 
		 * @param printer
		 *            打印机的地址和类型，通过此项可以区分不同的打印机进行不同的状态处理
		 * @param state
		 *            打印机变化后的状态，如果打印机可以打印了，即为{@linkplain PrinterState#Connected2
		 *            Connected2}，可以根据实际调用获取其它信息
		 */
		public void onStateChange(PrinterAddress printer, PrinterState state);

		/**
		 * 连接打印机过程中的进度信息，比如蓝牙的使能与打印机的配对
		 * 
		 * @param info
		 *            进度信息的类型
		 * @param obj
		 *            进度信息的附加数据，不同信息对应的数据也不同
		 */
		public void onProgressInfo(ProgressInfo info, Object obj);

		/**
		 * 打印的进度，通过此项可以看到打印任务当前的进度
		 * 
		 * @param address
		 *            打印任务所用打印机的地址
		 * @param data
		 *            打印任务数据，是{@linkplain Bitmap Bitmap}或{@linkplain IAtBitmap
		 *            IAtBitmap}或{@linkplain IAtESCPOS IAtESCPOS}
		 * @param progress
		 *            打印任务的进度
		 * @param reason
		 *            进度的附加信息
		 */
		public void onPrintProgress(PrinterAddress address, Object data, PrintProgress progress, Object reason);

		/**
		 * 打印机发现
		 * 
		 * @param address
		 *            打印机的地址和类型
		 * @param info
		 *            发现的打印机的信息
		 */
		public void onPrinterDiscovery(PrinterAddress address, PrinterInfo info);
	}

	/**
	 * 打印任务的进度
	 */
	public enum PrintProgress {

		/**
		 * 已连接
		 */
		Connected,

		/**
		 * 开始复制
		 */
		StartCopy,

		/**
		 * 打印成功
		 */
		Success,

		/**
		 * 打印失败
		 */
		Failed
	}

	/**
	 * 打印任务的结果
	 *
	 */
	public enum PrintFailReason {

		/**
		 * 打印完成
		 */
		OK,

		/**
		 * 正在打印
		 */
		IsPrinting,

		IsRotating,

		/**
		 * 电压过低
		 */
		VolTooLow,

		/**
		 * 电压过高
		 */
		VolTooHigh,

		/**
		 * TPH_MISSED--未安装打印头
		 */
		TphNotFound,

		/**
		 * TPH_OVERHEAT--警告打印头过热
		 */
		TphTooHot,

		/**
		 * TPH_LOWTEMP--警告打印头过冷
		 */
		TphTooCold,

		/**
		 * TPH_OPENED--打印头已打开
		 */
		TphOpened,

		/**
		 * COVER_OPENED--纸舱盖已打开
		 */
		CoverOpened,

		/**
		 * NO_PAPER--缺纸
		 */
		No_Paper,

		/**
		 * NO_RIBBON--缺碳带
		 */
		No_Ribbon,

		/**
		 * WRONG_RIBBON--碳带不匹配
		 */
		Unmatched_Ribbon,

		/**
		 * RIBBON_SHORT--剩余长度不够打印一张标签
		 */
		Usedup_Ribbon,

		/**
		 * USELESS_RIBBON--碳带无剩余长度
		 */
		Usedup_Ribbon2,

		/**
		 * 打印任务被取消
		 */
		Cancelled,

		/**
		 * 打印失败原因超时
		 */
		Timeout,

		/**
		 * 其它
		 */
		Other
	}

	/**
	 * 打印机状态信息
	 */
	public static enum ProgressInfo {

		/**
		 * 连接状态信息，正在使能蓝牙
		 */
		AdapterEnabling,

		/**
		 * 连接状态信息，蓝牙已使能
		 */
		AdapterEnabled,

		/**
		 * 连接状态信息，禁用蓝牙
		 */
		AdapterDisabled,

		/**
		 * 配对状态信息，正在配对打印机
		 */
		DeviceBonding,

		/**
		 * 配对状态信息，打印机已配对
		 */
		DeviceBonded,

		/**
		 * 配对状态信息，打印机已取消配对
		 */
		DeviceUnbonded
	}

	/**
	 * 连接蓝牙打印机设备的状态
	 */
	public enum PrinterState {

		/**
		 * 连接状态，正在连接
		 */
		Connecting,

		/**
		 * 连接状态，已连接
		 */
		Connected,

		/**
		 * 连接状态，已连接，并可以打印
		 */
		Connected2,

		/**
		 * 连接状态，正在打印
		 */
		Printing,

		/**
		 * 连接状态，正在繁忙
		 */
		Working,

		/**
		 * 连接状态，已断开
		 */
		Disconnected
	}

	/**
	 * 打印机的信息
	 */
	public static class PrinterInfo implements Cloneable {

		/**
		 * 打印机的类型
		 */
		public final int deviceType;

		/**
		 * 打印机的名称
		 */
		public final String deviceName;

		/**
		 * 打印机的地址
		 */
		public final String deviceAddress;

		/**
		 * 打印机的地址类型
		 */
		public final int deviceAddrType;

		/**
		 * 打印机的DPI
		 */
		public final int deviceDPI;

		/**
		 * 打印机的宽度
		 */
		public final int deviceWidth;

		/**
		 * 获取打印机的地址类型
		 */
		public AddressType getAddressType() {
			// deviceAddrType keeps the raw int from the payload and is converted to the enum on
			// each call.
			return IDzPrinter2.DeviceAddrTypeConverter.type(deviceAddrType);
		}

		/**
		 * 获取打印机的地址
		 */
		public PrinterAddress getPrinterAddress() {
			// Returns a new PrinterAddress on each call, with deviceName as the shown name; these
			// compare equal by type and address though they are distinct objects.
			return new PrinterAddress(deviceName, deviceAddress,
					IDzPrinter2.DeviceAddrTypeConverter.type(deviceAddrType));
		}

		/**
		 * 构造
		 */
		protected PrinterInfo(int deviceType, String deviceName, String deviceAddress, int deviceAddrType,
				int deviceDPI, int deviceWidth) {
			// Protected, so other code obtains instances through valueOf or a subclass.
			this.deviceType = deviceType;
			this.deviceName = deviceName;
			this.deviceAddress = deviceAddress;
			this.deviceAddrType = deviceAddrType;
			this.deviceDPI = deviceDPI;
			this.deviceWidth = deviceWidth;
		}

		/**
		 * 将NFC的广播消息变成打印机的信息
		 */
		public static PrinterInfo valueOf(Intent intent) {
			// Rejected input gives null rather than an exception, so callers test the result for
			// null.
			if (intent == null)
				return null;

			// 取NFC的包数据
			Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			// Only the first NDEF message is used; a missing or empty array means the intent
			// carried none.
			if (rawMessages == null || rawMessages.length < 1 || rawMessages[0] == null)
				return null;

			// 处理数据包
			NdefMessage ndefMessage = (NdefMessage) rawMessages[0];
			// Only the first record's payload is read.
			NdefRecord[] records = ndefMessage.getRecords();

			// 数据包以0xAA开头、0xBB结尾，第二个字节为中间数据的长度
			byte[] data = records[0].getPayload();
			// Frame check: at least 9 bytes, the start and end markers in place, and the length
			// byte equal to the total minus 3 (start marker, length byte, end marker), so a
			// 49-byte payload needs 46 at index 1.
			if (data == null || data.length < 9 || data[0] != DataPackage.FIXED_NDEF_INTENT_START || data[data.length - 1] != DataPackage.FIXED_NDEF_INTENT_END
					|| DzInteger.toInteger(data[1]) != data.length - 3)
				return null;

			// The name is read from offset 24 over 24 bytes, reaching index 47, and the end marker
			// sits at 48, so frames shorter than 49 bytes that passed the check above are rejected
			// here.
			if (data.length < 49)
				return null;

			String name = DzString.createStringWithTailZero(data, 24, 24);
			// The six address bytes are stored lowest first and printed from index 7 down to 2:
			// bytes 01 02 03 04 05 06 at indexes 2..7 give "06:05:04:03:02:01".
			String address = String.format("%02X:%02X:%02X:%02X:%02X:%02X", //
					DzInteger.toInteger(data[7]), DzInteger.toInteger(data[6]), DzInteger.toInteger(data[5]),
					DzInteger.toInteger(data[4]), DzInteger.toInteger(data[3]), DzInteger.toInteger(data[2]));

			// Type comes from byte 10 and address type from byte 15; DPI and width are each built
			// by DzInteger.toInteger from a byte pair, 11-12 and 13-14.
			return new PrinterInfo(DzInteger.toInteger(data[10]), name, address, DzInteger.toInteger(data[15]),
					DzInteger.toInteger(data[11], data[12]), DzInteger.toInteger(data[13], data[14]));
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#toString()
		 */
		@SuppressLint("DefaultLocale")
		@Override
		public String toString() {
			// The output is labelled PrinterNfcInfo, not PrinterInfo.
			return "PrinterNfcInfo [deviceType=" + deviceType + ", deviceName=" + deviceName + ", deviceAddress="
					+ deviceAddress + ", deviceAddrType=" + deviceAddrType + ", deviceDPI=" + deviceDPI
					+ ", deviceWidth=" + deviceWidth + "]";
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			// All six fields must match; names and addresses compare through DzString.equals.
			if (this == obj) {
				return true;
			}

			if (obj == null) {
				return false;
			}

			try {
				// An object of another type fails this cast, and the catch below prints the stack
				// trace and returns false.
				PrinterInfo p = (PrinterInfo) obj;

				if (deviceAddrType != p.deviceAddrType)
					return false;

				if (!DzString.equals(deviceName, p.deviceName))
					return false;

				if (!DzString.equals(deviceAddress, p.deviceAddress))
					return false;

				if (deviceDPI != p.deviceDPI)
					return false;

				if (deviceType != p.deviceType)
					return false;

				if (deviceWidth != p.deviceWidth)
					return false;

				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * 克隆自身
		 */
		@Override
		public PrinterInfo clone() {
			// Object.clone copies the fields, which are ints and immutable Strings, so the copy
			// stands alone; the class is Cloneable, so the null branch is not reached.
			try {
				return (PrinterInfo) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * 打印机的地址，同一类打印机的唯一标识
	 */
	public static class PrinterAddress implements Cloneable {

		/**
		 * 打印机的唯一标识，WIFI的IP或蓝牙的地址
		 */
		public final String macAddress;

		/**
		 * 打印机的地址的类型
		 */
		public final AddressType addressType;

		/**
		 * 打印机的显示名称
		 */
		public final String shownName;

		/**
		 * 构造SPP蓝牙打印机
		 */
		public PrinterAddress(String macAddress) {
			// Defaults to an SPP address with no shown name.
			this(macAddress, AddressType.SPP);
		}

		/**
		 * 构造
		 */
		public PrinterAddress(String macAddress, AddressType addressType) {
			this(null, macAddress, addressType);
		}

		/**
		 * 构造
		 */
		public PrinterAddress(String shownName, String macAddress, AddressType addressType) {
			// Nothing is checked; a null or empty address is stored as given and isValid then
			// reports false.
			this.macAddress = macAddress;
			this.addressType = addressType;
			this.shownName = shownName;
		}

		/**
		 * 返回是否有效
		 */
		public boolean isValid() {
			return !TextUtils.isEmpty(macAddress);
		}

		/**
		 * 克隆自身
		 */
		@Override
		public PrinterAddress clone() {
			try {
				return (PrinterAddress) super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				return null;
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return "PrinterAddress [shownName=" + shownName + ", macAddress=" + macAddress + ", addressType="
					+ addressType + "]";
		}

		/**
		 * 忽略大小写比较地址
		 */
		public boolean equals(String macAddress) {
			// Matches the address alone, ignoring case, the address type and the shown name:
			// "aa:bb" equals a stored "AA:BB". A null or empty argument is never equal, and a null
			// stored address matches nothing.
			if (TextUtils.isEmpty(macAddress))
				return false;

			return macAddress.equalsIgnoreCase(this.macAddress);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (obj == null) {
				return false;
			}

			try {
				// Two addresses are equal when their types match and their addresses match
				// ignoring case; shown names are ignored, and two objects with null addresses are
				// equal only when they are the same instance.
				if (obj instanceof PrinterAddress) {
					PrinterAddress p = (PrinterAddress) obj;
					if (addressType != p.addressType)
						return false;

					return equals(p.macAddress);
				}

				// A String argument is compared with the address alone, as in equals(String).
				if (!(obj instanceof String))
					return false;

				return equals((String) obj);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * Hashes what equals compares: the type and the address, ignoring case.
		 */
		@Override
		public int hashCode() {
			// Upper-casing with Locale.ROOT gives "aa:bb" and "AA:BB" the same hash whatever the
			// device's default locale, in step with the case-insensitive equals.
			return Objects.hash(addressType, macAddress == null ? null : macAddress.toUpperCase(Locale.ROOT));
		}
	}

	/**
	 * 地址类型
	 */
	public static enum AddressType {

		/**
		 * 蓝牙地址
		 */
		SPP,

		/**
		 * 蓝牙地址
		 */
		BLE,

		/**
		 * WIFI地址
		 */
		WiFi,
	}

	public static class Factory {

		public static IDzPrinter getInstance() {
			// The interface holds no instance; each call defers to DzPrinter.getInstance().
			return DzPrinter.getInstance();
		}

		/**
		 * 是否是支持的打印机
		 */
		public static boolean isPrinterSupported(BluetoothDevice device) {
			// A device counts as supported when BluetoothUtils maps it to any printer type other
			// than None; the String overload below applies the same rule to a name.
			return BluetoothUtils.PrinterType.None != BluetoothUtils.getPrinterType(device);
		}

		/**
		 * 是否是支持的打印机名称
		 */
		public static boolean isPrinterSupported(String printerName) {
			return BluetoothUtils.PrinterType.None != BluetoothUtils.getPrinterType(printerName);
		}

		/**
		 * 获取第一个已配对好的打印机
		 */
		public static PrinterAddress getFirstPrinter() {
			// The first device is whatever the set's iterator yields first; the result is an SPP
			// address, and null means no bonded printers were found.
			Set<BluetoothDevice> bondedPrinters = BluetoothUtils.getBondedPrinters();
			if (bondedPrinters != null && bondedPrinters.size() > 0) {
				Iterator<BluetoothDevice> iter = bondedPrinters.iterator();
				if (iter.hasNext()) {
					BluetoothDevice device = iter.next();
					return new PrinterAddress(device.getName(), device.getAddress(), AddressType.SPP);
				}
			}

			return null;
		}

		/**
		 * 获取第一个已配对好的打印机，其中可以指定真实打印机的短名称列表，比如"ES60", "TP76", "TP70",
		 * 
		 * @param printerModels
		 *            打印机型号，短名称以逗号分隔，比如"ES60", "TP76", "TP70"；也可以是蓝牙设备名称
		 *            ；如果为空则为{@linkplain #getFirstPrinter() getFirstPrinter()}的作用
		 */
		public static PrinterAddress getFirstPrinter(String printerModels) {
			// With at least one model, each bonded device's name is reduced by
			// BluetoothUtils.getPrinterModel and compared with every model, ignoring case, as is
			// the full device name; the first device in set order to match wins. For models
			// {"TP76"}, a device whose name maps to "tp76" or is named "TP76" is returned.
			ArrayList<String> models = DzString.splitUnique(printerModels);
			if (models != null && models.size() > 0) {
				Set<BluetoothDevice> bondedPrinters = BluetoothUtils.getBondedPrinters();
				// No bonded printers gives null here, without falling back to getFirstPrinter.
				if (bondedPrinters == null || bondedPrinters.size() <= 0)
					return null;

				for (BluetoothDevice device : bondedPrinters) {
					String name = BluetoothUtils.getPrinterModel(device.getName());
					for (String model : models) {
						if (model.equalsIgnoreCase(name) || model.equalsIgnoreCase(device.getName())) {
							return new PrinterAddress(device.getName(), device.getAddress(), AddressType.SPP);
						}
					}
				}

				// Bonded printers exist but none matches a model: null, again with no fallback.
				return null;
			} else {
				// A null or empty model list behaves as getFirstPrinter().
				return getFirstPrinter();
			}
		}

		/**
		 * 获取所有已配对好的打印机
		 */
		public static ArrayList<PrinterAddress> getAllPrinters() {
			// Never returns null: with no bonded printers the list is empty, and each entry is an
			// SPP address named after its device.
			ArrayList<PrinterAddress> printers = new ArrayList<PrinterAddress>();

			Set<BluetoothDevice> bondedPrinters = BluetoothUtils.getBondedPrinters();
			if (bondedPrinters != null && bondedPrinters.size() > 0) {
				for (BluetoothDevice device : bondedPrinters) {
					printers.add(new PrinterAddress(device.getName(), device.getAddress(), AddressType.SPP));
				}
			}

			return printers;
		}
	}

	/**
	 * Takes the IDzPrinterCallback whose methods report state changes, connection progress, print
	 * progress and printer discovery.
	 */
	boolean init(Context context, IDzPrinterCallback callback);

	void quit();

	public boolean connect(PrinterAddress printer);

	/**
	 * The String overloads take a bare address instead of a PrinterAddress with its type.
	 */
	public boolean connect(String address);

	public boolean connectSync(PrinterAddress printer);

	public boolean connectSync(String address);

	public void disconnect();

	public boolean reconnect();

	public boolean reconnectSync();

	public PrinterState getPrinterState();

	public PrinterInfo getPrinterInfo();

	/**
	 * maxWaitMilliseconds bounds how long to wait for the printer to reach newState.
	 */
	public boolean waitPrinterState(PrinterState newState, long maxWaitMilliseconds);

	/**
	 * The three print overloads accept the data kinds that onPrintProgress reports back as its
	 * data argument; printParam carries PrintParamName keys such as those ESCPOSPackage turns into
	 * commands.
	 */
	public boolean print(Bitmap printData, Bundle printParam);

	public boolean print(IAtBitmap printData, Bundle printParam);

	public boolean print(IAtESCPOS printData, Bundle printParam);

	public void cancel();
}
