package com.supermap.android.maps;

import android.graphics.drawable.Drawable;

/** Stand-in for SuperMap's default itemized overlay; its marker is not drawn. */
public class DefaultItemizedOverlay extends ItemizedOverlay {

    public DefaultItemizedOverlay(Drawable defaultMarker) {
    }
}
