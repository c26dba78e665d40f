/*
 * Fetches the advert JSON first and, once the caller has the Advert, downloads its image,
 * reporting each step to the StartPageListener. load() ends in either loadAdInfoOk or
 * loadAdInfoError. The caller then passes the Advert to loadImage, which ends in either
 * loadAdImageOk or loadAdImageError. RequestCall delivers every listener call on the main thread.
 * The listener must be set before either call, because the callbacks use it without a null check.
 */
package com.dalbenor.osportsapp.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.dalbenor.osportsapp.bean.Advert;
import com.dalbenor.osportsapp.view.StartPageListener;
import com.fy.common.network.OkHttpUtils;
import com.fy.common.network.callback.FileCallBack;
import com.fy.common.network.callback.StringCallback;
import com.fy.common.utils.GsonUtils;
import com.nornemex.shop.WebActivity;

import java.io.File;

import okhttp3.Call;

/**
 * Loads the splash advert from the shop's server (DOMAIN + ADVERT_PATH) and its image.
 */
public class LoadAdverPresenter {
    public static final String ADVERT_PATH = "/advert.json";

    private StartPageListener startPageListener;

    public void setStartPageListener(StartPageListener startPageListener) {
        this.startPageListener = startPageListener;
    }

    public void load() {
        OkHttpUtils.get().url(WebActivity.DOMAIN + ADVERT_PATH).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                startPageListener.loadAdInfoError();
            }

            @Override
            public void onResponse(String response, int id) {
                Advert advert = GsonUtils.fromJson(response, Advert.class);
                // A body that fails to parse, or that has no image URL, counts as an info error.
                // An Advert handed on from here therefore always has an image to load.
                if (advert == null || advert.getImage() == null) {
                    startPageListener.loadAdInfoError();
                } else {
                    startPageListener.loadAdInfoOk(advert);
                }
            }
        });
    }

    public void loadImage(Context context, final ImageView imageView, Advert advert) {
        OkHttpUtils.get().url(advert.getImage()).build()
                .execute(new FileCallBack(context.getCacheDir().getAbsolutePath(), "advert") {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        startPageListener.loadAdImageError();
                    }

                    @Override
                    public void onResponse(File file, int id) {
                        // A file that cannot be decoded as an image yields null and is reported as
                        // an image error instead of being shown.
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (bitmap == null) {
                            startPageListener.loadAdImageError();
                        } else {
                            imageView.setImageBitmap(bitmap);
                            startPageListener.loadAdImageOk();
                        }
                    }
                });
    }
}
