/*
 * Runs a dedicated thread with its own Android Looper and gives other threads Handler-style
 * messaging into it. start creates the thread and waits on LOCK. The thread's run prepares a
 * Looper, calls init to build mThisHandler on that thread, signals LOCK, then loops. Messages sent
 * from any thread pass through mThisHandler to the subclass handleMessage until quit or fini
 * clears the handler. Each public method that reads mThisHandler takes LOCK first, and once the
 * handler is null it returns null or false, or does nothing.
 */
package com.syrovia.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 独立工作线程类。<br/>
 * <br/>
 * 简化了 Thread、Handler 和 Looper 的使用。<br/>
 * <br/>
 * 使用步骤：<br/>
 * 1. 继承此类，并实现以下抽象函数：<br/>
 * {@link #handleMessage(Message)} - 消息处理函数<br/>
 * 2. 可与下列函数，用于实现线程内的初始化和反初始化操作：<br/>
 * {@link #init()} - 线程初始化，在线程内被调用<br/>
 * {@link #init2()} - 线程初始化，在线程内被调用，在init()函数返回成功之后<br/>
 * {@link #fini()} - 线程反初始化，在线程内被调用<br/>
 * 3. 调用 {@link #start()} 函数，启动线程。<br/>
 */
abstract public class WorkThread implements Runnable
{
	/**
	 * 输出日志的接口
	 */
	public static final DzLog Log = DzLog.getLog("DzWorkThread");

	/**
	 * 启动线程
	 */
	public boolean start()
	{
		return start(Thread.NORM_PRIORITY);
	}

	/**
	 * 启动线程
	 * 
	 * @param priority
	 *            线程优先级，参见 {@link Thread#setPriority(int)}
	 */
	public boolean start(int priority)
	{
		// The thread executes this object's run, so the Looper and mThisHandler both belong to the
		// new thread, not to the caller of start.
		Thread thread = new Thread(this);
		thread.setPriority(priority);
		thread.start();
		// Waits until run signals LOCK, after init either succeeds or fails; without this wait,
		// isValid could be read before init has assigned the handler.
		waitInit();

		// True only if init succeeded and quit has not yet cleared the handler.
		return isValid();
	}

	/**
	 * 等待线程的初始化完成
	 */
	public void waitInit()
	{
		LOCK.waitUntil();
	}

	/**
	 * 判断线程是否有效。
	 * 
	 * @return Handler是否有效
	 */
	public boolean isValid()
	{
		synchronized(LOCK)
		{
			// Read under LOCK because quit and fini clear the field from other threads.
			return mThisHandler != null;
		}
	}

	// 参考Handler类的接口定义
	// 因为外部函数是在不同线程内被访问，可能会对 mThisHandler 置空，因此外部函数必须先拿 LOCK 锁，再访问 mThisHandler

	public Message obtainMessage()
	{
		synchronized(LOCK)
		{
			if(mThisHandler == null)
			{
				return null;
			}

			return mThisHandler.obtainMessage();
		}
	}

	public Message obtainMessage(int what)
	{
		synchronized(LOCK)
		{
			if(mThisHandler == null)
			{
				return null;
			}

			return mThisHandler.obtainMessage(what);
		}
	}

	public Message obtainMessage(int what, int arg1)
	{
		synchronized(LOCK)
		{
			if(mThisHandler == null)
			{
				return null;
			}

			// arg2 is always 0 in these helpers; only what, arg1 and obj come from the caller.
			return mThisHandler.obtainMessage(what, arg1, 0);
		}
	}

	public Message obtainMessage(int what, Object obj)
	{
		synchronized(LOCK)
		{
			if(mThisHandler == null)
			{
				return null;
			}

			return mThisHandler.obtainMessage(what, obj);
		}
	}

	public Message obtainMessage(int what, int arg1, Object obj)
	{
		synchronized(LOCK)
		{
			if(mThisHandler == null)
			{
				return null;
			}

			return mThisHandler.obtainMessage(what, arg1, 0, obj);
		}
	}

	public boolean sendMessage(Message msg)
	{
		// A null message, such as one obtainMessage returns after quit, is rejected before
		// locking.
		if(msg == null)
		{
			return false;
		}

		synchronized(LOCK)
		{
			if(mThisHandler == null)
			{
				return false;
			}

			return mThisHandler.sendMessage(msg);
		}
	}

	public boolean sendMessageAtFrontOfQueue(Message msg)
	{
		if(msg == null)
		{
			return false;
		}

		synchronized(LOCK)
		{
			if(mThisHandler == null)
			{
				return false;
			}

			return mThisHandler.sendMessageAtFrontOfQueue(msg);
		}
	}

	public boolean sendMessage(int what)
	{
		synchronized(LOCK)
		{
			if(mThisHandler == null)
			{
				return false;
			}

			// Calls sendMessage(Message) while still holding LOCK; Java monitors are reentrant, so
			// the handler cannot be cleared between obtaining and sending.
			return sendMessage(mThisHandler.obtainMessage(what));
		}
	}

	public boolean sendMessage(int what, int arg1)
	{
		synchronized(LOCK)
		{
			if(mThisHandler == null)
			{
				return false;
			}

			return sendMessage(mThisHandler.obtainMessage(what, arg1, 0));
		}
	}

	public boolean sendMessage(int what, Object obj)
	{
		synchronized(LOCK)
		{
			if(mThisHandler == null)
			{
				return false;
			}

			return sendMessage(mThisHandler.obtainMessage(what, obj));
		}
	}

	public boolean sendMessage(int what, int arg1, Object obj)
	{
		synchronized(LOCK)
		{
			if(mThisHandler == null)
			{
				return false;
			}

			return sendMessage(mThisHandler.obtainMessage(what, arg1, 0, obj));
		}
	}

	public boolean sendMessageDelayed(Message msg, long delayMillis)
	{
		if(msg == null)
		{
			return false;
		}

		synchronized(LOCK)
		{
			if(mThisHandler == null)
			{
				return false;
			}

			return mThisHandler.sendMessageDelayed(msg, delayMillis);
		}
	}

	public boolean sendMessageDelayed(int what, long delayMillis)
	{
		synchronized(LOCK)
		{
			if(mThisHandler == null)
			{
				return false;
			}

			return sendMessageDelayed(mThisHandler.obtainMessage(what), delayMillis);
		}
	}

	public boolean sendMessageDelayed(int what, int arg1, long delayMillis)
	{
		synchronized(LOCK)
		{
			if(mThisHandler == null)
			{
				return false;
			}

			return sendMessageDelayed(mThisHandler.obtainMessage(what, arg1, 0), delayMillis);
		}
	}

	public boolean sendMessageDelayed(int what, Object obj, long delayMillis)
	{
		synchronized(LOCK)
		{
			if(mThisHandler == null)
			{
				return false;
			}

			return sendMessageDelayed(mThisHandler.obtainMessage(what, obj), delayMillis);
		}
	}

	public boolean sendMessageDelayed(int what, int arg1, Object obj, long delayMillis)
	{
		synchronized(LOCK)
		{
			if(mThisHandler == null)
			{
				return false;
			}

			return sendMessageDelayed(mThisHandler.obtainMessage(what, arg1, 0, obj), delayMillis);
		}
	}

	public boolean postRunnable(Runnable r)
	{
		synchronized(LOCK)
		{
			if(mThisHandler == null)
			{
				return false;
			}

			return mThisHandler.post(r);
		}
	}

	public boolean postRunnableDelayed(Runnable r, long delayMillis)
	{
		synchronized(LOCK)
		{
			if(mThisHandler == null)
			{
				return false;
			}

			return mThisHandler.postDelayed(r, delayMillis);
		}
	}

	/**
	 * 获取线程的Handler对象。多线程并发访问。请勿对该成员进行置空操作。
	 * 
	 * @return 被该类包裹的Handler
	 */
	public Handler getThisHandler()
	{
		synchronized(LOCK)
		{
			// May return null once quit or fini has run, so callers must check before use.
			return mThisHandler;
		}
	}

	public void removeMessages(int what)
	{
		synchronized(LOCK)
		{
			if(mThisHandler == null)
			{
				return;
			}

			mThisHandler.removeMessages(what);
		}
	}

	public void removeMessages(Object token)
	{
		synchronized(LOCK)
		{
			if(mThisHandler == null)
			{
				return;
			}

			// With a null token the Handler removes every pending callback and message, which
			// removeAllMessages relies on.
			mThisHandler.removeCallbacksAndMessages(token);
		}
	}

	public void removeMessages(int what, Object object)
	{
		synchronized(LOCK)
		{
			if(mThisHandler == null)
			{
				return;
			}
			mThisHandler.removeMessages(what, object);
		}
	}

	public void removeAllMessages()
	{
		removeMessages(null);
	}
	public void removeCallbacks(Runnable runnable)
	{
		synchronized(LOCK)
		{
			if(mThisHandler == null)
			{
				return;
			}
			mThisHandler.removeCallbacks(runnable);
		}
	}

	/**
	 * 退出线程
	 */
	public void quit()
	{
		quit(true);
	}

	/**
	 * 退出线程
	 * 
	 * @param safely
	 *            是否需要安全退出，即在退出之前，先发送Runnable，再退出，可以保证在此之前发送的消息都能够被执行
	 */
	public void quit(boolean safely)
	{
		synchronized(LOCK)
		{
			if(mThisHandler != null)
			{
				if(safely)
				{
					// The Looper is captured now because the posted Runnable runs later on the
					// worker thread, after the field below is already null.
					final Looper looper = mThisHandler.getLooper();
					// Quitting from a posted Runnable lets messages queued ahead of it be handled
					// first; anything sent after this call is refused because the field is
					// cleared.
					mThisHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							looper.quit();
						}
					});
				}
				else
				{
					// Stops the Looper at once, and messages still queued are dropped.
					mThisHandler.getLooper().quit();
				}
				// Clearing under LOCK turns every later send, post and remove call into a no-op,
				// even while the Looper is still draining.
				mThisHandler = null;
			}
		}
	}

	/**
	 * 消息处理函数
	 * 
	 * @param msg
	 *            消息的数据
	 * @return 返回是否匹配处理消息
	 */
	abstract protected boolean handleMessage(Message msg);

	/**
	 * 线程初始化，在线程内被调用
	 * 
	 * @return 返回初始化是否成功，如果失败，则关闭Handler。
	 */
	protected boolean init()
	{
		Log.v("WorkThread.init()");
		// Created after Looper.prepare in run, so this Handler binds to the worker thread's
		// Looper. The Callback forwards to the subclass, and a false return lets Handler fall back
		// to its own handleMessage.
		mThisHandler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				return WorkThread.this.handleMessage(msg);
			}
		});
		return true;
	}

	protected void init2()
	{
		Log.v("WorkThread.init2()");
	}

	/**
	 * 线程反初始化，在线程内被调用
	 */
	protected void fini()
	{
		synchronized(LOCK)
		{
			// Cleared after Looper.loop has returned, so late senders get false instead of posting
			// to a stopped queue.
			mThisHandler = null;
		}
		Log.v("WorkThread.fini()");
	}

	@Override
	public void run()
	{
		// Must come before init, since the Handler created there needs a Looper on the current
		// thread.
		Looper.prepare();

		// On failure, quit(false) stops the Looper if a handler was already created, and the field
		// is then cleared under LOCK so isValid reports false.
		if(!init())
		{
			// 退出
			quit(false);

			synchronized(LOCK)
			{
				mThisHandler = null;
			}
			// Waiters in waitInit are released on failure too, so start can return false.
			LOCK.wakeupAll();
			return;
		}

		// 通知初始化完成
		LOCK.wakeupAll();

		// Runs after LOCK is signalled, so start may already have returned. Messages other threads
		// send meanwhile stay queued until Looper.loop starts dispatching.
		init2();

		// Looper结束消息循环，才能进行以下的收尾处理
		Looper.loop();

		// Reached only after the Looper has been quit and loop has returned.
		fini();
	}

	/**
	 * 被包装起来的Handler对象。
	 */
	protected Handler mThisHandler = null;

	/**
	 * 线程同步对象，用于初始化同步。
	 */
	protected final WaitEvent LOCK = new WaitEvent();
}
