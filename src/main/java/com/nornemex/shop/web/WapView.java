/*
 * Hosts a pull-to-refresh WebView with a fading progress bar and a network-error panel, sets up
 * its settings, cookies and user agent, and bridges page scripts to native plugins. Scripts reach
 * PluginManager in three ways: the "JSPlugin" interface, prompt() calls whose default value starts
 * with "gap:", and navigations to "js-call:" urls. PluginManager then gates every call on
 * isShopPage, which reads pageUrl. loadUrl, reload, onCmd and link clicks check connectivity first
 * when needDetectNetworkStatus is set; when offline they swap the error panel in for the frame. A
 * file upload keeps one pending callback, which the host activity completes by forwarding its
 * results to onActivityResult.
 */
package com.nornemex.shop.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fy.common.utils.FLog;
import com.sytedex.webx.R;
import com.nornemex.shop.WebActivity;
import com.nornemex.shop.pullrefresh.PullToRefreshBase;
import com.nornemex.shop.pullrefresh.PullToRefreshWebView;
import com.fy.common.utils.AndroidUtils;
import com.fy.common.utils.FileUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * WAP游览器
 *
 */
@SuppressLint("NewApi")
public class WapView extends LinearLayout implements PullToRefreshBase.OnRefreshListener<WebView>, View.OnClickListener {

    /**
     * Command codes read by onCmd; any other value does nothing.
     */
    public static final int BACK = 1;            // 返回
    public static final int FORWARD = 2;            // 向前
    public static final int QUIT = 0;            // 退出
    public static final int HOME = 3;            // 首页

    /**
     * Request codes for startActivityForResult; the host activity must pass the matching results
     * back to onActivityResult.
     */
    public static final int NETWORK_SETTING_ID = 1001;
    public static final int FILECHOOSER_RESULTCODE = 1101;

    private WebView web;
    private FrameLayout frame;
    private WAPProgressBar progressBar;
    /**
     * The first non-empty url given to loadUrl; it never changes afterwards and serves both
     * refresh and the HOME command.
     */
    private String homeUrl;
    // The page the view shows, kept from loadUrl and onPageStarted; javascript: urls don't change
    // it.
    private String pageUrl;
    private PullToRefreshWebView ptrWebView;
    private OverrideUrlLoadListener overrideUrlLoadListener;
    private View errorLayout;
    private PluginManager pluginManager;
    private Context context;
    private boolean needDetectNetworkStatus = true;

    // Android WebView File上传
    private ValueCallback mUploadMessage;

    @Override
    public void onRefresh(PullToRefreshBase<WebView> refreshView) {
        if (refreshView != null) {
            refresh();
        }
    }

    public interface OverrideUrlLoadListener {
        /**
         * 覆写打开URL
         *
         * @param view
         * @param url
         * @return 如果已处理请返回true
         */
        boolean onOverrideUrlLoad(WebView view, String url);
    }

    public WapView(Context context) {
        super(context);
        // inital works from its parameter because this.context is assigned only after inital
        // returns.
        inital(context);
        this.context = context;
    }

    public WapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inital(context);
        this.context = context;
    }

    public WapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inital(context);
        this.context = context;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void inital(Context context) {

        // The layout must put the WebView directly inside a PullToRefreshWebView, because its
        // parent is cast to that type below.
        LayoutInflater.from(context).inflate(R.layout.webview_pull_layout, this, true);
        setOrientation(LinearLayout.VERTICAL);
        frame = (FrameLayout) findViewById(R.id.wap_panel);

        progressBar = new WAPProgressBar(context, null);
        // Added to the frame at the top, so the bar overlays the page.
        frame.addView(progressBar, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        // Must run before any loadUrl, because the network checks toggle errorLayout.
        networkException();

        web = (WebView) findViewById(R.id.wap_webview);
        ptrWebView = (PullToRefreshWebView) web.getParent();
        ptrWebView.setOnRefreshListener(this);

        disableWebViewOverScroll(web);

        WebSettings settings = web.getSettings();
        setPluginsEnabled(settings);
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        /** 打开本地缓存提供JS调用  */
        settings.setDatabaseEnabled(true);
        //保存持久数据
        String dir = context.getPackageName();
        // The database directory is built from the app's package name.
        String home_dir = "/data/data/" + dir + "/app_database/";
        settings.setDatabasePath(home_dir);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, an https page never loads http subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        web.setWebViewClient(new WAPClient());
        web.setWebChromeClient(new WAPChromeClient());
        web.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);

        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // SDK levels above KitKat take the reflective path that also enables third-party
            // cookies; older ones only accept cookies.
            setLOLLIPOPCookie(cookieManager, web, true);
        } else {
            cookieManager.setAcceptCookie(true);
        }
        web.requestFocus(0);
        web.setFocusable(true);
        web.setFocusableInTouchMode(true);
        web.requestFocusFromTouch();
        web.setHorizontalScrollBarEnabled(false);

        /** 设置UA */
        String userAgent = web.getSettings().getUserAgentString();
        // The app's suffix is appended to the default user agent, not put in its place.
        settings.setUserAgentString(userAgent + WebActivity.USER_EGENT_END);

        // Created last because the plugin manager keeps this view and the next call needs web to
        // exist.
        pluginManager = new PluginManager(this);
        addJavascriptInterface(new JSPlugin(pluginManager), "JSPlugin");
    }

    @SuppressLint("JavascriptInterface")
    public void addJavascriptInterface(Object object, String name) {
        web.addJavascriptInterface(object, name);
    }

    @SuppressLint("DefaultLocale")
    public void setOverrideUrlLoadListener(OverrideUrlLoadListener l) {
        overrideUrlLoadListener = l;
    }

    public void loadUrl(String url) {
        // An empty url passed first still leaves homeUrl unset, so the next non-empty url becomes
        // home.
        if (TextUtils.isEmpty(homeUrl))
            homeUrl = url;
        // When offline, nothing loads and pageUrl keeps its old value.
        if (needDetectNetworkStatus && !AndroidUtils.checkNetWork(context)) {
            errorLayout.setVisibility(View.VISIBLE);
            frame.setVisibility(View.GONE);
        } else {
            // Set before loading so isShopPage judges the requested page at once; onPageStarted
            // later replaces it with the url actually started.
            pageUrl = url;
            web.loadUrl(url);
            errorLayout.setVisibility(View.GONE);
            frame.setVisibility(View.VISIBLE);
        }
    }

    private void reload() {
        if (needDetectNetworkStatus && !AndroidUtils.checkNetWork(context)) {
            errorLayout.setVisibility(View.VISIBLE);
            frame.setVisibility(View.GONE);
        } else {
            web.reload();
            errorLayout.setVisibility(View.GONE);
            frame.setVisibility(View.VISIBLE);
        }

    }

    /**
     * With back history, this reloads the current page; otherwise it loads homeUrl through
     * loadUrl. For example, on the first page canGoBack is false, so the home url loads again.
     */
    private void refresh() {
        if (web.canGoBack()) {
            reload();
        } else {
            loadUrl(homeUrl);
        }
    }

    public void onCmd(int cmd) {
        if (needDetectNetworkStatus && !AndroidUtils.checkNetWork(context)) {
            errorLayout.setVisibility(View.VISIBLE);
            frame.setVisibility(View.GONE);
        } else {
            switch (cmd) {
                case BACK:
                    if (web.canGoBack()) web.goBack();
                    break;
                case FORWARD:
                    if (web.canGoForward()) web.goForward();
                    break;
                case QUIT:
                    // QUIT syncs cookies and then finishes the activity, so the view's context
                    // must be an Activity.
                    CookieSyncManager.getInstance().sync();
                    ((Activity) getContext()).finish();
                    break;
                case HOME:
                    // HOME does nothing until a home url exists. It loads through web directly, so
                    // pageUrl changes only when onPageStarted fires.
                    if (homeUrl != null) {
                        web.clearHistory();
                        web.loadUrl(homeUrl);
                    }
                    break;
            }
        }
    }

    public void goBackOrForward(int steps) {
        web.goBackOrForward(steps);
    }

    public boolean canGoback() {
        return web.canGoBack();
    }

    public WebView getWebView() {
        return web;
    }

    /** Whether the page shown is on the shop's own host, the only one the native actions answer. */
    public boolean isShopPage() {
        // Compares hosts ignoring case; it returns false before any page is set or when either url
        // has no host.
        String host = Uri.parse(WebActivity.DOMAIN).getHost();
        return pageUrl != null && host != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());
    }

    public Activity getActivity() {
        // The cast requires the view to be created with an Activity context.
        return (Activity) context;
    }

    private class WAPProgressBar extends FrameLayout {
        private ProgressBar progBar;

        public WAPProgressBar(Context context, AttributeSet attrs) {
            super(context, attrs);
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflate.inflate(R.layout.webview_progressbar, this, true);
            progBar = (ProgressBar) findViewById(R.id.progress_horizontal);
            // Hidden until the first page starts.
            setVisibility(View.GONE);
        }

        public void show() {
            fade(View.VISIBLE, 0.0f, 1.0f);
        }

        public void hide() {
            fade(View.GONE, 1.0f, 0.0f);
        }

        public void setProgress(int prog) {
            progBar.setProgress(prog);
        }

        public int getProgress() {
            return progBar.getProgress();
        }

        /**
         * Visibility changes right after the 500 ms alpha animation starts, not when it ends.
         */
        private void fade(int visibility, float startAlpha, float endAlpha) {
            AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
            anim.setDuration(500);
            startAnimation(anim);
            setVisibility(visibility);
            progBar.setVisibility(visibility);
        }
    }

    private class WAPChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // An empty or null title clears the activity title instead of leaving the previous
            // one.
            if (TextUtils.isEmpty(title)) {
                ((Activity) getContext()).setTitle("");
            } else {
                ((Activity) getContext()).setTitle(title);
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // The bridge protocol sends "gap:" followed by a JSON array of service, action and
            // callback id, with raw args in message. For example, gap:["svc","act","7"] gives
            // service svc, action act and callback id 7.
            if ((defaultValue != null) && (defaultValue.length() > 3) && (defaultValue.substring(0, 4).equals("gap:"))) {
                boolean res = true;
                try {
                    JSONArray array = new JSONArray(defaultValue.substring(4));
                    String service = array.getString(0);
                    String action = array.getString(1);
                    String callbackId = array.getString(2);
                    pluginManager.exec(service, action, callbackId, message);
                    // Confirms true as soon as the call is queued; the plugin itself runs later on
                    // the UI thread, so this reports only that parsing succeeded.
                    result.confirm("" + res);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Bad JSON, or an array with fewer than three strings, ends up here.
                    result.confirm("false");
                    res = false;
                }
                return res;
            }
            // Prompts without the prefix get the WebView's normal handling.
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        /**
         * Any chooser still pending is answered with null first, so its page is not left waiting
         * forever; the same holds for every chooser method below.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            Activity current = getActivity();
            current.startActivityForResult(Intent.createChooser(intent, "文件选择"), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
            Activity current = getActivity();
            current.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
        }

        /**
         * The capture argument is not used; only the accept type shapes the intent.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = uploadMsg;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
            Activity current = getActivity();
            current.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);

        }

        /**
         * Only the first accept type is used. Returning true tells the WebView this class will
         * answer filePathCallback, which onActivityResult does.
         */
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
            }
            mUploadMessage = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null
                    && fileChooserParams.getAcceptTypes().length > 0) {
                intent.setType(fileChooserParams.getAcceptTypes()[0]);
            } else {
                intent.setType("*/*");
            }

            Activity current = getActivity();
            current.startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILECHOOSER_RESULTCODE);
            return true;
        }
    }

    private class WAPClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load; no page with an SSL error is ever shown.
            if (handler != null) {
                handler.cancel();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // When offline, even link clicks are blocked and the error panel replaces the page.
            if (needDetectNetworkStatus && !AndroidUtils.checkNetWork(context)) {
                errorLayout.setVisibility(View.VISIBLE);
                frame.setVisibility(View.GONE);
                return true;
            } else {
                // "js-call:action:param;" urls are dispatched to the plugin manager
                if (url != null && url.length() > 8 && url.substring(0, 8).equals("js-call:")) {

                    try {
                        FLog.e(url);
                        // Parsing example: "js-call:share:abc;" gives method share and param abc;
                        // "js-call:close;" gives method close with a null param. Only the first
                        // colon splits, so later colons stay in the param.
                        String content = url.substring(8);
                        if (!TextUtils.isEmpty(content)) {
                            String method = null;
                            String param = null;
                            // These calls always go to "sytedexService" with a null callback id,
                            // so the page gets no callback.
                            String service = "sytedexService";

                            int first = content.indexOf(":");
                            if (first >= 0) {
                                method =  content.substring(0, first);
                                param =  content.substring(first + 1);
                            } else {
                                method = content;
                                if (!TextUtils.isEmpty(method) && method.endsWith(";")) {
                                    method = method.substring(0, method.length() - 1);
                                }
                            }

                            if (first > -1) {
                                param =  content.substring(first+1);
                            }
                            // Only one trailing semicolon is removed.
                            if (!TextUtils.isEmpty(param) && param.endsWith(";")) {
                                param = param.substring(0, param.length() - 1);
                            }

                            String callbackId = null;
                            pluginManager.exec(service, method, callbackId, param);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Returns true even when parsing threw, so the WebView never tries to navigate
                    // to a js-call url.
                    return true;
                } else {
                    // The listener gets first refusal; otherwise the default decision applies.
                    return (overrideUrlLoadListener != null && overrideUrlLoadListener.onOverrideUrlLoad(view, url)) || super.shouldOverrideUrlLoading(view, url);
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Updated on every page start, including redirects, so the plugin gate follows the
            // page actually shown.
            pageUrl = url;
            if (progressBar != null) {
                progressBar.setProgress(0);
                progressBar.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar != null) {
                progressBar.setProgress(100);
                progressBar.hide();
            }

            super.onPageFinished(web, url);
            if (ptrWebView != null) {
                ptrWebView.onRefreshComplete();
            }
            // Restores the background colour after each finished load.
            restoreBackground();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Stops the spinner and the progress bar but does not show the error panel; that
            // happens only on the connectivity checks.
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (progressBar != null) {
                progressBar.setProgress(100);
                progressBar.hide();
            }
            if (web != null) {
                web.stopLoading();
            }
            if (ptrWebView != null) {
                ptrWebView.onRefreshComplete();
            }
        }
    }

    private void initBackground(int defBgResId) {
        setBackgroundColor(0x00000000);
        setBackgroundResource(defBgResId);
    }

    private void restoreBackground() {
        setBackgroundColor(getResources().getColor(R.color.webview_bg));
    }

    /**
     * 禁用弹性滚动效果
     *
     * @param wv
     */
    private void disableWebViewOverScroll(WebView wv) {
        // Called through reflection; any failure is printed and the default overscroll stays on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                Method method = WebView.class.getMethod("setOverScrollMode", new Class[]{int.class});
                method.invoke(wv, View.OVER_SCROLL_NEVER);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置第三方Cookie
     */
    private void setLOLLIPOPCookie(CookieManager cookieManager, WebView webView, boolean accept) {
        try {
            Class<? extends CookieManager> cookieManagerClass = cookieManager.getClass();
            // getDeclaredMethod looks only at the runtime class itself, not its superclasses; if
            // it fails, the exception is printed and the third-party cookie setting is left as it
            // was.
            Method acceptThirdPartyCookiesMethod = cookieManagerClass.getDeclaredMethod("setAcceptThirdPartyCookies", WebView.class, boolean.class);
            acceptThirdPartyCookiesMethod.invoke(cookieManager, webView, accept);
        } catch (Exception ex) {
            // could not invoke method
            ex.printStackTrace();
        }
    }

    private void setPluginsEnabled(WebSettings webSettings) {
        Class<? extends WebSettings> settingsClass = webSettings.getClass();
        try {
            // The two reflective calls are independent: each failure is ignored, and the second
            // runs even when the first succeeds.
            Method method = settingsClass.getDeclaredMethod("setPluginsEnabled", boolean.class);
            method.invoke(webSettings, true);
        } catch (Exception e) {

        }

        try {
            Method method = settingsClass.getDeclaredMethod("setPluginState", WebSettings.PluginState.class);
            method.invoke(webSettings, WebSettings.PluginState.ON);
        } catch (Exception e) {

        }
    }

    private void networkException() {
        errorLayout = findViewById(R.id.network_exception);
        TextView toSetting = (TextView) errorLayout.findViewById(R.id.tv_setting);
        Button reload = (Button) errorLayout.findViewById(R.id.butn_reload);
        toSetting.setOnClickListener(this);
        reload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The settings link starts settings for a result, so onActivityResult can reload once the
        // network is back; the reload button refreshes directly.
        if (id == R.id.tv_setting) {
            ((Activity) context).startActivityForResult(getNetSetting(), NETWORK_SETTING_ID);
        } else if (id == R.id.butn_reload) {
            refresh();
        }
    }

    @SuppressLint("InflateParams")
    private Intent getNetSetting() {
        Intent intent = null;
        // Chooses the intent by SDK level: an explicit wireless-settings component below Froyo,
        // general settings from Honeycomb on, and wireless settings in between.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            intent = new Intent("/");
            ComponentName cm = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
            intent.setComponent(cm);
            intent.setAction("android.intent.action.VIEW");
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent = new Intent(Settings.ACTION_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        }
        return intent;
    }

    public void onDestory() {
        if (web != null) {
            ViewGroup parent = (ViewGroup) web.getParent();
            if (parent != null) {
                // The WebView is detached from its parent before being destroyed; web is null
                // afterwards, so methods that use it must not be called after this.
                parent.removeView(web);
            }
            web.removeAllViews();
            web.destroy();
            web = null;
        }
    }

    public void setNeedDetectNetworkStatus(boolean isNeed) {
        this.needDetectNetworkStatus = isNeed;
    }

    public boolean getNeedDetectNetworkStatus() {
        return needDetectNetworkStatus;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (requestCode == NETWORK_SETTING_ID) {
            // Reloads only when the user returns from settings with a connection.
            if (AndroidUtils.checkNetWork(context)) {
                refresh();
            }
        } else if (requestCode == FILECHOOSER_RESULTCODE) {

            // Results with no pending upload callback are ignored.
            if (null == mUploadMessage)
                return;
            Uri result =
                    intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            if (result == null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            } else {
                // Converts the chosen content uri into a file path; if no path can be found, the
                // page gets null.
                String path = FileUtils.getPath(context, result);
                if (TextUtils.isEmpty(path)) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                } else {
                    Uri uri = Uri.fromFile(new File(path));
                    // Lollipop and later deliver the onShowFileChooser callback, which expects a
                    // Uri array; older levels expect a single Uri.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Uri[] uris = {uri};
                        mUploadMessage.onReceiveValue(uris);
                    } else {
                        mUploadMessage.onReceiveValue(uri);
                    }
                    // Cleared so that the next chooser does not answer this callback again.
                    mUploadMessage = null;
                }
            }
        }
    }
}
