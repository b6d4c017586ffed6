/*
 * Reflection and call-site helpers. getField and getMethod search the given class and then each
 * superclass in turn, and make the first match accessible. The getField* readers build on
 * getField: they use the object's own class when none is given and turn any lookup or read failure
 * into the caller's default. The stack helpers report the frame of whoever called them, and
 * isSubclassOf walks the superclass chain.
 */
package com.syrovia.common;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

abstract public class DzClass {

    /**
     * Used only by invokeMethod, to log failed invocations.
     */
    public static final DzLog Log = DzLog.getLog("DzClass");

    public static String getSimpleName(String name) {
        if (TextUtils.isEmpty(name))
            return name;
        // The result of DzFile.getExtName, minus its first character, becomes the name; an empty
        // result leaves the name unchanged.
        final String extName = DzFile.getExtName(name);
        return TextUtils.isEmpty(extName) ? name : extName.substring(1);
    }

    public static String getSimpleName(final Class<?> clazz) {
        if (clazz == null)
            return null;
        // Class.getSimpleName goes through the String overload, so it is trimmed the same way; an
        // anonymous class's empty simple name comes back empty.
        return getSimpleName(clazz.getSimpleName());
    }

    public static Field getField(final Class<?> clazz, final String name) {
        if (clazz == null)
            return null;
        try {
            // getDeclaredField sees private fields but only of this exact class, hence the
            // recursion; setAccessible lets the readers below read private members.
            Field f = clazz.getDeclaredField(name);
            if (f != null) {
                f.setAccessible(true);
                return f;
            }
        } catch (NoSuchFieldException e) {
            // Do nothing
        } catch (Exception e) {
            // Do nothing
        }
        // Recursion stops when getSuperclass returns null, above Object or for interfaces and
        // primitives, and then yields null; when names shadow, the subclass's field wins.
        return getField(clazz.getSuperclass(), name);
    }

    /**
     * The shorter overloads pass a null class and a default of 0.
     */
    public static int getFieldInt(final Object object, final String name) {
        return getFieldInt((Class<?>) null, object, name, 0);
    }

    public static int getFieldInt(final Object object, final String name, final int defValue) {
        return getFieldInt((Class<?>) null, object, name, defValue);
    }

    public static int getFieldInt(final Class<?> clazz, final Object object, final String name) {
        return getFieldInt(clazz, object, name, 0);
    }

    /**
     * With a null object the caller must name the class, and only static fields can be read then;
     * otherwise the object's runtime class is used.
     */
    public static int getFieldInt(Class<?> clazz, final Object object, final String name, final int defValue) {
        if (object != null && clazz == null)
            clazz = object.getClass();
        if (clazz == null)
            return defValue;
        Field f = getField(clazz, name);
        if (f != null) {
            try {
                // Field.getInt widens byte, short and char fields but throws for other types, or
                // for a null object on an instance field; any such throw returns defValue.
                return f.getInt(object);
            } catch (Throwable t) {
                // Do nothing
            }
        }
        return defValue;
    }

    public static boolean getFieldBoolean(final Object object, final String name) {
        return getFieldBoolean((Class<?>) null, object, name, false);
    }

    public static boolean getFieldBoolean(final Object object, final String name, final boolean defValue) {
        return getFieldBoolean((Class<?>) null, object, name, defValue);
    }

    public static boolean getFieldBoolean(final Class<?> clazz, final Object object, final String name) {
        return getFieldBoolean(clazz, object, name, false);
    }

    public static boolean getFieldBoolean(Class<?> clazz, final Object object, final String name, final boolean defValue) {
        if (object != null && clazz == null)
            clazz = object.getClass();
        if (clazz == null)
            return defValue;
        Field f = getField(clazz, name);
        if (f != null) {
            try {
                // Only a boolean field reads successfully; any other type falls back to defValue.
                return f.getBoolean(object);
            } catch (Throwable t) {
                // Do nothing
            }
        }
        return defValue;
    }

    public static float getFieldFloat(final Object object, final String name) {
        return getFieldFloat((Class<?>) null, object, name, 0.0f);
    }

    public static float getFieldFloat(final Object object, final String name, final float defValue) {
        return getFieldFloat((Class<?>) null, object, name, defValue);
    }

    public static float getFieldFloat(final Class<?> clazz, final Object object, final String name) {
        return getFieldFloat(clazz, object, name, 0.0f);
    }

    public static float getFieldFloat(Class<?> clazz, final Object object, final String name, final float defValue) {
        if (object != null && clazz == null)
            clazz = object.getClass();
        if (clazz == null)
            return defValue;
        Field f = getField(clazz, name);
        if (f != null) {
            try {
                // Field.getFloat widens integral fields, so an int field holding 3 reads as 3.0f.
                return f.getFloat(object);
            } catch (Throwable t) {
                // Do nothing
            }
        }
        return defValue;
    }

    public static Object getFieldObject(final Object object, final String name) {
        return getFieldObject((Class<?>) null, object, name, null);
    }

    public static Object getFieldObject(final Object object, final String name, final Object defValue) {
        return getFieldObject((Class<?>) null, object, name, defValue);
    }

    public static Object getFieldObject(final Class<?> clazz, final Object object, final String name) {
        return getFieldObject(clazz, object, name, null);
    }

    public static Object getFieldObject(Class<?> clazz, final Object object, final String name, final Object defValue) {
        if (object != null && clazz == null)
            clazz = object.getClass();
        if (clazz == null)
            return defValue;
        Field f = getField(clazz, name);
        if (f != null) {
            try {
                // Primitives come back boxed; a field holding null looks the same as a missing
                // field when defValue is null.
                return f.get(object);
            } catch (Throwable t) {
                // Do nothing
            }
        }
        return defValue;
    }

    public static Method getMethod(final Class<?> clazz, final String name, final Class<?>... paramTypes) {
        if (clazz == null)
            return null;
        try {
            // Parameter types must match the declaration exactly: int.class does not find a method
            // declared with Integer or long.
            Method m = clazz.getDeclaredMethod(name, paramTypes);
            if (m != null) {
                m.setAccessible(true);
                return m;
            }
        } catch (NoSuchMethodException e) {
            // Do nothing
        } catch (Exception e) {
            // Do nothing
        }
        // Only superclasses are searched, so a method declared only in an interface is not found.
        return getMethod(clazz.getSuperclass(), name, paramTypes);
    }

    public static Object invokeMethod(final Method method, final Object obj, Object... params) {
        if (method == null)
            return null;
        try {
            // Returns the result boxed, or null for a void method, so null also stands for
            // failure; the target's own exception arrives wrapped in InvocationTargetException,
            // and only the three listed exceptions are logged and swallowed.
            return method.invoke(obj, params);
        } catch (IllegalArgumentException e) {
            Log.e("", "DzClass.invokeMethod(%s, %s, ..) failed for IllegalArgumentException %s", method.getName(), obj, e.toString());
        } catch (IllegalAccessException e) {
            Log.e("", "DzClass.invokeMethod(%s, %s, ..) failed for IllegalAccessException %s", method.getName(), obj, e.toString());
        } catch (InvocationTargetException e) {
            Log.e("", "DzClass.invokeMethod(%s, %s, ..) failed for InvocationTargetException %s", method.getName(), obj, e.toString());
        }
        return null;
    }

    /**
     * 获取当前代码执行位置的 文件名 | 行号 | 符号名。
     */
    public static String getFileLineMethod() {
        // Index 0 is this helper's own frame, so index 1 is its caller; called through another
        // wrapper, it would report the wrapper instead.
        StackTraceElement[] traceElements = new Exception().getStackTrace();
        StackTraceElement traceElement = traceElements[1];

        // Gives text like [Foo.java | 42 | onCreate]; the line number is negative when the frame
        // carries no line information.
        StringBuffer toStringBuffer = new StringBuffer("[").append(traceElement.getFileName())
                .append(" | ").append(traceElement.getLineNumber()).append(" | ")
                .append(traceElement.getMethodName()).append("]");
        return toStringBuffer.toString();
    }

    /**
     * 获取当前代码执行位置的 类名 | 行号 | 符号名。
     */
    public static String getClassLineMethod() {
        StackTraceElement[] traceElements = new Exception().getStackTrace();
        StackTraceElement traceElement = traceElements[1];

        // Same layout as getFileLineMethod, with the fully qualified class name in place of the
        // file name.
        StringBuffer toStringBuffer = new StringBuffer("[").append(traceElement.getClassName())
                .append(" | ").append(traceElement.getLineNumber()).append(" | ")
                .append(traceElement.getMethodName()).append("]");
        return toStringBuffer.toString();
    }

    /**
     * 获取当前代码执行位置的 类型名。
     */
    public static String clazz() {
        StackTraceElement[] traceElements = new Exception().getStackTrace();
        StackTraceElement traceElement = traceElements[1];

        // Fully qualified, with $ for nested classes.
        return traceElement.getClassName();
    }

    /**
     * 获取当前代码执行位置的 类名。
     */
    public static String clazzName() {
        StackTraceElement[] traceElements = new Exception().getStackTrace();
        StackTraceElement traceElement = traceElements[1];

        String className = traceElement.getClassName();
        // Keeps the text after the last dot; "com.a.Outer$Inner" gives "Outer$Inner", and with no
        // dot lastIndexOf gives -1, so the whole name stays.
        return className.substring(className.lastIndexOf(".") + 1);
    }

    /**
     * 获取当前代码执行位置的 文件名。
     */
    public static String file() {
        StackTraceElement[] traceElements = new Exception().getStackTrace();
        StackTraceElement traceElement = traceElements[1];

        // Null when the frame has no source file information.
        return traceElement.getFileName();
    }

    /**
     * 获取当前代码执行位置的 方法名。
     */
    public static String func() {
        StackTraceElement[] traceElements = new Exception().getStackTrace();
        StackTraceElement traceElement = traceElements[1];

        return traceElement.getMethodName();
    }

    /**
     * 获取当前代码执行位置的 行号。
     */
    public static int line() {
        StackTraceElement[] traceElements = new Exception().getStackTrace();
        StackTraceElement traceElement = traceElements[1];

        return traceElement.getLineNumber();
    }

    /**
     * 判断一个类是否是某个类的子类。
     *
     * @param This     当前类。
     * @param Ancestor 父类即所谓的“祖先”类。
     * @return 如果返回true，则表示This是Ancestor的子类。
     */
    public static boolean isSubclassOf(Class<?> This, Class<?> Ancestor) {
        if (This == null)
            return false;
        // A null ancestor means Object, so any class that has a superclass counts as its
        // descendant.
        if (Ancestor == null)
            Ancestor = Object.class;
        // Each pass moves up one level, until a match, Object or null ends it.
        while (true) {
            // Interfaces and primitives have no generic superclass, so they stop here with false.
            Type t = This.getGenericSuperclass();
            if (t == null)
                return false;
            // The walk begins at the parent, so a class is never its own subclass: (String,
            // String) is false, while (ArrayList, AbstractList) is true.
            This = This.getSuperclass();
            if (This == null)
                return false;
            // Tested before the Object stop below, so an ancestor of Object.class matches on
            // arrival; interface ancestors never match, since only superclasses are visited.
            if (This == Ancestor)
                return true;
            if (This == Object.class)
                return false;
        }
    }

}
