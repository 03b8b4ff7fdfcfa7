/*
 * Lets a logged-in user name and upload one picture whose path arrives in the "picPath" extra.
 * init registers a login-success receiver, fills in the author from the cached user and shows a
 * half-size preview. On confirm the code checks login and a non-empty title, shows a progress
 * dialog and writes a reduced copy of the picture on a background thread. It then hands that copy,
 * with the title, author and user token, to PicUploadAPI. A successful upload sets result code 1
 * and finishes, and the receiver is unregistered in onDestroy.
 */
package com.dralaro.smart_jinan;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dralaro.apis.PicUploadAPI;
import com.dralaro.cai_lib.bitmap.CCM_Bitmap;
import com.dralaro.cai_lib.cache.ACache;
import com.dralaro.cai_lib.tolls.LoadingProgressDialog;
import com.dralaro.cai_lib.tolls.Mlog;
import com.dralaro.services.RegistSuccessReceiver;
import com.dralaro.smart_jinan.user.LoginActivity;
import com.dralaro.style.StyleSlidingBackAnimActivity;
import com.dralaro.util.Utils;
import com.dralaro.values.UserInfo;
import com.dralaro.values.Values;

public class PicUpLoadActivity extends StyleSlidingBackAnimActivity {

    private EditText ed_biaoqian, ed_auther;

    /**
     * Read from the edit fields on confirm and used later by UploadPic, so edits made while the
     * upload runs are not sent.
     */
    String title, auther;

    private ImageView iv_pic;

    /**
     * Starts as the original file; after a successful reduction UploadPic points it at the reduced
     * copy.
     */
    private String picPath;
    private String picName;

    private RegistSuccessReceiver mReceiver;

    /**
     * Loaded lazily by isLogin from the "user" cache; null means not yet loaded.
     */
    private UserInfo userInfo;

    private LoadingProgressDialog lpd;

    private String type, mId;

    @Override
    public int layoutResID() {
        return R.layout.daolan_activity_picupload;
    }

    @Override
    public void init() {
        // The receiver is built with this activity and paired with unRegister in onDestroy.
        register();
        if (isLogin()) {
            ed_auther.setText(userInfo.getNickname());
        }

        lpd = new LoadingProgressDialog();
        lpd.setMessage("数据上传中，请稍等...");

        picPath = getIntent().getStringExtra("picPath");

        // The name is the last segment after "/": "/sdcard/DCIM/a.jpg" gives "a.jpg", and a path
        // without "/" is its own name.
        String[] picArr = picPath.split("/");
        picName = picArr[picArr.length - 1];
        type = getIntent().getStringExtra("type");
        mId = getIntent().getStringExtra("id");
        Mlog.d(" pic = " + picPath);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes at half width and half height, a quarter of the pixels, for the preview only;
        // the upload reads the file again.
        opts.inSampleSize = 2;

        Bitmap bm = BitmapFactory.decodeFile(picPath, opts);
        iv_pic.setImageBitmap(bm);

    }

    @Override
    public void findView() {
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_back);
        LinearLayout ll_ok = (LinearLayout) findViewById(R.id.ll_ok);
        LinearLayout ll_cencle = (LinearLayout) findViewById(R.id.ll_cencle);

        iv_pic = (ImageView) findViewById(R.id.iv_pic);

        ed_biaoqian = (EditText) findViewById(R.id.ed_biaoqian);
        ed_auther = (EditText) findViewById(R.id.ed_auther);

        ib_back.setOnClickListener(this);
        ll_ok.setOnClickListener(this);
        ll_cencle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ib_back) {
            finish();
            overridePendingTransition(R.anim.activity_yuandian,
                    R.anim.activity_exit_right);
        } else if (id == R.id.ll_ok) {
            if (!isLogin()) {
                Utils.showToast(this, "请先登录");
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                title = ed_biaoqian.getText().toString();
                auther = ed_auther.getText().toString();
                // An empty title stops here before the dialog shows; a title of only spaces
                // passes.
                if (title.equals("")) {
                    Toast.makeText(getApplicationContext(), "请编辑名称", Toast.LENGTH_LONG)
                            .show();
                } else {
                    lpd.create(this, 0);
                    lpd.show();
                    new UploadPic().execute();
                }
            }
        } else if (id == R.id.ll_cencle) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_yuandian,
                R.anim.activity_exit_right);
    }

    /**
     * Returns true as soon as userInfo is set; otherwise it tries the cache and keeps what it
     * finds, so later calls skip the cache read.
     */
    public boolean isLogin() {
        if (userInfo == null) {
            ACache mCache = ACache.get(this, "user");
            Object object = mCache.getAsObject("userInfo");

            if (object != null) {
                userInfo = (UserInfo) object;
            } else {
                return false;
            }
        }

        return true;
    }

    private void register() {
        mReceiver = new RegistSuccessReceiver(this);
        IntentFilter filter = new IntentFilter("com.dralaro.success");
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegister();
    }

    private void unRegister() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * Reads the cached user again, replacing any earlier value, and puts its nickname in the
     * author field.
     */
    public void callBack() {
        userInfo = (UserInfo) ACache.get(this, "user").getAsObject("userInfo");
        ed_auther.setText(userInfo.getNickname());
    }

    /**
     * Reduction runs off the main thread. The network upload starts from onPostExecute, back on
     * the main thread, and the progress dialog stays up through both.
     */
    private class UploadPic extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean ok = false;
            try {
                // The reduced image goes to the "pic" folder under the original file name; if
                // anything throws, ok stays false and picPath still names the original.
                CCM_Bitmap.getBitmapToFile(CCM_Bitmap.ratio(picPath, 600, 600),
                        Values.SDCARD_FILE("pic") + picName);
                picPath = Values.SDCARD_FILE("pic") + picName;
                ok = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ok;
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            super.onPostExecute(ok);
            if (ok) {
                new PicUploadAPI(PicUpLoadActivity.this, type, mId, picName, picPath, title, auther, userInfo.getToken(), new PicUploadAPI.PicUploadIF() {

                    @Override
                    public void isOk(boolean isOk) {
                        // The dialog closes on both outcomes; on failure the screen stays open so
                        // the user can try again.
                        lpd.cancel();
                        if (isOk) {
                            // Result code 1 is set before finish, so the caller sees a successful
                            // upload.
                            setResult(1);
                            finish();
                        }
                    }
                }).execute();
            } else {
                lpd.cancel();
                Utils.showToast(PicUpLoadActivity.this, "图片压缩失败");
            }
        }
    }
}
