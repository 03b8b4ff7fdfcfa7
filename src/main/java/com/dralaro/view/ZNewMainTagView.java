package com.dralaro.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dralaro.data.JQTool;
import com.dralaro.smart_jinan.MeiShiActivity;
import com.dralaro.smart_jinan.NewsListActivity;
import com.dralaro.smart_jinan.R;
import com.dralaro.smart_jinan.UnitListActivity;
import com.dralaro.smart_jinan.ZNewJDListActivity;
import com.dralaro.smart_jinan.ZNewUnitListActivity;
import com.dralaro.values.MainInfo;

import java.io.Serializable;

/**
 * Home row of four tag images. The isCity flag picks both the images and which of the two click
 * listeners is attached, and only one of the two listeners is ever wired.
 */
public class ZNewMainTagView {

	private View view;
	private Context context;
	private boolean isCity;

	public View getView() {
		return view;
	}

	public ZNewMainTagView(Context context, boolean isCity, MainInfo mainInfo,
			LayoutInflater inflater) {
		this.context = context;
		this.isCity = isCity;
		// Keep this after the field assignments: setView reads isCity when choosing listeners, and
		// the listeners read context when clicked.
		setView(inflater, mainInfo);
	}

	public void setView(LayoutInflater inflater, final MainInfo mainInfo) {
		// Each call inflates a fresh root, so a view already handed out through getView is not
		// updated by a later call.
		view = inflater.inflate(R.layout.view_main_tag, null);
		// 必游景点Onclick
		View.OnClickListener cityClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_jingdian:
					Intent intent = new Intent(context,
							ZNewUnitListActivity.class);
					intent.putExtra("isTag", true);
					intent.putExtra("title", "必游景点");
					intent.putExtra("id", 25);
					intent.putExtra("sortby", "distance");
					// The cast selects the Serializable overload of putExtra; if the list returned
					// at click time is not serializable, the click throws ClassCastException.
					intent.putExtra("menu",
							(Serializable) mainInfo.getTypeList());
					context.startActivity(intent);
					break;

				case R.id.iv_meishi:
					Intent intent1 = new Intent(context, MeiShiActivity.class);
					intent1.putExtra("title", "特色美食");
					intent1.putExtra("tagId", 26);
					intent1.putExtra("isNew", true);
					intent1.putExtra("menu",
							(Serializable) mainInfo.getTypeList());
					intent1.putExtra("animType", 4);
					context.startActivity(intent1);
					break;
				case R.id.iv_techan:
					Intent intent2 = new Intent(context, MeiShiActivity.class);
					intent2.putExtra("title", "当地特产");
					intent2.putExtra("tagId", 28);
					intent2.putExtra("isNew", true);
					intent2.putExtra("menu",
							(Serializable) mainInfo.getTypeList());
					intent2.putExtra("animType", 4);
					context.startActivity(intent2);
					break;
				case R.id.iv_gonglue:
					Intent intent3 = new Intent(context,
							NewsListActivity.class);
					intent3.putExtra("isTag", true);
					intent3.putExtra("title", "置顶攻略");
					intent3.putExtra("id", 2);
					intent3.putExtra("animType", 4);
					context.startActivity(intent3);
					break;
				}
			}
		};

		// 热门景区不同的跳转的Onclick
		View.OnClickListener jingQuClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_jingdian:
					Intent intent = new Intent(context, UnitListActivity.class);
					intent.putExtra("isTag", true);
					intent.putExtra("title", "热门景点");
					intent.putExtra("id", 25);
					intent.putExtra("sortby", "distance");
					intent.putExtra("menu",
							(Serializable) mainInfo.getTypeList());
					intent.putExtra("animType", 4);
					context.startActivity(intent);
					break;

				case R.id.iv_meishi:
					// The scenic list opens on every callback from JQTool; the reported value is
					// not consulted.
					new JQTool(context, mainInfo.getAppInfo(),
							new JQTool.OnBack() {

								@Override
								public void hasData(boolean has) {
									Intent intent = new Intent(context,
											ZNewJDListActivity.class);
									intent.putExtra("title", "景点列表");
									intent.putExtra("animType", 4);
									context.startActivity(intent);
								}
							});

					break;
				case R.id.iv_techan:
					Intent intent2 = new Intent(context, NewsListActivity.class);
					// Unlike the other news entries, this one sends isTag false, with id 41.
					intent2.putExtra("isTag", false);
					intent2.putExtra("title", "趣味轶事");
					intent2.putExtra("id", 41);
					intent2.putExtra("animType", 4);
					context.startActivity(intent2);
					break;
				case R.id.iv_gonglue:
					Intent intent3 = new Intent(context,
							NewsListActivity.class);
					intent3.putExtra("isTag", true);
					intent3.putExtra("title", "置顶攻略");
					intent3.putExtra("id", 2);
					intent3.putExtra("animType", 4);
					context.startActivity(intent3);
					break;
				}
			}
		};

		ImageView iv_jingdian = (ImageView) view.findViewById(R.id.iv_jingdian);
		ImageView iv_meishi = (ImageView) view.findViewById(R.id.iv_meishi);
		ImageView iv_techan = (ImageView) view.findViewById(R.id.iv_techan);
		ImageView iv_gonglue = (ImageView) view.findViewById(R.id.iv_gonglue);
		if (isCity) {
			iv_jingdian.setOnClickListener(cityClickListener);
			iv_meishi.setOnClickListener(cityClickListener);
			iv_techan.setOnClickListener(cityClickListener);
			iv_gonglue.setOnClickListener(cityClickListener);
		} else {
			// iv_gonglue keeps the image from the layout; only the other three are swapped for the
			// scenic-area variants.
			iv_jingdian.setImageResource(R.drawable.jingqu_home_img_01);
			iv_techan.setImageResource(R.drawable.jingqu_home_img_03);
			iv_meishi.setImageResource(R.drawable.jingqu_home_img_04);
			iv_jingdian.setOnClickListener(jingQuClickListener);
			iv_gonglue.setOnClickListener(jingQuClickListener);
			iv_techan.setOnClickListener(jingQuClickListener);
			iv_meishi.setOnClickListener(jingQuClickListener);
		}
	}

}
