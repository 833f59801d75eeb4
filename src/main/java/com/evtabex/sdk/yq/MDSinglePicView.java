/*
 * A picture ad view with a close button that stays hidden until its ad image has downloaded and
 * decoded. show stores the ad model, requests the first image URL through the shared HTTP helper,
 * reports each impression URL on response, and posts the decoded bitmap to the UI thread before
 * making the view visible. The three-argument show also stores a listener that hears about render
 * failure, display, clicks and closing. Clicks on the image open the link and report each click
 * URL when the model has a link URL. The image size copied from the model lets
 * setUpWithDefaultScale size the view by aspect ratio afterward.
 */
package com.evtabex.sdk.yq;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import okhttp3.Response;

import com.evtabex.ruiyusdk.R;
import com.evtabex.sdk.self.MDFileProvider;
import com.evtabex.sdk.self.MDHttpCallBack;
import com.evtabex.sdk.self.MDHttpHelper;
import com.evtabex.sdk.self.MDReporter;

public class MDSinglePicView extends RelativeLayout implements MDBaseAdView {

    /**
     * 初始化
     *
     * @param context
     * @param attrs
     */
    public MDSinglePicView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating with this view as root attaches the layout's children to it, so the
        // findViewById calls below search this view's own children.
        LayoutInflater.from(context).inflate(R.layout.ry_pic_ad_view, this);
        ivCancel = findViewById(R.id.iv_cancle);
        ivContent = findViewById(R.id.iv_content);

        //关闭按钮
        ivCancel.setVisibility(VISIBLE);
        ivCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides this view; the listener, if one was set, is notified after it
                // is hidden.
                setVisibility(View.GONE);
                if(adLoadListener != null){
                    adLoadListener.onAdClosed();
                }
            }
        });
        //打开落地页或应用商店
        ivContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adLoadListener != null) {
                    adLoadListener.onAdClicked();
                }

                // A click on an ad without a link URL still reaches onAdClicked, but opens nothing
                // and reports no click URLs.
                if (adModel.getLinkUrl() != null) {
                    MDDeviceHelper.wakeupApp(adModel.getAppId(), adModel.getLinkUrl());
                    for (int i = 0; i < adModel.getClickUrls().size(); i++) {
                        MDReporter.reportClick(adModel.getClickUrls().get(i));
                    }
                }
            }
        });
        // Every instance starts hidden, and only a successful image response in show makes it
        // visible.
        setVisibility(GONE);
    }

    @Override
    public void setCancelable(boolean allow) {
        // Only the close button's visibility changes; its click handler stays attached either way.
        if (allow) {
            ivCancel.setVisibility(View.VISIBLE);
        } else {
            ivCancel.setVisibility(View.GONE);
        }
    }

    /**
     * Copied from the ad model's declared size in onResponse, not measured from the decoded
     * bitmap, so both stay 0 until a response arrives.
     */
    float imgWidth, imgHeight;

    /**
     * 是否执行默认的缩放功能
     *
     * @param leftDpMargin  左边距dp
     * @param rightDpMargin 右边距dp
     */
    public void setUpWithDefaultScale(boolean isUse, int containerWidth, int leftDpMargin, int rightDpMargin) {
        //获取父布局对象的类型
        String className = (this.getLayoutParams()).getClass().toString();

        // Call this only after an image has loaded. With both sizes at 0 the ratio is NaN and the
        // height casts to 0. A nonzero containerWidth is used as the width in pixels. For
        // example, on a 1080px screen with 16dp margins at density 3, each margin is 48px and the
        // width is 984. A 600x300 image then gives a height of 492.
        if (isUse) {
            // The margins are converted with the application context held by MDFileProvider rather
            // than this view's own context.
            int leftPadding = (int) MDDeviceHelper.dp2px(MDFileProvider.appContext, leftDpMargin);
            int rightPadding = (int) MDDeviceHelper.dp2px(MDFileProvider.appContext, rightDpMargin);
            //计算缩放后的宽度，如果为0，则表示默认填充屏幕宽度
            int width = containerWidth == 0 ? MDDeviceHelper.getScreenWidth() - leftPadding - rightPadding : containerWidth;
            //根据宽度，计算高度--保证一定比例
            int height = (int) (width * (imgHeight / imgWidth));

            ViewGroup.MarginLayoutParams layoutParams = null;
            // The parent type is matched by substring of the layout params class name, tested in
            // this order; any other parent only logs and keeps the current layout params.
            if (className.contains("LinearLayout")) {
                layoutParams = new LinearLayout.LayoutParams(width, height);
                layoutParams.setMargins(leftPadding, 0, rightPadding, 0);
                this.setLayoutParams(layoutParams);
            } else if (className.contains("RelativeLayout")) {
                layoutParams = new RelativeLayout.LayoutParams(width, height);
                layoutParams.setMargins(leftPadding, 0, rightPadding, 0);
                this.setLayoutParams(layoutParams);
            } else if (className.contains("FrameLayout")) {
                layoutParams = new FrameLayout.LayoutParams(width, height);
                layoutParams.setMargins(leftPadding, 0, rightPadding, 0);
                this.setLayoutParams(layoutParams);
            } else {
                MDLog.e("父布局类型不持支，请自定义布局位置。");
            }

            // Redraw is requested even when no branch above replaced the layout params.
            this.invalidate();
        }
    }

    private ImageView ivCancel;
    ImageView ivContent;

    /**
     * A view made in code gets the same children and click handlers as one inflated from XML.
     */
    public MDSinglePicView(Context context) {
        this(context, null);
    }

    /**
     * Replaced by each show call; the click handler reads whichever model was stored last.
     */
    MDAdModel adModel;

    /**
     * 显示广告，确保广告源在主线程，显示失败不会上抛调用者
     *
     * @param adModel
     */
    @Override
    public void show(final Activity act, final MDAdModel adModel) {
        // Stored before posting so the click handler and the callbacks below read the model
        // through the field.
        this.adModel = adModel;
        act.runOnUiThread(new Runnable() {
            public void run() {
                // With a null or empty image list nothing is requested, the view stays hidden and
                // no log or listener call follows.
                if (adModel.getImageUrls() != null && adModel.getImageUrls().size() != 0) {
                    MDHttpHelper.getInstance().get(adModel.getImageUrls().get(0), new MDHttpCallBack() {
                        @Override
                        public void onError(String err) {
                            MDLog.e(err);
                        }

                        @Override
                        public void onResponse(Response data) {
                            imgHeight = MDSinglePicView.this.adModel.getImageHeight();
                            imgWidth = MDSinglePicView.this.adModel.getImageWidth();

                            // Impressions are counted when the response arrives, before the bitmap
                            // is decoded and before the view becomes visible.
                            for (int i = 0; i < MDSinglePicView.this.adModel.getImpUrls().size(); i++) {
                                MDReporter.reportImpression(MDSinglePicView.this.adModel.getImpUrls().get(i));
                            }

                            // Decoding happens in the callback; only setting the bitmap and
                            // visibility is posted back to the UI thread.
                            final Bitmap bitmap = MDHttpHelper.decodeBitmap(data);
                            act.runOnUiThread(new Runnable() {
                                public void run() {
                                    ivContent.setImageBitmap(bitmap);
                                    setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * Set only by the three-argument show; the two-argument show leaves an earlier listener in
     * place, so clicks and closing still notify it.
     */
    MDAdLoadListener adLoadListener;

    /**
     * 显示广告，确保广告源在主线程，显示失败会上抛调用者失败日志
     *
     * @param adModel
     */
    @Override
    public void show(final Activity act, MDAdModel adModel, MDAdLoadListener adLoadListener) {
        this.adLoadListener = adLoadListener;
        this.adModel = adModel;

        act.runOnUiThread(new Runnable() {
            public void run() {
                if (MDSinglePicView.this.adModel.getImageUrls() != null && MDSinglePicView.this.adModel.getImageUrls().size() != 0) {
                    MDHttpHelper.getInstance().get(MDSinglePicView.this.adModel.getImageUrls().get(0), new MDHttpCallBack() {
                        @Override
                        public void onError(String err) {
                            // Unlike the two-argument show, a failed request reaches the listener
                            // as onRenderFailed instead of being logged.
                            MDSinglePicView.this.adLoadListener.onRenderFailed();
                        }

                        @Override
                        public void onResponse(Response data) {
                            imgHeight = MDSinglePicView.this.adModel.getImageHeight();
                            imgWidth = MDSinglePicView.this.adModel.getImageWidth();
                            for (int i = 0; i < MDSinglePicView.this.adModel.getImpUrls().size(); i++) {
                                MDReporter.reportImpression(MDSinglePicView.this.adModel.getImpUrls().get(i));
                            }

                            final Bitmap bitmap = MDHttpHelper.decodeBitmap(data);
                            act.runOnUiThread(new Runnable() {
                                public void run() {
                                    ivContent.setImageBitmap(bitmap);
                                    setVisibility(View.VISIBLE);
                                    // onAdShow fires only after the bitmap is set and the view is
                                    // visible.
                                    MDSinglePicView.this.adLoadListener.onAdShow();
                                }
                            });
                        }
                    });
                }
            }
        });
    }
}
