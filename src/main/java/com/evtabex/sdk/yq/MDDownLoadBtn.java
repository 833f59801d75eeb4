/*
 * Download button whose text pulses by scaling up and down in a loop. The attribute constructor
 * inflates the layout and starts the loop. playAnim grows the text, and its listener queues the
 * next step each time a step finishes and attaches itself again.
 */
package com.evtabex.sdk.yq;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evtabex.ruiyusdk.R;

public class MDDownLoadBtn extends RelativeLayout {

    private RelativeLayout rootView;
    TextView textView;
    Animator.AnimatorListener listener;


    public MDDownLoadBtn(Context context) {
        super(context);
    }

    public MDDownLoadBtn(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ry_download_btn, this);
        textView = findViewById(R.id.tv);
        rootView = findViewById(R.id.root_view);

        playAnim();
    }
    public void  cancelAnim() {
        if (textView.animate() != null) {
            textView.animate().cancel();
        }
    }

    public void  playAnim() {
        // The first step grows the text to 1.2x over 500 ms; later steps set no duration, so they
        // use the one the view's animator already holds.
        textView.animate().scaleX(1.2f).scaleY(1.2f).setDuration(500).setListener(listener = new Animator.AnimatorListener() {

            private int count = 0;

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // count alternates the direction: after step 1 (count 1) the text shrinks to 1.0x,
                // after step 2 (count 2) it grows to 1.25x, and so on.
                count++;
                if (textView != null) {
                    if (count % 2 == 1) {
                        textView.animate().scaleX(1.0f).scaleY(1.0f).setListener(this);
                    } else {
                        textView.animate().scaleX(1.25f).scaleY(1.25f).setListener(this);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

}
