/*
 * Shows a full-screen overlay in place of a dialog. show() adds this view to the activity's
 * android.R.id.content frame, grows whatever getContentView() returns, and makes that frame
 * focusable so a back press reaches its key listener and calls dismiss(). Subclasses fill the view
 * with setContentView and may override getContentView and isDismissible.
 */
package com.valrera.android.sdk.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

public class BaseInterView extends FrameLayout {

    /**
     * Host activity from the constructor; show() looks up its content frame.
     */
    protected Activity activity;

    public BaseInterView(@NonNull Activity context) {
        super(context);
        this.activity = context;
    }

    /**
     * The back-key listener in show() checks this; returning false lets back presses pass on
     * instead of closing the overlay.
     */
    protected boolean isDismissible() {
        return true;
    }

    /**
     * A null target does nothing, which is the default here because getContentView() returns null.
     */
    protected void playScaleAnimation(View target) {
        if (target != null) {
            AnimatorSet animatorSet = new AnimatorSet();  //组合动画
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 0.5f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 0.5f, 1f);
            animatorSet.setDuration(200);
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.play(scaleX).with(scaleY);//两个动画同时开始
            animatorSet.start();
        }
    }

    public void dismiss() {
        ViewGroup vg = (ViewGroup) getParent();
        if (vg != null) {
            vg.removeView(BaseInterView.this);
            // Clears the touch-mode focus flag that show() set on the content frame.
            vg.setFocusableInTouchMode(false);
            vg.requestFocus();
        }
    }

    public View getContentView() {
        return null;
    }

    protected void setContentView(int layoutId) {
        LayoutInflater.from(getContext()).inflate(layoutId, this);
    }

    public void show() {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        //显示自定义的AlertDialog容器View
        FrameLayout rootView = activity.findViewById(android.R.id.content);
        rootView.addView(this, params);
        playScaleAnimation(getContentView());

        // The content frame must hold focus for its OnKeyListener to get key events such as back.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // getParent() != null skips a back press after this view was already removed; true
                // consumes the event, false leaves it to the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null && isDismissible()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

    }
}
