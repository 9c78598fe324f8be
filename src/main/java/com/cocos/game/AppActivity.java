/*
 * Hosts the game: before the engine's onCreate it picks the native game library from the app's
 * files dir. It chooses the beta or stable folder, swaps in a pending ".so.new", and falls back to
 * the packaged library when no downloaded file exists or it fails to load. Lifecycle, key, touch
 * and result callbacks are forwarded to SDKWrapper and SDKUtil, each in its own order against
 * super. The static GN_ methods take a JSON string from the game's scripts; most parse it through
 * toSDKUtil and hand the object to the SDKUtil method named alike. A receiver registered in
 * onCreate and removed in onDestroy logs Wi-Fi state on connectivity broadcasts.
 */
package com.cocos.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.cocos.lib.CocosActivity;
import com.cocos.service.SDKWrapper;

import java.io.File;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends CocosActivity {
    private static final String TAG = "AppActivity";

    /**
     * Set in onCreate only by an instance that is the task root; a second, non-root instance
     * leaves it pointing at the first.
     */
    static AppActivity appActivity;
    /**
     * Stays null when onCreate returned early for a non-root instance, which is why onDestroy
     * checks it before unregistering.
     */
    private netStateRecv netReceiver;

    // Loads the native game library, preferring a downloaded update in the files dir
    protected void loadCocos2dxLib() {
        try {
            // The library name comes from the manifest meta-data "android.app.lib_name". An
            // Exception thrown before any load, such as from missing meta-data, only reaches the
            // outer catch, and nothing is loaded.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);

            String libName = appInfo.metaData.getString("android.app.lib_name");
            // A file named verbeta in the files dir, whatever its content, switches every path
            // below from the stab folder to the beta folder.
            String libCategory = "/stab/lib";
            File f = new File(getFilesDir().getAbsolutePath() + "/verbeta");
            if (f.exists()) {
                libCategory = "/beta/lib";
            }
            // No separator follows "lib", so with libName "cocos" and no verbeta the paths are
            // <filesDir>/stab/libcocos.so.new and <filesDir>/stab/libcocos.so.
            String newLibPath = getFilesDir().getAbsolutePath() + libCategory + libName + ".so.new";
            String libPath = getFilesDir().getAbsolutePath() + libCategory + libName + ".so";

            File fNew = new File(newLibPath);
            Log.d("Android_XX", "attempt to check new ver [" + newLibPath + "]");
            if (fNew.exists()) {
                Log.d("Android_XX", "new version found [" + newLibPath + "]");

                File fOld = new File(libPath);

                // Neither delete nor renameTo is checked: if the rename fails, the old library is
                // already gone and the packaged one is loaded below.
                fOld.delete();
                fNew.renameTo(fOld);
            }

            File lib_file = new File(libPath);
            Log.d("Android_XX", "onLoadNativeLibraries = [" + libPath + "]" + "isexists = " + (lib_file.exists()));
            if (lib_file.exists()) {
                try {
                    System.load(lib_file.getAbsolutePath());
                } catch (UnsatisfiedLinkError ex) {
                    Log.d("Android_XX", "System.load " + libPath
                            + " failed! cleanup file and retry!");
                    lib_file.delete();

                    File f2 = new File(getFilesDir().getAbsolutePath() + "/stab/project.manifest");
                    if(f2.exists())
                    {
                        f2.delete();
                    }
                    // UnsatisfiedLinkError is an Error, not an Exception, so a failure of this
                    // fallback load, or of the one below, is not stopped by the outer catch and
                    // reaches onCreate's caller.
                    System.loadLibrary(libName);
                }
            } else {
                System.loadLibrary(libName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An instance that is not the task root only runs super.onCreate: it loads no library,
        // initialises no SDK, registers no receiver and leaves appActivity unchanged.
        if (!isTaskRoot()) {
            super.onCreate(savedInstanceState);
            return;
        }
        // Runs before super.onCreate, so the chosen library is already loaded when CocosActivity's
        // onCreate runs.
        loadCocos2dxLib();
        super.onCreate(savedInstanceState);
        appActivity = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager
                .LayoutParams.FLAG_KEEP_SCREEN_ON);

        SDKWrapper.shared().init(this);
        // SDKUtil.appActivity is assigned before SDKUtil.onCreate is called, after SDKWrapper has
        // been initialised with this activity.
        SDKUtil.appActivity = this;
        SDKUtil.onCreate(savedInstanceState);
        netReceiver = new netStateRecv();
        registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Matches on Build.PRODUCT alone: "sdk" exactly, or any name containing "_sdk" or "sdk_". For
     * example "sdk_gphone_x86" gives true, while "mydevice" and a null product give false.
     */
    protected final static boolean isX86Emulator() {
        String product = Build.PRODUCT;
        return product != null && (product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_"));
    }

    @Override
    protected void onResume() {
        // In resume, pause, result, new-intent, restart and stop, super runs first and the SDK
        // layers after it, SDKWrapper before SDKUtil.
        super.onResume();
        SDKWrapper.shared().onResume();
        SDKUtil.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();
        SDKUtil.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs the other way round: both SDK layers and the receiver go before
        // super.onDestroy.
        SDKWrapper.shared().onDestroy();
        SDKUtil.onDestroy();
        if (netReceiver != null) {
            unregisterReceiver(netReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
        SDKUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
        SDKUtil.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
        SDKUtil.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();
        SDKUtil.onStop();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the back key does not finish the activity here;
        // any reaction is left to SDKWrapper and SDKUtil.
        SDKWrapper.shared().onBackPressed();
        SDKUtil.onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Short-circuits: when SDKUtil returns true the event counts as handled and super never
        // sees it; onKeyDown below follows the same rule.
        return SDKUtil.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return SDKUtil.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // SDKUtil sees the permission result before super; SDKWrapper is not told.
        SDKUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        SDKUtil.onWindowFocusChanged(hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // SDKUtil sees every touch but its return value is ignored, so it cannot consume the
        // event; super's result decides.
        SDKUtil.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        SDKUtil.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only SDKWrapper is told about restored state; SDKUtil gets saved state but not its
        // restoration.
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);
        SDKUtil.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // Unlike onResume, both SDK layers are told before super.onStart runs.
        SDKWrapper.shared().onStart();
        SDKUtil.onStart();
        super.onStart();
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }


    public static void GN_initNativeFunc(String args)
    {
        Log.i(TAG, "GN_initNativeFunc: ");
        SDKUtil.GN_initNativeFunc();

    }

    public static void GN_restartGame(String args)
    {

        // The JSON, such as {"restartMode":"hot"}, is parsed and handed to SDKUtil.restartGame.
        Log.d(TAG, "restartGame - begin" );
        toSDKUtil(args, SDKUtil::restartGame);

    }

    public static void GN_setClipboardText(String args)
    {
        Log.i(TAG, "GN_setClipboardText: ");
    }

    public static void GN_getClipboardText(String args)
    {
        Log.d(TAG, "GN_getClipboardText" );
    }

    public static void GN_appLaunchNotify(String args)
    {
        Log.i(TAG, "GN_appLaunchNotify: ");
    }

    public static void GN_selectGameMod(String args)
    {
        Log.i(TAG, "GN_selectGameMod: ");
        toSDKUtil(args, SDKUtil::GN_selectGameMod);
    }

    public static void GN_accountLogin(String args)
    {
        Log.i(TAG, "GN_accountLogin: ");
        // Login ignores args entirely and never parses them, so even a string that is not JSON
        // starts it, unlike the entries that go through toSDKUtil.
        SDKUtil.GN_accountLogin();
    }
    public static void GN_accountLogout(String args)
    {
        Log.d(TAG, "accountLogout");
        toSDKUtil(args, SDKUtil::GN_accountLogout);
    }

    public static void GN_onCallOF(String args)
    {
        Log.i(TAG, "GN_onCallOF: ");
        toSDKUtil(args, SDKUtil::GN_onCallOF);
    }

    public static void GN_onUserIDUpdated(String args)
    {
        Log.i(TAG, "GN_onUserIDUpdated: ");
        toSDKUtil(args, SDKUtil::GN_onUserIDUpdated);
    }


    public static void GN_onSelectServer(String args)
    {
        Log.i(TAG, "GN_onSelectServer: ");
        toSDKUtil(args, SDKUtil::GN_onSelectServer);
    }
    public static void GN_onNewRole(String args)
    {
        Log.i(TAG, "GN_onNewRole: ");
        toSDKUtil(args, SDKUtil::GN_onNewRole);
    }

    public static void GN_onEnterGame(String args)
    {
        Log.i(TAG, "GN_onEnterGame: ");
        toSDKUtil(args, SDKUtil::GN_onEnterGame);
    }
    public static void GN_onLevelChanged(String args)
    {
        Log.i(TAG, "GN_onLevelChanged: ");
        toSDKUtil(args, SDKUtil::GN_onLevelChanged);
    }

    public static void GN_showSDKAgreement(String args)
    {
        Log.i(TAG, "GN_showSDKAgreement: ");
        toSDKUtil(args, SDKUtil::GN_showSDKAgreement);
    }

    public static void GN_onQuestIDChanged(String args)
    {
        Log.i(TAG, "GN_onQuestIDChanged: ");
        toSDKUtil(args, SDKUtil::GN_onQuestIDChanged);
    }

    public static void GN_buyItemWithYB(String args)
    {
        Log.i(TAG, "GN_buyItemWithYB: ");
        toSDKUtil(args, SDKUtil::GN_buyItemWithYB);
    }

    public static void GN_deleteAccount(String args)
    {
        Log.i(TAG, "GN_deleteAccount: ");
        toSDKUtil(args, SDKUtil::GN_deleteAccount);
    }

    public static void GN_reportEvent(String args)
    {
        Log.i(TAG, "GN_reportEvent: ");
        toSDKUtil(args, SDKUtil::GN_reportEvent);
    }

    public static void GN_wxKefu(String args)
    {
        Log.i(TAG, "GN_wxKefu: ");
        toSDKUtil(args, SDKUtil::GN_wxKefu);
    }

    public static void GN_cancelSDKAgreement(String args)
    {
        Log.i(TAG, "GN_cancelSDKAgreement: ");
        toSDKUtil(args, SDKUtil::GN_cancelSDKAgreement);
    }

    public static void GN_haoping(String args)
    {
        Log.i(TAG, "GN_haoping: ");
        toSDKUtil(args, SDKUtil::GN_haoping);
    }

    // Hands the game's JSON args to SDKUtil; args that are not JSON only print the stack trace.
    private static void toSDKUtil(String args, Consumer<JSONObject> handler)
    {
        try {
            // The handler runs synchronously on the calling thread. "{}" is valid and reaches it
            // as an empty object, while "not json" throws here before the handler is called.
            handler.accept(new JSONObject(args));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner, non-static receiver; it only logs under Android_XX and keeps no state.
     */
    class netStateRecv extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String tmp = "BroadcastReceiver onReceive, the WIFI :";
            if (isWifiConnected(context)) {
                tmp += "is connecting!";
            } else {
                tmp += "was disconnnected!";
            }
            Log.d("Android_XX", tmp);
        }
    }

    /**
     * Gives false for a null context or when the device reports no Wi-Fi NetworkInfo; otherwise
     * NetworkInfo.isConnected decides.
     */
    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                return mWiFiNetworkInfo.isConnected();
            }
        }
        return false;
    }
}
