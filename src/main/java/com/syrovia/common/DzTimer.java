package com.syrovia.common;

import android.os.Handler;
import android.os.Message;

/**
 * 定时器。
 *
 * 通过提供Runnable对象和一个毫秒单位的时差，在当前时刻的若干时差之后执行指定的Runnable对象。<br/>
 *
 * 应用：<br/>
 *
 * DzTimer timer = new DzTimer(new Runnable() <br/>
 * { <br/>
 * @Override <br/>
 *			public void run() <br/>
 *			{ <br/>
 *				...... <br/>
 *				timer.restart();<br/>
 *			} <br/>
 *		});<br/>
 *
 * timer.start(1000); // 1秒后执行Runnable <br/>
 *
 */
public class DzTimer extends Handler
{
	private Runnable mTask;

	private long mDelayMillis = 0;

	/**
	 * 构造一个定时器对象并指定定时任务。
	 *
	 * @param r 要执行的定时任务
	 */
	public DzTimer(Runnable r)
	{
		mTask = r;
	}

	/**
	 * 构造一个定时器对象，并指定延时时间。
	 *
	 * @param r 要执行的定时任务
	 * @param delayMillis 执行任务的时间
	 */
	public DzTimer(Runnable r, long delayMillis)
	{
		mTask = r;
		mDelayMillis = delayMillis;
	}

	/**
	 * 启动定时任务。<br/>
	 *
	 * 如果系统已经启动了定时任务，则之前的定时任务会被取消，并按照新的参数开始新的定时任务。
	 *
	 * @param delayMillis 启动之后延时多长时间（毫秒单位）后执行定时任务
	 */
	public void start(long delayMillis)
	{
		if (mTask == null) return;

		// Removing the pending post first keeps at most one run queued, so calling start again
		// moves the deadline instead of adding a second run.
		cancel();

		mDelayMillis = delayMillis;

		postDelayed(mTask, delayMillis);
	}

	/**
	 * 取消定时任务。
	 */
	public void cancel()
	{
		if (mTask != null)
		{
			removeCallbacks(mTask);
		}
	}

	/**
	 * 按照之前指定的时间差再次启动同样的任务。
	 */
	public void restart()
	{
		// Reuses the delay from the last start or from the constructor. The default is 0, which
		// posts the task for the next loop pass.
		start(mDelayMillis);
	}

	/**
	 * Only Runnables are posted to this Handler, so no messages need handling.
	 */
	@Override
	public void handleMessage(Message msg)
	{

	}
}
