package com.supermap.android.maps;

import android.content.Context;
import android.view.View;

/** Stand-in for SuperMap's tile layer (a renderer): draws nothing, so its address and scales change nothing. */
public class LayerView extends View {

    public LayerView(Context context) {
        super(context);
    }

    public void setURL(String url) {
    }

    public void setScales(double[] scales) {
    }
}
