package com.supermap.android.trafficTransferAnalyst;

/** Stand-in for SuperMap's transfer guide: the walks and rides from start to end. */
public class TransferGuide {
    public TransferGuideItem[] items;
}
