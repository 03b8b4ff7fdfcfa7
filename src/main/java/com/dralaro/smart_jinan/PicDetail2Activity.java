/*
 * Shows a full-screen, pageable viewer over a list of AssetsPicInfo items passed in the launching
 * intent, starting at its "index" extra. The field index tracks the visible item: init fills the
 * header and bottom bar for it, MyOnPageChangeListener refreshes the same views on every page
 * change, and the save, like, comment and delete actions in onClick all act on infos.get(index).
 * ImageAdapter loads each page either from a local file path or from a remote URL sized through
 * PicDictToll, then scales the bitmap to the screen. userInfo is loaded lazily from ACache by
 * isLogin and reused for the like and delete requests.
 */
package com.dralaro.smart_jinan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.DianZanAPI;
import com.dralaro.apis.PicDeleteAPI;
import com.dralaro.cai_lib.bitmap.CCM_Bitmap;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.imageview.GestureImageView;
import com.dralaro.cai_lib.tolls.Cai_Null;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_jinan.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.values.AssetsPicInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PicDetail2Activity extends StyleSlidingBackAnimActivity implements
		View.OnClickListener {

	private ImageButton ib_back;
	private List<AssetsPicInfo> infos;
	private ViewPager vp_pic;
	private ImageAdapter adapter;
	private Context context;
	private int index;
	/**
	 * Shared by the page images and savePic: no_photo stands in while loading, for an empty URI
	 * and on failure, and RGB_565 uses two bytes per pixel.
	 */
	private DisplayImageOptions options;
	/**
	 * Starts true and flips on each image tap.
	 */
	private boolean titleShown = true;
	private RelativeLayout rl_title;
	private LinearLayout ll_bm, ll_zan;
	private TextView tv_page, tv_name, tv_shijian, tv_didian, tv_author,
			tv_zanNum, tv_del;
	private ImageView iv_zan, iv_icon;
	/**
	 * Set only by register; unRegister skips unregistering while it is null.
	 */
	private RegistSuccessReceiver mReceiver;
	/**
	 * Null until isLogin or callBack finds a cached user.
	 */
	private UserInfo userInfo;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_pic_detail2;
	}

	@Override
	public void findView() {
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		ib_back.setOnClickListener(this);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		ll_bm = (LinearLayout) findViewById(R.id.ll_bm);
		tv_page = (TextView) findViewById(R.id.tv_page);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_shijian = (TextView) findViewById(R.id.tv_shijian);
		tv_del = (TextView) findViewById(R.id.tv_del);
		tv_del.setOnClickListener(this);
		tv_didian = (TextView) findViewById(R.id.tv_didian);
		ll_zan = (LinearLayout) findViewById(R.id.ll_zan);
		ll_zan.setOnClickListener(this);
		iv_zan = (ImageView) findViewById(R.id.iv_zan);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_author = (TextView) findViewById(R.id.tv_author);
		tv_zanNum = (TextView) findViewById(R.id.tv_zanNum);
		findViewById(R.id.ll_pinglun).setOnClickListener(this);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_photo)
				.showImageForEmptyUri(R.drawable.no_photo)
				.showImageOnFail(R.drawable.no_photo).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void init() {
		context = PicDetail2Activity.this;
		// Called only to cache userInfo; the boolean result is ignored here.
		isLogin();
		// The lines below call infos.size() and infos.get(index) unchecked, so the intent must
		// carry a non-empty list and an index inside it.
		infos = (List<AssetsPicInfo>) getIntent().getSerializableExtra("infos");
		index = getIntent().getIntExtra("index", 0);
		// One-based for display, for example index 2 of 5 items shows "(3/5)".
		tv_page.setText("(" + (index + 1) + "/" + infos.size() + ")");
		tv_name.setText(Cai_Null.setText(infos.get(index).getTitle()));
		tv_shijian.setText(Cai_Null.setText(infos.get(index).getCreatedAt()));
		tv_didian
				.setText(Cai_Null.setText(dizhi(infos.get(index).getFileInfo())));
		if (infos.get(index).getUser() != null
				&& infos.get(index).getUser().getAvatar() != null) {
			// Differs from the page options by using the default-avatar placeholder and a
			// RoundedBitmapDisplayer with a 100-pixel corner radius.
			DisplayImageOptions o = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.wode_morentouxiang)
					.showImageForEmptyUri(R.drawable.wode_morentouxiang)
					.showImageOnFail(R.drawable.wode_morentouxiang)
					.cacheInMemory(true).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.displayer(new RoundedBitmapDisplayer(100))
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(
					infos.get(index).getUser().getAvatar(), iv_icon, o);
			tv_author.setText(Cai_Null.setText(infos.get(index).getUser()
					.getNickname()));
		}
		tv_zanNum.setText(infos.get(index).getSaygood());
		vp_pic = (ViewPager) findViewById(R.id.vp_pic_detail);
		vp_pic.setOnPageChangeListener(new MyOnPageChangeListener());
		adapter = new ImageAdapter();
		vp_pic.setAdapter(adapter);
		// init fills the header itself rather than relying on a page-change callback for the
		// starting item.
		vp_pic.setCurrentItem(index);
		// Save is offered for remote items only; onPageSelected repeats this for each item.
		findViewById(R.id.tv_save).setOnClickListener(this);
		if (infos.get(index).isType()) {
			findViewById(R.id.tv_save).setVisibility(View.GONE);
		}
		// Delete is offered only when getMine() is 1.
		if (infos.get(index).getMine() == 1) {
			tv_del.setVisibility(View.VISIBLE);
		} else {
			tv_del.setVisibility(View.GONE);
		}
		// A liked item shows the filled icon and makes ll_zan unclickable, so the like cannot be
		// sent twice for it.
		if (infos.get(index).getLiked() == 1) {
			iv_zan.setImageResource(R.drawable.pic_zan2);
			ll_zan.setClickable(false);
		} else {
			iv_zan.setImageResource(R.drawable.pic_zan);
			ll_zan.setClickable(true);
		}
	}

	/**
	 * Returns address.street from the item's JSON fileInfo, for example {"address":{"street":"X"}}
	 * gives "X". Returns null for null or empty input, and also when the JSON is malformed or
	 * either key is missing, because the JSONException is caught and dizhi stays null.
	 */
	private String dizhi(String fileInfo) {
		String dizhi = null;
		if (fileInfo != null && !fileInfo.equals("")) {
			JSONObject o;
			try {
				o = new JSONObject(fileInfo).getJSONObject("address");
				dizhi = o.getString("street");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			return null;
		}
		return dizhi;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			break;
		case R.id.tv_save:
			savePic(index);
			break;
		case R.id.ll_zan:
			// 点赞
			if (!isLogin()) {
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("animType", 4);
				startActivity(intent);
			} else {
				dianZan(userInfo);
			}
			break;
		case R.id.ll_pinglun:
			// Comments are opened by the item's id with the type "image".
			Intent intent = new Intent(context, CommentMoreActivity.class);
			intent.putExtra("type", "image");
			intent.putExtra("rid", infos.get(index).getId());
			startActivity(intent);
			break;
		case R.id.tv_del:
			new PicDeleteAPI(context, userInfo.getToken(),
					infos.get(index).getId(), new PicDeleteAPI.PicDeleteIF() {
						@Override
						public void isDone(int result) {
							// Only result 0 closes the viewer; any other result leaves it open
							// with no message.
							if (result == 0) {
								// Result code 1 tells the caller the shown item was deleted.
								setResult(1);
								PicDetail2Activity.this.finish();
							}
						}
					}).execute();
			break;
		case R.id.image:
			// Each image tap flips between hiding and showing the title and bottom bars.
			if (titleShown) {
				goneTitle();
			} else {
				visibleTitle();
			}
			titleShown = !titleShown;
			break;
		}

	}

	private void dianZan(UserInfo info) {
		// Captures the item at request time, because index changes if the user pages before the
		// response arrives.
		final int likedIndex = index;
		new DianZanAPI(context, infos.get(likedIndex).getId(),
				null, "3", info.getToken(), new DianZanAPI.DianzaiIF() {
					@Override
					public void isDone(boolean done, String msg, String saygoodNum) {
						if (done) {
							// Marking the liked item keeps the button disabled when the user pages
							// away and back. The header changes only while that item is shown.
							infos.get(likedIndex).setLiked(1);
							infos.get(likedIndex).setSaygood(saygoodNum);
							if (likedIndex == index) {
								tv_zanNum.setText(saygoodNum);
								iv_zan.setImageResource(R.drawable.pic_zan2);
								ll_zan.setClickable(false);
							}
						} else {
							Toast.makeText(context, msg, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}).execute();
	}

	private void savePic(final int index) {
		// The null check is on the raw url, while the download uses the 640 variant from
		// PicDictToll.
		String url = infos.get(index).getUrl();
		if (url != null) {
			ImageLoader.getInstance().loadImage(
					PicDictToll.getUrl(infos.get(index).getUrl(), 640),
					options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}
						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							Toast.makeText(context, "保存失败",
									Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// Uses the parameter index captured when save was tapped, not the
							// field. The file name is the last path segment of the url, for
							// example ".../a/b/c.jpg" gives "c.jpg", written under
							// Values.SDCARD_FILE("pic").
							String[] s = infos.get(index).getUrl().split("/");
							CCM_Bitmap.getBitmapToFile(loadedImage,
									Values.SDCARD_FILE("pic")
											+ s[s.length - 1]);
							// insertImage copies the written file into the system image store; if
							// it cannot be opened, the failure toast is shown and the media scan
							// below is skipped.
							try {
								MediaStore.Images.Media
										.insertImage(
												context.getContentResolver(),
												Values.SDCARD_FILE("pic")
														+ (s[s.length - 1]),
												s[s.length - 1], null);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								Toast.makeText(context, "保存失败",
										Toast.LENGTH_SHORT).show();
								return;
							}
							// Asks the media scanner to index the saved file.
							context.sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
											.parse("file://"
													+ Values.SDCARD_FILE("pic")
													+ (s[s.length - 1]))));
							Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT)
									.show();
						}
						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		} else {
			Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	private void goneTitle() {
		rl_title.setVisibility(View.GONE);
		ll_bm.setVisibility(View.GONE);
	}

	private void visibleTitle() {
		rl_title.setVisibility(View.VISIBLE);
		ll_bm.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds one page view per item on demand and removes it in destroyItem; saveState returns
	 * null and restoreState does nothing, so no pager state is kept.
	 */
	private class ImageAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		ImageAdapter() {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		/**
		 * Fits the bitmap to the screen while keeping its aspect ratio: the larger of the width
		 * and height ratios decides which side matches the screen. For example, a 2000x1000 image
		 * on a 1000x2000 screen gives rw 2.0 and rh 0.5, so it becomes 1000x500. Smaller images
		 * are enlarged the same way, so 500x250 on that screen also becomes 1000x500.
		 */
		private Bitmap getBitMap(Bitmap bitmap) {
			Bitmap b = null;
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			float rw = (float) bitmap.getWidth()
					/ wm.getDefaultDisplay().getWidth();
			float rh = (float) bitmap.getHeight()
					/ wm.getDefaultDisplay().getHeight();
			if (rw > rh) {
				b = Bitmap.createScaledBitmap(bitmap, wm.getDefaultDisplay()
						.getWidth(), (int) (bitmap.getHeight() / rw), false);
			} else {
				b = Bitmap.createScaledBitmap(bitmap,
						(int) (bitmap.getWidth() / rh), wm.getDefaultDisplay()
								.getHeight(), false);
			}
			return b;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(
					R.layout.daolan_item_pager_image, view, false);
			assert imageLayout != null;
			final GestureImageView imageView = (GestureImageView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			spinner.setVisibility(View.VISIBLE);
			// When isType() is true, getFileExt() is used as a local path and wrapped as a file
			// URI. Otherwise getUrl() is fetched through PicDictToll at 640.
			if (infos.get(position).isType()) {
				if (infos.get(position).getFileExt() != null) {
					String path = infos.get(position).getFileExt();
					ImageLoader.getInstance().loadImage(
							ImageDownloader.Scheme.FILE.wrap(path),
							options,
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									imageView.setImageResource(R.drawable.no_photo);
									spinner.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									imageView.setImageBitmap(getBitMap(loadedImage));
									spinner.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
				} else {
					// With no path or URL, the page shows the placeholder and stops the spinner at
					// once.
					imageView.setImageResource(R.drawable.no_photo);
					spinner.setVisibility(View.GONE);
				}
			} else {
				if (infos.get(position).getUrl()!=null) {
					ImageLoader.getInstance().loadImage(
							PicDictToll.getUrl(infos.get(position).getUrl(),640), options,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									imageView.setImageResource(R.drawable.no_photo);
									spinner.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									imageView.setImageBitmap(getBitMap(loadedImage));
									spinner.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
				}else{
					imageView.setImageResource(R.drawable.no_photo);
					spinner.setVisibility(View.GONE);
				}
				
			}
			// The activity's onClick handles R.id.image to toggle the title and bottom bars.
			imageView.setOnClickListener(PicDetail2Activity.this);
			// The returned page view is itself the key object, which is why isViewFromObject
			// compares by equality.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Updates the shared index first, since save, like, comment and delete all read it.
			index = position;
			tv_page.setText("(" + (index + 1) + "/" + infos.size() + ")");
			tv_name.setText(Cai_Null.setText(infos.get(index).getTitle()));
			tv_shijian.setText(Cai_Null.setText(infos.get(index).getCreatedAt()));
			tv_didian.setText(Cai_Null.setText(dizhi(infos.get(index)
					.getFileInfo())));
			if (infos.get(index).getUser() != null
					&& infos.get(index).getUser().getAvatar() != null) {
				DisplayImageOptions o = new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.wode_morentouxiang)
						.showImageForEmptyUri(R.drawable.wode_morentouxiang)
						.showImageOnFail(R.drawable.wode_morentouxiang)
						.cacheInMemory(true).cacheOnDisk(true)
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.displayer(new RoundedBitmapDisplayer(100))
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage(
						infos.get(index).getUser().getAvatar(), iv_icon, o);
				tv_author.setText(Cai_Null.setText(infos.get(index).getUser()
						.getNickname()));
			} else {
				// Unlike init, this resets the avatar and the nickname when the item has no user,
				// so the previous page's author does not linger.
				iv_icon.setImageResource(R.drawable.wode_morentouxiang);
				tv_author.setText("");
			}
			tv_zanNum.setText(infos.get(index).getSaygood());
			// Recomputed on each page, so save reappears when moving from a local item to a remote
			// one.
			findViewById(R.id.tv_save).setVisibility(infos.get(index).isType() ? View.GONE : View.VISIBLE);
			if (infos.get(index).getMine() == 1) {
				tv_del.setVisibility(View.VISIBLE);
			} else {
				tv_del.setVisibility(View.GONE);
			}
			if (infos.get(index).getLiked() == 1) {
				iv_zan.setImageResource(R.drawable.pic_zan2);
				ll_zan.setClickable(false);
			} else {
				iv_zan.setImageResource(R.drawable.pic_zan);
				ll_zan.setClickable(true);
			}
		}

	}

	/**
	 * Returns true at once when userInfo is set. Otherwise it tries the "userInfo" object in the
	 * "user" ACache and keeps it, so a logged-out user is checked again on each call and a later
	 * login is picked up.
	 */
	public boolean isLogin() {
		if (userInfo == null) {
			UserInfo info = (UserInfo) ACache.get(PicDetail2Activity.this,
					"user").getAsObject("userInfo");
			if (info != null) {
				userInfo = info;
			} else {
				return false;
			}
		}

		return true;

	}

	/**
	 * Listens for the "com.dralaro.success" broadcast through a RegistSuccessReceiver bound to
	 * this activity.
	 */
	private void register() {
		mReceiver = new RegistSuccessReceiver(PicDetail2Activity.this);
		IntentFilter filter = new IntentFilter("com.dralaro.success");
		registerReceiver(mReceiver, filter);

	}

	private void unRegister() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Reloads userInfo from the cache without checking, replacing any held value; it becomes null
	 * if the cache has no entry.
	 */
	public void callBack() {
		userInfo = (UserInfo) ACache.get(PicDetail2Activity.this, "user")
				.getAsObject("userInfo");
	}
}
