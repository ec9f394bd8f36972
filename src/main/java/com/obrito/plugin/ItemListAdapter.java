/*
 * Base adapter that keeps its own copy of the items, with each access synchronized on that list.
 * Subclasses supply getView using the shared inflater. setItems replaces the contents and notifies
 * observers, getItem returns null for out-of-range positions, and item ids equal positions.
 */
package com.obrito.plugin;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListAdapter<Type> extends BaseAdapter {
	protected final List<Type> items = new ArrayList<>();
	protected final LayoutInflater inflater;

	public ItemListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	

	public void setItems(List<Type> items) {
		if (items == null) {
			// A null argument clears the adapter instead of failing.
			items = new ArrayList<>();
		}
		
		synchronized (this.items) {
			this.items.clear();
			this.items.addAll(items);
		}
		
		// Observers are notified outside the lock, after the copy is complete.
		this.notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		synchronized (items) {
			return items.size();
		}
	}


	@Override
	public Type getItem(int position) {
		Type item = null;
		
		synchronized (items) {
			if (position >= 0 && position < items.size()) {
				item = items.get(position);
			}
		}
		
		return item;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}
}
