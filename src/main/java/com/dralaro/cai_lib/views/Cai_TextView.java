/*
 * A TextView subclass that adds nothing beyond its code and layout constructors, which pass
 * straight through.
 */
package com.dralaro.cai_lib.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 详情正文用的 TextView
 */
public class Cai_TextView extends TextView {

	public Cai_TextView(Context context) {
		super(context);
	}

	public Cai_TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
