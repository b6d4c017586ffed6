/*
 * Copies a Message through Message.obtain with its Bundle detached, so the copy gets the same
 * Bundle object and orig keeps it.
 */
package com.syrovia.common;

import android.os.Bundle;
import android.os.Message;

public class DzMessage {
	public static Message obtain(Message orig) {
		if (orig == null) {
			return null;
		}
		Bundle data = orig.peekData();
		orig.setData(null);
		Message newMsg = Message.obtain(orig);
		orig.setData(data);
		if (newMsg == null) {
			return null;
		}
		newMsg.setData(data);
		return newMsg;
	}
}
