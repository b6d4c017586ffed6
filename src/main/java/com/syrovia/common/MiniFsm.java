package com.syrovia.common;

import android.os.Handler;
import android.os.Message;

/**
 * 简单的状态切换机，可以让状态机短消息和状态处理过程更加有序构建，使得状态间的关系更加清晰。
 */
public abstract class MiniFsm
{
	/**
	 * 日志输出对象。
	 */
	public static final DzLog Log = DzLog.getLog("MiniFsm");

	/**
	 * 状态切换机对象名称。
	 */
	public final String mName;

	/**
	 * true-输出调试信息。
	 */
	protected static boolean DEBUG = false;

	/**
	 * 空状态。<br/>
	 * 状态切换机刚创建，或者未启动状态时处于此状态。
	 */
	public static final int STATE_NONE = 0;

	/**
	 * 进入新状态事件。<br/>
	 * 由系统自动产生，在进入一个新状态时调用以初始化该状态。
	 */
	public static final int EVENT_ENTRY = 0x7f0000f1;

	/**
	 * 退出已有状态事件。<br/>
	 * 由系统自动产生，在退出一个状态时调用以复位该状态。
	 */
	public static final int EVENT_EXIT = 0x7f0000f2;

	/**
	 * 计时事件0。<br/>
	 * 当通过“startTick0”启动的计时启动之后，计时器到时时由状态机短消息队列里面触发。
	 */
	public static final int EVENT_TICK0 = 0x7f0000f3;

	/**
	 * 计时事件1。<br/>
	 * 当通过“startTick1”启动的计时启动之后，计时器到时时由状态机短消息队列里面触发。
	 */
	public static final int EVENT_TICK1 = 0x7f0000f4;

	/**
	 * 计时事件2。<br/>
	 * 当通过“startTick2”启动的计时启动之后，计时器到时时由状态机短消息队列里面触发。
	 */
	public static final int EVENT_TICK2 = 0x7f0000f5;

	/**
	 * 计时事件3。<br/>
	 * 当通过“startTick3”启动的计时启动之后，计时器到时时由状态机短消息队列里面触发。
	 */
	public static final int EVENT_TICK3 = 0x7f0000f6;

	/**
	 * 计时事件。<br/>
	 * 当通过“startTick”、“startTick1”、“startTick2”、“startTick3”启动之一的计时启动之后，对应的计时器到时时由状态机短消息队列里面触发。
	 */
	public static final int EVENT_TICK = EVENT_TICK0;

	/**
	 * 事件处理结果：未处理。
	 */
	public static final int RESULT_NOTTREATED = 0;

	/**
	 * 事件处理结果：已处理。
	 */
	public static final int RESULT_TREATED = 1;

	/**
	 * 事件处理结果：挂起。
	 */
	public static final int RESULT_PENDING = 2;

	/**
	 * 事件处理结果：处理成功。
	 */
	public static final int RESULT_SUCCESS = 3;

	/**
	 * 事件处理结果：处理失败。
	 */
	public static final int RESULT_FAILED = 4;

	/**
	 * 构造一个状态机对象。
	 * 
	 * @param name 状态机对象名，用于日志输出
	 */
	public MiniFsm(String name)
	{
		mName = name;
	}

	/**
	 * 状态处理函数。
	 * 
	 * @param state 当前所处的状态
	 * @param event 待处理的事件
	 * @param wparam 一个附属信息
	 * @param lparam 另外一个附属信息
	 * 
	 * @return 处理结果
	 * RESULT_NOTTREATED - 未处理
	 * RESULT_TREATED - 已处理
	 * RESULT_PENDING - 挂起
	 * RESULT_SUCCESS - 处理成功
	 * RESULT_FAILED - 处理失败
	 */
	public abstract int stateEvent(int state, int event, int wparam, Object lparam);

	/**
	 * 获取当前状态信息。
	 * 
	 * @return 当前状态状态，见“mState”属性的注释
	 */
	public int getActiveState()
	{
		return mState;
	}

	/**
	 * 切换当前状态。
	 * 
	 * @param newState 新的状态
	 */
	public void changeState(int newState)
	{
		changeState(newState, 0, null);
	}

	/**
	 * 切换当前状态。
	 * 
	 * @param newState 新的状态
	 * @param wparam 一个附属参数
	 */
	public void changeState(int newState, int wparam)
	{
		changeState(newState, wparam, null);
	}

	/**
	 * 切换当前状态。
	 * 
	 * @param newState 新的状态
	 * @param lparam 另外一个附属参数
	 */
	public void changeState(int newState, Object lparam)
	{
		changeState(newState, 0, lparam);
	}

	/**
	 * 切换当前状态。
	 * 
	 * @param newState 新的状态
	 * @param wparam 一个附属参数
	 * @param lparam 另外一个附属参数
	 */
	public void changeState(int newState, int wparam, Object lparam)
	{
		int m0, m1, m2;

		if (newState == mState) return; // 当前处于该状态，不做任何处理

		// This is a nested call from an EXIT or ENTRY handler. Only the latest target and its
		// parameters are kept, and they are applied after the current switch completes.
		if (mAsyncStateChange != 0)
		{
			// 已经有一个状态切换正在处理，现在只是记录目标状态和参数，不做实际状态变更
			mAsyncStateChange = 2;
			mAsyncState = newState;
			mAsyncwParam = wparam;
			mAsynclParam = lparam;
			return;
		}

		// 获取当前状态和目标状态的掩码
		m0 = getStateMask(mState);
		m1 = getStateMask(newState);

		// 找到当前状态与目标状态的最近公共父状态的掩码
		for (m2 = ~STATE_NONE; m2 != STATE_NONE; m2 <<= 8)
		{
			// m2 becomes the mask of the deepest level both states share. From 0x12345600 to
			// 0x12567800 it is 0xFF000000. If the top bytes differ, the loop ends with m2 = 0.
			if ((m2 & mState) == (m2 & newState)) break;
		}

		// 标记状态切换正在进行
		mAsyncStateChange = 1;

		// 结束旧状态的所有父状态
		// 从最深的子状态开始到最近的公共父状态，每个状态都应该有一个stateEvent的EVENT_EXIT处理
		for (; m0 != m2; m0 <<= 8)
		{
			if (DEBUG && Log.vEnabled())
			{
				Log.v(null, "%s.stateEvent(0x%08X, %s, %d, ...)", mName, mState & m0, "EVENT_EXIT", wparam);
			}

			// EXIT goes from the deepest level up to just below the common level, and mState still
			// holds the old state. In the example above, 0x12345600 exits, then 0x12340000.
			stateEvent(mState & m0, EVENT_EXIT, wparam, lparam); // 之前状态的退出处理，父状态都有机会处理该事件
		}

		// 切换到子状态
		onStateChange(mState, newState);
		// onStateChange sees both values before mState changes. ENTRY handlers then see the new
		// state.
		mState = newState;

		// 初始化新状态的所有父状态
		// 从公共父状态的下一层开始，逐层进入直到目标状态
		m0 = 0xff000000 | (m2 >>> 8);
		if ((m0 & 0x7fffffff) <= (m1 & 0x7fffffff))
		{
			while (true)
			{
				if (DEBUG && Log.vEnabled())
				{
					Log.v(null, "%s.stateEvent(0x%08X, %s, %d, ...)", mName, newState & m0, "EVENT_ENTRY", wparam);
				}

				stateEvent(newState & m0, EVENT_ENTRY, wparam, lparam); // 新状态的初始化处理，父状态都有机会处理该事件

				if (m0 == m1) break;
				// Widens the mask by one level. In the example, 0x12560000 enters, then
				// 0x12567800.
				m0 |= m0 >>> 8;
			}
		}

		if ((mAsyncStateChange & 2) != 0)
		{
			mAsyncStateChange = 0;

			// The stored object is released before recursing, so the field does not keep it alive.
			lparam = mAsynclParam;
			mAsynclParam = null;

			changeState(mAsyncState, mAsyncwParam, lparam);
		}
		else
		{
			mAsyncStateChange = 0;
		}
	}

	/**
	 * 应用程序实际处理状态切换的虚函数，在切换到新状态之前调用。
	 * 
	 * @param oldState 当前状态
	 * @param newState 将要切换到的新状态
	 */
	protected void onStateChange(int oldState, int newState)
	{
		if (DEBUG && Log.vEnabled())
		{
			Log.v(null, "%s.onStateChange(0x%08X, 0x%08X)", mName, oldState, newState);
		}
	}

	/**
	 * 处理状态事件。<br/>
	 * 
	 * @param event 待处理的状态事件
	 * 
	 * @return 处理结果
	 * RESULT_NOTTREATED - 未处理
	 * RESULT_TREATED - 已处理
	 * RESULT_PENDING - 挂起
	 * RESULT_SUCCESS - 处理成功
	 * RESULT_FAILED - 处理失败
	 */
	public int treatEvent(int event)
	{
		return treatEvent(event, 0, null);
	}

	/**
	 * 处理状态事件。<br/>
	 * 
	 * @param event 待处理的状态事件
	 * @param wparam 一个附属参数
	 * 
	 * @return 处理结果
	 * RESULT_NOTTREATED - 未处理
	 * RESULT_TREATED - 已处理
	 * RESULT_PENDING - 挂起
	 * RESULT_SUCCESS - 处理成功
	 * RESULT_FAILED - 处理失败
	 */
	public int treatEvent(int event, int wparam)
	{
		return treatEvent(event, wparam, null);
	}

	/**
	 * 处理状态事件。<br/>
	 * 
	 * @param event 待处理的状态事件
	 * @param wparam 一个附属参数
	 * @param lparam 另外一个附属参数
	 * 
	 * @return 处理结果
	 * RESULT_NOTTREATED - 未处理
	 * RESULT_TREATED - 已处理，或处理过程中状态已改变
	 * RESULT_PENDING - 挂起
	 * RESULT_SUCCESS - 处理成功
	 * RESULT_FAILED - 处理失败
	 */
	public int treatEvent(int event, int wparam, Object lparam)
	{
		int nResult = RESULT_NOTTREATED;
		int m, m2;

		// 基于当前状态逐层向更深层次的父状态投递状态事件
		m = getStateMask(mState);
		m2 = mState;

		while ((mState & m) != STATE_NONE)
		{
			// 向状态基于当前状态逐层向更深层次的父状态投递状态事件，见该方法的说明
			nResult = RESULT_NOTTREATED;

			try
			{
				if (DEBUG && Log.vEnabled())
				{
					Log.v(null, "%s.stateEvent(0x%08X, 0x%08X, %d, ...)", mName, mState & m, event, wparam);
				}

				// An exception from a handler is logged and counted as NOTTREATED, so the event
				// still passes to the parent level.
				nResult = stateEvent(mState & m, event, wparam, lparam);
			}
			catch (Exception e)
			{
				Log.e(null, "%s.stateEvent(0x%08X, 0x%08X, %d, ...) failed for exception [%s]!", mName, mState & m, event, wparam, e.getMessage());
			}

			if (nResult != RESULT_NOTTREATED) break; // 如果事件已处理，立即返回事件处理结果
			if (m2 != mState)
			{
				// 在处理该状态事件的过程中，状态已经变化，此时事件已经被处理
				nResult = RESULT_TREATED;
				break;
			}

			// 向更深层次的父状态投递状态事件
			m <<= 8;
		}

		return nResult;
	}

	/**
	 * 通过异步通讯机制投递状态事件，事件在状态机Handler所在线程的消息队列里面处理。
	 * 
	 * @param event 要投递的消息/状态事件
	 * 
	 * @return true-投递成功， false-因错误引起投递失败
	 */
	public boolean postEvent(int event)
	{
		return postEvent(event, 0, null);
	}

	/**
	 * 通过异步通讯机制投递状态事件，事件在状态机Handler所在线程的消息队列里面处理。
	 * 
	 * @param event 要投递的消息/状态事件
	 * @param wparam 一个附属参数
	 * 
	 * @return true-投递成功， false-因错误引起投递失败
	 */
	public boolean postEvent(int event, int wparam)
	{
		return postEvent(event, wparam, null);
	}

	/**
	 * 通过异步通讯机制投递状态事件，事件在状态机Handler所在线程的消息队列里面处理。
	 * 
	 * @param event 要投递的消息/状态事件
	 * @param lparam 另外一个附属参数
	 * 
	 * @return true-投递成功， false-因错误引起投递失败
	 */
	public boolean postEvent(int event, Object lparam)
	{
		return postEvent(event, 0, lparam);
	}

	/**
	 * 通过异步通讯机制投递状态事件，事件在状态机Handler所在线程的消息队列里面处理。
	 * 
	 * @param event 要投递的消息/状态事件
	 * @param wparam 一个附属参数
	 * @param lparam 另外一个附属参数
	 * 
	 * @return true-投递成功， false-因错误引起投递失败
	 */
	public boolean postEvent(int event, int wparam, Object lparam)
	{
		// 首次调用时在当前线程创建Handler
		createHandler();

		// wparam travels in arg1 and lparam in obj. arg2 is unused.
		Message msg = mThisHandler.obtainMessage(event, wparam, 0, lparam);
		if (msg == null) return false;

		msg.sendToTarget();
		return true;
	}

	/**
	 * 判断状态“state”是否处于活动状态。
	 * 
	 * @param state 要判断的状态
	 * 
	 * @return true-state是当前状态或其父状态，否则false
	 */
	public boolean isStateActive(int state)
	{
		// The state must equal the active state masked to its own depth. STATE_NONE therefore
		// counts as active in every state.
		if (state == (getStateMask(state) & mState)) return true;
		return false;
	}

	/**
	 * 启动指定的计时器。
	 * 
	 * @param tick 希望启动的计时器，0-9为计时器下标，否则为计时事件
	 * @param timeoutMS 计时超时时间，单位毫秒。
	 */
	public void startTick(int tick, long timeoutMS)
	{
		int m;
		// Stopping first means a restarted tick replaces its pending timeout rather than firing
		// twice.
		stopTick(tick);
		createHandler();
		m = getTickEvent(tick);
		mThisHandler.sendEmptyMessageDelayed(m, timeoutMS);
	}

	/**
	 * 启动计时器0。
	 * 
	 * @param timeoutMS 计时超时时间，单位毫秒。
	 */
	public void startTick0(long timeoutMS)
	{
		startTick(EVENT_TICK0, timeoutMS);
	}

	/**
	 * 启动计时器1。
	 * 
	 * @param timeoutMS 计时超时时间，单位毫秒。
	 */
	public void startTick1(long timeoutMS)
	{
		startTick(EVENT_TICK1, timeoutMS);
	}

	/**
	 * 启动计时器2。
	 * 
	 * @param timeoutMS 计时超时时间，单位毫秒。
	 */
	public void startTick2(long timeoutMS)
	{
		startTick(EVENT_TICK2, timeoutMS);
	}

	/**
	 * 启动计时器3。
	 * 
	 * @param timeoutMS 计时超时时间，单位毫秒。
	 */
	public void startTick3(long timeoutMS)
	{
		startTick(EVENT_TICK3, timeoutMS);
	}

	/**
	 * 停止指定的计时器。
	 * 
	 * @param tick 希望停止的计时器，0-9为计时器下标，否则为计时事件
	 */
	public void stopTick(int tick)
	{
		int m;

		if (mThisHandler == null) return;
		m = getTickEvent(tick);
		mThisHandler.removeMessages(m);
	}

	/**
	 * 停止计时器0。
	 */
	public void stopTick0()
	{
		stopTick(EVENT_TICK0);
	}

	/**
	 * 停止计时器1。
	 */
	public void stopTick1()
	{
		stopTick(EVENT_TICK1);
	}

	/**
	 * 停止计时器2。
	 */
	public void stopTick2()
	{
		stopTick(EVENT_TICK2);
	}

	/**
	 * 停止计时器3。
	 */
	public void stopTick3()
	{
		stopTick(EVENT_TICK3);
	}

	/**
	 * 指定的计时器是否已经启动。
	 * 
	 * @param tick 希望检查的计时器，0-9为计时器下标，否则为计时事件
	 */
	public boolean isTickStarted(int tick)
	{
		int m;

		if (mThisHandler == null) return false;
		// No Handler exists before the first post or start, so nothing can be pending.
		m = getTickEvent(tick);
		return mThisHandler.hasMessages(m);
	}

	/**
	 * 计时器0是否已经启动。
	 */
	public boolean isTickStarted0()
	{
		return isTickStarted(EVENT_TICK0);
	}

	/**
	 * 计时器1是否已经启动。
	 */
	public boolean isTickStarted1()
	{
		return isTickStarted(EVENT_TICK1);
	}

	/**
	 * 计时器2是否已经启动。
	 */
	public boolean isTickStarted2()
	{
		return isTickStarted(EVENT_TICK2);
	}

	/**
	 * 计时器3是否已经启动。
	 */
	public boolean isTickStarted3()
	{
		return isTickStarted(EVENT_TICK3);
	}

	/**
	 * 获取指定状态所在层次的掩码，逐层向更深层次的父状态投递状态事件的过程就是在该掩码上依次左移8比特的过程。<br/>
	 * 
	 * @param state 要获取掩码的层次
	 * 
	 * @return 该状态所在层次的掩码
	 */
	protected static int getStateMask(int state)
	{
		// The lowest non-zero byte decides the depth. Zero returns mask 0.
		if ((state & 0x000000ff) != STATE_NONE) return 0xffffffff;
		if ((state & 0x0000ff00) != STATE_NONE) return 0xffffff00;
		if ((state & 0x00ff0000) != STATE_NONE) return 0xffff0000;
		if ((state & 0xff000000) != STATE_NONE) return 0xff000000;
		return 0;
	}

	/**
	 * 将tick定时器下标转换为短消息事件编号。
	 * 
	 * @param tick 计时器下标（0-9），其他值原样返回
	 * 
	 * @return 对应的计时事件编号
	 */
	protected static int getTickEvent(int tick)
	{
		// Indices 0-9 map to 0x7f0000f3 to 0x7f0000fc, so 0-3 equal EVENT_TICK0-3. Any other
		// value, including those constants, is used as the message code unchanged.
		if (tick >= 0 && tick < 10) return tick + EVENT_TICK;
		return tick;
	}

	/**
	 * 创建一个Handler方便向创建该对象的线程投递状态事件以实现异步调用。<br/>
	 */
	protected void createHandler()
	{
		if (mThisHandler == null)
		{
			// The Handler binds to the Looper of the first thread that posts or starts a tick, so
			// that thread needs a Looper.
			mThisHandler = new Handler(new Handler.Callback()
			{
				public boolean handleMessage(Message msg)
				{
					// Returning true keeps the Handler's own handleMessage from running.
					treatEvent(msg.what, msg.arg1, msg.obj);

					return true;
				}
			});
		}
	}

	/**
	 * 唯一标识一个已定义状态的32位整数：
	 * 每8比特是一层的状态值，每层最多256个同级状态，层级由高位向低位排列<br/>
	 * 
	 * 例如0x12340000是0x12000000的子状态<br/>
	 */
	protected int mState = STATE_NONE;

	/**
	 * 状态机状态标记，可用于标记该状态机对象的一些特殊属性或状态。
	 */
	public int mFlag = 0;

	/**
	 * 记录状态是否是异步处理:
	 * 1-整个过程处于内部状态切换过程, 2-尚有状态切换请求挂起
	 */
	protected byte mAsyncStateChange = 0;

	/**
	 * 记录切换状态切换所需要变更的目标状态
	 */
	protected int mAsyncState;

	/**
	 * 记录状态切换目标状态挂认的附加参数1
	 */
	protected int mAsyncwParam;

	/**
	 * 记录状态切换目标状态挂认的附加参数2
	 */
	protected Object mAsynclParam;

	/**
	 * 用于投递异步事件和计时事件的Handler。
	 */
	protected Handler mThisHandler;
}
