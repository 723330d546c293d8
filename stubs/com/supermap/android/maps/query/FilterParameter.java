package com.supermap.android.maps.query;

/** Stand-in for SuperMap's filter: the layer ("layer@datasource"), the fields to return, an SQL-like filter. */
public class FilterParameter {
    public String name;
    public String[] fields;
    public String attributeFilter;
}
