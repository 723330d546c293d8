package com.supermap.android.trafficTransferAnalyst;

/** Stand-in for SuperMap's transfer tactics: what the solutions are ranked by. */
public enum TransferTactic {
    LESS_TIME,
    LESS_TRANSFER,
    LESS_WALK,
    MIN_DISTANCE
}
