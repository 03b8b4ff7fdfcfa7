/*
 * Reuses UnitListActivity, overriding detailClass so each row opens ZNewUnitDetailActivity
 * whatever info it holds.
 */
package com.dralaro.smart_jinan;

import com.dralaro.values.UnitDetailInfo;

/**
 * 新版单元列表：与 UnitListActivity 相同，行打开 ZNewUnitDetailActivity
 */
public class ZNewUnitListActivity extends UnitListActivity {

	@Override
	protected Class<?> detailClass(UnitDetailInfo info) {
		return ZNewUnitDetailActivity.class;
	}
}
