package com.supermap.android.trafficTransferAnalyst;

/** Stand-in for SuperMap's stop-query result. */
public class StopQueryResult {
    public TransferStopInfo[] transferStopInfos;
}
