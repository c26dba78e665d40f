/*
 * Carries page JavaScript calls made under service id "sytedexService" to native features of the
 * hosting WebActivity. execute matches the action name case-insensitively and acts on it. It can
 * navigate by opening pages, posting a PopEvent on EventBus or sending WapView commands. It can
 * also start photo capture, gallery picking, upload, QR scanning, printing, social sharing or
 * browser viewing, or report device and version data. Device data, version data and upload results
 * go back to the page through the shared JSCallbackAction. initialize must have set wapView before
 * the first execute, since every branch reads it.
 */
package com.nornemex.shop.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.fy.common.config.FilePathConfig;
import com.fy.common.dialog.LoadingProgressDialog;
import com.fy.common.network.OkHttpUtils;
import com.fy.common.network.builder.PostFormBuilder;
import com.fy.common.network.callback.StringCallback;
import com.fy.common.pictrue.PictureSelector;
import com.fy.common.utils.AndroidUtils;
import com.fy.common.utils.FLog;
import com.fy.common.utils.GsonUtils;
import com.fy.common.utils.ImageUtils;
import com.fy.common.utils.ToastUtil;
import com.sytedex.webx.model.DeviceInfo;
import com.sytedex.webx.model.VersionInfo;
import com.sunmi.osx.PrintWorker;
import com.sunmi.osx.SunmiUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.nornemex.shop.JSCallbackAction;
import com.nornemex.shop.PopEvent;
import com.nornemex.shop.PopJs;
import com.nornemex.shop.PressWebActivity;
import com.nornemex.shop.ShareWay;
import com.nornemex.shop.VideoWebActivity;
import com.nornemex.shop.WebActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

public class ActivityPlugin extends CordovaPlugin {
    public static final String SERVICE_ID = "sytedexService";
    public static final String ACTION_SETTITLE = "setTitle";
    public static final String ACTION_HOMEPAGE = "homepage";
    public static final String ACTION_OPEN_RELATIVE_URL = "popupPageInBundle";
    public static final String ACTION_OPEN_URL = "popupPageFromUrlString";
    public static final String ACTION_OPEN_NAV_RELATIVE_URL = "navPushPageInBundle";
    public static final String ACTION_OPEN_NAV_URL = "navPushPageFromUrlString";
    public static final String ACTION_TAKE_PHOTO_CAMERA = "takePhotoFromCamera";
    public static final String ACTION_SELECT_PHOTO_LIBRARY = "selectSinglePhotoFromLibrary";
    public static final String ACTION_SELECT_PHOTO_SHEET = "selectSinglePhotoWithActionSheet";
    public static final String ACTION_UPLOAD_PHOTO = "uploadPhotosToServer";
    public static final String ACTION_SCANQRCODE = "scanQRCode";
    public static final String ACTION_GETSYSTEM_IMEI = "getAppInfo";
    public static final String ACTION_APP_VERSION = "getAppVersion";
    public static final String ACTION_POPUP_PAGE = "popupPageFromJsonString";
    public static final String ACTION_COLSE_POPUP = "closePopup";
    public static final String ACTION_BACK_PAGE = "navPopPage";
    public static final String ACTION_BACK_ROOT = "navPopRootPage";
    public static final String ACTION_BACK_LEVEL = "navPopPageToLevel";
    public static final String ACTION_NAV_PUSH_PAGE = "navPushPageFromJsonString";
    public static final String ACTION_SHARE = "shareToSocial";
    public static final String ACTION_PRINT = "print";
    public static final String ACTION_BROWSE_URL = "browseUrl";


    public static final String ACTION_ONBACK = "onback";
    public static final String ACTION_CLOSE = "close";

    /**
     * Created lazily in execute because wapView is only set by initialize, after construction.
     */
    private JSCallbackAction jsCallbackAction;
    /**
     * Created and connected on the first print request and reused for every later one.
     */
    private PrintWorker printWorker;

    public ActivityPlugin() {

    }

    /**
     * Only the string form of execute is overridden, so each branch gets rawArgs as raw text and
     * the base class's JSONArray parsing is never applied. It returns false only when a JSON page
     * action gets an argument that parseRawArgs turns into null. Unknown actions fall through
     * every branch and also return true, with no callback. Only setTitle answers callbackId,
     * through excuteOk.
     */
    @Override
    public boolean execute(String action, String rawArgs, String callbackId) throws JSONException {
        if (jsCallbackAction == null) {
            jsCallbackAction = new JSCallbackAction(wapView);
        }
        FLog.e("action=" + action + " rawArgs=" + rawArgs);
        boolean result = true;
        if(ACTION_SETTITLE.equalsIgnoreCase(action)){
            // Every branch that casts getActivity() to WebActivity requires the host to be one;
            // the cast throws ClassCastException otherwise.
            final WebActivity activity = (WebActivity) wapView.getActivity();
            activity.setTitle(rawArgs);
            excuteOk(action, rawArgs, callbackId);
        }else if(ACTION_CLOSE.equalsIgnoreCase(action)){
            final WebActivity activity = (WebActivity) wapView.getActivity();
            activity.finish();
        } else if (ACTION_HOMEPAGE.equalsIgnoreCase(action)) {
            wapView.onCmd(WapView.HOME);
        } else if (ACTION_ONBACK.equalsIgnoreCase(action)) {
            wapView.onCmd(WapView.BACK);
        } else if (ACTION_OPEN_URL.equalsIgnoreCase(action)) {
            final WebActivity activity = (WebActivity) wapView.getActivity();
            WebActivity.openWeb(activity, rawArgs);
            jsCallbackAction.pageAppear();
        } else if (ACTION_OPEN_RELATIVE_URL.equalsIgnoreCase(action)) {
            final WebActivity activity = (WebActivity) wapView.getActivity();
            WebActivity.openRelativeWeb(activity, rawArgs);
            jsCallbackAction.pageAppear();
        } else if (ACTION_OPEN_NAV_RELATIVE_URL.equalsIgnoreCase(action)) {
            final WebActivity activity = (WebActivity) wapView.getActivity();
            WebActivity.openRelativeWeb(activity, rawArgs);
            jsCallbackAction.pageAppear();
        } else if (ACTION_OPEN_NAV_URL.equalsIgnoreCase(action)) {
            final WebActivity activity = (WebActivity) wapView.getActivity();
            WebActivity.openWeb(activity, rawArgs);
            jsCallbackAction.pageAppear();
        } else if (ACTION_TAKE_PHOTO_CAMERA.equalsIgnoreCase(action)) {
            final WebActivity activity = (WebActivity) wapView.getActivity();
            takePhotoCamera(activity);
        } else if (ACTION_SELECT_PHOTO_LIBRARY.equalsIgnoreCase(action)) {
            WebActivity activity = (WebActivity) wapView.getActivity();
            selectPhotoLibrary(activity);
        } else if (ACTION_SELECT_PHOTO_SHEET.equalsIgnoreCase(action)) {
            final WebActivity activity = (WebActivity) wapView.getActivity();
            PictureSelector.createImage(activity, activity);
        } else if (ACTION_UPLOAD_PHOTO.equalsIgnoreCase(action)) {
            final WebActivity activity = (WebActivity) wapView.getActivity();
            // parseImagePathJson yields null or an empty list for missing or bad input, and
            // uploadImages shows a toast in both cases.
            List<String> images = parseImagePathJson(rawArgs);
            uploadImages(activity, images);
        } else if (ACTION_COLSE_POPUP.equalsIgnoreCase(action)) {
            // closePopup and navPopPage both send the same QUIT command.
            wapView.onCmd(WapView.QUIT);
        } else if (ACTION_BACK_PAGE.equalsIgnoreCase(action)) {
            wapView.onCmd(WapView.QUIT);
        } else if (ACTION_BACK_ROOT.equalsIgnoreCase(action)) {
            postCloseWeb(-1, true);
        } else if (ACTION_BACK_LEVEL.equalsIgnoreCase(action)) {
            // A bad level string becomes 0 through parseInt, so the posted PopEvent then carries
            // backLevel 0.
            int level = parseInt(rawArgs);
            postCloseWeb(level, false);
        } else if (ACTION_NAV_PUSH_PAGE.equalsIgnoreCase(action)) {
            PopJs popJs = parseRawArgs(rawArgs);
            if (popJs == null) {
                result = false;
            } else {
                final WebActivity activity = (WebActivity) wapView.getActivity();
                // Only webId "press" or "video", in any case, opens a page; any other webId does
                // nothing and the call still returns true.
                if ("press".equalsIgnoreCase(popJs.getWebId())) {
                    PressWebActivity.openPress(activity, popJs.getUrl());
                } else if ("video".equalsIgnoreCase(popJs.getWebId())) {
                    VideoWebActivity.openVideo(activity, popJs.getUrl());
                }
            }
        } else if (ACTION_POPUP_PAGE.equalsIgnoreCase(action)) {
            PopJs popJs = parseRawArgs(rawArgs);
            if (popJs == null) {
                result = false;
            } else {
                final WebActivity activity = (WebActivity) wapView.getActivity();
                // Unlike navPushPageFromJsonString, the webId is ignored here and the url always
                // opens in a plain WebActivity.
                WebActivity.openWeb(activity, popJs.getUrl());
            }
        } else if (ACTION_SHARE.equalsIgnoreCase(action)) {
            WebActivity activity = (WebActivity) wapView.getActivity();
            share(activity, rawArgs);
        }else if(ACTION_SCANQRCODE.equalsIgnoreCase(action)){
            final WebActivity activity = (WebActivity) wapView.getActivity();
            // Only starts the scanner; execute returns at once and sends no scan result to the
            // page.
            SunmiUtils.sunmiQRCodeScanner(activity);
        } else if(ACTION_GETSYSTEM_IMEI.equalsIgnoreCase(action)){
            final WebActivity activity = (WebActivity) wapView.getActivity();
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setDeviceType("android");
            //获取设备唯一ID serial
            String serial = AndroidUtils.getIMEI(activity);
            // An empty or null result from getIMEI falls back to the ro.serialno system property.
            if(TextUtils.isEmpty(serial)){
                serial = SystemProperties.get("ro.serialno");
            }
            deviceInfo.setDeviceSerial(serial);
            // The pad flag travels as the string "1" or "0", and appVersion carries the numeric
            // versionCode as text, e.g. 42 becomes "42".
            deviceInfo.setDeviceIsPad(AndroidUtils.isTabletDevice(activity) ? "1":"0");
            deviceInfo.setAppName(activity.getPackageName());
            deviceInfo.setAppVersion(""+AndroidUtils.getVersionCode(activity));
            deviceInfo.setOSVersion(Build.VERSION.RELEASE);
            // The device data reaches the page only through JSCallbackAction, not through
            // callbackId.
            jsCallbackAction.setSystemSerialNo(JSCallbackAction.SUCCESS,deviceInfo);
        } else if(ACTION_APP_VERSION.equalsIgnoreCase(action)){
            final WebActivity activity = (WebActivity) wapView.getActivity();
            VersionInfo versionInfo = new VersionInfo();
            // majorVersion carries the versionCode and buildVersion the versionName, e.g. code 12
            // and name "1.3.0" give "12" and "1.3.0".
            versionInfo.setMajorVersion(""+AndroidUtils.getVersionCode(activity));
            versionInfo.setBuildVersion(AndroidUtils.getVersionName(activity));
            versionInfo.setBundleId(activity.getPackageName());
            jsCallbackAction.setSystemVersion(JSCallbackAction.SUCCESS,versionInfo);
        } else if (ACTION_PRINT.equalsIgnoreCase(action)) {
            final WebActivity activity = (WebActivity) wapView.getActivity();
            printAction(activity, rawArgs);
        }  else if (ACTION_BROWSE_URL.equalsIgnoreCase(action)) {
            // rawArgs is used as the URI unchanged. If no app handles ACTION_VIEW for it, the
            // ActivityNotFoundException is logged and the call still returns true.
            Intent intent= new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(rawArgs));
            try {
                wapView.getActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The worker is built and connected only on the first call, with this activity as context;
     * later calls go straight to print.
     */
    private void printAction(Context context, final String arg) {
        if (printWorker == null) {
            printWorker = new PrintWorker();
            printWorker.connected(context);
        }
        print(arg);
    }

    /**
     * Each request runs printWorker.print on its own new thread, so the print call never blocks
     * the thread that invoked execute.
     */
    private void print(final String content) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                printWorker.print(content);
            }
        };
        thread.start();
    }

    /**
     * The name is ImageUtils.getTempFileName plus ".jpg" inside the large-image directory. That
     * directory is created first because the capture is written there. Capture then starts with
     * REQUEST_PHOTO_IMAGE, and the returned Uri is handed to the activity.
     */
    private void takePhotoCamera(WebActivity activity) {
        final String pictureName = ImageUtils.getTempFileName() + ".jpg";

        final File path = new File(FilePathConfig.getLargeImagePath());
        if (!path.exists()) {
            path.mkdirs();
        }
        final Uri out = PictureSelector.takePicture(activity, FilePathConfig.getLargeImagePath(),
                pictureName, PictureSelector.REQUEST_PHOTO_IMAGE);
        activity.setPictureRes(out);
    }

    private void selectPhotoLibrary(WebActivity activity) {
        PictureSelector.getImageFormSdcard(activity, PictureSelector.REQUEST_GALLERY_IMAGE);
    }

    /**
     * 解析图片路径JSON
     */
    private List<String> parseImagePathJson(String jsonValue) {
        // There are three outcomes. Empty input or an empty array gives null. Text that is not a
        // JSON array gives an empty list, because the exception leaves the new list unfilled.
        // Otherwise each element's toString is kept in order, e.g. ["/a/1.jpg",5] gives "/a/1.jpg"
        // and "5".
        List<String> values = null;
        if (!TextUtils.isEmpty(jsonValue)) {
            values = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(jsonValue);
                if (array != null && array.length() != 0) {
                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        values.add(array.get(i).toString());
                    }
                } else {
                    values = null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return values;
    }

    /**
     * Only paths whose file exists are kept, e.g. of ["/a/1.jpg","/missing.jpg"] only the first is
     * sent. Each file becomes a multipart part named "File" with its bare file name. The form is
     * posted to WebActivity.DOMAIN, and ImageFileStringCallback reports the outcome.
     */
    private void uploadImages(Context context, List<String> pathList) {
        if (pathList == null || pathList.isEmpty()) {
            ToastUtil.show(context, "没有图片");
        } else {
            List<File> files = new ArrayList<>();
            for (String path : pathList) {
                File file = new File(path);
                if (file.exists()) {
                    files.add(file);
                }
            }
            if (files.isEmpty()) {
                ToastUtil.show(context, "图片文件路径不存在");
            } else {
                String href = WebActivity.DOMAIN;
                PostFormBuilder builder = OkHttpUtils.post();
                for (File file : files) {
                    String filename = getFileName(file.getAbsolutePath());
                    builder.addFile("File", filename, file);
                }
                builder.url(href)
                        .build()
                        .execute(new ImageFileStringCallback(context));
            }
        }
    }

    /**
     * 截取文件名称
     *
     * @param filePath 文件路径
     * @return 文件名称
     */
    private String getFileName(String filePath) {
        // Returns "" for empty input or a path without '/', e.g. "/sdcard/img/a.jpg" gives "a.jpg"
        // while "a.jpg" gives "".
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        int idx = filePath.lastIndexOf('/');
        if (idx < 0) {
            return "";
        }
        return filePath.substring(idx + 1);
    }

    /**
     * 上传图片返回值处理
     */
    private class ImageFileStringCallback extends StringCallback {

        private Context context;
        /**
         * Bound to the looper of the thread that constructs the callback, so showing and
         * dismissing the dialog always run there, whatever thread the callbacks arrive on.
         */
        private Handler handler;

        /**
         * At most one dialog is held, because showDialog dismisses any current one before creating
         * another.
         */
        private LoadingProgressDialog progressDialog;

        public ImageFileStringCallback(Context context) {
            this.context = context;
            handler = new Handler();
        }

        @Override
        public void onBefore(Request request, int id) {
            startDialog();
        }

        @Override
        public void onAfter(int id) {
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            // Reports ERROR with the exception message, which may be null.
            jsCallbackAction.uploadPhotosToServer(JSCallbackAction.ERROR, e.getMessage());
            endDialog();
        }

        @Override
        public void onResponse(String response, int id) {
            // Every request id takes the default branch, so any response body is reported as
            // SUCCESS unchanged.
            switch (id) {
                default:
                    jsCallbackAction.uploadPhotosToServer(JSCallbackAction.SUCCESS, response);
                    endDialog();
                    break;
            }
        }

        @Override
        public void inProgress(float progress, long total, int id) {
        }

        private void startDialog() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showDialog();
                }
            });
        }

        private void endDialog() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            });
        }

        /**
         * The reference is cleared only when the dialog is showing; a dialog that exists but is
         * hidden stays referenced.
         */
        private void dismissDialog() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        private void showDialog() {
            dismissDialog();
            progressDialog = LoadingProgressDialog.show(context, null, null);
        }
    }

    /**
     * Falls back to 0 for null, empty or non-numeric input, e.g. "3" gives 3 and "x" gives 0.
     */
    private int parseInt(String rawArgs) {
        int result = 0;
        try {
            result = Integer.parseInt(rawArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Nothing in this class closes pages; the event with openNew false goes to subscribers of the
     * default EventBus.
     */
    private void postCloseWeb(int level, boolean backToHome) {
        PopEvent event = new PopEvent();
        event.setOpenNew(false);
        event.setBackHome(backToHome);
        event.setBackLevel(level);
        EventBus.getDefault().post(event);
    }

    /**
     * Returns null for empty rawArgs, which makes the JSON page actions return false; otherwise it
     * returns whatever GsonUtils.fromJson yields.
     */
    private PopJs parseRawArgs(String rawArgs) {
        PopJs result = null;
        if (!TextUtils.isEmpty(rawArgs)) {
            result = GsonUtils.fromJson(rawArgs, PopJs.class);
        }
        return result;
    }

    /**
     * rawArgs arrives URL-encoded and is decoded as UTF-8 before JSON parsing, e.g. "%7B%7D"
     * becomes "{}", and '+' decodes to a space. If decoding fails or yields nothing, no share
     * happens.
     */
    private void share(final Activity activity, String rawArgs) {
        if (!TextUtils.isEmpty(rawArgs)) {
            String decodeRawArgs = null;
            try {
                decodeRawArgs = URLDecoder.decode(rawArgs, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(decodeRawArgs)) {
                ShareWay shareWay = GsonUtils.fromJson(decodeRawArgs, ShareWay.class);
                shareTo(activity, shareWay);
            }
        }
    }

    /**
     * A null ShareWay or channel does nothing. EMAIL goes to sendEmail. Every other channel shares
     * a web link built from url, title and content, with a thumbnail only when an image string is
     * given.
     */
    private void shareTo(final Activity activity, ShareWay shareWay) {
        if (shareWay != null) {
            SHARE_MEDIA media = shareWay.getChannal();
            if (media != null) {
                if (media == SHARE_MEDIA.EMAIL) {
                    sendEmail(activity, shareWay);
                } else {
                    UMImage image = null;
                    if (!TextUtils.isEmpty(shareWay.getImage())) {
                        image = new UMImage(activity, shareWay.getImage());
                    }
                    UMWeb web = new UMWeb(shareWay.getUrl());
                    web.setTitle(shareWay.getTitle());
                    web.setDescription(shareWay.getContent());
                    if (image != null) {
                        web.setThumb(image);
                    }

                    // Every callback is empty, so success, failure or cancel of the share never
                    // reaches the page.
                    UMShareListener umAuthListener = new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {

                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                        }
                    };

                    new ShareAction(activity).setPlatform(media).setCallback(umAuthListener)
                            .withMedia(web)
                            .share();
                }
            }
        }
    }

    /**
     * Repeats the EMAIL check, so it does nothing for any other channel; only title and content
     * are passed, and url and image are dropped.
     */
    private void sendEmail(Activity activity, ShareWay shareWay) {
        if (shareWay != null) {
            SHARE_MEDIA media = shareWay.getChannal();
            if (media != null && media == SHARE_MEDIA.EMAIL) {
                AndroidUtils.sendMail(activity, shareWay.getTitle(), shareWay.getContent());
            }
        }
    }
}
