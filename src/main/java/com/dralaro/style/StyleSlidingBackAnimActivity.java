package com.dralaro.style;

import com.dralaro.smart_jinan.R;

/**
 * A screen that leaves by sliding out to the right when back is pressed.
 */
public abstract class StyleSlidingBackAnimActivity extends StyleAnimActivity {

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.activity_yuandian,
				R.anim.activity_exit_right);
	}
}
