package cn.jpush.android.api;

import android.content.Context;

/** Stand-in for JPush's JPushInterface (a push service): registration is taken; no messages arrive. */
public class JPushInterface {

    public static void init(Context context) {
    }

    public static void resumePush(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
    }
}
