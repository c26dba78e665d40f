/*
 * Splash screen that can show an advert before opening the home web page. One second after the
 * first resume it asks LoadAdverPresenter to load advert info, and the results come back through
 * the StartPageListener callbacks. When the image loads, the logo slides down, the advert and skip
 * label fade in, and a once-a-second countdown runs on a Timer thread. Every way out posts CLOSE
 * to the handler: a skip tap, the countdown ending, or a load error after 3 seconds. CLOSE
 * registers for push, opens home and finishes. Creating the screen also starts the HTTP service.
 */
package com.dalbenor.osportsapp.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.fy.common.BaseActivity;
import com.fy.common.titlebar.ActionBar;
import com.fy.common.utils.AndroidUtils;
import com.fy.common.utils.FLog;
import com.fy.common.utils.FileUtils;
import com.dalbenor.osportsapp.R;
import com.dalbenor.osportsapp.bean.Advert;
import com.dalbenor.osportsapp.presenter.LoadAdverPresenter;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.nornemex.shop.WebActivity;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends BaseActivity implements StartPageListener, View.OnClickListener {


    private ImageView logoImageView;
    private ImageView advertImageView;
    private ImageView logoBottomImageView;
    private TextView secTextView;
    private View logoLayoutView;
    private Handler handler;

    private LoadAdverPresenter loadAdverPresenter;
    private Advert advert;

    private int statusHeight;
    private int windowHeight;

    /**
     * Handler message codes: CLOSE leaves for home, SHOW_AD redraws the countdown, and START_LOAD
     * begins the advert request.
     */
    private final int CLOSE = 1;
    private final int SHOW_AD = 2;
    private final int START_LOAD = 3;
    /**
     * Seconds left on the countdown, seeded from the advert and decremented on the Timer thread.
     */
    private int time;
    private Timer timer;
    /**
     * Lets the countdown post CLOSE only once, even though the timer keeps ticking.
     */
    private boolean isTimeOver = false;
    private View advertLayoutView;
    /**
     * Stays true until the first onResume, so the advert load is scheduled only once across later
     * resumes.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBar = (ActionBar) findViewById(R.id.titlebar);
        actionBar.setVisibility(View.GONE);
        setPageView(R.layout.activity_start);

        logoImageView = (ImageView) findViewById(R.id.logo);
        advertImageView = (ImageView) findViewById(R.id.advert);
        secTextView = (TextView) findViewById(R.id.sec);
        logoBottomImageView = (ImageView) findViewById(R.id.bottom_shanghai);

        logoLayoutView = findViewById(R.id.logolayout);
        advertLayoutView = findViewById(R.id.advertLayout);
        // The background stays white until loadAdImageOk swaps in the advert's own colour.
        advertLayoutView.setBackgroundColor(Color.WHITE);

        advertImageView.setOnClickListener(this);
        secTextView.setOnClickListener(this);

        loadAdverPresenter = new LoadAdverPresenter();
        loadAdverPresenter.setStartPageListener(this);

        // Created on the main thread, so it uses that thread's looper. The Timer thread's messages
        // therefore touch views on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case CLOSE:
                        // The splash closes once, however many taps and timers asked for it.
                        if (isFinishing())
                            break;
                        String rndUrl = "?rnd=" + AndroidUtils.getRandom();
                        FLog.e(rndUrl);
                        token();
                        WebActivity.openWeb(StartActivity.this, WebActivity.DOMAIN + rndUrl, null, true, 0, true);
                        finish();
                        break;
                    case SHOW_AD:
                        // Shows the label followed by the seconds left, e.g. a time of 5 ends in
                        // "5".
                        secTextView.setText("\u8df3\u8fc7" + time);
                        break;
                    case START_LOAD:
                        if (loadAdverPresenter != null)
                            loadAdverPresenter.load();
                        break;
                }
            }
        };

        // The window height and status bar height are used later to compute where the logo slides
        // to.
        windowHeight = AndroidUtils.getScreenHeight(this);
        statusHeight = getWindowStatusHeight(this);
        startedByMyapp();
        startHttpd();
    }

    private void token() {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // Registers with the push agent. Only a successful result is handled, by writing the
        // device token through FileUtils.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.e("StartActivity", "deviceToken received");
                FileUtils.writeFile(StartActivity.this, deviceToken.getBytes(), "dalbenor", "token.txt");
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        if (isFirst) {
            isFirst = false;
            // Delays the advert request by 1000 ms after the screen first becomes visible.
            handler.sendEmptyMessageDelayed(START_LOAD, 1000);

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sec:
                // Skip closes at once. A CLOSE posted later by the still-running timer hits the
                // isFinishing guard.
                close(0);
                break;
            case R.id.advert:
                // A tap navigates only when an advert is loaded, has a link, and its linkInBrowser
                // is exactly "yes". Otherwise the tap is ignored and the countdown continues.
                if (advert != null && !TextUtils.isEmpty(advert.getLink()) && TextUtils.equals(advert.getLinkInBrowser(), "yes")) {
                    // Stopping the timer first keeps the countdown from posting CLOSE while the
                    // advert page opens.
                    stopTimer();
                    String rndUrl = "?rnd=" + AndroidUtils.getRandom();
                    AdvertActivity.openAdvertTitleWeb(this, advert.getLink() + rndUrl, advert.getTitle());
                    finish();
                }
                break;
        }
    }

    @Override
    public void loadAdInfoOk(Advert advert1) {
        advert = advert1;
        // The countdown starts from the advert's seconds, and SHOW_AD displays that value straight
        // away.
        time = advert.getSec();
        handler.sendEmptyMessage(SHOW_AD);
        loadAdverPresenter.loadImage(StartActivity.this, advertImageView, advert);
    }

    @Override
    public void loadAdInfoError() {
        // If the advert info fails, the home page opens after 3000 ms.
        close(3000);
    }

    @Override
    public void loadAdImageError() {
        close(3000);
    }

    @Override
    public void loadAdImageOk() {
        // The colour must be hex digits without '#', e.g. "ff0000" becomes "#ff0000".
        // Color.parseColor throws IllegalArgumentException on anything it cannot parse.
        String str = "#" + advert.getBgcolor();
        int color = Color.parseColor(str);
        advertLayoutView.setBackgroundColor(color);
        showLogoLayoutAmination();
        startTimer();
    }

    /**
     * 延迟后关闭启动页并打开首页
     *
     * @param delay 延迟，单位ms
     */
    private void close(int delay) {
        handler.sendEmptyMessageDelayed(CLOSE, delay);
    }


    private void startTimer() {
        // Cancels any earlier timer, so only one countdown ever runs.
        stopTimer();
        timer = new Timer();
        // The first tick comes after 1000 ms, then one per second. With time 3: the first tick
        // shows 2, the second shows 1, and the third finds time not above 1 and closes, about 3
        // seconds after starting.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (time > 1) {
                    time--;
                    handler.sendEmptyMessage(SHOW_AD);
                } else {
                    if (isTimeOver == false) {
                        isTimeOver = true;
                        close(0);
                    }

                }

            }
        }, 1000, 1000);
    }


    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        // Cleared so a later stopTimer or startTimer sees no running timer.
        timer = null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        // Drops pending messages so a delayed CLOSE or START_LOAD cannot run against a destroyed
        // activity.
        handler.removeMessages(CLOSE);
        handler.removeMessages(SHOW_AD);
        handler.removeMessages(START_LOAD);
    }

    private void showLogoLayoutAmination() {
        // The logo moves from its current y to the bottom of the window. The target is window
        // height minus its own height minus the status bar, e.g. 1920 - 300 - 60 = 1560.
        float x = logoLayoutView.getY();
        int h = logoLayoutView.getHeight();
        float y = windowHeight - h - statusHeight;
        ObjectAnimator amation = ObjectAnimator.ofFloat(logoLayoutView, "y", x, y);
        amation.setDuration(500);
        amation.setInterpolator(new DecelerateInterpolator());
        ObjectAnimator bottomALayanimation = ObjectAnimator.ofFloat(logoBottomImageView, "alpha", 1f, 0f);
        bottomALayanimation.setDuration(500);
        ObjectAnimator advertanimation = ObjectAnimator.ofFloat(advertImageView, "alpha", 0f, 1f);
        advertanimation.setDuration(500);
        ObjectAnimator secanimation = ObjectAnimator.ofFloat(secTextView, "alpha", 0f, 1f);
        secanimation.setDuration(500);

        AnimatorSet down = new AnimatorSet();

        down.addListener(new Animator.AnimatorListener() {

            public void onAnimationStart(Animator arg0) {

            }

            public void onAnimationRepeat(Animator arg0) {

            }

            // The views become visible only after the first stage, right before the second stage
            // raises their alpha from 0.
            public void onAnimationEnd(Animator arg0) {
                advertImageView.setVisibility(View.VISIBLE);
                secTextView.setVisibility(View.VISIBLE);
            }

            public void onAnimationCancel(Animator arg0) {

            }
        });
        down.play(amation).with(bottomALayanimation);

        AnimatorSet set = new AnimatorSet();
        set.play(advertanimation).with(secanimation);

        AnimatorSet animatorSet = new AnimatorSet();
        // The slide and bottom-image fade run together for 500 ms, then the advert and skip label
        // fade in for another 500 ms.
        animatorSet.play(down).before(set);

        animatorSet.start();
    }


    /**
     * 获得状态栏的高度
     *
     * @param context
     * @return
     */
    private int getWindowStatusHeight(Context context) {
        // Stays 0 if the reflection fails, so the logo target then ignores the status bar.
        int statusHeight = 0;
        try {
            // Reads the resource id of the internal status bar height by reflection, then resolves
            // it to pixels through this context's resources.
            Class<?> localClass = Class.forName("com.android.internal.R$dimen");
            Object localObject = localClass.newInstance();
            Field field = localClass.getField("status_bar_height");
            int value = Integer
                    .parseInt(field.get(localObject)
                            .toString());
            statusHeight = context.getResources().getDimensionPixelSize(value);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return statusHeight;
    }


    /**
     * 由其他app打开
     */
    private void startedByMyapp() {
        Intent intent = getIntent();
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)) {
            Uri uri = intent.getData();
            if (uri != null) {
                String host = uri.getHost();
                String path = uri.getPath();
            }
        }
    }


    private void startHttpd() {
        // setPackage limits this implicit service action to this app's own package.
        Intent httpdService = new Intent("com.dalbenor.service.start");
        httpdService.setPackage("com.dalbenor.osportsapp");
        startService(httpdService);
    }
}
