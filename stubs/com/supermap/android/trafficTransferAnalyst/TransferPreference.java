package com.supermap.android.trafficTransferAnalyst;

/** Stand-in for SuperMap's transfer preference (none set: any line). */
public enum TransferPreference {
    NO_SUBWAY
}
