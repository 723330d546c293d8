package com.supermap.android.trafficTransferAnalyst;

/** Stand-in for SuperMap's transfer-solution result; suggestWalking when the places are close. */
public class TransferSolutionResult {
    public TransferSolution[] solutionItems;
    public boolean suggestWalking;
}
