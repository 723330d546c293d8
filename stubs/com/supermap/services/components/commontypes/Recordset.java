package com.supermap.services.components.commontypes;

/** Stand-in for SuperMap's record set: the features a query found in one layer. */
public class Recordset {
    public Feature[] features;
}
