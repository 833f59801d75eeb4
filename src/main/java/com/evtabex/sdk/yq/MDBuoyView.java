/*
 * Floating image ad that follows the same load path as the bottom banner, but with no title and no
 * sizing method, and it implements MDBaseAdView. The constructor wires a close handler that hides
 * the view. It also wires a content click handler that notifies the listener and, when the model
 * has a link URL, calls wakeupApp and reports each click URL. Either show() stores the model,
 * fetches its first image URL, reports each impression URL, decodes the bitmap and posts the image
 * and visibility change to the UI thread.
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
 * Floating image ad with a close icon and no title. It is hidden until show() has loaded its
 * image.
 */
public class MDBuoyView extends RelativeLayout implements MDBaseAdView {

    ImageView ivCancel;
    ImageView ivContent;
    float imgHeight;
    float imgWidth;
    /**
     * Shared by the click handler and the response callbacks; each show() call replaces it.
     */
    MDAdModel adModel;
    /**
     * Set only by the three-argument show(); the two-argument show() leaves any listener from an
     * earlier call in place.
     */
    MDAdLoadListener mAdListener;

    public MDBuoyView(Context context) {
        this(context, null);
    }

    /**
     * This constructor inflates the layout, for the one-argument constructor too.
     */
    public MDBuoyView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ry_buoy_view, this);
        ivCancel = findViewById(R.id.iv_cancle);
        ivContent = findViewById(R.id.iv_content);
        // The close icon is visible by default; setCancelable(false) hides it.
        ivCancel.setVisibility(View.VISIBLE);
        ivCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing hides the view without removing it from its parent.
                setVisibility(GONE);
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
                // The listener hears every tap, but wakeupApp and click reporting run only when a
                // link URL is present.
                if (adModel.getLinkUrl() != null) {
                    MDDeviceHelper.wakeupApp(adModel.getAppId(), adModel.getLinkUrl());
                    for (int i = 0; i < adModel.getClickUrls().size(); i++) {
                        MDReporter.reportClick(adModel.getClickUrls().get(i));
                    }
                }
            }
        });
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void setCancelable(boolean cancelable) {
        ivCancel.setVisibility(cancelable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void show(final Activity activity, final MDAdModel model) {
        this.adModel = model;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This check uses the parameter while the response handler reads the field. A
                // second show() before the download finishes therefore makes the first response
                // use the newer model's size and impression URLs.
                if (model.getImageUrls() != null && model.getImageUrls().size() != 0) {
                    MDHttpHelper.getInstance().get(model.getImageUrls().get(0), new MDHttpCallBack() {
                        @Override
                        public void onError(String err) {
                            MDLog.e(err);
                        }

                        @Override
                        public void onResponse(Response res) {
                            imgHeight = MDBuoyView.this.adModel.getImageHeight();
                            imgWidth = MDBuoyView.this.adModel.getImageWidth();
                            // Impressions are reported before the bitmap is decoded and before the
                            // view is shown.
                            for (int i = 0; i < MDBuoyView.this.adModel.getImpUrls().size(); i++) {
                                MDReporter.reportImpression(MDBuoyView.this.adModel.getImpUrls().get(i));
                            }
                            final Bitmap bitmap = MDHttpHelper.decodeBitmap(res);
                            // Views may only be changed on the UI thread, so the result is posted
                            // there.
                            activity.runOnUiThread(new Runnable() {
                                @Override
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

    @Override
    public void show(final Activity activity, MDAdModel adModel, MDAdLoadListener mAdListener) {
        this.mAdListener = mAdListener;
        this.adModel = adModel;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Here adModel is the parameter, which shadows the field of the same name.
                if (adModel.getImageUrls() != null && adModel.getImageUrls().size() != 0) {
                    MDHttpHelper.getInstance().get(adModel.getImageUrls().get(0), new MDHttpCallBack() {
                        @Override
                        public void onError(String err) {
                            // The listener is called unchecked here and on success, so this
                            // variant needs a non-null listener; this failure callback is not
                            // posted to the UI thread.
                            MDBuoyView.this.mAdListener.onRenderFailed();
                        }

                        @Override
                        public void onResponse(Response res) {
                            imgHeight = MDBuoyView.this.adModel.getImageHeight();
                            imgWidth = MDBuoyView.this.adModel.getImageWidth();
                            for (int i = 0; i < MDBuoyView.this.adModel.getImpUrls().size(); i++) {
                                MDReporter.reportImpression(MDBuoyView.this.adModel.getImpUrls().get(i));
                            }
                            final Bitmap bitmap = MDHttpHelper.decodeBitmap(res);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ivContent.setImageBitmap(bitmap);
                                    setVisibility(View.VISIBLE);
                                    // onAdShow runs after the view is made visible.
                                    MDBuoyView.this.mAdListener.onAdShow();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

}
