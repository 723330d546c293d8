package com.supermap.android.networkAnalyst;

import com.supermap.services.components.commontypes.Path;

/** Stand-in for SuperMap's find-path result. */
public class FindPathResult {
    public Path[] pathList;
}
