package com.syrovia.zxing;

/**
 * 资源类。
 */
public final class R
{
    public static final class anim
    {
        /** 打开Activity进入动画 */
        public static int activity_open_enter = 0x7f030002;

        /** 打开Activity退出动画 */
        public static int activity_open_exit = 0x7f030003;

        /** 关闭Activity进入动画 */
        public static int activity_close_enter = 0x7f030000;

        /** 关闭Activity退出动画 */
        public static int activity_close_exit = 0x7f030001;

        /** 关闭应用进入动画 */
        public static int app_close_enter = 0x7f030004;

        /** 关闭应用退出动画 */
        public static int app_close_exit = 0x7f030005;

    }

    public static final class style
    {
        /** 通用应用主题 */
        public static int AppBaseTheme = 0x7f050000;

        /** 应用主题 */
        public static int AppTheme = 0x7f050001;

        /** Activity打开关闭动画 */
        public static int Animation_Activity = 0x7f050002;
    }

    public static final class attr
    {
    }

    public static final class drawable
    {

        /** 应用图标 */
        public static int ic_launcher = 0x7f020000;
    }

    public static final class string
    {
        /** debuggable */
        public static int DzCommon_debuggable = 0x7f040000;

        /** pleaseInputSomething */
        public static int DzCommon_pleaseInputSomething = 0x7f040001;

        /** uncaughtExceptionMessage */
        public static int DzCommon_uncaughtExceptionMessage = 0x7f040002;

        /** uncaughtExceptionDetail */
        public static int DzCommon_uncaughtExceptionDetail = 0x7f040003;

        /** shouldShowRequestPermissionRationale */
        public static int DzCommon_shouldShowRequestPermissionRationale = 0x7f040004;

        /** requestPermissions */
        public static int DzCommon_requestPermissions = 0x7f040005;

        /** readWriteExternalStorage */
        public static int DzCommon_readWriteExternalStorage = 0x7f040006;

        /** 应用名称 */
        public static int app_name = 0x7f040007;

        /** 应用目录 */
        public static int app_path = 0x7f040008;

        /** 未实现 */
        public static int not_implemented = 0x7f040009;

        /** 空 */
        public static int str_empty = 0x7f04000a;

        /** 数量 */
        public static int str_number = 0x7f04000b;

        /** 关闭 */
        public static int str_close = 0x7f04000c;

        /** 是 */
        public static int str_yes = 0x7f04000d;

        /** 否 */
        public static int str_no = 0x7f04000e;

        /** 确定 */
        public static int str_ok = 0x7f04000f;

        /** 取消 */
        public static int str_cancel = 0x7f040010;

        /** 返回 */
        public static int str_back = 0x7f040011;

        /** 删除 */
        public static int str_delete = 0x7f040012;

        /** 查找 */
        public static int str_find = 0x7f040014;

        /** 搜索 */
        public static int str_search = 0x7f040013;

        /** 停止 */
        public static int str_stop = 0x7f040015;

        /** 重试 */
        public static int str_retry = 0x7f040016;

        /** 新建 */
        public static int str_new = 0x7f040017;

        /** 名称 */
        public static int str_name = 0x7f040018;

        /** 值 */
        public static int str_value = 0x7f040019;

        /** 自动提交文本格式 */
        public static int auto_commit_text_format = 0x7f04001A;
    }

}
