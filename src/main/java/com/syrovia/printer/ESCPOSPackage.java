/*
 * Builds one command buffer for an ESC/POS print job. Optional printer settings read from a Bundle
 * go first, then the job's own buffer list is appended. getBufferList hands the result on, or
 * returns null if nothing was added.
 */
package com.syrovia.printer;

import android.os.Bundle;

import com.syrovia.data.Command;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageBuffer;

/**
 * ESC指令打印数据包集合
 *
 */
public class ESCPOSPackage {
	/**
	 * 构造
	 *
	 * @param printData
	 *            ESC指令打印数据
	 */
	public ESCPOSPackage(IAtESCPOS printData) {
		this(printData, null);
	}

	/**
	 * 构造
	 *
	 * @param printData
	 *            ESC指令打印数据
	 * @param printParam
	 *            打印参数
	 */
	public ESCPOSPackage(IAtESCPOS printData, Bundle printParam) {
		// Missing keys read as -1 and are skipped; single-byte settings outside 0..255 are skipped
		// as well, not clamped.
		if (printParam != null) {
			// 打印浓度
			int nValue = printParam.getInt(IDzPrinter.PrintParamName.PRINT_DENSITY, -1);
			if (nValue >= 0 && nValue <= 0xFF)
				mBuffer.push(Command.CMD_DARKNESS, (byte) nValue);

			// 打印速度
			nValue = printParam.getInt(IDzPrinter.PrintParamName.PRINT_SPEED, -1);
			if (nValue >= 0 && nValue <= 0xFF)
				mBuffer.push(Command.CMD_SPEED, (byte) nValue);

			// 纸张类型
			nValue = printParam.getInt(IDzPrinter.PrintParamName.GAP_TYPE, -1);
			if (nValue >= 0 && nValue <= 0xFF)
				mBuffer.push(Command.CMD_GAPTYPE, (byte) nValue);

			// 间隙长度，超过 0x3FFF 时以三字节编码，最高两位置 1 作为标记
			nValue = printParam.getInt(IDzPrinter.PrintParamName.GAP_LENGTH_01MM, -1);
			if (nValue >= 0) {
				// Example: 5000000 is clamped to 0x3FFFFF and sent as FF FF FF; 20000 (0x4E20), if
				// above the limit, is sent as C0 4E 20.
				if (nValue > DataPackage.MAX_EBV_VALUE) {
					nValue = Math.min(nValue, 4194303);
					byte[] data = new byte[3];
					data[0] = (byte) ((nValue >>> 16) | 0xC0);
					data[1] = (byte) ((nValue >>> 8) & 0xFF);
					data[2] = (byte) (nValue & 0xFF);
					mBuffer.push(Command.CMD_GAPLEN, data);
				} else {
					mBuffer.push(Command.CMD_GAPLEN, (short) nValue, true);
				}
			}

			// 电机模式
			nValue = printParam.getInt(IDzPrinter2.PrinterParamName.MOTOR_MODE, -1);
			if (nValue >= 0 && nValue <= 0xFF)
				mBuffer.push(Command.CMD_MOTORMODE, (byte) nValue);
		}

		mBuffer.push(printData.getBufferList());
	}

	public PackageBuffer.PackageBufferList getBufferList() {
		return mBuffer.isEmpty() ? null : mBuffer;
	}

	/**
	 * Field initializers run before any constructor body, so the pushes above find the buffer
	 * ready.
	 */
	protected final PackageBuffer.PackageBufferList mBuffer = new PackageBuffer.PackageBufferList();

}
