/*
 * Screen callbacks for a Context, a message and a delete-success result string.
 */
package com.dralatec.bf8.view;

import android.content.Context;

public interface VideoBank4thView {
	Context getViewContext();

	void showMessage(String msg);

	void showVideoDeleteSuccess(String num);

}
