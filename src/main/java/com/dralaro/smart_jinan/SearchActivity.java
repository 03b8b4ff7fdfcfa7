/*
 * Reuses UnitListActivity with a keyword. Nothing loads on open. The search button stores the
 * trimmed text in keyword and refreshes, and pull-to-refresh or sorting pass through the same
 * empty-keyword check.
 */
package com.dralaro.smart_jinan;

import android.view.View;
import android.widget.EditText;

import com.dralaro.util.Utils;

/**
 * 搜索：关键字匹配的单元，列表同 UnitListActivity（ListTask 的最后一个参数为关键字）
 */
public class SearchActivity extends UnitListActivity {
	private EditText ed_search;

	@Override
	public int layoutResID() {
		return R.layout.activity_search;
	}

	@Override
	public void findView() {
		super.findView();
		ed_search = (EditText) findViewById(R.id.ed_search);
		findViewById(R.id.bn_search).setOnClickListener(this);
	}

	/** 输入关键字之前不加载 */
	@Override
	protected void start() {
	}

	@Override
	protected void refresh() {
		if (Utils.isEmpty(keyword)) {
			Utils.showToast(mContext, "请输入搜索关键字");
			// Ends the pull-to-refresh animation that may have started this call.
			lv_list.stopRefresh();
			return;
		}
		super.refresh();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bn_search) {
			keyword = ed_search.getText().toString().trim();
			refresh();
		} else {
			super.onClick(v);
		}
	}
}
