/*
 * A full-screen splash ad view that stays hidden until its ad image has downloaded and decoded.
 * show stores the ad model, requests the first image URL, decodes the bitmap in the callback, and
 * posts it to the UI thread before making the view visible. The listener variant also reports
 * render failure and display to the listener. Clicking the image notifies the listener, opens the
 * link and reports each click URL when the model has a link URL.
 */
package com.evtabex.sdk.yq;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import okhttp3.Response;

import com.evtabex.ruiyusdk.R;
import com.evtabex.sdk.self.MDHttpCallBack;
import com.evtabex.sdk.self.MDHttpHelper;
import com.evtabex.sdk.self.MDReporter;

/**
 * 显示开屏广告的view
 */
public class MDSplashView extends RelativeLayout {

    float imgWidth, imgHeight;
    ImageView ivContent;

    /**
     * A view made in code gets the same layout and click handler as one inflated from XML.
     */
    public MDSplashView(Context context) {
        this(context, null);
    }

    public MDSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this view before initView so its image child can be found by
        // id.
        LayoutInflater.from(context).inflate(R.layout.ry_splash_view, this);
        initView();
        // Hidden until a successful image response in show makes it visible.
        setVisibility(GONE);
    }

    /**
     * Set only by the three-argument show; the two-argument show keeps any earlier listener for
     * clicks.
     */
    MDAdLoadListener mAdListener;

    /**
     * 被点击显示落地页，或者应用市场
     */
    private void initView() {
        ivContent = findViewById(R.id.iv_content);
        // A click on an ad without a link URL still reaches onAdClicked, but opens nothing and
        // reports no click URLs.
        ivContent.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (mAdListener != null) {
                    mAdListener.onAdClicked();
                }

                // 打开应用
                if (mAdModel.getLinkUrl() != null) {
                    MDDeviceHelper.wakeupApp(mAdModel.getAppId(), mAdModel.getLinkUrl());
                    for (int i = 0; i < mAdModel.getClickUrls().size(); i++) {
                        MDReporter.reportClick(mAdModel.getClickUrls().get(i));
                    }
                }
            }
        });
    }

    /**
     * Replaced by each show call, so clicks and callbacks act on the last model stored.
     */
    MDAdModel mAdModel;

    public void show(final Activity activity, MDAdModel model) {
        mAdModel = model;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty image list leaves the view hidden with no request, log or
                // callback.
                if (mAdModel.getImageUrls() != null && mAdModel.getImageUrls().size() != 0) {
                    MDHttpHelper.getInstance().get(mAdModel.getImageUrls().get(0), new MDHttpCallBack() {
                        @Override
                        public void onError(String err) {
                            MDLog.e(err);
                        }

                        @Override
                        public void onResponse(final Response response) {
                            // The declared size is copied from the model, not taken from the
                            // bitmap.
                            imgHeight = mAdModel.getImageHeight();
                            imgWidth = mAdModel.getImageWidth();

                            // Impressions here are reported before the bitmap is decoded and
                            // shown.
                            for (int i = 0; i < mAdModel.getImpUrls().size(); i++) {
                                MDReporter.reportImpression(mAdModel.getImpUrls().get(i));
                            }

                            //回调内不能做UI绘制，所以需要跳转线程
                            final Bitmap bitmap = MDHttpHelper.decodeBitmap(response);
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    ivContent.setImageBitmap(bitmap);
                                    setVisibility(VISIBLE);
                                }
                            });
                        }
                    });
                }
            }

        });
    }

    /**
     * 显示开屏广告，加载失败时通过回调通知调用者
     *
     * @param activity    当前显示开屏的Activity
     * @param model       广告实体对象
     * @param mAdListener 加载时的回调
     */
    public void show(final Activity activity, MDAdModel model, MDAdLoadListener mAdListener) {
        this.mAdListener = mAdListener;
        mAdModel = model;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mAdModel.getImageUrls() != null && mAdModel.getImageUrls().size() != 0) {
                    MDHttpHelper.getInstance().get(mAdModel.getImageUrls().get(0), new MDHttpCallBack() {
                        @Override
                        public void onError(String err) {
                            // A failed request is passed to the listener as onRenderFailed rather
                            // than being logged.
                            MDSplashView.this.mAdListener.onRenderFailed();
                        }

                        @Override
                        public void onResponse(final Response response) {
                            imgHeight = mAdModel.getImageHeight();
                            imgWidth = mAdModel.getImageWidth();

                            //回调内不能做UI绘制，所以需要跳转线程
                            final Bitmap bitmap = MDHttpHelper.decodeBitmap(response);
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    ivContent.setImageBitmap(bitmap);
                                    setVisibility(VISIBLE);
                                    // onAdShow fires only once the bitmap is set and the view is
                                    // visible.
                                    MDSplashView.this.mAdListener.onAdShow();
                                }
                            });

                            // In this variant impressions are reported after the display step is
                            // posted, so they may be sent before or after the view appears.
                            for (int i = 0; i < mAdModel.getImpUrls().size(); i++) {
                                MDReporter.reportImpression(mAdModel.getImpUrls().get(i));
                            }
                        }
                    });
                }
            }

        });
    }
}
