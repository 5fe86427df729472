/*
 * Dialog with one text field and confirm/cancel buttons for entering subtitle text, created only
 * through Builder. Builder.create passes the initial text and both listeners into the dialog,
 * makes it non-cancelable, drops the title and sets its width to 80% of the screen. onCreate then
 * inflates the layout, fills the field with the cursor at the end and wires the buttons. Each
 * listener receives the dialog and its button constant, and getInputText reads the field once the
 * dialog has been shown.
 */
package com.dralatec.bf8.videoedit.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatec.bf8.R;

/**
 *         输入字幕文字的对话框
 */

public class SubtitleInputDialog extends Dialog {

	private DialogInterface.OnClickListener negativeButtonClickListener;
	private DialogInterface.OnClickListener positiveButtonClickListener;

	private EditText editText;
	private TextView mPositiveBtn;
	private TextView mNegativeBtn;
	/**
	 * Initial text, applied in onCreate with the cursor at its end; null or empty leaves the field
	 * blank.
	 */
	private String text;

	private SubtitleInputDialog(Context context, String text) {
		super(context);
		this.text = text;
	}

	/**
	 * editText is only assigned in onCreate, so this needs the dialog to have been shown first.
	 */
	public String getInputText() {
		return editText.getText() != null ? editText.getText().toString() : "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_edit_subtitle);

		editText = (EditText) findViewById(R.id.edit_subtitle);
		if (!TextUtils.isEmpty(text)) {
			editText.setText(text);
			editText.setSelection(text.length());
		}
		
		mPositiveBtn = (TextView) findViewById(R.id.sure);
		mNegativeBtn = (TextView) findViewById(R.id.cancel);

		// A button whose listener was never set gets no handler. Nothing here dismisses the dialog
		// and it can't be cancelled, so each listener must close it itself.
		if (positiveButtonClickListener != null) {
			mPositiveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					positiveButtonClickListener.onClick(SubtitleInputDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			});
		}

		if (negativeButtonClickListener != null) {
			mNegativeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeButtonClickListener.onClick(SubtitleInputDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
			});
		}

	}

	private void setOnNegativeListener(OnClickListener listener) {
		this.negativeButtonClickListener = listener;
	}

	private void setOnPositiveListener(OnClickListener listener) {
		this.positiveButtonClickListener = listener;
	}

	/**
	 * Does nothing before onCreate, since the field doesn't exist yet.
	 */
	private void setEditText(String text) {
		if (editText != null) {
			editText.setText(text);
		}
	}

	public static class Builder {
		private Context context;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private String text;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setPositiveListener(OnClickListener listener) {
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeListener(OnClickListener listener) {
			this.negativeListener = listener;
			return this;
		}

		public Builder setText(String text) {
			this.text = text;
			return this;
		}

		public SubtitleInputDialog create() {
			final SubtitleInputDialog subtitleInputDialog = new SubtitleInputDialog(context, text);
			subtitleInputDialog.setCancelable(false);
			// Listeners are stored before the dialog is shown so they are in place when onCreate
			// wires the buttons, and the title is removed before any content is set.
			subtitleInputDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			subtitleInputDialog.setOnNegativeListener(negativeListener);
			subtitleInputDialog.setOnPositiveListener(positiveListener);
			Window dialogWindow = subtitleInputDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			// 80% of the display width, e.g. 864 pixels on a display 1080 pixels wide.
			lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
			dialogWindow.setAttributes(lp);

			return subtitleInputDialog;
		}
	}

}
