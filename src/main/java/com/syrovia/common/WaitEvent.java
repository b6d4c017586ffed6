/*
 * Acts as a counting signal. Each wakeup adds or sets a permit, and each successful wait uses one
 * up. Waiters block on this object's monitor.
 */
package com.syrovia.common;

/**
 * 基于计数器的简单同步事件，支持等待和唤醒。
 * 
 */
public class WaitEvent {

	protected int counter;

	public WaitEvent() {
	}

	public WaitEvent(int init) {
		counter = init;
	}

	public synchronized boolean waitUntil() {
		try {
			// Waits only once and does not loop. After a spurious wakeup, or if another thread
			// takes the permit first, it returns false.
			if (counter <= 0)
				super.wait();
			if (counter <= 0)
				return false;
			counter--;
			return true;
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public synchronized boolean waitUntil(long millis) {
		try {
			if (counter <= 0)
				super.wait(millis);
			if (counter <= 0)
				return false;
			counter--;
			return true;
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			return false;
		}
	}

	public synchronized void wakeupOne() {
		// A positive counter means no thread is blocked, so only a permit is added.
		if (counter > 0) {
			counter++;
		} else {
			counter = 1;
			super.notify();
		}
	}

	public synchronized void wakeupAll() {
		if (counter > 0) {
			counter++;
		} else {
			counter = 1;
			super.notifyAll();
		}
	}

	public synchronized void wakeupOneIf() {
		// If the counter is already positive, it is left unchanged; for example, 3 stays 3.
		if (counter <= 0) {
			counter = 1;
			super.notify();
		}
	}
	
	public synchronized void wakeupAllIf() {
		if (counter <= 0) {
			counter = 1;
			super.notifyAll();
		}
	}

	public synchronized void reset() {
		// Woken waiters reacquire the lock only after the counter is 0, so they return false.
		if (counter <= 0)
			super.notifyAll();
		counter = 0;
	}
}
