/*
 * Shows the detail page of one unit whose id travels in the fragment arguments under "unitId".
 * onCreateView binds the views and starts DetailInfoAPI. Its callback fills the text fields,
 * builds the image pager and share content, starts RecommendListTask and adds a CommentView.
 * Clicks go through onClick, which does nothing until detailInfo holds the loaded unit. The
 * actions save the unit to a file, share it, like it (only after login), and open the map, a phone
 * call, the daily scene or the comment list. userInfo is shared state, filled lazily by isLogin or
 * set by callBack.
 */
package com.dralaro.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralaro.apis.DetailInfoAPI;
import com.dralaro.apis.DetailInfoAPI.DetailApiIF;
import com.dralaro.apis.DianZanAPI;
import com.dralaro.apis.DianZanAPI.DianzaiIF;
import com.dralaro.apis.RecommendListTask;
import com.dralaro.apis.RecommendListTask.RecommendListIF;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.permission.PermissionTool;
import com.dralaro.cai_lib.tolls.Cai_Null;
import com.dralaro.cai_lib.tolls.LoadingProgressDialog;
import com.dralaro.smart_jinan.CommentMoreActivity;
import com.dralaro.smart_jinan.MapDActivity;
import com.dralaro.smart_jinan.PicShiJingActivity;
import com.dralaro.smart_jinan.R;
import com.dralaro.smart_jinan.ZNewUnitDetailActivity;
import com.dralaro.smart_jinan.user.LoginActivity;
import com.dralaro.tolls.Cai_CallTellDialog;
import com.dralaro.tolls.Cai_CallTellDialog.CallTellIF;
import com.dralaro.tolls.PicDictToll;
import com.dralaro.util.Utils;
import com.dralaro.values.UnitDetailInfo;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;
import com.dralaro.view.CommentView;
import com.dralaro.view.CommentView.CommentIF;
import com.dralaro.view.DetailPicViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

@SuppressLint({ "DefaultLocale", "InflateParams" })
public class ZNewLianShuJQFragment extends Fragment implements OnClickListener{

	// Set to the hosting activity in onCreateView; the network callbacks and click handlers all
	// rely on it, so they can only work after the view is created.
	private Context mContext;
	
	// Intent extra keys for the unit id and name, used when a recommended unit is tapped.
	public static final String ID="id";
	public static final String TITLE="title";
	
	// Stays null until the detail data arrives; onDestroyView uses it to stop auto-scrolling.
	private DetailPicViewPager detailPicViewPager;
	/** 图片展示ViewPager */
	private ViewPager vp_pic; 
	/** 默认图ImageView */
	private ImageView iv_def;
	/** 展示图片指示点LinearLayout */
	private LinearLayout ll_point;
	
	/** 点赞TextView */
    private TextView tv_detail_dianzan;
	/** 点赞ImageView */
    private ImageView iv_detail_dianzan;
    /** 点赞LinearLayout */
    private LinearLayout ll_detail_dianzan;

	/** 内容地址TextView */
	private TextView tv_dizhi;

	/** 内容电话TextView */
	private TextView tv_tell;

	/** 内容开业时间TextView */
	private TextView tv_opentime;

	/** 内容人均消费TextView */
	private TextView tv_price;

	/** 内容Content */
	private TextView tv_content;

	/** 评论列表LinearLayout */
	private LinearLayout ll_comment;

	/** 显示更多评论TextView */
	private TextView tv_more;

	/** 相关推荐LinearLayout */
	private LinearLayout ll_xiangguan;

	/** 相关推荐ImageView */
	private ImageView[] iv_tuijians;

	/** 相关推荐TextView */
	private TextView[] tv_names;
	
	/** 正在加载View */
	private View progress;

	/** 信息提示语 */
	private TextView tisi;

	/** 加载进度条 */
	private ProgressBar progressBar;

	
	// Read back from the arguments in onCreateView, which replaces any value set by the
	// constructor.
	private String unitId;

	/** Used when the system recreates the fragment; the unit id comes back in its arguments. */
	public ZNewLianShuJQFragment(){
	}

	// Stores the id in the arguments as well as the field, so onCreateView can still find it after
	// the system rebuilds the fragment through the no-arg constructor.
	public ZNewLianShuJQFragment(String unitId){
		this.unitId = unitId;
		Bundle args = new Bundle();
		args.putString("unitId", unitId);
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lianshu_jq, container,false);

		mContext = getActivity();
		// The arguments, not the field, are the source of truth here, so both constructors lead to
		// the same lookup.
		unitId = getArguments().getString("unitId");

		findView(view);
		init();

		return view;
	}
	
	private void findView(View view) {
		vp_pic = (ViewPager) view.findViewById(R.id.vp_pic);
		iv_def = (ImageView) view.findViewById(R.id.iv_def);
		ll_point = (LinearLayout) view.findViewById(R.id.ll_point);

		tv_detail_dianzan = (TextView) view
				.findViewById(R.id.tv_detail_dianzan);
		iv_detail_dianzan = (ImageView) view
						.findViewById(R.id.iv_detail_dianzan);
		ll_detail_dianzan = (LinearLayout) view.findViewById(R.id.ll_detail_dianzan);

		tv_dizhi = (TextView) view.findViewById(R.id.tv_dizhi);
		tv_tell = (TextView) view.findViewById(R.id.tv_tell);
		tv_opentime = (TextView) view.findViewById(R.id.tv_opentime);
		tv_price = (TextView) view.findViewById(R.id.tv_price);
		tv_content = (TextView) view.findViewById(R.id.tv_content);
		ll_comment = (LinearLayout) view.findViewById(R.id.ll_comment);
		tv_more = (TextView) view.findViewById(R.id.tv_more);
		ll_xiangguan = (LinearLayout) view.findViewById(R.id.ll_xiangguan);
		// Four fixed slots, matching the page size of 4 requested from RecommendListTask and the
		// exact-four check in its callback.
		iv_tuijians = new ImageView[4];
		iv_tuijians[0] = (ImageView) view.findViewById(R.id.iv_tuijian1);
		iv_tuijians[1] = (ImageView) view.findViewById(R.id.iv_tuijian2);
		iv_tuijians[2] = (ImageView) view.findViewById(R.id.iv_tuijian3);
		iv_tuijians[3] = (ImageView) view.findViewById(R.id.iv_tuijian4);
		tv_names = new TextView[4];
		tv_names[0] = (TextView) view.findViewById(R.id.tv_name1);
		tv_names[1] = (TextView) view.findViewById(R.id.tv_name2);
		tv_names[2] = (TextView) view.findViewById(R.id.tv_name3);
		tv_names[3] = (TextView) view.findViewById(R.id.tv_name4);

		progress = view.findViewById(R.id.progress);
		tisi = (TextView) view.findViewById(R.id.tv_tisi);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

		/** 收藏ImageButton监听 */
		view.findViewById(R.id.ib_detail_shoucang).setOnClickListener(this);
		
		/** 分享ImageButton监听 */
		view.findViewById(R.id.ib_detail_fenxiang).setOnClickListener(this);
				
		/** 地图TextView监听 */
		view.findViewById(R.id.tv_ditu).setOnClickListener(this);

		/** 每日一景TextView监听 */
		view.findViewById(R.id.tv_meiriyijing).setOnClickListener(this);

		/** 打电话TextView监听 */
		view.findViewById(R.id.tv_call_tell).setOnClickListener(this);

		/** 显示更多评论TextView监听 */
		tv_more.setOnClickListener(this);

		/** 评论写评论TextView监听 */
		view.findViewById(R.id.tv_pinglun).setOnClickListener(this);

		/** 点赞按钮监听 */
		ll_detail_dianzan.setOnClickListener(this);
		
	}
	
	/**
	 * 功能：初始化
	 */
	private void init() {
		/** 初始化详情信息Task */
		new DetailInfoAPI(unitId, detailApiIF).execute();
	}
	
	/**
	 * 功能：详情接口回调
	 */
	private DetailApiIF detailApiIF = new DetailApiIF() {

		// A null result means the request failed. An empty list only hides the loading view and
		// leaves every field blank.
		@Override
		public void data(boolean isOk, List<UnitDetailInfo> result) {
			// On success the whole loading view is hidden. On failure it stays visible, with its
			// spinner hidden and a no-data message shown.
			if (result != null) {
				progress.setVisibility(View.GONE);
				if (result.size() != 0) {
					// Only the first entry is used, and assigning it here is what unlocks the
					// click actions in onClick.
					detailInfo = result.get(0);
					// Must come after detailInfo is assigned, because the share text and image are
					// built from it.
					setShareContent();
					/** 点赞次数赋值 */
					tv_detail_dianzan.setText(Utils.dianZan(Integer
							.parseInt(detailInfo.getSaygood())));

					/** 地址信息 */
					tv_dizhi.setText(Cai_Null.setText(detailInfo.getAddress()));

					/** 电话信息 */
					tv_tell.setText(Cai_Null.setText(detailInfo
							.getContact_info()));

					/** 开业时间信息 */
					tv_opentime.setText(Cai_Null.setText(detailInfo
							.getOpen_time()));

					/** 人均费用信息 */
					tv_price.setText(Cai_Null.setText(detailInfo
							.getPrice_average()));

					/** 附加信息 */
					tv_content.setText(Cai_Null.setText(detailInfo
							.getIntroduction()));

					/** 展示图片赋值 */
					detailPicViewPager = new DetailPicViewPager(mContext,
							iv_def, ll_point,vp_pic, detailInfo.getImages());
					// Auto-scrolling is turned on only when there is more than one image; a single
					// image stays still.
					if (detailInfo.getImages().size() > 1) {
						detailPicViewPager.setZidong(true);
					}

					/** 相关推荐赋值 */
					new RecommendListTask(detailInfo.getUnit_id(), 4, 1,
							recommendListIF).execute();

					/** 评论赋值 */
					commentView = new CommentView(mContext,
							"unit", detailInfo.getUnit_id(),
							userInfo, true, new CommentIF() {
								// Called by CommentView; it reveals the more-comments link
								// whatever the flag's value.
								@Override
								public void hasData(boolean hasData) {
									// 有评论数据
									tv_more.setVisibility(View.VISIBLE);
								}
							});
					// Each successful load appends one CommentView to the comment container.
					ll_comment.addView(commentView.getView());
				}

			} else {
				// Failure path: hides the spinner, puts the no-data text in the loading view and
				// also shows it as a toast.
				progressBar.setVisibility(View.GONE);
				tisi.setText(R.string.str_noData);
				Toast.makeText(mContext, R.string.str_noData, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	// Kept so callBack can refresh the comments with the new user after a login.
	private CommentView commentView;
	
	

	// Null until the first successful load; onClick uses it as its gate.
	private UnitDetailInfo detailInfo;
	/** 用户信息 */
	private UserInfo userInfo;
	
	@Override
	public void onClick(View v) {
		// Every action here needs the loaded unit; until it arrives, or when loading failed, a
		// tap does nothing.
		if (detailInfo == null) {
			return;
		}
		switch (v.getId()) {
		// The progress dialog wraps queDing, which writes the file synchronously on this thread,
		// so the dialog is cancelled right after the write.
		case R.id.ib_detail_shoucang:
			// 收藏按钮
			LoadingProgressDialog lpd = new LoadingProgressDialog();
			lpd.create(mContext, 0);
			lpd.setMessage("数据保存中，请稍候。");
			lpd.show();
			if (queDing()) {
				Toast.makeText(mContext, "收藏成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, "收藏失败", Toast.LENGTH_LONG).show();
			}
			lpd.cancel();
			break;
		// Shares only to Sina, using the text and image set earlier by setShareContent.
		case R.id.ib_detail_fenxiang:
			//配置需要分享的相关平台
    		mController.getConfig().setPlatforms(SHARE_MEDIA.SINA);
    		/**
    		 * 唤起分享页面
    		 */
    		mController.openShare(getActivity(), false);
			break;
		
		case R.id.ll_detail_dianzan:
			// isLogin also fills userInfo from the cache, which the like request below needs for
			// its token.
			if (!isLogin()) {
				startActivity(new Intent(mContext, LoginActivity.class));
				break;
			}
			
			// Sends the unit id and the user token; the callback updates the like count from the
			// server's returned number.
			new DianZanAPI(mContext,detailInfo.getUnit_id(),null,"1",userInfo.getToken(),new DianzaiIF() {
				
				@Override
				public void isDone(boolean isDone, String msg, String saygoodNum) {
					if (isDone) {
						iv_detail_dianzan
								.setImageResource(R.drawable.a_icon01bb);
						tv_detail_dianzan.setText(saygoodNum);
						// After a successful like the button stops taking clicks, so the same view
						// cannot send a second like.
						ll_detail_dianzan.setClickable(false);
					}else {
						Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
					}
				}
			}).execute();
			break;

		case R.id.tv_ditu:
			// 点击地图
			if (detailInfo.getLatitude()!=null && detailInfo.getLongitude()!=null
					&& !detailInfo.getLatitude().equals("") 
					&& !detailInfo.getLongitude().equals("")) {
				Intent intent = new Intent(mContext, MapDActivity.class);
				// The whole unit object is passed as the extra; it is Serializable, since queDing
				// writes it with ObjectOutputStream.
				intent.putExtra("info", detailInfo);
				startActivity(intent);
			}else {
				Toast.makeText(mContext, "没有坐标信息", Toast.LENGTH_LONG).show();
			}
			
			break;

		case R.id.tv_call_tell:
			// 打电话
			Cai_CallTellDialog cdf = new Cai_CallTellDialog(mContext, new CallTellIF() {

				@Override
				public void isDone(boolean isDone) {
					if (isDone) {
						String tell = tv_tell.getText().toString();
						// An empty number silently does nothing.
						if (!tell.equals("")) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + tell));
							// Without CALL_PHONE the user is asked to allow it instead of dialling.
							if(PermissionTool.checkSelfPermission(mContext,Manifest.permission.CALL_PHONE)!=PackageManager.PERMISSION_GRANTED){
								Utils.showToast(mContext, "请先设置拨打电话权限");
							}else{
								startActivity(intent);
							}
						}
					}
				}
			});
			cdf.showDialog();
			break;

		case R.id.tv_meiriyijing:
			// 每日一景
			Intent intent = new Intent(mContext, PicShiJingActivity.class);
			intent.putExtra("id", detailInfo.getUnit_id());
			intent.putExtra("type", "2");
			mContext.startActivity(intent);
			break;
		// The more-comments link and the write-comment button share one handler that opens the
		// comment list for this unit.
		case R.id.tv_more:
		case R.id.tv_pinglun:
			// 全部评论和写评论
			Intent intentMore = new Intent(mContext, CommentMoreActivity.class);
			intentMore.putExtra("type", "unit");
			intentMore.putExtra("rid", detailInfo.getUnit_id());
			startActivity(intentMore);
			break;
		default:
			break;
		}

	}
	
	/**
	 * 功能：确定收藏
	 */
	private boolean queDing() {
		// The favorite file is named by appending the unit name straight to the prefix path.
		String prefix = Values.SDCARD_FILE(".shoucang/dd");
		File file = new File(prefix + detailInfo.getUnit_name());
		ObjectOutputStream oout;
		boolean res;
		try {
			// The directory is derived from a harmless sibling name, "_". The write goes ahead
			// only if the real target has the same canonical parent, so a name with separators is
			// refused. For example, the name "a/b" gives the parent ".../.shoucang/dda" instead of
			// ".../.shoucang", so the method returns false.
			File dir = new File(prefix + "_").getCanonicalFile().getParentFile();
			File parent = file.getCanonicalFile().getParentFile();
			if (dir == null || !dir.equals(parent)) {
				return false;
			}
			// An existing favorite with the same unit name is overwritten.
			oout = new ObjectOutputStream(new FileOutputStream(file));
			try {
				oout.writeObject(detailInfo);
			} finally {
				// The stream is closed even if writeObject throws; that exception then reaches the
				// catch below.
				oout.close();
			}
			res = true;
		} catch (IOException e) {
			// Any I/O failure, including a failure to open or close the file, reports the favorite
			// as not saved.
			res = false;
			e.printStackTrace();
		}
		return res;
	}
	
	RecommendListIF recommendListIF = new RecommendListIF() {
		@Override
		public void onPostExecute(final List<UnitDetailInfo> result, int total) {
			// Exactly four results are needed; with any other count the section's visibility is
			// left unchanged and no slot is filled.
			if (result.size() == 4) {
				ll_xiangguan.setVisibility(View.VISIBLE);
				for (int i = 0; i < result.size(); i++) {
					tv_names[i].setText(result.get(i).getUnit_name());
					if(result.get(i).getThumb_url() != null){
						// Images are cached in memory and on disk and decoded as RGB_565; loading,
						// empty-URI and failure all show the same default picture.
						ImageLoader.getInstance().displayImage(PicDictToll.getUrl(result.get(i).getThumb_url(), 456), iv_tuijians[i],new DisplayImageOptions.Builder()
						.showImageOnLoading(R.drawable.def_pic_456) //设置图片在下载期间显示的图片
						.showImageForEmptyUri(R.drawable.def_pic_456)//设置图片Uri为空或是错误的时候显示的图片
						.showImageOnFail(R.drawable.def_pic_456)  //设置图片加载/解码过程中错误时候显示的图片
						.cacheInMemory(true)//设置下载的图片是否缓存在内存中
						.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
						.build());
					}else{
						// A null thumbnail URL skips the loader and shows the default image
						// directly.
						iv_tuijians[i].setImageResource(R.drawable.image_def);
					}
					// The loop index is copied to a final local so each click listener opens its
					// own recommended unit.
					final int index = i;					
					iv_tuijians[i].setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, ZNewUnitDetailActivity.class);
							intent.putExtra(ID, result.get(index).getUnit_id());
							intent.putExtra(TITLE, result.get(index).getUnit_name());
							startActivity(intent);
						}
					});
				}
			}
		}
	};

	
	/**
	 * 功能描述：登录状态回调
	 */
	public void callBack(boolean login) {
		// On login the user is re-read from the "user" cache and pushed into any existing comment
		// view. On logout userInfo is cleared, so the next like goes through isLogin again.
		if (login) {
			userInfo = (UserInfo) ACache.get(mContext,"user").getAsObject("userInfo");
			if (commentView != null) {
				commentView.onRestart(userInfo);
			}
		} else {
			userInfo = null;
		}
	}
	

	/**
	 * 申明一个UMSocialService对象，该对象用于控制整个友盟分享流程
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	
	/**
	 * 功能：判断用户是否登录
	 * 如果已登录则将用户信息放在 userInfo 中备用
	 * 
	 * @return 是否已登录
	 */
	public boolean isLogin() {
		// Caches the user on first success, so later calls skip the cache read until callBack
		// clears it.
		if (userInfo == null) {
			UserInfo info = (UserInfo) ACache.get(mContext, "user").getAsObject(
							"userInfo");
			if (info != null) {
				userInfo = info;
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
	/**
	 * 功能：设置需要分享的内容
	 */
	private void setShareContent(){
		String introduction = Cai_Null.setText(detailInfo.getIntroduction());
		// The introduction is cut to 20 characters before "..." and the link are appended; a
		// 35-character text keeps only its first 20.
		if(introduction.length()>20){
			introduction = introduction.substring(0, 20);
		}
		
		//设置分享内容
		mController.setShareContent(detailInfo.getUnit_name()+":"+introduction+"...http://www.guide.example/?cat=25");
		
		//设置二维码
		UMediaObject uMediaObject = new UMImage(mContext,ACache.get(mContext).getAsString(Values.QRCODEURL));
		// The share image is built from the QR code URL stored in the default cache under
		// Values.QRCODEURL.
		mController.setShareMedia(uMediaObject);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Null when the detail data never loaded; otherwise auto-scrolling stops when the view is
		// destroyed.
		if (detailPicViewPager!=null) {
			detailPicViewPager.setZidong(false);
		}
	}
}
