/*
 * Hosts ZNewMapJQFragment in fl_map and forwards checkIcon and loctionUpdate to it; both need init
 * to have run first.
 */
package com.dralaro.smart_jinan;

import android.view.View;

import com.dralaro.data.JQTool;
import com.dralaro.fragments.ZNewMapJQFragment;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.values.Values;

/**
 * 语音导览地图：承载 ZNewMapJQFragment，位置和当前景点的更新转给它
 */
public class MapJQActivity extends StyleSlidingBackAnimActivity {
	/** 当前导览路线，语音服务随景点 id 一起收到 */
	public static int routeId = 0;
	private ZNewMapJQFragment mapJQFragment;

	@Override
	public int layoutResID() {
		return R.layout.activity_map_jq;
	}

	@Override
	public void findView() {
	}

	@Override
	public void init() {
		// Defaults to 0 when absent, which keeps the current package.
		int enterType = getIntent().getIntExtra("enterType", 0);
		// 从本景区首页进入(2、3)：换回本景区的 data.db
		if (enterType == 2 || enterType == 3) {
			// Switching both data.db and Values.JD_PATH keeps the database in step with the audio
			// and image folders, whose paths are built from JD_PATH.
			JQTool.changeDBFile(this, Values.DS);
			Values.JD_PATH = Values.DS;
		}
		mapJQFragment = new ZNewMapJQFragment(getIntent().getStringExtra("title"));
		getSupportFragmentManager().beginTransaction().add(R.id.fl_map, mapJQFragment).commit();
	}

	@Override
	public void onClick(View v) {
	}

	public void checkIcon() {
		mapJQFragment.checkIcon();
	}

	public void loctionUpdate() {
		mapJQFragment.loctionUpdate();
	}
}
