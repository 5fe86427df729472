/*
 * A non-cancelable, untitled progress dialog built through Builder, showing an optional message, a
 * progress bar and a close button that calls a CloseListener. Builder passes the message and
 * listener to the instance, and onCreate reads them when it inflates the layout, so both must be
 * set before the dialog is first shown. setProgress writes to the progress view found in onCreate,
 * so it needs onCreate to have run.
 */
package com.dralatec.bf8.videoedit.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dralatec.bf8.R;
import com.dralatec.bf8.view.TrailerloadProgressView;

import java.lang.ref.WeakReference;

public class RecordProgressDialog extends Dialog implements View.OnClickListener{
    private static final String TAG = VideoEditProgressDialog.class.getSimpleName();
    private int progress;
    /**
     * Held weakly here; heldCloseListener keeps the listener alive while the dialog exists.
     */
    private WeakReference<CloseListener> closeListener;
    private CloseListener heldCloseListener;
    private TextView messageView;
    private TrailerloadProgressView progressView;
    private String message;

    /**
     * Constructors are private, so outside code creates dialogs only through Builder.
     */
    private RecordProgressDialog(Context context) {
        super(context);
    }

    private RecordProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_record_progress);
        View viewById = findViewById(R.id.root);
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        // Root width is 70% of the screen width; on a 1080 px wide screen that is 756 px.
        viewById.getLayoutParams().width = (int) (displayMetrics.widthPixels * 0.7f);
        progressView = (TrailerloadProgressView) findViewById(R.id.progress_bar);
        findViewById(R.id.close_dialog).setOnClickListener(this);
        messageView = (TextView) findViewById(R.id.message_view);
        if(!TextUtils.isEmpty(message)){
            messageView.setText(message);
        }
        // The close button is made visible only when a listener was given; otherwise it keeps the
        // visibility set in the layout.
        if(closeListener != null){
            findViewById(R.id.close_dialog).setVisibility(View.VISIBLE);
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A null argument is ignored, so any earlier listener stays in place.
     */
    public void setCloseListener(CloseListener closeListener) {
        if(closeListener != null){
            this.closeListener = new WeakReference<>(closeListener);
            this.heldCloseListener = closeListener;
        }
    }

    /**
     * Converts a percentage to the view's 0–1 rate using float math, so 45 gives 0.45f rather than
     * an integer 0; values outside 0–100 are passed through unchanged.
     */
    public void setProgress(int progress, String text) {
        this.progress = progress;
        progressView.setRate(progress * 1.0f / 100);
    }

    @Override
    public void onClick(View view) {
        if(closeListener != null && closeListener.get() != null){
            closeListener.get().onClose();
        }
    }

    public interface CloseListener{
        void onClose();
    }

    public static class Builder{
        private Context context;
        private String message;
        private CloseListener closeListener;

        public Builder(Context context) {
            this.context = context;
        }
        public Builder closeListener(CloseListener closeListener){
            this.closeListener = closeListener;
            return this;
        }
        public Builder message(String message){
            this.message = message;
            return this;
        }
        /**
         * Applies the progress_dialog theme. The window feature is requested here, before show,
         * because onCreate sets the content view, and the feature request must come before that.
         */
        public RecordProgressDialog build(){
            RecordProgressDialog dialog = new RecordProgressDialog(context, R.style.progress_dialog);
            if(closeListener != null){
                dialog.setCloseListener(closeListener);
            }
            dialog.setMessage(message);
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }
    }
}
