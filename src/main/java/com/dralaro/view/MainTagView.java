/*
 * Builds the home screen's four category tiles (sights, food, specialties, guides), each of which
 * opens its own list screen when tapped. setView, called from the constructor, inflates the
 * layout, wires one shared click listener and then starts four requests with execute(), one per
 * tile. Each request's callback loads the first result's image into its tile when at least one
 * result arrives; otherwise the tile keeps the image from the layout. The id each request sends
 * matches the id its tile's tap passes to the opened screen.
 */
package com.dralaro.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dralaro.apis.ListTask;
import com.dralaro.apis.NewsListTaskAPI;
import com.dralaro.smart_jinan.MeiShi2Activity;
import com.dralaro.smart_jinan.NewsListActivity;
import com.dralaro.smart_jinan.R;
import com.dralaro.smart_jinan.UnitListActivity;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.LocationInfo;
import com.dralaro.values.MenuInfo;
import com.dralaro.values.PostInfo;
import com.dralaro.values.UnitDetailInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.util.List;

/**
 * 首页 图标
 */
public class MainTagView {
	private Context context;
	private View view;

	private ImageView jingdian;
	private ImageView meishi;
	private ImageView techan;
	private ImageView gonglue;

	/**
	 * Each options object is built only inside its request's callback, so it stays null until that
	 * request returns a non-empty list. Each uses its own tile's drawable for the loading, empty
	 * and failure cases.
	 */
	private DisplayImageOptions options1;// 景点
	private DisplayImageOptions options2;// 美食
	private DisplayImageOptions options3;// 特产
	private DisplayImageOptions options4;// 攻略

	/**
	 * typeInfos is kept only by the click listener and sent with the sights tap, so the list must
	 * be Serializable at runtime for that cast to succeed.
	 */
	public MainTagView(Context context, List<MenuInfo> typeInfos,
			LayoutInflater inflater) {
		this.context = context;
		setView(inflater, typeInfos);
	}

	public void setView(LayoutInflater inflater, final List<MenuInfo> typeInfos) {
		// Calling setView again inflates a new view and starts all four requests again, and
		// getView then returns the new view.
		view = inflater.inflate(R.layout.daolan_view_main_tag, null);
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped view's id picks the target. Sights open UnitListActivity sorted by
				// distance with the menu list. Food and specialties both open MeiShi2Activity and
				// differ only in title and tagId. Guides open NewsListActivity. All four pass
				// animType 4.
				Intent intent = null;
				switch (v.getId()) {
				case R.id.iv_jingdian: // 景点
					intent = new Intent(context, UnitListActivity.class);
					intent.putExtra("isTag", true);
					intent.putExtra("title", "必游景点");
					intent.putExtra("id", 25);
					intent.putExtra("sortby", "distance");
					intent.putExtra("menu", (Serializable) typeInfos);
					intent.putExtra("animType", 4);
					context.startActivity(intent);
					break;
				case R.id.iv_meishi: // 美食
					intent = new Intent(context, MeiShi2Activity.class);
					intent.putExtra("title", "特色美食");
					intent.putExtra("tagId", 63);
					intent.putExtra("animType", 4);
					context.startActivity(intent);
					break;
				case R.id.iv_techan: // 特产
					intent = new Intent(context, MeiShi2Activity.class);
					intent.putExtra("title", "当地特产");
					intent.putExtra("tagId", 62);
					intent.putExtra("animType", 4);
					context.startActivity(intent);
					break;
				case R.id.iv_gonglue: // 攻略 
					intent = new Intent(context, NewsListActivity.class);
					intent.putExtra("isTag", true);
					intent.putExtra("title", "置顶攻略");
					intent.putExtra("id", 2);
					intent.putExtra("animType", 4);
					context.startActivity(intent);
					break;
				}
			}
		};
		jingdian = (ImageView) view.findViewById(R.id.iv_jingdian);
		meishi = (ImageView) view.findViewById(R.id.iv_meishi);
		techan = (ImageView) view.findViewById(R.id.iv_techan);
		gonglue = (ImageView) view.findViewById(R.id.iv_gonglue);
		jingdian.setOnClickListener(onClickListener);
		meishi.setOnClickListener(onClickListener);
		techan.setOnClickListener(onClickListener);
		gonglue.setOnClickListener(onClickListener);

		// 必游景点
		new ListTask(true, 25, "distance", 1, 1, 0,
				LocationInfo.getInstance().getLat(), LocationInfo.getInstance()
						.getLng(), null, new ListTask.listIF() {

					@Override
					public void onPostExecute(List<UnitDetailInfo> list,
							int totalCounts) {
						// A null or empty result leaves the layout image in place and skips
						// building options.
						if (list == null || list.size() == 0) {
							return;
						}
						options1 = new DisplayImageOptions.Builder()
								// 设置图片在下载期间显示的图片
								.showImageOnLoading(R.drawable.jingdian)
								// 设置图片Uri为空或是错误的时候显示的图片
								.showImageForEmptyUri(R.drawable.jingdian)
								// 设置图片加载/解码过程中错误时候显示的图片
								.showImageOnFail(R.drawable.jingdian)
								// 设置下载的图片是否缓存在内存中
								.cacheInMemory(true)
								// 设置下载的图片是否缓存在SD卡中
								.cacheOnDisk(true)
								.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
								.bitmapConfig(Bitmap.Config.RGB_565).build();
						// Only the first unit's thumbnail is shown; its URL and 456 go through
						// PicDictToll.getUrl, the same size argument used for all four tiles.
						ImageLoader.getInstance().displayImage(
								PicDictToll
										.getUrl(list.get(0).getThumb_url(), 456),
								jingdian, options1);

					}
				}).execute();

		// 美食
		new NewsListTaskAPI(false, null, 63, 1, 1, null,
				new NewsListTaskAPI.NewsListIF() {

					// The food request uses 63, the same value the food tap sends as tagId.
					@Override
					public void onPostExecute(List<PostInfo> list,
							int totalCounts) {
						if (list == null || list.size() == 0) {
							return;
						}
						options2 = new DisplayImageOptions.Builder()
								// 设置图片在下载期间显示的图片
								.showImageOnLoading(R.drawable.meishi)
								// 设置图片Uri为空或是错误的时候显示的图片
								.showImageForEmptyUri(R.drawable.meishi)
								// 设置图片加载/解码过程中错误时候显示的图片
								.showImageOnFail(R.drawable.meishi)
								// 设置下载的图片是否缓存在内存中
								.cacheInMemory(true)
								// 设置下载的图片是否缓存在SD卡中
								.cacheOnDisk(true)
								.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
								.bitmapConfig(Bitmap.Config.RGB_565).build();
						// Food, specialty and guide tiles take the image from the first post's
						// title image, so that post needs a title image for getUrl to be reached.
						ImageLoader
								.getInstance()
								.displayImage(
										PicDictToll.getUrl(list.get(0)
												.getTitleImageInfo().getUrl(),
												456), meishi, options2);
					
					}
				}).execute();

		// 特产
		new NewsListTaskAPI(false, null, 62, 1, 1, null,
				new NewsListTaskAPI.NewsListIF() {

					// The specialty request is the food request with 62, matching the specialty
					// tap.
					@Override
					public void onPostExecute(List<PostInfo> list,
							int totalCounts) {
						if (list == null || list.size() == 0) {
							return;
						}
						options3 = new DisplayImageOptions.Builder()
								// 设置图片在下载期间显示的图片
								.showImageOnLoading(R.drawable.techan)
								// 设置图片Uri为空或是错误的时候显示的图片
								.showImageForEmptyUri(R.drawable.techan)
								// 设置图片加载/解码过程中错误时候显示的图片
								.showImageOnFail(R.drawable.techan)
								// 设置下载的图片是否缓存在内存中
								.cacheInMemory(true)
								// 设置下载的图片是否缓存在SD卡中
								.cacheOnDisk(true)
								.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
								.bitmapConfig(Bitmap.Config.RGB_565).build();
						ImageLoader
								.getInstance()
								.displayImage(
										PicDictToll.getUrl(list.get(0)
												.getTitleImageInfo().getUrl(),
												456), techan, options3);
					
					}
				}).execute();

		// 攻略
		new NewsListTaskAPI(true, null, 2, 1, 1, null,
				new NewsListTaskAPI.NewsListIF() {
					// The guide request passes true first and id 2, mirroring the isTag true and
					// id 2 the guide tap sends.
					@Override
					public void onPostExecute(List<PostInfo> list,
							int totalCounts) {
						if (list == null || list.size() == 0) {
							return;
						}
						options4 = new DisplayImageOptions.Builder()
								// 设置图片在下载期间显示的图片
								.showImageOnLoading(R.drawable.zhiding)
								// 设置图片Uri为空或是错误的时候显示的图片
								.showImageForEmptyUri(R.drawable.zhiding)
								// 设置图片加载/解码过程中错误时候显示的图片
								.showImageOnFail(R.drawable.zhiding)
								// 设置下载的图片是否缓存在内存中
								.cacheInMemory(true)
								// 设置下载的图片是否缓存在SD卡中
								.cacheOnDisk(true)
								.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
								.bitmapConfig(Bitmap.Config.RGB_565).build();
						ImageLoader
								.getInstance()
								.displayImage(
										PicDictToll.getUrl(list.get(0)
												.getTitleImageInfo().getUrl(),
												456), gonglue, options4);
					}
				}).execute();
	}

	/**
	 * Returns the view from the last setView call; its tile images may still change later as the
	 * requests complete.
	 */
	public View getView() {
		return view;
	}

}
