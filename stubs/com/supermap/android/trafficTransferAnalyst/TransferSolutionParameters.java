package com.supermap.android.trafficTransferAnalyst;

import com.supermap.android.maps.Point2D;

/** Stand-in for SuperMap's transfer-solution parameters: start and end in map coordinates, and the choices. */
public class TransferSolutionParameters {
    public Point2D[] points;
    public TransferPreference transferPreference;
    public TransferTactic transferTactic;
    public int solutionCount;
    public String travelTime;
}
