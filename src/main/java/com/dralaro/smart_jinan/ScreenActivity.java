/*
 * A splash screen that sets up app-wide state and then picks the next screen. onCreate shows the
 * splash image, copies the app identity from resources into Values, registers a location-update
 * receiver, builds the user agent, starts LoctionService and creates the handler. When hasGPS is
 * called, a thread waits 1.5 seconds and posts to the handler. The handler shows NoNetDialog
 * without a network, HelpActivity on the first launch, and otherwise MainActivity or
 * MainJQActivity by type. The receiver is removed in onDestroy, and pressing back also stops the
 * service.
 */
package com.dralaro.smart_jinan;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralaro.cai_lib.tolls.CCM_SharePreference;
import com.dralaro.cai_lib.tolls.NetworkDetector;
import com.dralaro.dialog.NoNetDialog;
import com.dralaro.services.LoctionService;
import com.dralaro.services.LoctionUpdateReceiver;
import com.dralaro.style.StyleAnimActivity;
import com.dralaro.values.AppInfo;
import com.dralaro.values.Values;

public class ScreenActivity extends StyleAnimActivity {

    Context context;

    private Handler handler;

    private LoctionUpdateReceiver loctionUpdateReceiver;

    /**
     * Read from the appType string resource; 1 leads to MainActivity, any other value to
     * MainJQActivity.
     */
    private int type;

    @Override
    public void findView() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setBackgroundResource(R.drawable.screen);
        setContentView(imageView);
        context = ScreenActivity.this;

        // values runs before the handler is created, so the APPNAME, APPKEY and type values the
        // handler reads are already set.
        values();
        register();

        try {
            // With app_name "X", versionCode 12 and SDK 19 this gives "X <package> 12 android 19";
            // a NameNotFoundException leaves USER_AGENT as it was.
            Values.USER_AGENT = context.getResources().getString(
                    R.string.app_name)
                    + " "
                    + context.getPackageName()
                    + " "
                    + context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode
                    + " android " + Build.VERSION.SDK_INT;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        startService(new Intent(this, LoctionService.class));

        final CCM_SharePreference sp = new CCM_SharePreference(this, "sp_name");

        // The message content is ignored, so any message runs the full check; in this class only
        // hasGPS sends one.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (!NetworkDetector.detect(ScreenActivity.this)) {
                    // Without a network the splash stays open and no activity starts.
                    new NoNetDialog(context);
                } else {
                    // The flag is saved as false before HelpActivity starts, so help appears only
                    // on the first launch. Help is started for a result: its finish closes the
                    // splash in onActivityResult.
                    boolean isFirst = sp.readBoolean("sp_no_frist", true);
                    if (isFirst) {
                        sp.saveBoolean("sp_no_frist", false);

                        Intent intent = new Intent(getApplicationContext(), HelpActivity.class);
                        intent.putExtra("type", type);
                        startActivityForResult(intent, 0);
                    } else {
                        // Type 1 opens MainActivity with isCity true; any other type opens
                        // MainJQActivity. Both branches finish the splash so back does not return
                        // to it.
                        if (type == 1) {
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.putExtra("appName", Values.APPNAME);
                            intent.putExtra("isCity", true);
                            intent.putExtra("isMain", true);
                            startActivity(intent);
                            finish();
                        } else {
                            AppInfo app = new AppInfo();
                            app.setAppKey(Values.APPKEY);
                            app.setId(Values.APPID);
                            app.setTitle(Values.APPNAME);

                            Intent intent = new Intent(ScreenActivity.this, MainJQActivity.class);
                            intent.putExtra("appName", Values.APPNAME);
                            intent.putExtra("isMain", true);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
            }
        };
    }

    private void values() {
        // parseInt throws NumberFormatException if appType is not a whole number, which stops
        // onCreate.
        type = Integer.parseInt(getResources().getString(R.string.appType));
        String appkey = getResources().getString(R.string.appKey);
        String appName = getResources().getString(R.string.appName);
        String appId = getResources().getString(R.string.appId);

        Values.APPTYPE = type;
        Values.APPKEY = appkey;
        Values.APPNAME = appName;
        Values.APPID = appId;

        // The app key is reused as DS and JD_PATH, and the app id as DS_ID.
        Values.DS = appkey;
        Values.DS_ID = appId;
        Values.JD_PATH = appkey;
        // With appkey "abc" this gives "/data/data/com.dralaro.smart_abc/databases".
        Values.dbPath = "/data/data/com.dralaro.smart_" + appkey
                + "/databases";

        Values.isTestApp = getResources().getBoolean(R.bool.isTestApp);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy; the null check covers a receiver that was never
        // created.
        unRegister();
        super.onDestroy();
    }

    /**
     * Reads handler, which exists only after onCreate has run to its end.
     */
    @Override
    public void hasGPS() {
        super.hasGPS();
        new Thread() {
            @Override
            public void run() {
                try {
                    // Keeps the splash visible about 1.5 seconds before routing; if the sleep is
                    // interrupted the message is never sent, so no routing happens.
                    sleep(1500);
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 注册广播
     */
    private void register() {
        // 广播监听位置改变
        loctionUpdateReceiver = new LoctionUpdateReceiver(this);
        IntentFilter locUpdateFilter = new IntentFilter(Values.IF_LOC_UPDATE);
        registerReceiver(loctionUpdateReceiver, locUpdateFilter);

    }

    private void unRegister() {

        if (loctionUpdateReceiver != null) {
            unregisterReceiver(loctionUpdateReceiver);
        }
    }

    @Override
    public int layoutResID() {
        return R.layout.activity_screen;
    }

    @Override
    public void init() {
    }

    /**
     * HelpActivity is the only activity started for a result, so any return from it closes the
     * splash whatever the codes are.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the location service only on back; leaving through the normal routing keeps it
        // running.
        stopService(new Intent(this, LoctionService.class));
    }
}
