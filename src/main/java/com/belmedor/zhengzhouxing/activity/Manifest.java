/*
 * Holds the custom JPUSH_MESSAGE permission name as a compile-time string constant.
 */
package com.belmedor.zhengzhouxing.activity;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.belmedor.zhengzhouxing.activity.permission.JPUSH_MESSAGE";
  }
}
