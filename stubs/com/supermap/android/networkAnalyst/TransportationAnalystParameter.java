package com.supermap.android.networkAnalyst;

/** Stand-in for SuperMap's network-analysis parameter: the weight field and the result setting. */
public class TransportationAnalystParameter {
    public String weightFieldName;
    public TransportationAnalystResultSetting resultSetting;
}
