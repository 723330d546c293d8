package com.supermap.android.maps.query;

/** Stand-in for SuperMap's query result (the field name is the SDK's). */
public class QueryResult {
    public QueryResultInfo quertyResultInfo = new QueryResultInfo();
}
