package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush's JPushInterface (a push service): registration is taken; no messages arrive
 * from a server. A pushed custom message reaches the app as the SDK delivers it: a broadcast of
 * ACTION_MESSAGE_RECEIVED with EXTRA_MESSAGE (the text) and EXTRA_EXTRA (a JSON object).
 */
public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void init(Context context) {
    }

    public static void resumePush(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
    }
}
