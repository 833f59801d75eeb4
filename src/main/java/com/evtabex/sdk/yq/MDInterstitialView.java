/*
 * Shows an ad image in a full-screen, transparent DialogFragment. Callers pass an MDAdModel to one
 * of two show methods. Each one fetches the model's first image URL with MDHttpHelper, reports
 * every impression URL through MDReporter, decodes the bitmap and puts it in ivContent on the UI
 * thread. The form without a listener adds the dialog only after the image arrives, while the
 * listener form adds the dialog first and fills it later. Tapping the image reports clicks and
 * opens the link, and tapping ivCancel dismisses the dialog and calls onAdClosed.
 */
package com.evtabex.sdk.yq;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import okhttp3.Response;

import com.evtabex.ruiyusdk.R;
import com.evtabex.sdk.self.MDHttpCallBack;
import com.evtabex.sdk.self.MDHttpHelper;
import com.evtabex.sdk.self.MDReporter;

public class MDInterstitialView extends DialogFragment {

    /**
     * Set by each show call and read by the image click listener, which does not check it for
     * null.
     */
    MDAdModel mAdModel;
    /**
     * Only the four-argument show sets this; the three-argument show leaves it as it was, which is
     * null on a fresh instance, so the close and click handlers check for null.
     */
    MDAdLoadListener mAdListener;
    ImageView ivCancel;
    ImageView ivContent;
    /**
     * Copied from the model in onResponse.
     */
    float imgWidth;
    float imgHeight;
    /**
     * The inflated root, kept from onCreateView.
     */
    View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching to the fragment framework, which adds the returned view
        // to the dialog itself.
        view = LayoutInflater.from(getActivity()).inflate(R.layout.ry_interstitial_view, container, false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // The dialog's window exists by onStart; MATCH_PARENT on both sides makes the window
            // cover the screen instead of wrapping the layout.
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setAttributes(params);
            //内容延伸到状态栏下方，并使用浅色状态栏
            getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            //加上能全屏显示
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getDialog().getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
            // Replaces the dialog's default window background so the area around the layout stays
            // see-through.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** The style takes effect only when it is set before the dialog is made. */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenModeFragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivCancel = view.findViewById(R.id.iv_cancle);
        ivContent = view.findViewById(R.id.iv_content);
        // Made visible each time the view is created, whatever the layout's default is.
        ivCancel.setVisibility(View.VISIBLE);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then informs the listener, so onAdClosed runs after the
                // dismissal has been requested.
                dismiss();
                if (mAdListener != null) {
                    mAdListener.onAdClosed();
                }
            }
        });

        ivContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onAdClicked fires on every tap. The app wakeup and the MDReporter.reportClick calls
                // happen only when getLinkUrl() is non-null.
                if (mAdListener != null) {
                    mAdListener.onAdClicked();
                }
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
     * This variant has no listener. The dialog is shown only after the first image loads. A load
     * error logs and dismisses a dialog that is still shown, and a null or empty image list returns
     * without showing anything.
     */
    public void show(final FragmentManager fragmentManager, final Activity activity, MDAdModel mAdModel) {
        // Stored before the runnable is posted; the runnable reads the field, so a later show call
        // made before it runs would replace this model.
        this.mAdModel = mAdModel;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MDInterstitialView.this.mAdModel.getImageUrls() == null || MDInterstitialView.this.mAdModel.getImageUrls().size() == 0) {
                    return;
                }
                MDHttpHelper.getInstance().get(MDInterstitialView.this.mAdModel.getImageUrls().get(0), new MDHttpCallBack() {
                    @Override
                    public void onError(String reason) {
                        MDLog.e(reason);
                        // Not yet shown: this form shows the dialog only once the image loads.
                        if (isAdded()) {
                            dismiss();
                        }
                    }

                    @Override
                    public void onResponse(Response response) {
                        imgHeight = MDInterstitialView.this.mAdModel.getImageHeight();
                        imgWidth = MDInterstitialView.this.mAdModel.getImageWidth();
                        // MDReporter.reportImpression runs once per impression URL before the bitmap is
                        // obtained, so these calls come before the dialog appears.
                        for (int i = 0; i < MDInterstitialView.this.mAdModel.getImpUrls().size(); i++) {
                            MDReporter.reportImpression(MDInterstitialView.this.mAdModel.getImpUrls().get(i));
                        }
                        final Bitmap bitmap = MDHttpHelper.decodeBitmap(response);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // showNow commits the fragment transaction at once instead of
                                // queuing it, so onViewCreated has already assigned ivContent when
                                // the next line uses it.
                                MDInterstitialView.this.showNow(fragmentManager, "");
                                ivContent.setImageBitmap(bitmap);
                            }
                        });

                    }
                });

            }
        });

    }

    public void show(final FragmentManager fragmentManager, final Activity activity, MDAdModel mAdModel, MDAdLoadListener mAdListener) {
        // The same fragment can be reused: an instance that is already added is dismissed before
        // being shown again with the new model.
        if (this.isAdded()) {
            this.dismiss();
        }
        this.mAdListener = mAdListener;
        this.mAdModel = mAdModel;
        // A null list returns before the dialog is shown and without any listener callback.
        if (this.mAdModel.getImageUrls() == null) {
            return;
        }
        // Unlike the three-argument form, the dialog is added before the image loads, so it
        // appears without a picture until onResponse fills ivContent.
        this.show(fragmentManager, "");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty list returns here after the dialog was already added, leaving it open
                // with no image and no callback.
                if (MDInterstitialView.this.mAdModel.getImageUrls().size() == 0) {
                    return;
                }
                MDHttpHelper.getInstance().get(MDInterstitialView.this.mAdModel.getImageUrls().get(0), new MDHttpCallBack() {
                    @Override
                    public void onError(String reason) {
                        // The listener hears of the failure before the dialog that is already
                        // shown is removed.
                        MDInterstitialView.this.mAdListener.onRenderFailed();
                        dismiss();
                    }

                    @Override
                    public void onResponse(Response response) {
                        imgHeight = MDInterstitialView.this.mAdModel.getImageHeight();
                        imgWidth = MDInterstitialView.this.mAdModel.getImageWidth();
                        for (int i = 0; i < MDInterstitialView.this.mAdModel.getImpUrls().size(); i++) {
                            MDReporter.reportImpression(MDInterstitialView.this.mAdModel.getImpUrls().get(i));
                        }
                        final Bitmap bitmap = MDHttpHelper.decodeBitmap(response);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ivContent.setImageBitmap(bitmap);
                                // onAdShow fires only after the bitmap is set, not when the dialog
                                // was added.
                                MDInterstitialView.this.mAdListener.onAdShow();
                            }
                        });

                    }
                });

            }
        });

    }
}
