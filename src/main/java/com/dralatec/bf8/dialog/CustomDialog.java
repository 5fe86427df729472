/*
 * Builds a confirm dialog entirely in code rather than from a layout. The Builder collects the
 * title, the message and the button texts with their listeners, and create() lays out a white
 * vertical panel of title, message and a button row sized in density-independent units. Only
 * buttons whose text was set are made, so the row can hold zero, one or two. Each button sends its
 * click to the dialog that create() made.
 */
package com.dralatec.bf8.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's confirm dialog: a message over a row of at most two buttons (negative on the left,
 * positive on the right). A button's listener gets this dialog and BUTTON_NEGATIVE or
 * BUTTON_POSITIVE; a button without a listener just closes the dialog.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Setters may be called in any order and return the builder for chaining; nothing is built
     * until create().
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The resource-id overloads resolve the string through the builder's context at the moment
         * they are called.
         */
        public Builder setMessage(int messageId) {
            return setMessage(context.getString(messageId));
        }

        /**
         * A null text leaves the button out in create(); a null listener keeps the button but
         * makes it only close the dialog.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Must come before setContentView below, because the platform refuses window features
            // once content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            float density = context.getResources().getDisplayMetrics().density;
            // 16dp in pixels, e.g. 32 px at density 2.0 or 48 px at 3.0; buttons get half of it.
            int pad = Math.round(16 * density);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            // 280dp minimum, e.g. 840 px at density 3.0, so a short message still gives a usable
            // width.
            root.setMinimumWidth(Math.round(280 * density));
            // The title view appears only when a title was set, while the message view is always
            // added, even with null text.
            if (title != null) {
                root.addView(text(title, 18, pad));
            }
            TextView messageView = text(message, 16, pad);
            // The standard message id lets callers find this view with findViewById on the dialog.
            messageView.setId(android.R.id.message);
            root.addView(messageView);

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            // Negative is added first so it sits on the left of the row.
            if (negativeText != null) {
                buttons.addView(button(dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE, pad));
            }
            if (positiveText != null) {
                buttons.addView(button(dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE, pad));
            }
            root.addView(buttons);
            dialog.setContentView(root);
            // Clearing the window background leaves only the white panel visible, without the
            // theme's frame.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return dialog;
        }

        /**
         * Size is given in sp so the text follows the user's font scale; every text is black and
         * centered.
         */
        private TextView text(String value, int sp, int pad) {
            TextView view = new TextView(context);
            view.setText(value);
            view.setTextColor(Color.BLACK);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            view.setGravity(Gravity.CENTER);
            view.setPadding(pad, pad, pad, pad);
            return view;
        }

        private TextView button(final CustomDialog dialog, String label, final DialogInterface.OnClickListener listener,
                                final int which, int pad) {
            // Half padding, e.g. 8dp at the default pad, keeps the buttons lower than the message.
            TextView view = text(label, 16, pad / 2);
            // button1 for positive and button2 for negative, the same ids the platform's alert
            // dialogs use.
            view.setId(which == DialogInterface.BUTTON_POSITIVE ? android.R.id.button1 : android.R.id.button2);
            // Width 0 with weight 1 splits the row evenly: two buttons take half each, and a
            // single button takes the whole row.
            view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a listener is set, it decides about closing; the dialog stays open
                    // unless the listener dismisses it.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return view;
        }
    }
}
