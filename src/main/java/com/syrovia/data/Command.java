/*
 * Holds the printer protocol's constants. Byte codes cover status replies, setting items and page
 * commands. Int values give the ranges and defaults for gap type, print direction, darkness,
 * speed, motor mode, auto power-off and language, plus device and address types. The defaults and
 * the Default_Cap arrays are combined into Default_PrinterParam, a single shared baseline
 * configuration built when the class loads. The class has no instance members and cannot be
 * subclassed.
 */
package com.syrovia.data;

import com.syrovia.printer.IDzPrinter2;

public final class Command
{
	// 打印机返回主信息
	public static final byte DZIP_PRINTABLE = 0x00; // 可以打印
	public static final byte DZIP_ISPRINTING = 0x01; // 打印标签中
	public static final byte DZIP_ISROTATING = 0x02; // 在翻转标签中

	public static final byte DZIP_NOJOB = 0x0A; // 缺少打印任务
	public static final byte DZIP_PAGENOTREADY = 0x0B; // 标签数据未接收完整
	public static final byte DZIP_JOBCANCELED = 0x0C; // 打印任务被取消

	public static final byte DZIP_ENVNOTREADY = 0x14; // 打印环境准备未完成

	public static final byte DZIP_VOLTOOLOW = 0x1E; // 电压过低
	public static final byte DZIP_VOLTOOHIGH = 0x1F; // 电压过高

	public static final byte DZIP_TPHNOTFOUND = 0x20; // 热敏头不存在
	public static final byte DZIP_TPHTOOHOT = 0x21; // 热敏头过热
	public static final byte DZIP_COVEROPENED = 0x22; // 上盖打开
	public static final byte DZIP_NO_PAPER = 0x23; // 缺纸
	public static final byte DZIP_TPHOPENED = 0x24; // 热敏头打开（上盖打开）
	public static final byte DZIP_NO_RIBBON = 0x25; // 缺碳带
	public static final byte DZIP_UNMATCHED_RIBBON = 0x26; // 碳带不匹配
	public static final byte DZIP_TPHTOOCOLD = 0x27; // 热敏头过冷（待机温度不足）
	/**
	 * DZIP_USEDUP_RIBBON and DZIP_USEDUP_RIBBON2 carry the same meaning, so a check for that state
	 * must test both 0x28 and 0x29.
	 */
	public static final byte DZIP_USEDUP_RIBBON = 0x28; // 碳带用完
	public static final byte DZIP_USEDUP_RIBBON2 = 0x29; // 碳带用完

	// 打印机设置项
	public static final byte CMD_ENABLE_SETTING = -128;
	/**
	 * Setting item codes share the byte type with the status codes, and the tables overlap:
	 * CMD_NULL and DZIP_PRINTABLE are both 0x00, so a value is meaningful only in its own field.
	 */
	public static final byte CMD_DEVICE_TYPE = 120; // 设备类型
	public static final byte CMD_DEVICE_NAME = 121; // 设备名称
	public static final byte CMD_DEVICE_VERSION = 122; // 设备版本
	public static final byte CMD_SOFTWARE_VERSION = 124; // 软件版本
	public static final byte CMD_PRINTER_DPI = 113; // 打印机分辨率
	public static final byte CMD_PRINTER_WIDTH = 114; // 打印机最大打印宽度
	public static final byte CMD_BUFFER_STATE = 118; // 打印机缓冲区状态
	public static final byte CMD_BUFFER_SIZE = 119; // 打印机缓冲区大小

	/**
	 * Page commands are not in numeric order: CMD_PAGE_CONTROL (35) sits between CMD_PAGE_LINE
	 * (34) and CMD_PAGE_PARAM (37).
	 */
	public static final byte CMD_PAGE_START = 32; // 开始打印
	public static final byte CMD_PAGE_PRINT = 33; // 打印一行
	public static final byte CMD_PAGE_LINE = 34; // 跳过空行
	public static final byte CMD_PAGE_PARAM = 37; // 打印机参数，保留
	public static final byte CMD_PAGE_HEIGHT = 38; // 打印高度
	public static final byte CMD_PAGE_WIDTH = 39; // 图片宽度，保留
	public static final byte CMD_PAGE_END = 40; // 结束打印
	public static final byte CMD_PAGE_CONTROL = 35; // 打印控制

	public static final byte CMD_DARKNESS = 67; // 打印浓度
	public static final byte CMD_SPEED = 68; // 打印速度
	public static final byte CMD_GAPTYPE = 66; // 纸张间隙类型
	public static final byte CMD_GAPLEN = 69; // 间隙距离（直接换算成像素）

	public static final byte CMD_MOTORMODE = 71; // 电机模式
	public static final byte CMD_AUTOPOWEROFF = 72; // 自动关机时间
	public static final byte CMD_LANGUAGE = 73; // 语言

	public static final byte CMD_CAP_GAPTYPE = 82; // 支持的间隙类型
	public static final byte CMD_CAP_MOTORMODE = 87; // 支持的电机模式
	public static final byte CMD_CAP_LANGUAGE = 89; // 支持的语言

	public static final byte CMD_DEVICE_DMINFO = 125; // 设备辅助信息

	public static final byte CMD_COMMIT_PARAM = 79; // 提交设置的参数

	/**
	 * Java bytes are signed, so codes at or above 0x80 are written as negatives: -128 is 0x80
	 * (CMD_ENABLE_SETTING above), -125 is 0x83 and -124 is 0x84.
	 */
	public static final byte CMD_PERIPHERALFLAGS = -125;
	public static final byte CMD_HARDWAREFLAGS = -124;

	public static final byte CMD_BITMAP_PRINT = 43; // 打印bmp文件
	public static final byte CMD_BITMAP_P_RLEX = 44; // 压缩方式bmp
	public static final byte CMD_BITMAP_P_RLED = 45; // 打印rle编码
	public static final byte CMD_BITMAP_REPEAT = 46; // bmp重复

	// CMD_IS_PRINTABLE
	public static final byte CMD_NULL = 0x00;
	public static final byte CMD_IS_PRINTABLE = 0x70; // 询问是否可以打印

	// CMD_PAGE_CONTROL
	public static final byte PAGE_CONTROL_GO_TO_NEXT_GAP = 0x01; // 换页（走纸到下一张标签）
	/**
	 * These are sub-codes carried with CMD_PAGE_CONTROL, not commands on their own.
	 */
	public static final byte PAGE_CONTROL_STOP_PRINT_AND_MOTOR = 0x02; // 关槽，即电机断电

	/**
	 * As an int this is 255; narrowed to a Java byte it becomes -1.
	 */
	public static final int ParamSameAsPrinter = 0xFF; // 参数与打印机相同

	// 间隙类型
	public static final int GAP_NONE = 0x00;
	public static final int GAP_HOLE = 0x01;
	public static final int GAP_GAP = 0x02;
	public static final int GAP_BLACK = 0x03;
	/**
	 * GAP_UNSET (4) lies above MAX_GAP_TYPE (GAP_BLACK, 3), so a MIN_GAP_TYPE..MAX_GAP_TYPE range
	 * check rejects it.
	 */
	public static final int GAP_UNSET = 0x04;

	public static final int MIN_GAP_TYPE = GAP_NONE;
	public static final int DEFAULT_GAP_TYPE = GAP_GAP;
	public static final int MAX_GAP_TYPE = GAP_BLACK;

	public static final int MIN_GAP_LEN = 0; // 最小纸张间隙
	public static final int DEFAULT_GAP_LEN = 300; // 默认纸张间隙

	public static final int DIR_HORIZONTAL = 0; // 水平
	public static final int DIR_ROTATERIGHT90 = 1; // 顺时针旋转90
	public static final int DIR_ROTATE180 = 2; // 顺时针旋转180
	/**
	 * Direction indices 0..3 map to clockwise angles index × 90, so DIR_ROTATELEFT90 (3) is a
	 * 270-degree clockwise turn, matching DIR_ROTATELEFT90_ANGLE.
	 */
	public static final int DIR_ROTATELEFT90 = 3; // 顺时针旋转270

	public static final int DIR_ROTATERIGHT90_ANGLE = 90; // 图片需要顺时针旋转90度
	public static final int DIR_ROTATE180_ANGLE = 180; // 图片需要顺时针旋转180度
	public static final int DIR_ROTATELEFT90_ANGLE = 270; // 图片需要顺时针旋转270度

	// 纸张方向
	public static final int MIN_PRINT_DIRECTION = DIR_HORIZONTAL;
	public static final int DEFAULT_PRINT_DIRECTION = DIR_HORIZONTAL;
	public static final int MAX_PRINT_DIRECTION = DIR_ROTATELEFT90_ANGLE;

	public static final int MIN_PRINT_DARKNESS = 0; // 最小的打印浓度
	public static final int DEFAULT_PRINT_DARKNESS = 5; // 默认的打印浓度
	/**
	 * Darkness runs from 0 to 14 with a default of 5, and speed below runs from 0 to 4 with a
	 * default of 2; both defaults lie inside their ranges.
	 */
	public static final int MAX_PRINT_DARKNESS = 14; // 最大的打印浓度

	public static final int MIN_PRINT_SPEED = 0; // 最低的打印速度
	public static final int DEFAULT_PRINT_SPEED = 2; // 默认的打印速度
	public static final int MAX_PRINT_SPEED = 4; // 最高的打印速度

	/**
	 * Motor mode values are not contiguous (0, 12, 22, 116), so they form a set rather than a
	 * numeric range; only MIN_MOTOR_MODE is declared as a bound.
	 */
	public static final int MOTOR_MODE_AUTO = 0; // 自动根据缺纸检测状态来判断是节能还是不打印模式
	public static final int MOTOR_MODE_MAX_POWER = 22; // 不节能，不打印模式，即电机实时通电不断电
	public static final int MOTOR_MODE_ECONOMICAL = 12; // 节能模式，非打印状态下电机会断电
	public static final int MOTOR_MODE_MIN_SOUND = 116; // 静音模式，完全断电没有脉冲声音

	public static final int DEFAULT_MOTOR_MODE = MOTOR_MODE_AUTO;

	public static final int MIN_MOTOR_MODE = MOTOR_MODE_AUTO;

	public static final int DEFAULT_AUTO_POWEROFF = 15;
	public static final int MIN_AUTO_POWEROFF = 0;

	// 语言设置
	public static final int LANGUAGE_ENGLISH = 0x01;
	/**
	 * Language codes are 0x01 (1) and 0x11 (17); MIN_LANGUAGE is 0, below both.
	 */
	public static final int LANGUAGE_CHINESE = 0x11;

	public static final int MIN_LANGUAGE = 0;
	public static final int DEFAULT_LANGUAGE = LANGUAGE_CHINESE;

	// 打印机设备类型
	public static final int DEVICE_TYPE_HEAT_TRANSFER = 0x01; // 热转印
	public static final int DEVICE_TYPE_HEAT_SENSITIVE = 0x02; // 热敏
	/**
	 * DEVICE_TYPE_PRINTER_MAX (0x3F, 63) bounds the printer types, so 0x01 and 0x02 fall inside it
	 * while 0xF0 and 0xFF fall outside.
	 */
	public static final int DEVICE_TYPE_PRINTER_MAX = 0x3F;
	public static final int DEVICE_TYPE_CONSUMABLE_WRITER = 0xF0; // 耗材写卡器
	public static final int DEVICE_TYPE_OTHER_DEVICE = 0xFF; // 其他设备
	/**
	 * Zero is set apart for a failed property query and matches none of the device types above.
	 */
	public static final int DEVICE_TYPE_INVALID_VALUE = 0; // 无效值（属性查询失败时使用）

	// 设备地址类型
	public static final int DEVICE_ADDRTYPE_UNKNOWN = 0; // 未知类型
	public static final int DEVICE_ADDRTYPE_BT_SPP = 0x10; // 经典蓝牙SPP连接
	public static final int DEVICE_ADDRTYPE_BT_BLE = 0x14; // 蓝牙BLE连接
	public static final int DEVICE_ADDRTYPE_WIFI = 0xF0; // 网络WIFI连接

	/**
	 * These capability lists are passed into Default_PrinterParam. GAP_GAP comes first here to
	 * match DEFAULT_GAP_TYPE, and LANGUAGE_CHINESE comes first below to match DEFAULT_LANGUAGE.
	 */
	protected static final int[] Default_CapGapType = { GAP_GAP, GAP_BLACK, GAP_NONE };
	protected static final int[] Default_CapMotorMode = { MOTOR_MODE_MAX_POWER, MOTOR_MODE_ECONOMICAL };
	protected static final int[] Default_CapLanguage = { LANGUAGE_CHINESE, LANGUAGE_ENGLISH };

	/**
	 * 打印机的基本默认配置
	 */
	public static final IDzPrinter2.PrinterParam Default_PrinterParam = new IDzPrinter2.PrinterParam(
			DEVICE_TYPE_HEAT_SENSITIVE,
			"DPXX-XXXXXXXX",
			"2.0",
			"2.0.20160118",

			"",
			DEVICE_ADDRTYPE_UNKNOWN,

			203,
			384,
			DEFAULT_PRINT_DARKNESS,
			DEFAULT_PRINT_SPEED,
			DEFAULT_GAP_TYPE,
			DEFAULT_GAP_LEN,
			DEFAULT_MOTOR_MODE,
			DEFAULT_AUTO_POWEROFF,
			DEFAULT_LANGUAGE,

			Default_CapGapType,
			Default_CapMotorMode,
			Default_CapLanguage,

			"",
			"",
			0,
			0,
			0);
}
