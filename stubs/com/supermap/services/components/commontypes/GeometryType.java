package com.supermap.services.components.commontypes;

/** Stand-in for SuperMap's geometry types. */
public enum GeometryType {
    POINT
}
