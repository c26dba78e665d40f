/*
 * Hosts a web page in a WapView inside a native screen and links that page to the app's
 * navigation, picture cropping and QR scanning. The static openWeb helpers pack the url, title and
 * flags into Intent extras. onCreate reads them (or the saved state), loads the url and registers
 * on EventBus, where PopEvents opened and closed by other instances keep each page's level count
 * and close stacked pages together. The back key steps through the WebView history or hands back
 * to the page script, and picture and scan results return to the page as JavaScript callbacks.
 */
package com.nornemex.shop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.fy.common.BaseActivity;
import com.fy.common.config.FilePathConfig;
import com.fy.common.pictrue.PictureSelector;
import com.fy.common.utils.FLog;
import com.fy.common.utils.GsonUtils;
import com.fy.common.utils.ImageUtils;
import com.sunmi.osx.SunmiUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.nornemex.shop.web.NativeToWebJS;
import com.nornemex.shop.web.WapView;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * wap html5界面
 *
 */
public class WebActivity extends BaseActivity implements WapView.OverrideUrlLoadListener, PictureSelector.OnPictureProcess {

    /**
     * Created in onCreate, and torn down and set to null in onDestroy.
     */
    protected WapView wapView = null;
    /**
     * Set on back key down and cleared on the matching key up, so a back release acts only if its
     * press also reached this activity.
     */
    protected boolean keyBackPressed = false;
    protected boolean isInital = false;
    protected boolean isInitTitlebar = false;
    /**
     * Width and height in pixels that onCrop asks the crop for.
     */
    protected static final int UPLOAD_IMAGE_SIZE = 512;
    /**
     * These keys serve both the launch extras and the saved state, so initalUrl can read either
     * bundle the same way.
     */
    protected static final String PARAMS_NETWORK_STATUS = "needDetectNetworkStatus";
    protected static final String PARAMS_OPEN_URL = "url";
    protected static final String PARAMS_TITLE = "title";
    protected static final String PARAMS_IS_ENTRY = "isEntry";

    protected NativeToWebJS nativeToWebJs;
    /**
     * Default page when no url is given, and the prefix for openRelativeWeb: openRelativeWeb(ctx,
     * "/cart") opens DOMAIN + "/cart". It is public and not final, so other code can change it at
     * run time.
     */
    public static String DOMAIN =  "http://m.shop.example/android";
    public static String USER_EGENT_END = " sytedex-yunku/pos-mobile/android";

    protected static final String WEB_SERVICE_CLOSE = "$.MosFunc.mobile.onAppWindowClose";
    /**
     * Name of the script function that NativeToWebJS calls when the back or close message is sent
     * to the page.
     */
    protected static final String WEB_SERVICE_BACK = "appCall.trigger";

    /**
     * An entry page saves its url for recreation, posts no open event and never finishes itself on
     * a PopEvent.
     */
    protected boolean isEntryUrl;
    protected String title;
    protected String entryUrl;
    /**
     * Number of pages opened after this one that are still open, kept by onBackLevel.
     */
    protected int level = 0;
    /**
     * Set when a PopEvent finishes this page, so onDestroy does not post a second close for it.
     */
    private boolean closedByLevel;

    /**
     * Opens a non-entry page with a title, no request code and network detection on.
     */
    public static void openTitleWeb(Context from, String url, String title) {
        openWeb(from, url, title, false, 0, true);
    }

    public static void openWeb(Context from, String url) {
        openWeb(from, url, null, false, 0, true);
    }

    public static void openRelativeWeb(Context from, String url) {
        openWeb(from, DOMAIN + url, null, false, 0, true);
    }

    /**
     * A null or empty url starts nothing. With a positive requestCode, from must be an Activity,
     * or the cast throws ClassCastException.
     */
    public static void openWeb(Context from, String url, String title,
                               boolean entry, int requestCode,boolean needDetectNetworkStatus) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(from, WebActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(PARAMS_OPEN_URL, url);
            bundle.putBoolean(PARAMS_IS_ENTRY, entry);
            bundle.putBoolean(PARAMS_NETWORK_STATUS, needDetectNetworkStatus);
            if (!TextUtils.isEmpty(title)) {
                bundle.putString(PARAMS_TITLE, title);
            }
            intent.putExtras(bundle);
            if (requestCode <= 0) {
                // NEW_TASK lets this start from a non-Activity context; a page awaited for its
                // result stays in its caller's task, as a new task would answer it at once with a
                // cancel.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                from.startActivity(intent);
            } else {
                ((Activity) from).startActivityForResult(intent, requestCode);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wapView = new WapView(this);
        setPageView(wapView);
        setTitle("");
        // Turns on hardware acceleration for this window on API level 14 and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        wapView.setOverrideUrlLoadListener(this);
        nativeToWebJs = new NativeToWebJS(wapView);

        // A non-entry page posts its open event inside this call, before register below, so it
        // does not count itself and starts at level 0 while the pages below it go up by one.
        readBundle(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    private Uri headResImageUri;
    private Uri outputUri;
    /**
     * Saved state wins over the launch extras. It also restores the crop source and output Uris,
     * so a crop that was started can finish after recreation.
     */
    private void readBundle(Bundle savedInstanceState){
        Intent intent;
        Bundle bundle = null;
        if (savedInstanceState!=null){
            if (savedInstanceState.containsKey(KEY_IMAGE_URI)) {
                String path = savedInstanceState.getString(KEY_IMAGE_URI);
                headResImageUri = Uri.parse(path);
            }
            if (savedInstanceState.containsKey(KEY_CROP_URI)) {
                String imageUri = savedInstanceState.getString(KEY_CROP_URI);
                outputUri = Uri.parse(imageUri);
            }
            bundle = savedInstanceState;
        }else {
            intent = getIntent();
            bundle = intent.getExtras();
        }
        initalUrl(bundle);
    }

    protected static final String KEY_IMAGE_URI = "headImageResUri";
    protected static final String KEY_CROP_URI = "headOutputUri";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (headResImageUri!=null) {
            outState.putString(KEY_IMAGE_URI, headResImageUri.toString());
        }
        if (outputUri!=null){
            outState.putString(KEY_CROP_URI, outputUri.toString());
        }

        // Only an entry page has entryUrl. A recreated non-entry page finds no url, so initalUrl
        // loads DOMAIN and treats it as an entry page.
        if (!TextUtils.isEmpty(entryUrl)) {
            outState.putString(PARAMS_OPEN_URL, entryUrl);
        }
        outState.putBoolean(PARAMS_IS_ENTRY, isEntryUrl);
        outState.putBoolean(PARAMS_NETWORK_STATUS, wapView.getNeedDetectNetworkStatus());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * 初始化加载url
     */
    private void initalUrl(Bundle bundle) {
        if (bundle != null) {
            String url = null;
            boolean needDetectNetworkStatus =true;
            if (bundle.containsKey(PARAMS_OPEN_URL)) {
                url = bundle.getString(PARAMS_OPEN_URL);
            }

            if (bundle.containsKey(PARAMS_IS_ENTRY)) {
                isEntryUrl = bundle.getBoolean(PARAMS_IS_ENTRY);
            }

            if (bundle.containsKey(PARAMS_NETWORK_STATUS)) {
                needDetectNetworkStatus = bundle.getBoolean(PARAMS_NETWORK_STATUS);
            }

            if(bundle.containsKey(PARAMS_TITLE)){
                title = bundle.getString(PARAMS_TITLE);
            }

            if(!TextUtils.isEmpty(title)){
                actionBar.setVisibility(View.VISIBLE);
                actionBar.setTitle(title);
            }

            FLog.e("isEntryUrl0="+isEntryUrl+" url="+url);

            // With no url, for example a restored non-entry page, DOMAIN loads as an entry page
            // with network detection forced on.
            if (TextUtils.isEmpty(url)) {
                url = DOMAIN;
                isEntryUrl = true;
                needDetectNetworkStatus = true;
            }
            // Entry pages keep their url for saving. Any other page announces itself so that every
            // open page raises its level.
            if (isEntryUrl) {
                entryUrl = url;
            }else {
                postNewWeb();
            }
            FLog.e("isEntryUrl1="+isEntryUrl);
            wapView.setNeedDetectNetworkStatus(needDetectNetworkStatus);
            if (!TextUtils.isEmpty(url)) {
                wapView.loadUrl(url);
            }
        }
    }

    @Override
    public void onBack() {
        webClose();
    }

    @Override
    public void onMenuCmd(int id) {
        share();
    }

    /**
     * Shares the WebView's current url and title to SHARE_MEDIA.WEIXIN_CIRCLE. The listener
     * ignores every outcome.
     */
    private void share() {
        UMWeb web = new UMWeb(wapView.getWebView().getUrl());
        web.setTitle(wapView.getWebView().getTitle());

        UMShareListener umAuthListener = new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }
            @Override
            public void onResult(SHARE_MEDIA platform) {
            }
            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
            }
            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        };
        new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(umAuthListener)
                .withMedia(web)
                .share();
    }

    @Override
    public void setTitle(CharSequence title) {
        if (actionBar!=null) {
            TextView tv = actionBar.getTitleTextView();
            if (tv!=null) {
                tv.setSingleLine();
                tv.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
                tv.setText(title);
            }
        }
    }

    /**
     * Sends the "pageBack" event with these arguments through WEB_SERVICE_BACK. webClose passes
     * the same arguments.
     */
    private void webBack() {
        nativeToWebJs.onNativeToJsMessageAvailable(WEB_SERVICE_BACK, "pageBack", true, "sytedexService", "close", null);
    }

    private void webClose() {
        nativeToWebJs.onNativeToJsMessageAvailable(WEB_SERVICE_BACK, "pageBack", true, "sytedexService", "close", null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                keyBackPressed = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent ev) {
        boolean handled = true;
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                if (keyBackPressed) {
                    keyBackPressed = false;
                    if (wapView != null && wapView.canGoback()) {
                        wapView.onCmd(WapView.BACK);
                    }else {
                        webBack();
                    }
                }
                break;

            default:
                handled = super.onKeyUp(keyCode, ev);
                break;
        }
        return handled;
    }

    @Override
    public boolean onOverrideUrlLoad(WebView view, String url) {
        boolean handled = true;
        String lowerUrl = url.toLowerCase();

        if (lowerUrl.indexOf("target=_blank") > -1) {
            openWeb(this, url, null, false, 0,true);
        }else if(lowerUrl.indexOf("target=_system") > -1){
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(it);
            } catch (ActivityNotFoundException e) {
                // No installed app takes this scheme: the link does nothing.
                e.printStackTrace();
            }
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume and pause to the WebView, so the page's timers and media follow the
        // activity's state.
        WebView wv = wapView.getWebView();
        if (wv != null) {
            wv.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        WebView wv = wapView.getWebView();
        if (wv != null) {
            wv.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The view is detached from its parent before its own teardown, and the field is cleared
        // afterwards.
        if (wapView != null) {
            ViewGroup parent = (ViewGroup) wapView.getParent();
            if (parent != null) {
                parent.removeView(wapView);
            }
            wapView.removeAllViews();
            wapView.onDestory();
            wapView = null;
        }
        // Posted before unregistering, so the other open pages lower their count by one for this
        // page. A page that a level event closed was already counted by that event.
        if (!closedByLevel) {
            postCloseWeb(1,false);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Every registered page raises its level by one. The sender is not yet registered when this is
     * called from initalUrl.
     */
    private void postNewWeb(){
        PopEvent event = new PopEvent();
        event.setOpenNew(true);
        event.setBackHome(false);
        EventBus.getDefault().post(event);
    }

    /**
     * Asks the open pages to lower their count by level, or to go home when isBackHome is true.
     */
    private void postCloseWeb(int level,boolean isBackHome){
        PopEvent event = new PopEvent();
        event.setOpenNew(false);
        event.setBackHome(isBackHome);
        event.setBackLevel(level);
        EventBus.getDefault().post(event);
    }

    /**
     * Keeps level as the number of pages opened after this one that are still open. An entry page
     * only adjusts the count and never finishes here. Any other page finishes when sent home or
     * when more pages close than it has above it, and posts nothing more when destroyed, since this
     * event already counted it. For example, level 2 with back level 1 leaves level 1, while level
     * 0 with back level 1 finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackLevel(PopEvent event){
        if (event!=null){
            FLog.e("event.isopenNew="+event.isOpenNew()+" event.isBackHome="+event.isBackHome()+" event.getBackLevel="+event.getBackLevel());
            FLog.e("level="+level+" isEntryUrl="+isEntryUrl);
            if (event.isOpenNew()){
                level++;
            }else {
                if (isEntryUrl){
                    //入口页面
                    if (event.isBackHome()){
                        level = 0;
                    }else {
                        level -= event.getBackLevel();
                    }
                    // A back level larger than the count stops at 0: level 1 with back level 3
                    // gives -2, which becomes 0.
                    if (level < 0){
                        level = 0;
                    }
                }else {
                    if (event.isBackHome()){
                        closedByLevel = true;
                        finish();
                    }else if (level<event.getBackLevel()){
                        closedByLevel = true;
                        finish();
                    }else {
                        level -= event.getBackLevel();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The WapView sees every result first. The scanner's code is then read as a scan result and
        // all others go to PictureSelector.
        wapView.onActivityResult(requestCode, resultCode, data);
        if(SunmiUtils.SCAN_QR_CODE_REQUEST == requestCode){
            String model = SunmiUtils.onActivityResultQr(requestCode, resultCode, data);
            JSCallbackAction jsCallbackAction = new JSCallbackAction(wapView);
            // A non-empty scan is reported as SUCCESS. An empty one is reported as CANCEL with
            // "cancel".
            if(!TextUtils.isEmpty(model)){
                jsCallbackAction.scanQRCode(JSCallbackAction.SUCCESS,model, "");
            }else{
                jsCallbackAction.scanQRCode(JSCallbackAction.CANCEL,"", "cancel");
            }
        }else {
            PictureSelector.onActivityResult(this, requestCode, resultCode, data, this);
        }
    }

    @Override
    public void setPictureRes(Uri uri) {
        headResImageUri = uri;
    }

    @Override
    public Uri getOutputUri() {
        if (outputUri==null) {
            String path = FilePathConfig.getSmallImagePath();
            File file = new File(path);
            if (!file.exists()){
                file.mkdirs();
            }
            path = path + File.separator+ ImageUtils.getTempFileName()+".jpg";
            outputUri = Uri.fromFile(new File(path));
        }
        return outputUri;
    }

    @Override
    public void onCrop() {
        if (headResImageUri!=null) {
            // Crops to a 1:1 ratio at 512 by 512. Nothing happens until a source picture has been
            // set.
            // With no crop app the photo is scaled at once and its Uri comes back: that is the
            // result.
            Uri scaled = PictureSelector.startCropPicture(this, headResImageUri, getOutputUri(), null, 1, 1, UPLOAD_IMAGE_SIZE, UPLOAD_IMAGE_SIZE, PictureSelector.CROP_QUEST_CODE);
            if (scaled != null) {
                outputUri = scaled;
                cropResult(ImageUtils.getBitmapByPath(scaled.getPath()));
            }
        }
    }

    @Override
    public void cropResult(Bitmap bmp) {
        String path = getOutputUri().getPath();
        ImageUtils.recycleBitmap(bmp);
        ArrayList<String> photos = new ArrayList<String>();
        photos.add(path);
        String data = GsonUtils.toJson(photos);
        photos.clear();

        JSCallbackAction jsCallbackAction = new JSCallbackAction(wapView);
        jsCallbackAction.selectPhoto(JSCallbackAction.SUCCESS,data);
    }
}
