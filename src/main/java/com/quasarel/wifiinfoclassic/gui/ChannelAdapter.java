/*
 * Shows one row per channel with a rating bar, where more hits give a lower rating. getView
 * inflates a light or dark row layout by theme and caches its views in a ViewHolder on the row's
 * tag. It then fills the label and stars from the HitCounter at that position, and the optional
 * dimming hides ratings for channels other than 1, 6 and 11.
 */
package com.quasarel.wifiinfoclassic.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quasarel.wifiinfoclassic.HitCounter;
import com.quasarel.wifiinfoclassic.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * List of channel ratings. The row at position shows channel position + 1.
 */
public class ChannelAdapter extends ArrayAdapter {
	/**
	 * Read by getCount, getItem and getView, so the rows follow this field, which setChannels can
	 * swap, rather than the list given to the superclass.
	 */
	private ArrayList<HitCounter> channels;
	private Context context;
	private String theme;
	private boolean dimOtherChannels;

	@Override
	public Object getItem(int position) {
		return getChannel(position);
	}

	public ChannelAdapter(Context context,
			int textViewResourceId,
			ArrayList<HitCounter> objects,
			String theme,
			boolean dimOtherChannels) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.channels = objects;
		this.theme = theme;
		this.dimOtherChannels = dimOtherChannels;
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	public HitCounter getChannel(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View view, ViewGroup parent) {
		View rowView = view;
		ViewHolder holder = null;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The theme is checked only when a row is inflated; recycled rows keep the layout they
			// were built with.
			if (theme.equals("dark"))
				rowView = inflater.inflate(R.layout.listview_content_best_channel_rating_line_dark, null);
			else
				rowView = inflater.inflate(R.layout.listview_content_best_channel_rating_line, null);

			holder = new ViewHolder();
			holder.channelText = (TextView) rowView.findViewById(R.id.textViewBestChannel);
			holder.ratingBar = (RatingBar) rowView.findViewById(R.id.rbBestChannel);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		int channel = position + 1;
		// Locale.US keeps the number in ASCII digits; position 5 gives channel 6, shown after the
		// label as "06".
		holder.channelText.setText(String.format(Locale.US, "%s %02d", context.getString(R.string.network_details_textViewNetworkDetailsChannel), channel));

		int numberOfHitsWithDefaultValue = channels.get(position).getCount();
		// Counts above 10 are capped, so the rating runs from 10 (no hits) down to 0; for example,
		// 3 hits give 7 stars and 15 hits give 0.
		int numberOfHits = numberOfHitsWithDefaultValue > 10 ? 10 : numberOfHitsWithDefaultValue;
		int value = 10 - numberOfHits;
		holder.ratingBar.setRating(value);
		if (this.dimOtherChannels) {
			// With dimming on, every channel except 1, 6 and 11 has its rating hidden. A recycled
			// row gets its rating shown again.
			if (channel != 1 && channel != 6 && channel != 11) {
				holder.ratingBar.setAlpha(0.0f);
			} else {
				holder.ratingBar.setAlpha(1.0f);
			}
		}
		return rowView;
	}

	private class ViewHolder {
		TextView channelText;
		RatingBar ratingBar;
	}

	/**
	 * Only replaces the list; the ListView shows it after notifyDataSetChanged is called.
	 */
	public void setChannels(ArrayList<HitCounter> channels) {
		this.channels = channels;
	}
}
