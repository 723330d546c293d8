package com.supermap.android.maps.query;

import com.supermap.services.components.commontypes.Recordset;

/** Stand-in for what a SuperMap query found: the counts and one record set a layer. */
public class QueryResultInfo {
    public int totalCount;
    public int currentCount;
    public Recordset[] recordsets = new Recordset[0];
}
