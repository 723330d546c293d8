package com.supermap.android.trafficTransferAnalyst;

/** Stand-in for SuperMap's transfer lines: the lines that can make one ride of a solution. */
public class TransferLines {
    public TransferLine[] lineItems = new TransferLine[0];
}
