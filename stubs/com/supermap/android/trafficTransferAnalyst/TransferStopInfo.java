package com.supermap.android.trafficTransferAnalyst;

import com.supermap.android.maps.Point2D;

/** Stand-in for SuperMap's stop info: a stop's name and position in map coordinates. */
public class TransferStopInfo {
    public String name;
    public Point2D position;
}
