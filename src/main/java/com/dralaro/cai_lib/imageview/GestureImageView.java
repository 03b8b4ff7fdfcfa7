package com.dralaro.cai_lib.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、双击放大/还原、放大后拖动的 ImageView；单击仍触发 OnClickListener
 */
public class GestureImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private float scale = 1f;
	private float lastX, lastY;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector d) {
						zoom(scale * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
						return true;
					}
				});
		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent e) {
						zoom(scale > 1f ? 1f : 2f, e.getX(), e.getY());
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						return performClick();
					}
				});
	}

	/** 以 (x, y)（视图内坐标）为中心缩放到 s 倍 */
	private void zoom(float s, float x, float y) {
		s = Math.max(1f, Math.min(MAX_SCALE, s));
		float f = s / scale;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// 缩放中心固定在视图中心，用平移让 (x, y) 保持不动
		float tx = getTranslationX() + (x - cx) * scale * (1 - f);
		float ty = getTranslationY() + (y - cy) * scale * (1 - f);
		scale = s;
		setScaleX(s);
		setScaleY(s);
		move(tx, ty);
	}

	private void move(float tx, float ty) {
		float mx = getWidth() * (scale - 1) / 2, my = getHeight() * (scale - 1) / 2;
		setTranslationX(Math.max(-mx, Math.min(mx, tx)));
		setTranslationY(Math.max(-my, Math.min(my, ty)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (scale > 1f && event.getPointerCount() == 1 && !scaleDetector.isInProgress())
				move(getTranslationX() + event.getRawX() - lastX,
						getTranslationY() + event.getRawY() - lastY);
			lastX = event.getRawX();
			lastY = event.getRawY();
			break;
		}
		// 放大时不让 ViewPager 等父控件抢走拖动
		if (getParent() != null)
			getParent().requestDisallowInterceptTouchEvent(scale > 1f);
		return true;
	}
}
