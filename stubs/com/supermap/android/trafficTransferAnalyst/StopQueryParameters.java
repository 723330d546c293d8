package com.supermap.android.trafficTransferAnalyst;

/** Stand-in for SuperMap's stop-query parameters. */
public class StopQueryParameters {
    public String keyWord;
    public boolean returnPosition;
}
