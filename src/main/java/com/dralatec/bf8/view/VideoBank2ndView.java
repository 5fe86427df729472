/*
 * Screen callbacks for showing a message and a VideoBankListEntity list, and for exposing a
 * Context.
 */
package com.dralatec.bf8.view;

import android.content.Context;

import com.dralatec.bf8.model.bean.VideoBankListEntity;

import java.util.List;

public interface VideoBank2ndView {
	Context getViewContext();
	
	void showMessage(String msg);
	
	void showVideoBank2ndList(List<VideoBankListEntity> list);
}
