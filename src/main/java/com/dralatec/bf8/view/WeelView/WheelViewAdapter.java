package com.dralatec.bf8.view.WeelView;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View adapter interface.
 */
public interface WheelViewAdapter {
	/**
	 * Gets items count
	 * @return the items count
	 */
	public int getItemsCount();
	
	/**
	 * Gets a view for item by its index
	 * @param index the item index
	 * @param cachedView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the wheel item view
	 */
	public View getItem(int index, View cachedView, ViewGroup parent);
	
	/**
	 * Gets a view for an element to fill the empty space
	 *
	 * @param cachedView the old view to reuse if possible
	 * @param parent the parent that this view will eventually be attached to
	 * @return the empty item view
	 */
	public View getEmptyItem(View cachedView, ViewGroup parent);
	
	/**
	 * Register an observer that is called when changes happen to the data used by this adapter.
	 * @param observer the observer to be registered 
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregister an observer that is called when changes happen to the data used by this adapter.
	 * @param observer the observer to be unregistered
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
}
