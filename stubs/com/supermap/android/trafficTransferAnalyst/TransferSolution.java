package com.supermap.android.trafficTransferAnalyst;

/** Stand-in for SuperMap's transfer solution: its rides in order and the number of transfers. */
public class TransferSolution {
    public TransferLines[] linesItems;
    public int transferCount;
}
