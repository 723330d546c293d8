package com.supermap.services.components.commontypes;

/** Stand-in for SuperMap's feature: the values of the fields asked for, in that order, and its geometry. */
public class Feature {
    public String[] fieldValues = new String[0];
    public Geometry geometry;
}
