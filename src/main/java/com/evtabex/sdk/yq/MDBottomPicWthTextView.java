/*
 * Shows a banner ad made of one downloaded image, a title line beneath it and a close icon. The
 * constructor inflates the layout, wires the close and image click handlers and hides the view. A
 * show() call fetches the first image URL through MDHttpHelper, stores the model's image size,
 * reports each impression URL and decodes the bitmap, then sets image and title on the UI thread
 * and makes the view visible. setUpWithDefaultScale sizes the view from that stored ratio, so it
 * is meant to run after the image response has arrived.
 */
package com.evtabex.sdk.yq;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import okhttp3.Response;

import com.evtabex.ruiyusdk.R;
import com.evtabex.sdk.self.MDFileProvider;
import com.evtabex.sdk.self.MDHttpCallBack;
import com.evtabex.sdk.self.MDHttpHelper;
import com.evtabex.sdk.self.MDReporter;

public class MDBottomPicWthTextView extends LinearLayout {

    ImageView ivContent;
    TextView tvTitle;
    ImageView ivCancel;
    /**
     * Image size taken from the ad model when the image download succeeds; setUpWithDefaultScale
     * uses imgHeight / imgWidth as the aspect ratio.
     */
    float imgWidth;
    float imgHeight;
    /**
     * Set by both show() variants and read by the image click handler, which expects show() to
     * have run first.
     */
    MDAdModel mAdModel;
    /**
     * Set only by the three-argument show(); the two-argument one leaves any earlier listener in
     * place, and the click and close handlers check it for null.
     */
    MDAdLoadListener mAdListener;

    /**
     * A view made in code inflates the same layout through the AttributeSet constructor.
     */
    public MDBottomPicWthTextView(Context context) {
        this(context, null);

    }

    public MDBottomPicWthTextView(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ry_bottom_pic_with_text, this);
        ivContent = findViewById(R.id.iv_content);
        tvTitle = findViewById(R.id.tv_title);
        ivCancel = findViewById(R.id.iv_cancle);
        ivCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only hides the view; it stays in its parent, and a later show() can make
                // it visible again.
                setVisibility(View.GONE);
                if (mAdListener != null) {
                    mAdListener.onAdClosed();
                }
            }
        });
        ivContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAdListener != null) {
                    mAdListener.onAdClicked();
                }
                // onAdClicked fires on every tap, but wakeupApp and the click reports run only
                // when the model has a link URL; each click URL is reported once per tap.
                if (mAdModel.getLinkUrl() != null) {
                    MDDeviceHelper.wakeupApp(mAdModel.getAppId(), mAdModel.getLinkUrl());
                    for (int i = 0; i < mAdModel.getClickUrls().size(); i++) {
                        MDReporter.reportClick(mAdModel.getClickUrls().get(i));
                    }
                }
            }
        });
        // Starts hidden and becomes visible only after a show() call has decoded the image.
        setVisibility(View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setCancelable(boolean cancelable) {
        ivCancel.setVisibility(cancelable ? View.VISIBLE : View.GONE);
    }

    /**
     * Sizes the view for its parent when show is true; with show false nothing changes. The width
     * is the given pixel width, or, when it is 0, the screen width minus both margins. The height
     * is that width times imgHeight / imgWidth plus 28dp for the title. Example: a 600x300 image
     * at width 1080 gives 540, and if dp2px turns 28dp into 84 the height is 624.
     */
    public void setUpWithDefaultScale(boolean show, int width, int marginLeftDP, int marginRightDP) {
        // The view must already have layout params from a parent; their class name, such as
        // android.widget.LinearLayout$LayoutParams, picks the branch below.
        String parentName = getLayoutParams().getClass().toString();        //父布局类型的名称
        int leftMargin = (int) MDDeviceHelper.dp2px(MDFileProvider.appContext, marginLeftDP);
        int rightMargin = (int) MDDeviceHelper.dp2px(MDFileProvider.appContext, marginRightDP);
        if (show) {
            if (width == 0) {
                width = MDDeviceHelper.getScreenWidth() - leftMargin - rightMargin;
            }
            // The inner int cast drops the fraction of the image height before the title height is
            // added.
            int h = (int) ((int) (width * (imgHeight / imgWidth)) + MDDeviceHelper.dp2px(MDFileProvider.appContext, 28f));
            tvTitle.getHeight();
            MarginLayoutParams params;
            if (parentName.contains("LinearLayout")) {
                params = new LinearLayout.LayoutParams(width, h);
                params.setMargins(leftMargin, 0, rightMargin, 0);
                setLayoutParams(params);
            } else if (parentName.contains("RelativeLayout")) {
                params = new RelativeLayout.LayoutParams(width, h);
                params.setMargins(leftMargin, 0, rightMargin, 0);
                setLayoutParams(params);
            } else if (parentName.contains("FrameLayout")) {
                params = new FrameLayout.LayoutParams(width, h);
                params.setMargins(leftMargin, 0, rightMargin, 0);
                setLayoutParams(params);
            } else {
                // Other parent types get only this log line and keep their current layout params.
                MDLog.e("父布局类型不持支，请自定义布局位置。");
            }
            invalidate();
        }
    }

    /**
     * Variant without a listener: nothing is reported on success or failure. A null or empty image
     * list shows nothing.
     */
    public void show(final Activity activity, MDAdModel adModel) {
        this.mAdModel = adModel;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdModel.getImageUrls() != null && mAdModel.getImageUrls().size() != 0) {
                    // Only the first image URL is fetched; the rest of the list is ignored.
                    MDHttpHelper.getInstance().get(mAdModel.getImageUrls().get(0), new MDHttpCallBack() {
                        @Override
                        public void onError(String err) {
                            MDLog.e(err);
                        }

                        @Override
                        public void onResponse(Response res) {
                            imgHeight = mAdModel.getImageHeight();
                            imgWidth = mAdModel.getImageWidth();
                            // Impressions are reported as soon as the image response arrives,
                            // before decoding and before the view is visible.
                            for (int i = 0; i < mAdModel.getImpUrls().size(); i++) {
                                MDReporter.reportImpression(mAdModel.getImpUrls().get(i));
                            }
                            final Bitmap bitmap = MDHttpHelper.decodeBitmap(res);
                            // View changes are posted to the UI thread, as Android only allows
                            // views to be touched there.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ivContent.setImageBitmap(bitmap);
                                    tvTitle.setText(mAdModel.getTitle());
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
     * Here mAdListener must be non-null, as onAdShow and onRenderFailed are called on it
     * unchecked. A null or empty image list shows nothing and reports nothing.
     */
    public void show(final Activity activity, MDAdModel adModel, MDAdLoadListener mAdListener) {
        // The parameter shadows the field, which is why the callbacks below reach the stored
        // listener through MDBottomPicWthTextView.this.
        this.mAdListener = mAdListener;
        this.mAdModel = adModel;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAdModel.getImageUrls() != null && mAdModel.getImageUrls().size() != 0) {
                    MDHttpHelper.getInstance().get(mAdModel.getImageUrls().get(0), new MDHttpCallBack() {
                        @Override
                        public void onResponse(Response res) {
                            imgHeight = mAdModel.getImageHeight();
                            imgWidth = mAdModel.getImageWidth();
                            for (int i = 0; i < mAdModel.getImpUrls().size(); i++) {
                                MDReporter.reportImpression(mAdModel.getImpUrls().get(i));
                            }
                            final Bitmap bitmap = MDHttpHelper.decodeBitmap(res);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ivContent.setImageBitmap(bitmap);
                                    tvTitle.setText(mAdModel.getTitle());
                                    setVisibility(View.VISIBLE);
                                    // onAdShow follows setVisibility, so the listener is told only
                                    // once the image and title are on screen.
                                    MDBottomPicWthTextView.this.mAdListener.onAdShow();
                                }
                            });
                        }

                        @Override
                        public void onError(String err) {
                            // Called straight from the HTTP error callback, not posted to the UI
                            // thread.
                            MDBottomPicWthTextView.this.mAdListener.onRenderFailed();
                        }
                    });
                }
            }
        });
    }
}
