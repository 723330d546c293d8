/*
 * Plain Gallery subclass with only the XML-inflation constructor and no behavior of its own.
 */
package com.belmedor.zhengzhouxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 站点详情横向列表
 */
public class DetialGallery extends Gallery {

	public DetialGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
