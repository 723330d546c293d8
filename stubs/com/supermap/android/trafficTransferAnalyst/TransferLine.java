package com.supermap.android.trafficTransferAnalyst;

/**
 * Stand-in for SuperMap's transfer line: one ride, named "line#direction#terminal", on the line
 * lineID from stop index startStopIndex to endStopIndex; sent back as is to ask for its path.
 */
public class TransferLine {
    public String lineID;
    public String lineName = "";
    public int startStopIndex;
    public int endStopIndex;
    public String startStopName;
    public String endStopName;
}
