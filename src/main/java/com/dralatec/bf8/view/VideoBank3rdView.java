/*
 * Screen callbacks exposing a Context, showing a message and rendering a list of
 * VideoBankListEntity items.
 */
package com.dralatec.bf8.view;

import android.content.Context;

import com.dralatec.bf8.model.bean.VideoBankListEntity;

import java.util.List;

public interface VideoBank3rdView {
	Context getViewContext();
	
	void showMessage(String msg);
	
	void showVideoBank3rdList(List<VideoBankListEntity> list);

}
