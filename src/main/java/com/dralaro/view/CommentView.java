/*
 * Loads comments for one type and rid through CommentListAPI and renders each as a row in a
 * LinearLayout. Short mode fetches one page of three; full mode chains pages of twenty until the
 * server's total is reached. loadId and shown are the shared state. Every reload bumps loadId so
 * replies from an older chain are dropped, and shown counts rows for the empty hint and the paging
 * stop.
 */
package com.dralaro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralaro.apis.CommentListAPI;
import com.dralaro.cai_lib.tolls.Cai_Null;
import com.dralaro.smart_jinan.R;
import com.dralaro.values.CommentInfo;
import com.dralaro.values.UserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 评论列表控件：某类型(type)某对象(rid)的评论，简短列表或全部列表
 */
public class CommentView {
	/** 简短列表的条数 */
	private static final int SHORT_COUNT = 3;
	/** 全部列表每页条数 */
	private static final int PAGE_COUNT = 20;

	private Context context;
	private LayoutInflater inflater;
	private View view;
	private LinearLayout ll_list;
	private TextView tv_nodata;
	private String type;
	private String rid;
	private UserInfo userInfo;
	private boolean isShort;
	private CommentIF commentIF;
	private DisplayImageOptions options;
	/** 每次重新加载加一，丢弃旧请求的结果 */
	private int loadId;
	/**
	 * Rows added in the current load; reset to 0 by load().
	 */
	private int shown;

	/** 全部评论 */
	public CommentView(Context context, String type, String rid, UserInfo userInfo) {
		this(context, type, rid, userInfo, false, null);
	}

	/**
	 * isShort true shows only the newest few comments (the host offers a "more" link);
	 * commentIF hears whether there are any comments each time they load.
	 */
	public CommentView(Context context, String type, String rid,
			UserInfo userInfo, boolean isShort, CommentIF commentIF) {
		this.context = context;
		this.type = type;
		this.rid = rid;
		this.userInfo = userInfo;
		this.isShort = isShort;
		this.commentIF = commentIF;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.wode_morentouxiang)
				.showImageForEmptyUri(R.drawable.wode_morentouxiang)
				.showImageOnFail(R.drawable.wode_morentouxiang).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		view = inflater.inflate(R.layout.view_comment, null);
		ll_list = (LinearLayout) view.findViewById(R.id.ll_list);
		tv_nodata = (TextView) view.findViewById(R.id.tv_nodata);
		load();
	}

	public View getView() {
		return view;
	}

	/** 用户变化或评论发表后重新加载 */
	public void onRestart(UserInfo userInfo) {
		this.userInfo = userInfo;
		load();
	}

	private void load() {
		loadId++;
		shown = 0;
		loadPage(loadId, 1);
	}

	private void loadPage(final int id, final int page) {
		new CommentListAPI(context, type, rid, page, isShort ? SHORT_COUNT : PAGE_COUNT,
				new CommentListAPI.CommentListIF() {
					@Override
					public void onPostExecute(List<CommentInfo> list, int total) {
						// Stale guard: if onRestart runs while load 1 awaits page 2, loadId
						// becomes 2 and the late reply with id 1 is ignored; a null list also ends
						// the chain without telling commentIF.
						if (id != loadId || list == null) {
							return;
						}
						// Old rows stay on screen until the first page of the new load arrives.
						if (page == 1) {
							ll_list.removeAllViews();
						}
						for (CommentInfo info : list) {
							ll_list.addView(item(info));
						}
						shown += list.size();
						tv_nodata.setVisibility(shown == 0 ? View.VISIBLE : View.GONE);
						// The full list goes on page by page until every comment is shown.
						if (!isShort && list.size() > 0 && shown < total) {
							// With total 45: page 1 shows 20, page 2 makes 40, page 3 adds 5, and
							// 45 is no longer below 45, so paging stops; an empty page also stops
							// it.
							loadPage(id, page + 1);
						} else if (commentIF != null) {
							// Only reached when loading stops, and it reports the server total,
							// not the shown rows.
							commentIF.hasData(total > 0);
						}
					}
				}).execute();
	}

	private View item(CommentInfo info) {
		View v = inflater.inflate(R.layout.view_comment_item, ll_list, false);
		ImageView iv_avatar = (ImageView) v.findViewById(R.id.iv_avatar);
		TextView tv_nickname = (TextView) v.findViewById(R.id.tv_nickname);
		((TextView) v.findViewById(R.id.tv_time)).setText(Cai_Null.setText(info.getTime()));
		((TextView) v.findViewById(R.id.tv_content)).setText(Cai_Null.setText(info.getContent()));
		// Without a user, nickname and avatar keep the layout's defaults.
		if (info.getUser() != null) {
			tv_nickname.setText(Cai_Null.setText(info.getUser().getNickname()));
			ImageLoader.getInstance().displayImage(info.getUser().getAvatar(), iv_avatar, options);
		}
		return v;
	}

	public interface CommentIF {
		void hasData(boolean hasData);
	}
}
