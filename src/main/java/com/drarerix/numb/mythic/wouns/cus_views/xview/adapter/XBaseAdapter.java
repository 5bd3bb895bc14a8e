/*
 * Minimal adapter contract for a custom view: subclasses give an item count and build each item
 * view by position. Views watching the data register observers here and rebuild when
 * notifyDataSetChanged reaches them.
 */
package com.drarerix.numb.mythic.wouns.cus_views.xview.adapter;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class XBaseAdapter {
	private final DataSetObservable mObservable = new DataSetObservable();

	public void registerDataSetObserver(final DataSetObserver observer) {
		// DataSetObservable throws on a null or already-registered observer, and on unregistering
		// an unknown one; these calls catch and log it instead, so a repeated register or
		// unregister is harmless.
		try {
			mObservable.registerObserver(observer);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void unregisterDataSetObserver(final DataSetObserver observer) {
		try {
			mObservable.unregisterObserver(observer);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void notifyDataSetChanged() {
		mObservable.notifyChanged();
	}

	abstract public int getCount();

	abstract public View getView(final int position, final ViewGroup parent);

}
