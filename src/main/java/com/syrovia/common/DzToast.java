package com.syrovia.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovia.view.DzContext;
import com.syrovia.view.DzHandler;
import com.syrovia.view.DzView;

/**
 * 使用{@link DzToast}显示提示信息，可限制只能显示一条提示，也可以让其他类共享通一个显示资源，避免同时出现多条提示信息。
 *
 */
@SuppressLint("ShowToast")
public class DzToast
{
	public static final DzLog Log = DzLog.getLog("DzCommon");

	/**
	 * 显示Toast提示对象。
	 */
	protected static Toast sToast = null;

	/**
	 * 显示Toast提示的对象。
	 */
	protected static Object sOwner = null;

	/**
	 * 显示之前创建的Toast对象。
	 *
	 * @param toast Toast对象
	 * @return Toast对象
	 */
	public static Toast show(Toast toast)
	{
		return show(toast, null);
	}

	/**
	 * 显示通过资源ID提供的Toast对象。<br/>
	 *  
	 * @param resId 资源ID
	 * @return Toast对象
	 */
	public static Toast show(int resId)
	{
		return show(DzContext.getApplicationContext(), resId);
	}

	/**
	 * 显示通过资源ID提供的Toast对象。<br/>
	 *  
	 * @param resId 资源ID
	 * @param duration 显示时间
	 * @return Toast对象
	 */
	public static Toast show(int resId, int duration)
	{
		return show(DzContext.getApplicationContext(), resId, duration);
	}

	/**
	 * 显示通过文本提供的Toast对象。<br/>
	 *  
	 * @param text 显示文本
	 * @return Toast对象
	 */
	public static Toast show(CharSequence text)
	{
		return show(DzContext.getApplicationContext(), text);
	}

	/**
	 * 显示通过文本提供的Toast对象。<br/>
	 *  
	 * @param text 显示文本
	 * @param duration 显示时间
	 * @return Toast对象
	 */
	public static Toast show(CharSequence text, int duration)
	{
		return show(DzContext.getApplicationContext(), text, duration);
	}

	/**
	 * 显示通过资源ID提供的Toast对象。<br/>
	 *  
	 * @param context 上下文对象
	 * @param resId 资源ID
	 * @return Toast对象
	 */
	public static Toast show(Context context, int resId)
	{
		return show(context, resId, Toast.LENGTH_SHORT, null);
	}

	/**
	 * 显示通过资源ID提供的Toast对象。<br/>
	 *  
	 * @param context 上下文对象
	 * @param resId 资源ID
	 * @param duration 显示时间
	 * @return Toast对象
	 */
	public static Toast show(Context context, int resId, int duration)
	{
		return show(context, resId, duration, null);
	}

	/**
	 * 显示通过资源ID提供的Toast对象。<br/>
	 *  
	 * @param context 上下文对象
	 * @param resId 资源ID
	 * @param duration 显示时间
	 * @param owner 显示Toast对象的拥有者，必须要和隐藏此Toast对象时提供的Owner对象一致，否则隐藏操作将无效
	 * @return Toast对象
	 */
	public static Toast show(Context context, int resId, int duration, Object owner)
	{
		try
		{
			// Only a missing resource is caught. It is logged and null is returned.
			return show(context, context.getResources().getString(resId), duration, owner);
		}
		catch (Resources.NotFoundException e)
		{
			Log.e("", "DzToast.show(.., %d) failed for %s", resId, e.toString());
			return null;
		}
	}

	/**
	 * 显示通过文本提供的Toast对象。<br/>
	 *  
	 * @param context 上下文对象
	 * @param text 显示文本
	 * @return Toast对象
	 */
	public static Toast show(Context context, CharSequence text)
	{
		return show(context, text, Toast.LENGTH_SHORT);
	}

	/**
	 * 显示通过文本提供的Toast对象。<br/>
	 *  
	 * @param context 上下文对象
	 * @param text 显示文本
	 * @param duration 显示时间
	 * @return Toast对象
	 */
	public static Toast show(Context context, CharSequence text, int duration)
	{
		return show(context, text, duration, null);
	}

	/**
	 * 显示通过文本提供的Toast对象。<br/>
	 *  
	 * @param toast 要显示的Toast对象
	 * @param owner 显示Toast对象的拥有者，必须要和隐藏此Toast对象时提供的Owner对象一致，否则隐藏操作将无效
	 * @return Toast对象
	 */
	public static Toast show(Toast toast, Object owner)
	{
		if (toast == null) return null;

		synchronized (DzToast.class)
		{
			// Passing null clears any current toast whatever its owner, so this class records only
			// one toast at a time.
			hide(null);

			sToast = toast;
			sOwner = owner;

			// 这个方法中的一行代码是控制Toast对其居中方式的。
			TextView tv = DzView.findChildOrMe(toast.getView(), TextView.class);
			// Centres the text of the first TextView found in the toast's view, if there is one.
			if (tv != null) tv.setGravity(Gravity.CENTER);

			// A check is posted 1 s after show to clear the record once the toast has hidden or
			// timed out. Without it, later hide(owner) calls would keep targeting a stale toast.
			toast.show();

			// 延时一段时间再检查这个Toast的显示状态，
			// 超时或已隐藏时清空Toast记录，
			// 以免长时间阻塞后续的所有Toast显示操作
			DzHandler.getMainHandler().postDelayed(new CheckHideRunnable(toast), 1000);
		}

		return toast;
	}

	/**
	 * 显示通过文本提供的Toast对象。<br/>
	 *  
	 * @param context 上下文对象
	 * @param text 显示文本
	 * @param duration 显示时间
	 * @param owner 显示Toast对象的拥有者，必须要和隐藏此Toast对象时提供的Owner对象一致，否则隐藏操作将无效
	 * @return Toast对象
	 */
	public static Toast show(Context context, CharSequence text, int duration, Object owner)
	{
		return show(Toast.makeText(context, text, duration), owner);
	}

	/**
	 * 隐藏当前显示的Toast对象。
	 *  
	 * @return true-隐藏操作成功，false-当前没有显示任何Toast对象
	 */
	public static boolean hide()
	{
		return hide(null);
	}

	/**
	 * 隐藏当前显示的Toast对象。
	 *  
	 * @param owner 显示Toast对象的拥有者
	 * @return true-隐藏操作成功，false-当前没有显示任何Toast对象，或者当前显示的Toast对象不是参数中对应的Owner对象创建的，则隐藏操作无效
	 */
	public static boolean hide(Object owner)
	{
		final Toast toast;

		synchronized (DzToast.class)
		{
			if (sToast == null) return false;
			// A null owner hides any toast. A non-null owner hides only a toast shown with that
			// same owner, compared by identity.
			if (owner != null && owner != sOwner) return false;

			// The record is cleared under the lock, but cancel runs after the lock is released.
			toast = sToast;
			sToast = null;
			sOwner = null;
		}

		// Toast.cancel always runs on the main thread: directly when already there, otherwise
		// posted to the main handler.
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			toast.cancel();
		}
		else
		{
			DzHandler.getMainHandler().post(new Runnable()
			{
				@Override
				public void run()
				{
					toast.cancel();
				}
			});
		}

		return true;
	}

	/**
	 * 隐藏当前显示的Toast对象。
	 */
	public static void cancel()
	{
		// 隐藏提示
		hide();
	}

	/**
	 * Polls on the main thread so the shared record is cleared once the toast is gone. The first
	 * check runs 1 s after show, then every 200 ms. The 51st check, about 1 + 50 × 0.2 = 11 s
	 * after show, cancels the toast and clears the record whatever its state.
	 */
	static class CheckHideRunnable implements Runnable
	{
		final Toast mToast;

		boolean reachShown = false;

		int checkCounter = 0;

		public CheckHideRunnable(Toast toast)
		{
			mToast = toast;
		}

		@Override
		public void run()
		{
			synchronized (DzToast.class)
			{
				if (mToast == DzToast.sToast && mToast.getView() != null)
				{
					boolean isShown = mToast.getView().isShown();

					// 检查次数过多则强制取消；已显示过且现已隐藏则清除记录
					if (++checkCounter > 50)
					{
						mToast.cancel();

						DzToast.sToast = null;
						DzToast.sOwner = null;
						Log.w("Toast checking timeout.");
					}
					else if (reachShown && !isShown)
					{
						DzToast.sToast = null;
						DzToast.sOwner = null;
						Log.v("Toast is hided.");
					}
					else
					{
						reachShown = isShown;

						// 再等待0.2秒检查一次
						DzHandler.getMainHandler().postDelayed(this, 200);
					}
				}
				else
				{
					// Another toast has replaced this one, or it has no view, so this one is
					// cancelled and polling stops.
					mToast.cancel();
				}
			}
		}
	}
}
