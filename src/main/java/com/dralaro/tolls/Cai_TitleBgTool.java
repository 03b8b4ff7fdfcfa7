/*
 * Switches a title-bar ImageView between the solid titleBg colour (A) and the title_bg drawable
 * (B), fading the new background in each time.
 */
package com.dralaro.tolls;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dralaro.smart_jinan.R;

/**
 * 标题栏背景：A 为纯色 (列表滚动后)，B 为渐变图 (在顶部时)，切换时淡入
 */
public class Cai_TitleBgTool {

	public void changeBg_A(Context context, ImageView iv) {
		iv.setBackgroundResource(R.color.titleBg);
		// The fade plays on every call, even when the background is already the same.
		iv.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
	}

	public void changeBg_B(Context context, ImageView iv) {
		iv.setBackgroundResource(R.drawable.title_bg);
		iv.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
	}
}
