package com.supermap.android.trafficTransferAnalyst;

import com.supermap.android.maps.Point2D;

/** Stand-in for SuperMap's transfer-path parameters: start, end and the rides chosen. */
public class TransferPathParameters {
    public Point2D[] points;
    public TransferLine[] transferLines;
}
