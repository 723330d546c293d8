package com.supermap.android.maps;

import android.content.Context;
import android.view.View;

/** Stand-in for SuperMap's tile layer (a renderer): keeps its service address and scales; draws nothing. */
public class LayerView extends View {
    String url;
    double[] scales;

    public LayerView(Context context) {
        super(context);
    }

    public void setURL(String url) {
        this.url = url;
    }

    public void setScales(double[] scales) {
        this.scales = scales;
    }
}
