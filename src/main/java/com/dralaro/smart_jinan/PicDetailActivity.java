/*
 * Shows a swipeable full-screen gallery of the pictures passed in through the launching Intent,
 * starting at a given position, with a title bar and a bottom bar that describe the current
 * picture. The field index holds the selected page: init sets it from the Intent, the page-change
 * listener updates it and refreshes the texts, the delete button and the like state, and the click
 * handler acts on the picture at that index by saving, liking, opening comments or deleting it.
 * ImageAdapter builds each page by loading a local file or a 640-sized remote image through
 * Universal Image Loader and scaling it to the screen. The logged-in user is read lazily from the
 * ACache "user" store into userInfo, whose token the like and delete requests send.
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
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片放大详情
 *
 */
public class PicDetailActivity extends StyleSlidingBackAnimActivity implements View.OnClickListener {

	/**
	 * Pictures shown by the pager, in page order; page i shows infos.get(i).
	 */
	private List<AssetsPicInfo> infos;
	private ImageAdapter adapter;
	private ViewPager vp_pic;
	private DisplayImageOptions options;
	/**
	 * Position of the page now selected; every click action and text refresh reads the picture at
	 * this position.
	 */
	private int index;
	private ImageButton ib_back;
	private TextView tv_page, tv_name, tv_shijian, tv_didian, tv_del;
	private RelativeLayout rl_title;
	/**
	 * Whether the title and bottom bars are visible; it is flipped on each tap of a page image.
	 */
	private boolean titleShown = true;
	private Context context;
	/**
	 * Stays null until isLogin or callBack finds a cached user.
	 */
	private UserInfo userInfo;
	private LinearLayout ll_zan, ll_bm;
	private ImageView iv_zan;
	private RegistSuccessReceiver mReceiver;

	@Override
	public int layoutResID() {
		return R.layout.daolan_activity_pic_detail;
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
		findViewById(R.id.ll_pinglun).setOnClickListener(this);
		// All three placeholder cases use no_photo. RGB_565 stores 2 bytes per pixel and
		// IN_SAMPLE_INT decodes with integer subsampling, which keeps full-screen bitmaps smaller
		// in memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.no_photo)
				.showImageForEmptyUri(R.drawable.no_photo)
				.showImageOnFail(R.drawable.no_photo).cacheInMemory(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public void init() {
		context = PicDetailActivity.this;
		// Loads any cached user up front, so the like and delete handlers can read userInfo
		// without looking it up again.
		isLogin();
		// The caller must supply a non-empty "infos" list and an index inside it, because the
		// lines below read infos.get(index) at once.
		infos = (List<AssetsPicInfo>) getIntent().getSerializableExtra("infos");
		index = getIntent().getIntExtra("index", 0);
		// Shows the position counting from one, e.g. index 0 of 5 pictures gives "(1/5)".
		tv_page.setText("(" + (index + 1) + "/" + infos.size() + ")");
		tv_name.setText(Cai_Null.setText(infos.get(index).getTitle()));
		tv_shijian.setText(Cai_Null.setText(infos.get(index).getCreatedAt()));
		tv_didian.setText(Cai_Null.setText(dizhi(infos.get(index).getFileInfo())));
		vp_pic = (ViewPager) findViewById(R.id.vp_pic_detail);
		vp_pic.setOnPageChangeListener(new MyOnPageChangeListener());
		adapter = new ImageAdapter();
		vp_pic.setAdapter(adapter);
		// Opens the pager on the picture that was tapped in the caller instead of on the first
		// one.
		vp_pic.setCurrentItem(index);

		// Pictures with isType() true are local files, so saving is not offered for them. This
		// choice is made only once, from the starting picture; later page changes do not revisit
		// it.
		if (infos.get(index).isType()) {
			findViewById(R.id.tv_save).setVisibility(View.GONE);
		} else {
			findViewById(R.id.tv_save).setOnClickListener(this);
		}
		
		if (infos.get(index).getMine() == 1) {
			tv_del.setVisibility(View.VISIBLE);
		} else {
			tv_del.setVisibility(View.GONE);
		}
		
		// An already liked picture shows the filled icon and cannot be liked again.
		if(infos.get(index).getLiked() == 1){
			iv_zan.setImageResource(R.drawable.pic_zan2);
			ll_zan.setClickable(false);
		}else{
			iv_zan.setImageResource(R.drawable.pic_zan);
			ll_zan.setClickable(true);
		}
	}

	/**
	 * Reads address.street from the picture's JSON file info, e.g. {"address":{"street":"X"}}
	 * gives "X". It returns null for a null or empty input, and also when the JSON is malformed or
	 * lacks either key, since the JSONException is caught; Cai_Null.setText then formats that
	 * value for display.
	 */
	private String dizhi(String fileInfo) {
		String dizhi = null;
		if (fileInfo != null && !fileInfo.equals("")) {
			try {
				JSONObject json = new JSONObject(fileInfo);
				json = json.getJSONObject("address");
				dizhi = json.getString("street");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dizhi;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			// Must follow finish() so that the closing animation replaces the default one.
			overridePendingTransition(R.anim.activity_yuandian,
					R.anim.activity_exit_right);
			break;
		case R.id.tv_save:
			savePic(index);
			break;
		case R.id.ll_zan:
			// A guest is sent to login instead; the like is not repeated after logging in, so the
			// user has to tap again.
			if(!isLogin()){
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("animType", 4);
				startActivity(intent);
			}else{
				dianZan(userInfo);
			}
			break;
		case R.id.ll_pinglun:
			Intent it = new Intent(context, CommentMoreActivity.class);
			it.putExtra("type", "image");
			// Comments are fetched for the picture on the current page, keyed by its id and the
			// "image" type.
			it.putExtra("rid", infos.get(index).getId());
			startActivity(it);
			break;
		case R.id.tv_del:
			// Uses userInfo directly; the button is shown only for pictures whose getMine() is 1.
			new PicDeleteAPI(context, userInfo.getToken(),
					infos.get(index).getId(), new PicDeleteAPI.PicDeleteIF() {
						
						@Override
						public void isDone(int code) {
							// Only code 0 closes the screen, with result 1 so the caller can tell
							// that a picture was deleted; other codes leave the screen as it is.
							switch (code) {
							case 0:
								setResult(1);
								finish();
								break;

							default:
								break;
							}
						}
					}).execute();
			break;
		// Tapping any page's image toggles the title bar and bottom bar.
		case R.id.image:
			if (titleShown) {
				goneTitle();
			} else {
				visibleTitle();
			}
			titleShown = !titleShown;
			break;
		default:
			break;
		}
	}

	private void dianZan(UserInfo userInfo) {
		// Captures the page at the time of the tap, because index can change when the user swipes
		// before the request answers.
		final int likedIndex = index;
		new DianZanAPI(context, infos.get(likedIndex).getId(), null, "3",
				userInfo.getToken(), new DianZanAPI.DianzaiIF() {
					@Override
					public void isDone(boolean status, String msg,
							String good) {
						// Marks the liked list entry, so returning to its page keeps the liked
						// state; the button changes only while that page is shown. On failure the
						// message is shown.
						if (status) {
							infos.get(likedIndex).setLiked(1);
							if (likedIndex == index) {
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

	/**
	 * Downloads the 640 variant through the image loader, which can reuse its memory or disk
	 * cache, then writes it under Values.SDCARD_FILE("pic"), adds it to the system gallery and
	 * asks the media scanner to index the file.
	 */
	private void savePic(final int index) {
		if (infos.get(index).getUrl() != null) {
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
							// The file name is the last path segment of the URL, e.g.
							// ".../a/b.jpg" gives "b.jpg"; pictures with the same last segment
							// write to the same file.
							String[] strings = infos.get(index).getUrl()
									.split("/");
							CCM_Bitmap.getBitmapToFile(loadedImage,
									Values.SDCARD_FILE("pic")
											+ strings[strings.length - 1]);
							// If the gallery insert fails, the method returns before the scan
							// broadcast and the success message.
							try {
								MediaStore.Images.Media.insertImage(context
										.getContentResolver(),
										Values.SDCARD_FILE("pic")
												+ strings[strings.length - 1],
										strings[strings.length - 1],
										null);
							} catch (FileNotFoundException e) {
								e.printStackTrace();
								Toast.makeText(context, "保存失败",
										Toast.LENGTH_SHORT).show();
								return;
							}
							context.sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
											.parse("file://"
													+ Values.SDCARD_FILE("pic")
													+ strings[strings.length - 1])));
							Toast.makeText(context, "保存成功",
									Toast.LENGTH_SHORT).show();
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

	/**
	 * Hides and shows both bars together, so they are always in the same visibility state.
	 */
	private void goneTitle() {
		rl_title.setVisibility(View.GONE);
		ll_bm.setVisibility(View.GONE);
	}

	private void visibleTitle() {
		rl_title.setVisibility(View.VISIBLE);
		ll_bm.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds one page per picture. Each page is the inflated layout itself, which is why
	 * isViewFromObject compares by equality.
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
		 * Scales the bitmap to fill the screen along its tighter dimension and keep its aspect
		 * ratio. The larger of the width and height ratios decides which side matches the screen.
		 * E.g. a 1000x500 bitmap on a 500x1000 screen gives rw 2.0 and rh 0.5, so the result is
		 * 500x250. A 300x600 bitmap on a 600x1200 screen gives equal ratios and takes the else
		 * branch, so it is enlarged to 600x1200.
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
				b = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / rh), wm
						.getDefaultDisplay().getHeight(), false);
			}
			return b;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = inflater.inflate(
					R.layout.daolan_item_pager_image, view, false);
			assert imageLayout != null;
			// The ids image and loading come from the item layout; the image id is what onClick
			// matches to toggle the bars.
			final GestureImageView imageView = (GestureImageView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			spinner.setVisibility(View.VISIBLE);
			// Local images load from the path in getFileExt(); others load the 640 variant of
			// getUrl(). With no source, or when loading fails, the placeholder is shown and the
			// spinner is hidden.
			if (infos.get(position).isType()) {
				if (infos.get(position).getFileExt() != null) {
					String path = infos.get(position).getFileExt();
					ImageLoader.getInstance().loadImage(
							ImageDownloader.Scheme.FILE.wrap(path), options,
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
									// Scaling happens after each load completes, so each page
									// holds its own screen-sized copy of the bitmap.
									imageView
											.setImageBitmap(getBitMap(loadedImage));
									spinner.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
				} else {
					imageView.setImageResource(R.drawable.no_photo);
					spinner.setVisibility(View.GONE);
				}
			} else {
				if (infos.get(position).getUrl() != null) {
					ImageLoader.getInstance().loadImage(
							PicDictToll.getUrl(
									infos.get(position).getUrl(), 640),
							options, new ImageLoadingListener() {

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
									imageView
											.setImageBitmap(getBitMap(loadedImage));
									spinner.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
				} else {
					imageView.setImageResource(R.drawable.no_photo);
					spinner.setVisibility(View.GONE);
				}
			}
			// The activity handles the tap through its R.id.image case.
			imageView.setOnClickListener(PicDetailActivity.this);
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
			// Repeats the refresh from init for the new page; the like and delete controls follow
			// the newly selected picture.
			index = position;
			tv_page.setText("(" + (index + 1) + "/" + infos.size() + ")");
			tv_name.setText(Cai_Null.setText(infos.get(index).getTitle()));
			tv_shijian.setText(Cai_Null.setText(infos.get(index).getCreatedAt()));
			tv_didian.setText(Cai_Null.setText(dizhi(infos.get(index).getFileInfo())));
			if (infos.get(index).getMine() == 1) {
				tv_del.setVisibility(View.VISIBLE);
			} else {
				tv_del.setVisibility(View.GONE);
			}
			if(infos.get(index).getLiked() == 1){
				iv_zan.setImageResource(R.drawable.pic_zan2);
				ll_zan.setClickable(false);
			}else{
				iv_zan.setImageResource(R.drawable.pic_zan);
				ll_zan.setClickable(true);
			}
		}
	}

	/**
	 * Returns true at once when a user is already loaded; otherwise it reads the cached "userInfo"
	 * object. Once userInfo is set it is never cleared here, so a later logout is not seen until
	 * callBack replaces it.
	 */
	public boolean isLogin() {
		if (userInfo == null) {
			ACache cache = ACache.get(this, "user");
			Object obj = cache.getAsObject("userInfo");
			if (obj != null) {
				userInfo = (UserInfo) obj;
				return true;
			} else {
				return false;
			}
		}

		return true;
	}

	private void register() {

		// Listens for the "com.dralaro.success" broadcast with a receiver that is given this
		// activity.
		mReceiver = new RegistSuccessReceiver(this);
		IntentFilter filter = new IntentFilter("com.dralaro.success");
		this.registerReceiver(mReceiver, filter);
	}

	private void unRegister() {
		// The null check avoids unregistering when register was never called.
		if (mReceiver != null)
			this.unregisterReceiver(mReceiver);
	}

	public void callBack() {
		// Replaces userInfo with whatever is now cached, or with null if nothing is, unlike
		// isLogin, which keeps an earlier value.
		userInfo = (UserInfo) ACache.get(this, "user").getAsObject("userInfo");
	}
}
