/*
 * Shows an ad as a horizontal strip, with a picture on the left and a title and description beside
 * it. The view starts GONE. Each show fetches the model's first image URL with MDHttpHelper and
 * reports each impression URL through MDReporter. It then sets the bitmap and texts on the UI
 * thread and makes the view visible. A tap on the view reports the click, and ivCancel hides the
 * view again. setUpWithDefaultScale sizes the view and its picture from imgWidth and imgHeight,
 * which only show's onResponse fills, so it gives a proper picture width only after a successful
 * load.
 */
package com.evtabex.sdk.yq;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Response;

import com.evtabex.ruiyusdk.R;
import com.evtabex.sdk.self.MDFileProvider;
import com.evtabex.sdk.self.MDHttpCallBack;
import com.evtabex.sdk.self.MDHttpHelper;
import com.evtabex.sdk.self.MDReporter;

public class MDLeftPicWithTextView extends LinearLayout implements MDBaseAdView {
    TextView tvTitle;
    TextView tvDesc;
    private ImageView ivCancel;
    ImageView ivContent;
    /**
     * The image's size, copied from the model in onResponse; setUpWithDefaultScale uses the ratio
     * of the two.
     */
    float imgWidth;
    float imgHeight;
    private MDDownLoadBtn mDownLoadBtn;
    private RelativeLayout rlPic;

    public MDLeftPicWithTextView(Context context) {
        this(context, null);
    }

    /**
     * The child views used by show, setCancelable and setUpWithDefaultScale are found in this
     * constructor, which the one-argument constructor calls too.
     */
    public MDLeftPicWithTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ry_pic_with_text_ad_view, this);
        tvTitle = findViewById(R.id.tv_title);
        ivContent = findViewById(R.id.iv_content);
        ivCancel = findViewById(R.id.iv_cancle);
        tvDesc = findViewById(R.id.tv_desc);
        mDownLoadBtn = findViewById(R.id.btn_load);
        rlPic = findViewById(R.id.rl_pic);
        ivCancel.setVisibility(View.VISIBLE);
        ivCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the view rather than removing it, so a later show can make it visible
                // again.
                MDLeftPicWithTextView.this.setVisibility(View.GONE);
                if (mAdListener != null) {
                    mAdListener.onAdClosed();
                }
            }
        });
        // Stays hidden until a show call has loaded an image.
        this.setVisibility(View.GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Calls cancelAnim on the download button when the view leaves its window.
        mDownLoadBtn.cancelAnim();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (mAdListener != null) {
                    mAdListener.onAdClicked();
                }
                // Click URLs go to MDReporter.reportClick only when a link URL exists. onAdClicked is
                // reported either way.
                if (mAdModel.getLinkUrl() != null) {
                    MDDeviceHelper.wakeupApp(mAdModel.getAppId(), mAdModel.getLinkUrl());
                    for (int i = 0; i < mAdModel.getClickUrls().size(); i++) {
                        MDReporter.reportClick(mAdModel.getClickUrls().get(i));
                    }
                }
                break;
        }
        return true;
    }
    @Override
    public void setCancelable(boolean enable) {
        // GONE rather than INVISIBLE also frees the button's space in the layout.
        ivCancel.setVisibility(enable ? VISIBLE: GONE);
    }

    /**
     * Does nothing when isUse is false. Otherwise it makes the view a strip whose height is 0.2625
     * of its width, and makes the picture area as tall as the strip and as wide as the image ratio
     * gives. For example, with containerWidthDpValue 0, paddings that convert to 48 px each and a
     * 1080 px screen, the width is 1080 - 48 - 48 = 984 and the height is (int)(984 * 0.2625) =
     * 258. A 300 by 200 image then gets a picture width of (int)(1.5 * 258) = 387.
     */
    public void setUpWithDefaultScale(boolean isUse, int containerWidthDpValue, int paddingDpValueLeft, int paddingDpValueRight) {
        ViewGroup.MarginLayoutParams paramsSelf;
        // The view must already have layout params, for example from being added to a parent. The
        // params class name, such as one ending in LinearLayout$LayoutParams, picks the params
        // type built below.
        String parentName = this.getLayoutParams().getClass().toString();
        if (isUse) {
            int paddingLeftScaleValue = (int) MDDeviceHelper.dp2px(MDFileProvider.appContext, paddingDpValueLeft);
            int paddingRightScaleValue = (int) MDDeviceHelper.dp2px(MDFileProvider.appContext, paddingDpValueRight);

            int containerWidthScaleValue;
            // A nonzero containerWidthDpValue is converted with dp2px. Zero means the screen width
            // minus both converted paddings.
            if (containerWidthDpValue!=0){
                containerWidthScaleValue=(int) MDDeviceHelper.dp2px(MDFileProvider.appContext, containerWidthDpValue);
            }else {
                containerWidthScaleValue = MDDeviceHelper.getScreenWidth()-paddingLeftScaleValue-paddingRightScaleValue;
            }
            int containerHeightScaleValue = (int) (containerWidthScaleValue * 0.2625);
            // Float division: if show has not filled the sizes, 0f / 0f is NaN and the cast gives
            // 0, so the picture area has no width.
            int width = (int)((imgWidth / imgHeight)*containerHeightScaleValue);
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                    width,
                    containerHeightScaleValue);
            rlPic.setLayoutParams(params);
            // Each branch sets only the left and right margins; top and bottom stay 0.
            if (parentName.contains("LinearLayout")) {
                paramsSelf = new LinearLayout.LayoutParams(
                        containerWidthScaleValue,
                        containerHeightScaleValue);
                paramsSelf.setMargins(paddingLeftScaleValue, 0, paddingRightScaleValue, 0);
                this.setLayoutParams(paramsSelf);
            } else if (parentName.contains("RelativeLayout")) {
                paramsSelf = new RelativeLayout.LayoutParams(
                        containerWidthScaleValue,
                        containerHeightScaleValue);
                paramsSelf.setMargins(paddingLeftScaleValue, 0, paddingRightScaleValue, 0);
                this.setLayoutParams(paramsSelf);
            } else if (parentName.contains("FrameLayout")) {
                paramsSelf = new FrameLayout.LayoutParams(
                        containerWidthScaleValue,
                        containerHeightScaleValue);
                paramsSelf.setMargins(paddingLeftScaleValue, 0, paddingRightScaleValue, 0);
                this.setLayoutParams(paramsSelf);
            } else {
                // For any other parent type this is only logged and the view keeps its old size,
                // though rlPic has already been resized above.
                MDLog.e("父布局类型不持支，请自定义布局位置。");
            }
            this.invalidate();
        }
    }
    /**
     * Set by show before loading. onTouchEvent reads it without a null check, and touches reach
     * the view only once it is visible; show sets this field before making it visible.
     */
    MDAdModel mAdModel;
    /**
     * Only the three-argument show sets this, so the close and touch handlers check it for null.
     */
    MDAdLoadListener mAdListener;

    @Override
    public void show(final Activity activity, final MDAdModel mAdModel) {
        this.mAdModel = mAdModel;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MDLeftPicWithTextView.this.mAdModel.getImageUrls() == null || MDLeftPicWithTextView.this.mAdModel.getImageUrls().size() == 0) {
                    return;
                }
                // This variant has no listener. A load error is only logged and the view stays
                // hidden. A null or empty image list returns early.
                MDHttpHelper.getInstance().get(MDLeftPicWithTextView.this.mAdModel.getImageUrls().get(0), new MDHttpCallBack() {
                    @Override
                    public void onError(String reason) {
                        MDLog.e(reason);
                    }

                    @Override
                    public void onResponse(Response response) {
                        imgHeight = MDLeftPicWithTextView.this.mAdModel.getImageHeight();
                        imgWidth = MDLeftPicWithTextView.this.mAdModel.getImageWidth();
                        // MDReporter.reportImpression runs once per impression URL before the view
                        // becomes visible.
                        for (int i = 0; i < MDLeftPicWithTextView.this.mAdModel.getImpUrls().size(); i++) {
                            MDReporter.reportImpression(MDLeftPicWithTextView.this.mAdModel.getImpUrls().get(i));
                        }
                        final Bitmap bitmap = MDHttpHelper.decodeBitmap(response);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The bitmap and texts are set before setVisibility, so the view
                                // becomes visible already filled.
                                ivContent.setImageBitmap(bitmap);
                                // mAdModel here is the final parameter captured by the inner
                                // class, not the field. Both point to the same object unless
                                // another show call replaces the field before the image arrives.
                                tvDesc.setText(mAdModel.getDesc());
                                tvTitle.setText(MDLeftPicWithTextView.this.mAdModel.getTitle());
                                setVisibility(VISIBLE);
                            }
                        });

                    }
                });

            }
        });
    }

    @Override
    public void show(final Activity activity, MDAdModel mAdModel, MDAdLoadListener mAdListener) {
        this.mAdListener = mAdListener;
        this.mAdModel = mAdModel;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty image list returns here with no listener callback. mAdListener
                // must be non-null for the callbacks below.
                if (MDLeftPicWithTextView.this.mAdModel.getImageUrls() == null || MDLeftPicWithTextView.this.mAdModel.getImageUrls().size() == 0) {
                    return;
                }
                MDHttpHelper.getInstance().get(MDLeftPicWithTextView.this.mAdModel.getImageUrls().get(0), new MDHttpCallBack() {
                    @Override
                    public void onError(String reason) {
                        // Only the listener is told of the failure; the view stays GONE.
                        MDLeftPicWithTextView.this.mAdListener.onRenderFailed();
                    }

                    @Override
                    public void onResponse(Response response) {
                        imgHeight = MDLeftPicWithTextView.this.mAdModel.getImageHeight();
                        imgWidth = MDLeftPicWithTextView.this.mAdModel.getImageWidth();
                        for (int i = 0; i < MDLeftPicWithTextView.this.mAdModel.getImpUrls().size(); i++) {
                            MDReporter.reportImpression(MDLeftPicWithTextView.this.mAdModel.getImpUrls().get(i));
                        }
                        final Bitmap bitmap = MDHttpHelper.decodeBitmap(response);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ivContent.setImageBitmap(bitmap);
                                // Like the other form, this reads the captured parameter for the
                                // description and the field for the title.
                                tvDesc.setText(mAdModel.getDesc());
                                tvTitle.setText(MDLeftPicWithTextView.this.mAdModel.getTitle());
                                setVisibility(VISIBLE);
                                // onAdShow runs only after the view is filled and visible.
                                MDLeftPicWithTextView.this.mAdListener.onAdShow();
                            }
                        });

                    }
                });

            }
        });
    }
}
