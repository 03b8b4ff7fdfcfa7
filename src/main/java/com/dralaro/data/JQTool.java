/*
 * Checks, downloads and activates a site's offline data package as soon as a JQTool is
 * constructed. checkJQData prepares the site folders and notes whether image, map and data.db
 * already exist. dataUpdate then fetches the server's DldataBean, and hasNew compares it with the
 * record saved in the site's dldata file to choose between using local data, prompting a first
 * download, prompting an update or reporting no data. download sizes the files with HEAD requests
 * and runs one FileDownloadTolls per file, unzipping the package with ZipToll. dataDownloadOk
 * waits until every file has succeeded, then saves the new record and calls dataOk. OnBack.hasData
 * reports the outcome.
 */
package com.dralaro.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dralaro.apis.DldataDownloadAPI;
import com.dralaro.cai_lib.tolls.CAI_CheckData;
import com.dralaro.cai_lib.tolls.Cai_DataCleanManager;
import com.dralaro.cai_lib.tolls.Cai_Serializable_File;
import com.dralaro.cai_lib.tolls.CourtProgressDialog;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.smart_jinan.R;
import com.dralaro.tolls.Cai_AssetsDatabaseManager;
import com.dralaro.values.AppInfo;
import com.dralaro.values.AudioBean;
import com.dralaro.values.DataDownloadUrl;
import com.dralaro.values.DldataBean;
import com.dralaro.values.Values;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class JQTool {
	private Context mContext;
	private AlertDialog.Builder dialog;
	private OnBack onBack;
	private AppInfo appInfo;
	private CourtProgressDialog cpd;
	/**
	 * Running sum of bytes reported by all active downloads; the handler shows it in KB.
	 */
	int count;
	private Handler handler;
	/**
	 * True when the site's image and map folders and data.db passed CAI_CheckData; it decides
	 * between the first-download prompt and the update prompt.
	 */
	private boolean checkDataTag;
	/**
	 * Files finished successfully in the current download run, compared with the expected total in
	 * dataDownloadOk.
	 */
	private int num = 0;

	public JQTool(Context context, AppInfo appInfo,OnBack onBack) {
		this.mContext = context;
		this.appInfo = appInfo;
		this.onBack = onBack;
		// The whole check-and-download flow starts here; OnBack gets the outcome later, from the
		// API callback or a dialog button.
		Values.JD_PATH = appInfo.getAppKey();
		checkJQData(appInfo.getAppKey());
	}
	
	/**
	 * Existing app databases are cleaned, setData gets Values.dbPath and the site's .JqData
	 * folder, and data.db is opened once through getDatabase before all databases are closed and
	 * hasData(true) is reported.
	 */
	public void dataOk(){
		new Cai_DataCleanManager().cleanDatabases(mContext);
		
		Cai_AssetsDatabaseManager mg = Cai_AssetsDatabaseManager.getManager(mContext);
		mg.setData(Values.dbPath, Values.SDCARD_FILE(".JqData") + appInfo.getAppKey()
				+ "/");
		mg.getDatabase("data.db");
		Cai_AssetsDatabaseManager.closeAllDatabase();
		
		onBack.hasData(true);
	}

	private void checkJQData(String site) {
		String path = getPath(site);
		CreateDir(path);
		String bgaPath = path + "backgroundAudioes";
		CreateDir(bgaPath);
		String bfaPath = path + "briefAudioes";
		CreateDir(bfaPath);
		List<String> data = new ArrayList<String>();
		data.add(path + "image");
		data.add(path + "map");
		String dataSQL = path + "data.db";
		// Only image, map and data.db are tested; the audio folders created above take no part in
		// this check.
		checkDataTag = new CAI_CheckData().checkData(data, dataSQL);
		dataUpdate(site);

	}

	/**
	 * 描述：数据更新判断
	 */
	private void dataUpdate(final String site) {
		new DldataDownloadAPI(site, new DldataDownloadAPI.DldataIF() {

			@Override
			public void getInfo(DldataBean result) {
				// A null result falls back to local data when checkDataTag is set, and to the
				// NoData dialog otherwise.
				if (result != null) {
					DataDownloadUrl dataDownloadUrl = hasNew(result, site);
					if (!checkDataTag)// 如果不存在数据包，询问下载
						downLoad(site, dataDownloadUrl, result);
					else {
						if (dataDownloadUrl.isHasData()) { // 存在数据包且有新数据的情况，询问更新
							Update(site, dataDownloadUrl, result,
									new UpdateInterface() { // 数据不进行更新触发的操作

										@Override
										public void Isnotupdate() {
											dataOk();
										}
									});
						} else {
							dataOk();
						}
					}

				} else if (checkDataTag)
					dataOk();
				else
					NoData();
			}
		}).execute();
	}
	
	interface UpdateInterface {
		void Isnotupdate();
	}

	/**
	 * With a saved dldata record, the three host-prefixed package URLs are queued only when the
	 * server version compares greater. An audio is queued only if no saved audio has the same id:
	 * saved ids 1,2 and server ids 2,3 queue only audio 3. Without a record everything is queued
	 * and hasData is set. If reading or comparing throws, the partly filled result is still
	 * returned.
	 */
	private DataDownloadUrl hasNew(DldataBean dldata, String site) {
		DataDownloadUrl downloadUrl = new DataDownloadUrl();
		List<String> zipUrls = new ArrayList<String>();
		List<AudioBean> bgUrls = new ArrayList<AudioBean>();
		List<AudioBean> bfUrls = new ArrayList<AudioBean>();
		downloadUrl.setZipUrl(zipUrls);
		downloadUrl.setBgA(bgUrls);
		downloadUrl.setBfA(bfUrls);
		try {
			String p = getPath(site) + "dldata";
			DldataBean dldataBean = (DldataBean) Cai_Serializable_File
					.readFile2(p);
			if (dldataBean != null) {
				if (dldata.getVersion().compareTo(dldataBean.getVersion()) > 0) {
					zipUrls.add(dldata.getHost1() + dldata.getDataUrl());
					zipUrls.add(dldata.getHost2() + dldata.getDataUrl());
					zipUrls.add(dldata.getHost3() + dldata.getDataUrl());
					downloadUrl.setHasData(true);
				}
				List<AudioBean> bgAudios = dldata.getBackgroundAudioes();
				List<AudioBean> oldBgAudios = dldataBean
						.getBackgroundAudioes();
				if (bgAudios == null)
					bgAudios = new ArrayList<AudioBean>();
				if (oldBgAudios == null)
					oldBgAudios = new ArrayList<AudioBean>();
				boolean found = false;
				for (AudioBean a : bgAudios) {
					found = false;
					for (AudioBean b : oldBgAudios) {
						if (a.getId() == b.getId()) {
							found = true;
						}
					}
					if (!found) {
						bgUrls.add(a);
						downloadUrl.setHasData(true);
					}
				}
				List<AudioBean> bfAudios = dldata.getBriefAudioes();
				List<AudioBean> oldBfAudios = dldataBean.getBriefAudioes();
				if (bfAudios == null)
					bfAudios = new ArrayList<AudioBean>();
				if (oldBfAudios == null)
					oldBfAudios = new ArrayList<AudioBean>();
				for (AudioBean a : bfAudios) {
					found = false;
					for (AudioBean b : oldBfAudios) {
						if (a.getId() == b.getId()) {
							found = true;
						}
					}
					if (!found) {
						bfUrls.add(a);
						downloadUrl.setHasData(true);
					}
				}
			} else {
				zipUrls.add(dldata.getHost1() + dldata.getDataUrl());
				zipUrls.add(dldata.getHost2() + dldata.getDataUrl());
				zipUrls.add(dldata.getHost3() + dldata.getDataUrl());
				List<AudioBean> bgAudios = dldata.getBackgroundAudioes();
				if (bgAudios != null)
					for (AudioBean a : bgAudios) {
						bgUrls.add(a);
					}
				List<AudioBean> bfAudios = dldata.getBriefAudioes();
				if (bfAudios != null)
					for (AudioBean a : bfAudios) {
						bfUrls.add(a);
					}
				downloadUrl.setHasData(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downloadUrl;
	}

	private String getPath(String site) {
		return Values.SDCARD_FILE(".JqData") + site + "/";
	}

	/**
	 * Not cancelable, so the button is the only way out, and it reports hasData(false).
	 */
	private void NoData() {
		dialog = new AlertDialog.Builder(mContext)
				.setTitle("温馨提示")
				.setMessage("没有数据包，请链接网络,重新进入程序下载")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								onBack.hasData(false);
							}
						});
		dialog.setCancelable(false);
		dialog.create().show();
	}

	/**
	 * 首次数据下载提示
	 * 
	 */
	private void downLoad(final String site,
			final DataDownloadUrl dataDownloadUrl, final DldataBean dataURLInfo) {
		// The positive button carries the cancel label and the negative one the download label; a
		// back-press cancel also reports hasData(false).
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.download_data_title)
				.setMessage(R.string.download_data_mes)
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						onBack.hasData(false);
					}
				})
				.setPositiveButton(R.string.str_cancel,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								onBack.hasData(false);
							}
						})
				.setNegativeButton(R.string.str_download,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								download(site, dataDownloadUrl, dataURLInfo);
							}
						}).create().show();
	}

	/**
	 * 显示更新提示
	 */
	private void Update(final String site,
			final DataDownloadUrl dataDownloadUrl, final DldataBean dataURLInfo,
			final UpdateInterface updateInterface) {
		// Declining, by the next-time button or by cancelling, keeps the existing local data and
		// reaches dataOk through the UpdateInterface.
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.update_data_title)
				.setMessage(R.string.update_data_mes)
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						updateInterface.Isnotupdate();
					}
				})
				.setPositiveButton(R.string.str_next_time,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								updateInterface.Isnotupdate();
							}
						})
				.setNegativeButton(R.string.str_download,
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								download(site, dataDownloadUrl, dataURLInfo);
							}
						}).create().show();
	}

	/**
	 * Example: three package URLs, two background audios and one brief audio give totNum = 1 + 1 +
	 * 2 = 4, so dataDownloadOk must be reached four times.
	 */
	private void download(final String site,
			final DataDownloadUrl dataDownloadUrl, final DldataBean dataURLInfo) {
		// 数据包有三个备用地址，实际只下载其中一个
		final int totNum = Math.min(dataDownloadUrl.getZipUrl().size(), 1)
				+ dataDownloadUrl.getBfA().size()
				+ dataDownloadUrl.getBgA().size();
		final String sitePath = getPath(site);

		cpd = new CourtProgressDialog(mContext);
		cpd.show();

		// Created on the thread that calls download, the main thread via a dialog click, so
		// handleMessage runs there. Each message's what field is one chunk's byte count, added to
		// count and shown in KB.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				count += msg.what;
				cpd.setValues(count / 1024);
			};
		};

		new AsyncTask<Void, Void, Long>() {

			@Override
			protected Long doInBackground(Void... params) {
				long length = 0l;
				// 计算下载总大小，数据包只保留第一个可用的地址
				for (AudioBean a : dataDownloadUrl.getBgA()) {
					length += LengthHttpConnection(a.getUrl());
				}
				for (AudioBean a : dataDownloadUrl.getBfA()) {
					length += LengthHttpConnection(a.getUrl());
				}
				// A zero length from a failed HEAD, a non-200 status or a missing Content-Length
				// moves on to the next host. The first nonzero one replaces the whole list.
				for (String url : dataDownloadUrl.getZipUrl()) {
					long urlLength = LengthHttpConnection(url);
					if (urlLength == 0l)
						continue;
					length += urlLength;
					dataDownloadUrl.getZipUrl().clear();
					dataDownloadUrl.getZipUrl().add(url);
					break;
				}

				return length;
			}

			@Override
			protected void onPostExecute(Long length) {
				super.onPostExecute(length);
				// The max is in KB like the handler's values: 2,500,000 bytes gives 2441.
				cpd.setMax(Integer.valueOf("" + length / 1024));
				// All downloads start at once as separate tasks; their isOk callbacks run on the
				// main thread.
				for (AudioBean a : dataDownloadUrl.getBgA()) {
					new FileDownloadTolls(a.getUrl(), sitePath
							+ "backgroundAudioes",  a.getId()+ ".mp3", new FileDownloadTolls.FileDownloadIF() {

						@Override
						public void isOk(boolean isOk, String path,
								String fileName) {
							if (isOk) {
								dataDownloadOk(totNum, dataURLInfo, sitePath+"dldata");
							} else {
								downloadFailed();
							}
						}

						@Override
						public void progress(int progress) {
							handler.sendEmptyMessage(progress);
						}
					}).execute();

				}
				for (AudioBean a : dataDownloadUrl.getBfA()) {
					new FileDownloadTolls(a.getUrl(), sitePath
							+ "briefAudioes", a.getId() + ".mp3",new FileDownloadTolls.FileDownloadIF() {

								@Override
								public void isOk(boolean isOk, String path,
										String fileName) {
									if (isOk) {
										dataDownloadOk(totNum, dataURLInfo, sitePath+"dldata");
									} else {
										downloadFailed();
									}
								}

								@Override
								public void progress(int progress) {
									handler.sendEmptyMessage(progress);
								}
							}).execute();
				}
				for (String url : dataDownloadUrl.getZipUrl()) {
					// The package is saved as the site name plus .zip in the site folder and
					// counts as done only once ZipToll reports success.
					new FileDownloadTolls(url, sitePath, site + ".zip",
							new FileDownloadTolls.FileDownloadIF() {

								@Override
								public void isOk(boolean isOk, String path,
										String fileName) {
									if (isOk) {
										new ZipToll(path, fileName,
												new ZipToll.ZipTollIF() {

													@Override
													public void isOk(boolean isOk) {
														if (isOk) {
															dataDownloadOk(totNum, dataURLInfo, sitePath+ "dldata");
														} else {
															downloadFailed();
														}
													}
												}).execute();

									} else {
										downloadFailed();
									}
								}

								@Override
								public void progress(int progress) {
									handler.sendEmptyMessage(progress);
								}
							}).execute();
				}
			}
		}.execute();
	}

	private void dataDownloadOk(int totNum, DldataBean dataURLInfo,
			String filePath) {
		// The callers run on the main thread, so increments from parallel downloads never
		// interleave. The dldata record that hasNew reads next time is written only when the last
		// expected file succeeds.
		num++;
		if (num == totNum) {
			Cai_Serializable_File.saveFile(filePath, dataURLInfo);
			new Thread() {
				public void run() {
					// The AppInfo is saved on a separate thread under .JqData/menu, named by its
					// title, while the dialog is closed and dataOk runs straight away.
					Cai_Serializable_File.saveFile(Values
							.SDCARD_FILE(".JqData/menu") + appInfo.getTitle(), appInfo);
				}
			}.start();
			// 关闭进度对话框
			cpd.cancel();
			dataOk();
		}
	}

	/** 下载或解压失败：关闭进度对话框并提示，不保存版本记录 */
	private void downloadFailed() {
		cpd.cancel();
		Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sends a HEAD request and returns the Content-Length value. A non-200 status, a missing
	 * header or any exception yields 0, which download treats as an unusable package URL.
	 */
	private long LengthHttpConnection(String Url) {
		long l = 0l;
		HttpParams httpParams = new BasicHttpParams();
		
		HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		
		HttpClient client = new DefaultHttpClient(httpParams);
		HttpHead http = new HttpHead(Url);
		try {
			HttpResponse response = client.execute(http);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				String length = "0";
				Header[] hs = response.getHeaders("Content-Length");
				if (hs.length != 0) {
					length = hs[0].getValue();
				}
				Mlog.d("length = " + length + "      >>>>" + Url);
				l = Long.parseLong(length);
			} else {
				Mlog.d("000000");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		client.getConnectionManager().shutdown();
		return l;
	}

	private File CreateDir(String folder) {
		File dir = new File(folder);
		dir.mkdirs();
		return dir;
	}

	/**
	 * Same presence test as checkJQData, without creating folders or contacting the server.
	 */
	public static boolean isHasData(String site) {
		String path = Values.SDCARD_FILE(".JqData") + site + "/";
		List<String> data = new ArrayList<String>();
		data.add(path + "image");
		data.add(path + "map");
		return new CAI_CheckData().checkData(data, path + "data.db");
	}

	/**
	 * Same database switch as dataOk for any site, without calling an OnBack.
	 */
	public static void changeDBFile(Context mContext, String site) {
		new Cai_DataCleanManager().cleanDatabases(mContext);
		
		Cai_AssetsDatabaseManager mg = Cai_AssetsDatabaseManager.getManager(mContext);
		mg.setData(Values.dbPath, Values.SDCARD_FILE(".JqData") + site
				+ "/");
		
		mg.getDatabase("data.db");
		Cai_AssetsDatabaseManager.closeAllDatabase();
	}

	public interface OnBack {
		void hasData(boolean has);
	}
}
