/*
 * A PopupWindow inflated from popup_image_select that shows at the bottom of a parent and reports
 * the option tapped to an OnSelectedListener.
 */
package com.dralatec.bf8.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dralatec.bf8.R;

/**
 * Bottom sheet for a picture: take one with the camera or pick one from the album. The choice goes
 * to the listener and the sheet closes; cancel only closes it.
 */
public class ImageSelectPopup extends PopupWindow implements View.OnClickListener {

    public interface OnSelectedListener {
        void takePicture();

        void selectFromAlbum();
    }

    private OnSelectedListener mListener;

    public ImageSelectPopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_image_select, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View root = getContentView();
        root.findViewById(R.id.tv_take_picture).setOnClickListener(this);
        root.findViewById(R.id.tv_select_album).setOnClickListener(this);
        root.findViewById(R.id.tv_image_cancel).setOnClickListener(this);
        setOutsideTouchable(true);
        // A background, here transparent, is set together with setOutsideTouchable so that a touch
        // outside dismisses the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.AppPopupAnimation);
    }

    public void setListener(OnSelectedListener listener) {
        mListener = listener;
    }

    public void showAtLocation(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismissing comes first, so the sheet closes even without a listener and before the
        // listener runs.
        dismiss();
        if (mListener == null) {
            return;
        }
        // Cancel matches neither id and so only dismisses.
        if (id == R.id.tv_take_picture) {
            mListener.takePicture();
        } else if (id == R.id.tv_select_album) {
            mListener.selectFromAlbum();
        }
    }
}
