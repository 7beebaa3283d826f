/*
 * Base for list adapters over FunnyBean items. It holds the item list, the activity, a
 * LayoutInflater built from that activity, and the item size and paused flag that subclasses read.
 * The lifecycle hooks are empty, so a subclass overrides only the ones it needs.
 */
package dratefen.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import dratefen.app.model.FunnyBean;

import java.util.ArrayList;

public abstract class BaseFunnyAdapter extends BaseAdapter {
	protected final Activity activity;
	protected ArrayList<FunnyBean> items;
	/**
	 * Row height stays at 450 until setItemHeight changes it.
	 */
	protected int itemHeight = 450;
	protected int minWidth = 100;
	protected LayoutInflater inflater;
	protected boolean paused = false;
	
	public BaseFunnyAdapter(ArrayList<FunnyBean> beans, Activity activity) {
		this.items = beans;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list yields null here, while getCount reads items.size() directly.
		if ((this.items == null) || (this.items.size() <= 0)) {
			return null;
		}
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void onDestroy() {
		
	}
	
	public void onResume() {
		
	}
	
	public void onPause() {
		
	}
	
	public final void setPaused(boolean p) {
		paused = p;
	}
	
	public final void setItemHeight(int height) {
		this.itemHeight = height;
	}

}
