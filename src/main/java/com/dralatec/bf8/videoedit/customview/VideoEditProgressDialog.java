/*
 * A non-cancelable progress dialog with a main progress bar and a second, audio progress bar.
 * Builder creates it with no title, a transparent window background and 80% of the screen width.
 * onCreate finds the views, so the setters need the dialog to have been created, for example by
 * showing it. setAudioProgressVisible runs one of two animator sets. One fades the audio views in
 * while moving them up by OFFSET and moves the main bar and its text down by OFFSET. The other
 * returns all of them to zero translation and fades the audio views out.
 */
package com.dralatec.bf8.videoedit.customview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatec.bf8.R;

public class VideoEditProgressDialog extends Dialog {
    private static final String TAG = VideoEditProgressDialog.class.getSimpleName();

    /**
     * Animation length in milliseconds and vertical shift in pixels.
     */
    private static final int DURATION = 600;
    private static final int OFFSET = 60;

    private TextView progressView;
    private TextView messageView;
    private ProgressBar progressBar;
    private ProgressBar audioProgressBar;
    private TextView audioProgressView;
    private int progress;

    private AnimatorSet animationShowSet;
    private AnimatorSet animationHideSet;

    /**
     * Private, so instances come from Builder.build with its window settings applied.
     */
    private VideoEditProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_edit_progress);
        progressView = (TextView) findViewById(R.id.progress_view);
        messageView = (TextView) findViewById(R.id.message_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        audioProgressBar = (ProgressBar) findViewById(R.id.audio_progress_bar);
        audioProgressView = (TextView) findViewById(R.id.audio_progress_view);
    }

    /**
     * Builds both sets together on first use; it reads views found in onCreate.
     */
    private void initAnimation() {
        ObjectAnimator ba = ObjectAnimator.ofFloat(audioProgressBar, "translationY", -OFFSET).setDuration(DURATION);
        ObjectAnimator bb = ObjectAnimator.ofFloat(audioProgressView, "translationY", -OFFSET).setDuration(DURATION);
        ObjectAnimator ca = ObjectAnimator.ofFloat(audioProgressBar, "alpha", 1f).setDuration(DURATION);
        ObjectAnimator cb = ObjectAnimator.ofFloat(audioProgressView, "alpha", 1f).setDuration(DURATION);
        ObjectAnimator da = ObjectAnimator.ofFloat(progressBar, "translationY", OFFSET).setDuration(DURATION);
        ObjectAnimator db = ObjectAnimator.ofFloat(progressView, "translationY", OFFSET).setDuration(DURATION);
        animationShowSet = new AnimatorSet();
        animationShowSet.setDuration(DURATION);
        animationShowSet.playTogether(ba, bb, ca, cb, da, db);
        animationShowSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Forces the audio views transparent as the show set starts, so the fade always
                // begins from 0.
                audioProgressBar.setAlpha(0f);
                audioProgressView.setAlpha(0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        ba = ObjectAnimator.ofFloat(audioProgressBar, "translationY", 0f).setDuration(DURATION);
        bb = ObjectAnimator.ofFloat(audioProgressView, "translationY", 0f).setDuration(DURATION);
        ca = ObjectAnimator.ofFloat(audioProgressBar, "alpha", 0f).setDuration(DURATION);
        cb = ObjectAnimator.ofFloat(audioProgressView, "alpha", 0f).setDuration(DURATION);
        da = ObjectAnimator.ofFloat(progressBar, "translationY", 0f).setDuration(DURATION);
        db = ObjectAnimator.ofFloat(progressView, "translationY", 0f).setDuration(DURATION);
        animationHideSet = new AnimatorSet();
        animationHideSet.setDuration(DURATION);
        animationHideSet.playTogether(ba, bb, ca, cb, da, db);
        animationHideSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Forces the audio views opaque as the hide set starts, so the fade always begins
                // from 1.
                audioProgressBar.setAlpha(1f);
                audioProgressView.setAlpha(1f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public void setProgress(int progress, String message) {
        this.progress = progress;
        progressBar.setProgress(progress);
        // For example, 42 is shown as "42%".
        progressView.setText(String.valueOf(this.progress) + "%");
        messageView.setText(message);
    }

    public void setAudioProgressVisible(boolean yes) {
        Log.i(TAG, "setAudioProgressVisible: ");
        if (yes) {
            if (animationShowSet == null) {
                initAnimation();
            }
            // A set already running is not restarted.
            if (!animationShowSet.isRunning()) {
                animationShowSet.start();
            }
        } else {
            if (animationHideSet == null) {
                initAnimation();
            }
            if (!animationHideSet.isRunning()) {
                animationHideSet.start();
            }
        }
    }

    public void setAudioProgress(int progress, String message) {
        audioProgressBar.setProgress(progress);
        audioProgressView.setText(message);
    }

    public static class Builder {
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public VideoEditProgressDialog build() {
            VideoEditProgressDialog dialog = new VideoEditProgressDialog(context);
            dialog.setCancelable(false);
            // Must run before the content view is set, which happens later in onCreate.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            Window window = dialog.getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();
            // For example, a 1080 px wide display gives a width of 864 px.
            wl.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);

            window.setAttributes(wl);

            return dialog;
        }
    }
}
