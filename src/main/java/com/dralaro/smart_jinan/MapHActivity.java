/*
 * Fetches the units of each id in order, one request after the previous reply, and adds each
 * result through addUnits. A null result is skipped and the chain moves on to the next id.
 */
package com.dralaro.smart_jinan;

import com.dralaro.apis.DetailInfoAPI;
import com.dralaro.values.UnitDetailInfo;

import java.util.List;

/**
 * 资讯里的地图链接：给定 id ("ids") 的单元作为标注，依次从后台读取
 */
public class MapHActivity extends MapDActivity {
	private int[] ids;

	@Override
	public void init() {
		ids = getIntent().getIntArrayExtra("ids");
		load(0);
	}

	private void load(final int i) {
		if (ids == null || i >= ids.length) {
			return;
		}
		new DetailInfoAPI(String.valueOf(ids[i]), new DetailInfoAPI.DetailApiIF() {
			@Override
			public void data(boolean isOk, List<UnitDetailInfo> result) {
				if (result != null) {
					addUnits(result);
				}
				load(i + 1);
			}
		}).execute();
	}
}
