/*
 * Print data that supplies ready-made command bytes as a package buffer list.
 */
package com.syrovia.printer;

import com.syrovia.data.PackageBuffer;

public interface IAtESCPOS {
	PackageBuffer.PackageBufferList getBufferList();
}
