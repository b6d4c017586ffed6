/*
 * Fans one Message out to every registered Handler, giving each the result of
 * DzMessage.obtain(msg). Registration, removal, lookup and broadcast all hold the instance lock,
 * so the list never changes during a send. Each convenience overload builds a Message and passes
 * it to the Message overload.
 */
package com.syrovia.common;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * 仿Broadcast实现的消息分发，向所有已注册的Handler发送消息副本。
 * 
 */
public class ProcessIntent {

	/**
	 * Holds no null and no duplicate, because registerReceiver checks for both.
	 */
	protected final ArrayList<Handler> mHandlers = new ArrayList<Handler>();

	/**
	 * 注册消息接收器。
	 */
	public synchronized void registerReceiver(Handler handler) {
		if (handler != null && !mHandlers.contains(handler)) {
			mHandlers.add(handler);
		}
	}

	/**
	 * 删除已注册的消息接收器。
	 */
	public synchronized void unregisterReceiver(Handler handler) {
		if (handler != null) {
			mHandlers.remove(handler);
		}
	}

	/**
	 * 删除所有已注册的消息接收器。
	 * 
	 */
	public synchronized void unregisterAllReceiver() {
		mHandlers.clear();
	}

	/**
	 * 判断某消息接收器是否已被注册。
	 * 
	 */
	public synchronized boolean isReceiverRegistered(Handler handler) {
		if (handler == null)
			return false;
		return mHandlers.contains(handler);
	}

	/**
	 * 发送消息给已注册的消息接收器。
	 */
	public synchronized boolean sendBroadcast(Message msg) {
		// Returns false with nothing sent if no receiver is registered. Otherwise it returns true,
		// and the results of the sendMessage calls are ignored.
		if (mHandlers.size() <= 0)
			return false;

		for (Handler h : mHandlers) {
			h.sendMessage(DzMessage.obtain(msg));
		}
		return true;
	}

	/**
	 * 发送消息给已注册的消息接收器。
	 */
	public boolean sendBroadcast(int what) {
		return sendBroadcast(Message.obtain(null, what));
	}

	/**
	 * 发送消息给已注册的消息接收器。
	 */
	public boolean sendBroadcast(Object obj) {
		// Sends with what, arg1 and arg2 all 0, so receivers can tell these apart only by obj.
		return sendBroadcast(Message.obtain(null, 0, 0, 0, obj));
	}

	/**
	 * 发送消息给已注册的消息接收器。
	 */
	public boolean sendBroadcast(int what, Object obj) {
		return sendBroadcast(Message.obtain(null, what, 0, 0, obj));
	}

	/**
	 * 发送消息给已注册的消息接收器。
	 */
	public boolean sendBroadcast(int what, int arg1) {
		return sendBroadcast(Message.obtain(null, what, arg1, 0));
	}

	/**
	 * 发送消息给已注册的消息接收器。
	 */
	public boolean sendBroadcast(int what, int arg1, int arg2) {
		return sendBroadcast(Message.obtain(null, what, arg1, arg2));
	}

	/**
	 * 发送消息给已注册的消息接收器。
	 */
	public boolean sendBroadcast(int what, int arg1, int arg2, Object obj) {
		return sendBroadcast(Message.obtain(null, what, arg1, arg2, obj));
	}

	@Override
	public String toString() {
		return "ProcessIntent [mHandlers=" + mHandlers + "]";
	}

}
