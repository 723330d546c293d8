package com.supermap.android.data;

import com.supermap.android.maps.query.FilterParameter;

/**
 * Stand-in for SuperMap's get-features-by-SQL parameters: the data sets ("datasource:dataset") and
 * the filter, whose attributeFilter such as "NAME like '%park%'" picks the features by name.
 */
public class GetFeaturesBySQLParameters {
    public String[] datasetNames;
    public FilterParameter queryParameter;
}
