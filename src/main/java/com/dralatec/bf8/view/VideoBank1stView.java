/*
 * Callbacks a screen provides to show a message and a list of VideoBankListEntity items, plus its
 * Context.
 */
package com.dralatec.bf8.view;

import android.content.Context;

import com.dralatec.bf8.model.bean.VideoBankListEntity;

import java.util.List;

public interface VideoBank1stView {
	Context getViewContext();
	
	void showMessage(String msg);
	
	void showVideoBank1stList(List<VideoBankListEntity> list);
}
