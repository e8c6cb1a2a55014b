/*
 * Shows a fixed menu as list rows, each with a text and an icon taken from a MenuItem2 array. The
 * rows are inflated from a dark or light layout, chosen once by the theme string given to the
 * constructor. getItem and getEntry return the array element, and getCount is the array length.
 */
package com.quasarel.wifiinfoclassic.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasarel.wifiinfoclassic.R;

public class MenuAdapter extends BaseAdapter {

	private Context context;
	private MenuItem2[] items;
	private String theme;
	
	public MenuAdapter(Context context, MenuItem2[] items, String theme) {
		super();
		this.context = context;
		this.items = items;
		this.theme = theme;
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused without inflating again; the theme never changes for an
		// adapter, so its layout already matches.
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Any theme other than "dark" gets the light layout.
			if(theme.equals("dark")) {
				convertView = inflater.inflate(R.layout.listview_content_dark, parent, false);
			} else {
				convertView = inflater.inflate(R.layout.listview_content, parent, false);
			}
		}
		
		TextView textView = (TextView) convertView.findViewById(R.id.text);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.list_image);
		
		textView.setText(items[position].textResId);
		imageView.setImageResource(items[position].imageResId);
		
		return convertView;
	}

	@Override
	public int getCount() {
		return items.length;
	}
	
	public MenuItem2 getEntry(int position) {
		return items[position];
	}

}
