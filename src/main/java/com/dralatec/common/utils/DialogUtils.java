/*
 * Builds Android AlertDialogs and shows toasts. Each factory method fills an AlertDialog.Builder
 * from an optional title, message, icon, view and button labels, skipping text that is blank, and
 * returns a created dialog that is not yet shown. showDialogSafely shows it and absorbs failures.
 * The callback variants send every button press to one ButtonCallback along with a button id. The
 * two families differ: createViewDialogWithKeyListener keeps buttons in their usual slots, while
 * setDialogButtons, used by the callback and icon dialogs, puts the negative label in the positive
 * slot reporting 0 and the positive label in the negative slot reporting 1.
 */
package com.dralatec.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

public class DialogUtils {
    // 回调中区分按钮的标识
    public static final int BUTTON_NEGATIVE = 0;
    public static final int BUTTON_POSITIVE = 1;
    public static final int BUTTON_NEUTRAL = 2;

    /**
     * Creates a dialog the user cannot close. Cancelling is turned off and the key listener
     * consumes every key, Back included, so only code can dismiss it. The message is shown as the
     * title.
     */
    public static Dialog createBlockingDialog(final Context context, final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(message);
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        return builder.create();
    }

    /**
     * Like the blocking dialog, but with one positive button whose click goes to listener;
     * AlertDialog dismisses itself after that click. Touches outside the dialog are ignored.
     */
    public static Dialog createConfirmDialog(final Context context, final String message, String okText,
                                             DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(message);
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        builder.setPositiveButton(okText, listener);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Message and title are set only when they contain non-whitespace text. The negative button
     * just dismisses the dialog, and the positive button goes to listerner. Back and touches
     * outside both cancel the dialog.
     */
    public static AlertDialog createTwoButtonDialog(Context context, String title, String message, String posBtn, String negBtn, final DialogInterface.OnClickListener listerner) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (message != null && message.trim().length() > 0)
            builder.setMessage(message);
        if (title != null && title.trim().length() > 0)
            builder.setTitle(title);
        builder.setNegativeButton(negBtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(posBtn, listerner);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Works like the two-button dialog, plus a neutral button that is added only when
     * StringUtils2.isNotBlank accepts neutralBtn.
     */
    public static AlertDialog createThreeButtonDialog(Context context,
                                                      String title, String message, String posBtn,
                                                      String neutralBtn, String negBtn,
                                                      final DialogInterface.OnClickListener posListerner,
                                                      final DialogInterface.OnClickListener neutralListerner) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (message != null && message.trim().length() > 0) {
            builder.setMessage(message);
        }

        if (title != null && title.trim().length() > 0) {
            builder.setTitle(title);
        }

        builder.setNegativeButton(negBtn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(posBtn, posListerner);
        if (StringUtils2.isNotBlank(neutralBtn)) {
            builder.setNeutralButton(neutralBtn, neutralListerner);
        }
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Any button whose label is blank is left out, and clicks are ignored when callback is null. A
     * non-null listener receives key events such as Back. Touches outside do not cancel the
     * dialog.
     */
    public static AlertDialog createCallbackDialog(final Context context, String title,
                                                   String message, String posBtn, String neutralBtn,
                                                   String negBtn, final ButtonCallback callback,
                                                   DialogInterface.OnKeyListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (message != null && message.trim().length() > 0) {
            builder.setMessage(message);
        }
        if (title != null && title.trim().length() > 0) {
            builder.setTitle(title);
        }
        if (listener != null) {
            builder.setOnKeyListener(listener);
        }
        setDialogButtons(builder, posBtn, neutralBtn, negBtn, callback);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Adds the icon only when the resource id is positive; otherwise it builds the same dialog as
     * createCallbackDialog.
     */
    public static AlertDialog createIconCallbackDialog(Context context, String title, String message,
                                                       int icon, String posBtn, String neutralBtn,
                                                       String negBtn, final ButtonCallback callback,
                                                       DialogInterface.OnKeyListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (message != null && message.trim().length() > 0) {
            builder.setMessage(message);
        }
        if (title != null && title.trim().length() > 0) {
            builder.setTitle(title);
        }
        if (icon > 0) {
            builder.setIcon(icon);
        }
        if (listener != null) {
            builder.setOnKeyListener(listener);
        }
        setDialogButtons(builder, posBtn, neutralBtn, negBtn, callback);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Overload that passes no key listener.
     */
    public static AlertDialog createCallbackDialog(final Context context, String title,
                                                   String message, String posBtn, String neutralBtn,
                                                   String negBtn, final ButtonCallback callback) {
        return createCallbackDialog(context, title, message, posBtn, neutralBtn, negBtn, callback, null);
    }

    /**
     * Delegates with no key listener.
     */
    public static AlertDialog createViewDialog(
            Context context,
            String title,
            int iconId,
            View v,
            String pos,
            String neutral,
            String nag,
            final ButtonCallback callback) {

        return createViewDialogWithKeyListener(context, title, iconId, v, pos, neutral, nag, callback, null);
    }

    /**
     * Shows a custom view with each button in its usual slot. A button is added only when its
     * label is non-blank, and its click reports BUTTON_POSITIVE, BUTTON_NEUTRAL or
     * BUTTON_NEGATIVE. AlertDialog still dismisses itself after any button click, even when
     * callback is null.
     */
    public static AlertDialog createViewDialogWithKeyListener(
            Context context,
            String title,
            int iconId,
            View v,
            String pos,
            String neutral,
            String nag,
            final ButtonCallback callback,
            DialogInterface.OnKeyListener keyListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (v != null)
            builder.setView(v);

        if (title != null && title.trim().length() > 0) {
            builder.setTitle(title);
        }

        if (iconId > 0) {
            builder.setIcon(iconId);
        }

        if (pos != null && pos.trim().length() > 0) {
            builder.setPositiveButton(pos, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onButtonClick(dialog, which, BUTTON_POSITIVE);
                    }
                }
            });
        }

        if (neutral != null && neutral.trim().length() > 0) {
            builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onButtonClick(dialog, which, BUTTON_NEUTRAL);
                    }

                }
            });
        }

        if (nag != null && nag.trim().length() > 0) {
            builder.setNegativeButton(nag, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    if (callback != null) {
                        callback.onButtonClick(dialog, which, BUTTON_NEGATIVE);
                    }
                }
            });
        }

        if (keyListener != null) {
            builder.setOnKeyListener(keyListener);
        }

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Shows a short toast for a string resource without checking the context.
     */
    public static void showToast(Context context, int tipResID) {
        Toast.makeText(context, tipResID, Toast.LENGTH_SHORT).show();
    }

    /**
     * Skips the toast when the context is null or is an Activity that is finishing. Any other
     * context shows it.
     */
    public static void showToast(Context context, CharSequence text) {
        if (context != null) {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        }
    }

    // 按钮位置互换：nag放在正按钮位置(回调0)，pos放在负按钮位置(回调1)
    private static void setDialogButtons(
            AlertDialog.Builder builder,
            String pos,
            String neutral,
            String nag,
            final ButtonCallback callback) {
        // The literals 0, 2 and 1 equal BUTTON_NEGATIVE, BUTTON_NEUTRAL and BUTTON_POSITIVE. A
        // callback comparing against those constants therefore sees NEGATIVE for the nag label
        // even though it sits in the positive slot.
        if (nag != null && nag.trim().length() > 0) {
            builder.setPositiveButton(nag, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onButtonClick(dialog, which, 0);
                    }
                }
            });
        }

        if (neutral != null && neutral.trim().length() > 0) {
            builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onButtonClick(dialog, which, 2);
                    }
                }
            });
        }

        if (pos != null && pos.trim().length() > 0) {
            builder.setNegativeButton(pos, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onButtonClick(dialog, which, 1);
                    }
                }
            });
        }
    }

    /**
     * Calls show() and ignores a null dialog. If show() throws any Exception or Error, the method
     * tries to dismiss the dialog and ignores any failure from that dismiss.
     */
    public static void showDialogSafely(Dialog dialog) {
        if (dialog != null) {
            try {
                dialog.show();
            } catch (Exception e) {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e1) {
                    }
                }
            } catch (Error e) {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e1) {
                    }
                }
            }
        }
    }

    /**
     * Receives the dialog, Android's which value, and this class's button id.
     */
    public interface ButtonCallback {
        void onButtonClick(DialogInterface dialog, int which, int buttonId);
    }
}
