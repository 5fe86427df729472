/*
 * Builds Android AlertDialogs and shows toasts. The two getMessageDialog overloads that take a
 * plain DialogInterface.OnClickListener give the positive button to the caller and attach their
 * own negative handler that only dismisses. The DialogOnClickListener variants send every button
 * they add to one callback, tagged with a SOURCE_* constant; they do this through setButtons, or
 * through the same logic written inline in dialogCustom. Titles and messages are applied only when
 * they are non-null and non-blank after trimming. safeShowDialog wraps show() so that a display
 * failure ends in a dismiss attempt instead of a thrown exception.
 */
package com.dralatec.bf8.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.dralatec.common.utils.StringUtils2;

public class DialogTools {

    /**
     * These values arrive as the third argument of onDialogClick, so one callback can tell which
     * button fired. They are separate from the platform's button codes, which still come in the
     * which argument.
     */
    public static final int SOURCE_NEGATIVE = 0;
    public static final int SOURCE_POSITIVE = 1;
    public static final int SOURCE_NEUTRAL = 2;

    /**
     * One callback shared by all buttons of a dialog built by setButtons, dialogCustom or the
     * DialogOnClickListener overloads. which is the platform code and source is one of the
     * SOURCE_* constants.
     */
    public interface DialogOnClickListener {
        public void onDialogClick(DialogInterface dialog, int which, int source);
    }

    /**
     * Builds a title-only dialog with no buttons that cannot be cancelled. Its key listener
     * consumes every key, including Back, so only a call to dismiss in code can close it.
     */
    public static Dialog buildDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(message);
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true marks each key event as handled, so the dialog never sees Back.
                return true;
            }
        });
        return builder.create();
    }

    /**
     * Builds the same locked, key-swallowing dialog as above, with the message as its title and a
     * single positive button. Touches outside are ignored too, so the button or a dismiss call in
     * code are the only ways to close it.
     */
    public static Dialog buildDialog(Context context, String message, final String ok,
                                     DialogInterface.OnClickListener buttonOnClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(message);
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        // Only the caller's listener runs on click; AlertDialog itself dismisses after any button
        // click.
        builder.setPositiveButton(ok, buttonOnClickListener);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Builds a two-button dialog. The positive button goes to the caller's listener, while the
     * negative one only dismisses, so the caller never learns of a negative click. Back and
     * outside touches both cancel it.
     */
    public static AlertDialog getMessageDialog(final Context context, final String title,
                                               final String message, final String positiveButtonText,
                                               final String negativeButtonText,
                                               final DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        if (message != null && message.trim().length() > 0) {
            alertDialogBuilder.setMessage(message);
        }
        if (title != null && title.trim().length() > 0) {
            alertDialogBuilder.setTitle(title);
        }

        // The button text is passed on as given, with none of the blank checks applied to title
        // and message.
        alertDialogBuilder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.dismiss();
            }
        });
        alertDialogBuilder.setPositiveButton(positiveButtonText, onClickListener);
        AlertDialog alertDialog = alertDialogBuilder.create();
        // Outside touches close dialogs from these builder-listener overloads; the
        // DialogOnClickListener overloads turn this off.
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    /**
     * The neutral button is added only when StringUtils2.isNotEmpty accepts its text. Positive and
     * negative are always set.
     */
    public static AlertDialog getMessageDialog(final Context context, final String title,
                                               final String message, final String positiveButtonText,
                                               final String neutralButtonText,
                                               final String negativeButtonText,
                                               final DialogInterface.OnClickListener onClickListenerPositive,
                                               final DialogInterface.OnClickListener onClickListenerNeutral) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        if (message != null && message.trim().length() > 0) {
            alertDialogBuilder.setMessage(message);
        }
        if (title != null && title.trim().length() > 0) {
            alertDialogBuilder.setTitle(title);
        }

        // As in the two-button version, the negative button only dismisses. onClickListenerNeutral
        // may be null, in which case the neutral button just closes the dialog.
        alertDialogBuilder.setNegativeButton(negativeButtonText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.setPositiveButton(positiveButtonText, onClickListenerPositive);
        if (StringUtils2.isNotEmpty(neutralButtonText)) {
            alertDialogBuilder.setNeutralButton(neutralButtonText, onClickListenerNeutral);
        }
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    /**
     * Builds a three-button dialog whose buttons all report to one DialogOnClickListener through
     * setButtons. A button is left out when its text is null or blank. Outside touches do not
     * close it. Back still cancels it, because setCancelable is never called, unless the supplied
     * key listener consumes that key.
     */
    public static AlertDialog getMessageDialog(final Context context, final String title,
                                               final String message, final String positiveButtonText,
                                               final String neutralButtonText,
                                               final String negativeButtonText,
                                               final DialogOnClickListener onClickListener, DialogInterface.OnKeyListener onKeyListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        if (message != null && message.trim().length() > 0) {
            alertDialogBuilder.setMessage(message);
        }
        if (title != null && title.trim().length() > 0) {
            alertDialogBuilder.setTitle(title);
        }

        // A null listener keeps the default key handling, so Back cancels the dialog.
        if (onKeyListener != null) {
            alertDialogBuilder.setOnKeyListener(onKeyListener);
        }

        setButtons(alertDialogBuilder, positiveButtonText, neutralButtonText, negativeButtonText, onClickListener);

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /**
     * Same as the previous overload, plus an icon. An iconID of 0 or below means no icon, since 0
     * is never a valid resource id.
     */
    public static AlertDialog getMessageDialog(final Context context, final String title,
                                               final String message, int iconID, final String positiveButtonText,
                                               final String neutralButtonText,
                                               final String negativeButtonText,
                                               final DialogOnClickListener onClickListener, DialogInterface.OnKeyListener onKeyListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        if (message != null && message.trim().length() > 0) {
            alertDialogBuilder.setMessage(message);
        }
        if (title != null && title.trim().length() > 0) {
            alertDialogBuilder.setTitle(title);
        }
        if (iconID > 0) {
            alertDialogBuilder.setIcon(iconID);
        }
        if (onKeyListener != null) {
            alertDialogBuilder.setOnKeyListener(onKeyListener);
        }
        // Buttons are added after the icon and key listener, but each builder setter is
        // independent, so this order has no effect on the result.
        setButtons(alertDialogBuilder, positiveButtonText, neutralButtonText, negativeButtonText, onClickListener);
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /**
     * Shorthand that passes a null key listener, so Back keeps its default cancel behaviour.
     */
    public static AlertDialog getMessageDialog(final Context context, final String title,
                                               final String message, final String positiveButtonText,
                                               final String neutralButtonText,
                                               final String negativeButtonText,
                                               final DialogOnClickListener onClickListener) {
        return getMessageDialog(context, title, message, positiveButtonText,
                neutralButtonText, negativeButtonText, onClickListener, null);
    }

    /**
     * Shorthand for the full dialogCustom that passes a null key listener.
     */
    public static AlertDialog dialogCustom(final Context context, final String title, final int icon,
                                           View view, final String positiveButtonText,
                                           final String neutralButtonText,
                                           final String negativeButtonText,
                                           final DialogOnClickListener onClickListener) {
        return dialogCustom(context, title, icon, view, positiveButtonText,
                neutralButtonText, negativeButtonText, onClickListener, null);
    }

    /**
     * Builds a dialog around a caller-supplied view. The view, title, icon and each button are
     * added only when given. Buttons are wired as in setButtons: each click reports its own
     * SOURCE_* constant to the shared listener.
     */
    public static AlertDialog dialogCustom(final Context context, final String title, final int icon,
                                           View view, final String positiveButtonText,
                                           final String neutralButtonText,
                                           final String negativeButtonText,
                                           final DialogOnClickListener onClickListener, DialogInterface.OnKeyListener onKeyListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // With a null view the dialog shows only its title, icon and buttons.
        if (view != null) {
            alertDialogBuilder.setView(view);
        }
        if (title != null && title.trim().length() > 0) {
            alertDialogBuilder.setTitle(title);
        }

        if (icon > 0) {
            alertDialogBuilder.setIcon(icon);
        }
        if (positiveButtonText != null && positiveButtonText.trim().length() > 0) {
            alertDialogBuilder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The null check lets callers pass no listener; the click then just dismisses
                    // the dialog.
                    if (onClickListener != null) {
                        onClickListener.onDialogClick(dialog, whichButton, SOURCE_POSITIVE);
                    }
                }
            });
        }
        if (neutralButtonText != null && neutralButtonText.trim().length() > 0) {
            alertDialogBuilder.setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (onClickListener != null) {
                        onClickListener.onDialogClick(dialog, whichButton, SOURCE_NEUTRAL);
                    }
                }
            });
        }
        if (negativeButtonText != null && negativeButtonText.trim().length() > 0) {
            alertDialogBuilder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (onClickListener != null) {
                        onClickListener.onDialogClick(dialog, whichButton, SOURCE_NEGATIVE);
                    }
                }
            });
        }
        if (onKeyListener != null) {
            alertDialogBuilder.setOnKeyListener(onKeyListener);
        }

        AlertDialog alertDialog = alertDialogBuilder.create();

        // Outside touches never close a custom-view dialog; only Back or a button does.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    /**
     * Shows a short toast from a string resource. Unlike the text overload, it does not check the
     * context for null or a finishing Activity.
     */
    public static void showToast(Context con, int resid) {
        Toast.makeText(con, resid, Toast.LENGTH_SHORT).show();
    }

    /**
     * Skips the toast when the context is null or is an Activity that is already finishing. Any
     * other context shows the toast at once.
     */
    public static void showToast(Context con, CharSequence text) {
        if (con != null) {
            if (con instanceof Activity) {
                Activity ac = (Activity) con;
                if (!ac.isFinishing()) {
                    Toast.makeText(con, text, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(con, text, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds each button only when its text is non-null and non-blank. Each one wraps the shared
     * listener so the callback receives that button's SOURCE_* constant along with the platform
     * which code. A null listener still gives buttons that simply dismiss.
     */
    private static void setButtons(AlertDialog.Builder builder, final String positiveButtonText,
                                   final String neutralButtonText,
                                   final String negativeButtonText,
                                   final DialogOnClickListener onClickListener) {
        if (negativeButtonText != null && negativeButtonText.trim().length() > 0) {
            builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (onClickListener != null) {
                        onClickListener.onDialogClick(dialog, whichButton, SOURCE_NEGATIVE);
                    }
                }
            });
        }
        if (neutralButtonText != null && neutralButtonText.trim().length() > 0) {
            builder.setNeutralButton(neutralButtonText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (onClickListener != null) {
                        onClickListener.onDialogClick(dialog, whichButton, SOURCE_NEUTRAL);
                    }
                }
            });
        }
        if (positiveButtonText != null && positiveButtonText.trim().length() > 0) {
            builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (onClickListener != null) {
                        onClickListener.onDialogClick(dialog, whichButton, SOURCE_POSITIVE);
                    }
                }
            });
        }
    }

    /**
     * Shows the dialog. If show throws any Exception or Error, it tries to dismiss the dialog and
     * discards any failure from that too, so this call never throws. A null dialog does nothing.
     */
    public static void safeShowDialog(Dialog dialog) {
        if (dialog != null) {
            try {
                dialog.show();
            } catch (Exception e) {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e2) {
                    }
                }
            } catch (Error e1) {
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e2) {
                    }
                }
            }
        }
    }
}
