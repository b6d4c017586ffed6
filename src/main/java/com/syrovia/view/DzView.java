/*
 * Null-tolerant helpers for Android views: they locate an Activity's content frame, measure a
 * view's window or visible bounds, search up or down the view tree for a view of a given class,
 * and fill image or text views from loosely typed values. Text values are resolved through
 * DzResource.getString. Image values go through getDrawable, which the icon and image setters
 * share, so resource ids, DzInteger ids, drawables and bitmaps are all accepted. Most lookups
 * catch their own failures and return null or false instead of throwing.
 */
package com.syrovia.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.common.DzInteger;
import com.syrovia.common.DzLog;

public abstract class DzView {
    /**
     * Shared logger under the tag DzView; getDrawable reports its failures here.
     */
    public static final DzLog Log = DzLog.getLog("DzView");

    /** 返回Activity的实际显示内容 View。这个 View 通常是 {@link FrameLayout} 类型，其仅包含一个控件表示 Activity 的界面内容。<br>
     * 不同 Android 版本或不同手机可能存在差异。<br>
     * 有的手机甚至可能修改了 setRootView 方法，会导致返回的 View 不是 ViewGroup 对象。 */
    public static View getActRootView(Activity activity) {
        if (activity == null)
            return null;

        // If the content frame is missing or is not a ViewGroup, the null dereference or failed
        // cast is caught and null is returned. With no children, getChildAt(0) also yields null.
        try {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            return content.getChildAt(0);
        } catch (Exception e) {
        }

        return null;
    }

    /** 返回 View 所在 Activity 的实际显示内容 View。这个 View 通常是 {@link FrameLayout} 类型，其仅包含一个控件表示 Activity 的界面内容。<br>
     * 不同 Android 版本或不同手机可能存在差异。<br>
     * 有的手机甚至可能修改了 setRootView 方法，会导致返回的 View 不是 ViewGroup 对象。 */
    public static View getActRootView(View view) {
        if (view == null)
            return null;

        try {
            // The content frame is looked up from the top of the view's hierarchy, so any view of
            // the activity finds it.
            ViewGroup content = (ViewGroup) view.getRootView().findViewById(android.R.id.content);
            return content.getChildAt(0);
        } catch (Exception e) {
        }

        return null;
    }

    /** 返回Activity的实际显示内容 View。<br>
     * 不同 Android 版本或不同手机可能存在差异。<br>
     * 有的手机甚至可能修改了 setRootView 方法，会导致返回的 View 不是 ViewGroup 对象。 */
    public static View getContentView(Activity activity) {
        if (activity == null)
            return null;

        try {
            // Because of the cast, a content view that is not a ViewGroup raises
            // ClassCastException, which is caught so the caller gets null instead.
            return (ViewGroup) activity.findViewById(android.R.id.content);
        } catch (Exception e) {
        }

        return null;
    }

    /** 返回 View 所在 Activity 的实际显示内容 View。<br>
     * 不同 Android 版本或不同手机可能存在差异。<br>
     * 有的手机甚至可能修改了 setRootView 方法，会导致返回的 View 不是 ViewGroup 对象。 */
    public static View getContentView(View view) {
        if (view == null)
            return null;

        try {
            return (ViewGroup) view.getRootView().findViewById(android.R.id.content);
        } catch (Exception e) {
        }

        return null;
    }

    /** 获取View相对于Activity的位置 */
    public static Rect getLocationInWindow(View v) {
        if (v == null)
            return null;

        // getLocationInWindow fills x then y, and the rect adds the current size. For example, a
        // view at (10, 20) of size 100 by 50 gives Rect(10, 20, 110, 70). Before layout the size
        // is 0, which gives an empty rect at that point.
        int[] location = new int[2];
        v.getLocationInWindow(location);
        return new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
    }

    /** 返回View的全局可见区域。 */
    public static Rect getGlobalVisibleRect(View v) {
        if (v == null)
            return null;

        Rect rc = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is visible, and that case is
        // reported as null rather than as an empty rect.
        if (!v.getGlobalVisibleRect(rc))
            return null;

        return rc;
    }

    /** 根据 ID 获取Activity内的子View */
    public static View findViewById(Activity activity, int id) {
        if (activity == null)
            return null;

        // Exceptions from the lookup are swallowed, so a null result means either no match or a
        // failure.
        try {
            return activity.findViewById(id);
        } catch (Throwable e) {
        }

        return null;
    }

    /** 根据 ID 获取View内部指定的子View */
    public static View findViewById(View view, int id) {
        if (view == null)
            return null;

        try {
            return view.findViewById(id);
        } catch (Throwable e) {
        }

        return null;
    }

    /** 查询指定容器（向上）的容器。<br>
     * 如果查询不到，则返回null。 */
    @SuppressWarnings("unchecked")
    public static <V extends View> V findParent(View view, Class<V> parentViewClass) {
        if (view == null || parentViewClass == null)
            return null;

        try {
            // The search begins at the direct parent, so the view itself is never returned;
            // findParentOrMe adds that check. isAssignableFrom lets subclasses of the requested
            // class match, and the walk stops when a parent reports no parent of its own.
            ViewParent p = view.getParent();
            while (p != null) {
                if (parentViewClass.isAssignableFrom(p.getClass()))
                    return (V) p;
                p = p.getParent();
            }
        } catch (Throwable e) {
        }

        return null;
    }

    /** 查询指定容器（向上）的容器。<br>
     * 如果View正是这个容器，则直接返回view。<br>
     * 如果查询不到，则返回null。 */
    @SuppressWarnings("unchecked")
    public static <V extends View> V findParentOrMe(View view, Class<V> parentViewClass) {
        if (view == null || parentViewClass == null)
            return null;
        if (parentViewClass.isAssignableFrom(view.getClass()))
            return (V) view;
        return findParent(view, parentViewClass);
    }

    /** 查询指定容器（向下）的子控件。<br>
     * 如果查询不到，则返回null。 */
    public static <V extends View> V findChild(View parentView, Class<V> childViewClass) {
        return findChild(parentView, childViewClass, true);
    }

    /** 查询指定容器（向下）的子控件。<br>
     * 如果查询不到，则返回null。
     */
    @SuppressWarnings("unchecked")
    public static <V extends View> V findChild(View parentView, Class<V> childViewClass, boolean recursive) {
        if (parentView == null || childViewClass == null)
            return null;
        // Only a ViewGroup has children to scan. The start view itself is never tested here;
        // findChildOrMe adds that check.
        if (!(parentView instanceof ViewGroup))
            return null;

        ViewGroup parent = (ViewGroup) parentView;
        int count = parent.getChildCount();
        // Depth-first pre-order search: each child is tested before its own subtree, and a whole
        // subtree is searched before the next sibling. For children A (a layout holding TextView
        // T) and B (a TextView), a search for TextView returns T, not B.
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (child == null)
                continue;

            if (childViewClass.isAssignableFrom(child.getClass()))
                return (V) child;

            // With recursive false, only the direct children are tested.
            if (recursive) {
                View sub = findChild(child, childViewClass, true);
                if (sub != null)
                    return (V) sub;
            }
        }

        return null;
    }

    /** 查询指定容器（向下）的子控件。<br>
     * 如果View正是这个容器，则直接返回view。<br>
     * 如果查询不到，则返回null。 */
    @SuppressWarnings("unchecked")
    public static <V extends View> V findChildOrMe(View view, Class<V> childViewClass) {
        return findChildOrMe(view, childViewClass, true);
    }

    /** 查询指定容器（向下）的子控件。<br>
     * 如果View正是这个容器，则直接返回view。<br>
     * 如果查询不到，则返回null。 */
    @SuppressWarnings("unchecked")
    public static <V extends View> V findChildOrMe(View parentView, Class<V> childViewClass, boolean recursive) {
        if (parentView == null || childViewClass == null)
            return null;
        if (childViewClass.isAssignableFrom(parentView.getClass()))
            return (V) parentView;
        return findChild(parentView, childViewClass, recursive);
    }

    /**
     * Turns value into a Drawable sized to its minimum width and height. A DzInteger or Integer
     * resource id is loaded from the view's resources, a Drawable is used as is, and a Bitmap is
     * wrapped in a BitmapDrawable. Any other type, a null value or view, id 0, or a failed load
     * gives null.
     */
    public static Drawable getDrawable(View view, Object value) {

        if (view == null)
            return null;
        if (value == null)
            return null;

        Drawable drawable = null;
        try {
            if (value instanceof DzInteger)
                value = ((DzInteger) value).value;

            if (value instanceof Integer) {
                int id = (Integer) value;
                // Id 0 is never a valid resource, so it is treated as no image instead of
                // attempting a lookup.
                if (id == 0)
                    return null;

                drawable = view.getResources().getDrawable(id);
            } else if (value instanceof Drawable)
                drawable = (Drawable) value;
            else if (value instanceof Bitmap)
                drawable = new BitmapDrawable(view.getResources(), (Bitmap) value);
        } catch (Throwable e) {
            Log.e("", "DzView.getDrawable(.., ..) failed for %s", e.toString());
        }
        // Bounds are set here because TextView.setCompoundDrawables draws each drawable with its
        // existing bounds; without them the icons would have no size.
        if (drawable != null)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        return drawable;
    }

    public static boolean setViewContent(ImageView imageView, Object image) {
        if (imageView == null)
            return false;

        Drawable drawable = getDrawable(imageView, image);

        // The drawable is set even when it is null, so an unresolvable value clears any previous
        // image. The return value tells whether an image is now shown.
        imageView.setImageDrawable(drawable);

        return drawable != null;
    }

    public static boolean setViewContent(TextView textView, Object text) {
        if (textView == null)
            return false;

        CharSequence strText = DzResource.getString(text);

        // Null text is replaced by an empty string so that the old text is cleared.
        textView.setText(strText != null ? strText : "");
        // For an EditText the cursor is moved to the end of the new text, using the length of
        // strText, which is what was just set.
        if (!TextUtils.isEmpty(strText) && textView instanceof EditText)
            ((EditText) textView).setSelection(strText.length());

        // The result reflects what the view now shows rather than the input, so an id that fails
        // to load reports false.
        return !TextUtils.isEmpty(textView.getText());
    }

    public static boolean setViewContent(TextView textView, Object text, Object icon) {
        return setViewContent(textView, text, icon, null, null, null);
    }

    public static boolean setViewContent(TextView textView, Object text, Object iconLeft, Object iconTop, Object iconRight, Object iconBottom) {
        if (textView == null)
            return false;

        // The text result is ignored because setTextViewIcon's return already counts non-empty
        // text. The overall result is true when either text or any icon ended up set.
        setViewContent(textView, text);

        return setTextViewIcon(textView, iconLeft, iconTop, iconRight, iconBottom);
    }

    /**
     * Sets only the left icon and clears the other three sides.
     */
    public static boolean setTextViewIcon(TextView textView, Object icon) {
        return setTextViewIcon(textView, icon, null, null, null);
    }

    public static boolean setTextViewIcon(TextView textView, Object iconLeft, Object iconTop, Object iconRight, Object iconBottom) {
        if (textView == null)
            return false;

        Drawable drawableLeft = getDrawable(textView, iconLeft);
        Drawable drawableTop = getDrawable(textView, iconTop);
        Drawable drawableRight = getDrawable(textView, iconRight);
        Drawable drawableBottom = getDrawable(textView, iconBottom);

        // All four sides are replaced together, so any side given null loses an icon it had
        // before.
        textView.setCompoundDrawables(drawableLeft, drawableTop, drawableRight, drawableBottom);

        return drawableLeft != null || drawableTop != null || drawableRight != null || drawableBottom != null || !TextUtils.isEmpty(textView.getText());
    }

    public static void setTextViewMarquee(TextView textView, int repeatLimit) {
        if (textView == null)
            return;

        // A marquee only scrolls on a single-line TextView that is selected or focused. That is
        // why the line is forced to single and the view is marked selected last.
        textView.setSingleLine(true);
        // 文本跑马灯
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(repeatLimit);
        textView.setSelected(true);
    }

    public static void setTextViewMarquee(TextView textView) {
        // -1 is the TextView value for repeating the marquee without end.
        setTextViewMarquee(textView, -1);
    }
}
