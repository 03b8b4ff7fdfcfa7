package com.dralaro.cai_lib.tolls;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 数据包下载进度框，最大值和进度都以 KB 计
 */
public class CourtProgressDialog extends ProgressDialog {

	public CourtProgressDialog(Context context) {
		super(context);
		setTitle("数据下载中");
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		setProgressNumberFormat("%1d/%2d KB");
		setCancelable(false);
	}

	/** 已下载的 KB 数 */
	public void setValues(int kb) {
		setProgress(kb);
	}
}
