/*
 * Wraps a ProgressDialog that create() builds and show() and cancel() drive, so create must run
 * first; the message is kept in a field and applied whenever the dialog exists.
 */
package com.dralaro.cai_lib.tolls;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 转圈的等待框；setMessage 在 create 之前或之后调用都可以
 */
public class LoadingProgressDialog {
	private ProgressDialog dialog;
	private String message;

	/** theme 为 0 时用默认主题 */
	public void create(Context context, int theme) {
		dialog = new ProgressDialog(context, theme);
		// Not cancelable, so the back key leaves it up until cancel().
		dialog.setCancelable(false);
		if (message != null)
			dialog.setMessage(message);
	}

	public void setMessage(String message) {
		this.message = message;
		if (dialog != null)
			dialog.setMessage(message);
	}

	public void show() {
		dialog.show();
	}

	public void cancel() {
		dialog.cancel();
	}
}
