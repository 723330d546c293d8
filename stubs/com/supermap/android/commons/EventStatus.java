package com.supermap.android.commons;

/** Stand-in for SuperMap's service event status. */
public enum EventStatus {
    PROCESS_COMPLETE,
    PROCESS_FAILED
}
