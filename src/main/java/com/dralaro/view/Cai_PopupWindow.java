/*
 * Drop-down under a title bar that lists scenic areas and cities fetched from the backend and
 * reports the choice to the host through PopupIF. The constructor fires both list requests at
 * once. Each reply stores its list and calls fill(), which rebuilds both columns from whatever has
 * arrived, so reply order does not matter. showPopuWindow records the current site key and
 * rebuilds again so the highlight matches it.
 */
package com.dralaro.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dralaro.apis.AppListAPI;
import com.dralaro.smart_jinan.R;
import com.dralaro.values.AppInfo;

import java.util.List;

/**
 * 标题弹出框：景区与城市列表（来自后台），当前景区标出；选择后切换
 */
public class Cai_PopupWindow extends PopupWindow {
	private Context context;
	private LinearLayout ll_popup_jingqu, ll_popup_city;
	private List<AppInfo> jingQus, citys;
	private String ds;
	private PopupIF popupIF;

	public Cai_PopupWindow(Context context) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.view_cai_popup, null);
		ll_popup_jingqu = (LinearLayout) view.findViewById(R.id.ll_popup_jingqu);
		ll_popup_city = (LinearLayout) view.findViewById(R.id.ll_popup_city);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// A background lets a touch outside close the popup.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (popupIF != null) {
					popupIF.onListener();
				}
			}
		});

		// Request 2 fills the scenic-area column and request 1 the city column; until a reply
		// comes, that list is null and its column stays empty.
		new AppListAPI(2, new AppListAPI.AppListIF() {
			@Override
			public void onPostExecute(List<AppInfo> list) {
				jingQus = list;
				fill();
			}
		}).execute();
		new AppListAPI(1, new AppListAPI.AppListIF() {
			@Override
			public void onPostExecute(List<AppInfo> list) {
				citys = list;
				fill();
			}
		}).execute();
	}

	public void setPopupListener(PopupIF popupIF) {
		this.popupIF = popupIF;
	}

	/** 在 anchor 下方弹出，ds 为当前景区 */
	public void showPopuWindow(View anchor, String ds) {
		this.ds = ds;
		fill();
		showAsDropDown(anchor);
	}

	private void fill() {
		addItems(ll_popup_jingqu, jingQus, false);
		addItems(ll_popup_city, citys, true);
	}

	private void addItems(LinearLayout ll, List<AppInfo> infos, final boolean isCity) {
		// fill() can run up to three times, so clearing first keeps rows from piling up.
		ll.removeAllViews();
		if (infos == null) {
			return;
		}
		for (final AppInfo info : infos) {
			TextView tv = new TextView(context);
			tv.setText(info.getTitle());
			tv.setPadding(30, 20, 30, 20);
			// An item is current only when its non-null app key equals ds; the current row is
			// orange, the others black.
			final boolean current = info.getAppKey() != null && info.getAppKey().equals(ds);
			tv.setTextColor(context.getResources().getColor(
					current ? R.color.text_juhuang : R.color.text_hei));
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup closes before the host is told; city taps always report, even for
					// the current city.
					dismiss();
					if (popupIF == null) {
						return;
					}
					if (isCity) {
						popupIF.cityChange(info);
					} else if (!current) {
						// The current scenic area needs no switch.
						popupIF.jingQuChange(info);
					}
				}
			});
			ll.addView(tv);
		}
	}

	public interface PopupIF {
		/** 弹出框关闭 */
		void onListener();

		void jingQuChange(AppInfo appInfo);

		void cityChange(AppInfo appInfo);
	}
}
