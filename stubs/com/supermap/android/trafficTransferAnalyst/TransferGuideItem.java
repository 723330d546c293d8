package com.supermap.android.trafficTransferAnalyst;

import com.supermap.android.maps.Point2D;
import com.supermap.services.components.commontypes.Route;

/** Stand-in for SuperMap's transfer-guide item: one walk or ride, distance in metres, points in map coordinates. */
public class TransferGuideItem {
    public boolean isWalking;
    public String lineName = "";
    public double distance;
    public int passStopCount;
    public String startStopName;
    public String endStopName;
    public int startIndex;
    public int endIndex;
    public Point2D startPosition;
    public Point2D endPosition;
    public Route route;
}
