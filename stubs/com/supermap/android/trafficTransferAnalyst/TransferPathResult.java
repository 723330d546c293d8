package com.supermap.android.trafficTransferAnalyst;

/** Stand-in for SuperMap's transfer-path result. */
public class TransferPathResult {
    public TransferGuide transferGuide;
}
