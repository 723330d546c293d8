package com.supermap.services.components.commontypes;

/** Stand-in for SuperMap's path: its route. */
public class Path {
    public Route route;
}
