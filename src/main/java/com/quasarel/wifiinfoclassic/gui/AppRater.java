/*
 * Prompts the user to rate the app once enough launches and time have passed, keeping its counters
 * in the private "apprater" preferences. maybeShow is meant to run once per launch. It raises the
 * count, records the first-launch time, and passes its still-uncommitted editor to showDialog when
 * both thresholds are met. The rate and decline buttons set "dontshowagain" on that editor, so
 * later calls return at once. Remind-me-later leaves the flag unset, so the prompt comes back on
 * every later qualifying call.
 */
package com.quasarel.wifiinfoclassic.gui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasarel.wifiinfoclassic.R;

public class AppRater {

	/**
	 * Set on each maybeShow call and read by the rate button, so calling showDialog before any
	 * maybeShow builds store links with an empty id.
	 */
	private static String packageName = "";

	public static void maybeShow(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		packageName = context.getPackageName();
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		final SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first launch is stored yet, so the current time becomes the start of the
		// three-day wait.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait for at least 7 launches
		if (launch_count >= 7) {
			// Example: the seventh call, made four days after the first, shows the dialog, while
			// the same call on day two does not.
			if (System.currentTimeMillis() >= date_firstLaunch + 259200000L) { // three days in milliseconds
				showDialog(context, editor);
			}
		}
		// Runs right after showDialog returns, because showing a dialog does not block; this saves
		// the new count whether or not the dialog appeared.
		editor.commit();
	}

	public static void showDialog(final Context context, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(context.getString(R.string.apprater_title) + " WiFi Network Analyzer");

		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		// Textview
		TextView tv = new TextView(context);
		tv.setText(context.getString(R.string.apprater_summary));
		tv.setWidth(240);
		tv.setPadding(4, 0, 4, 10);
		ll.addView(tv);

		// Rate app button
		Button bRate = new Button(context);
		bRate.setText(context.getString(R.string.apprater_rate));
		bRate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null editor is allowed; the choice is then simply not saved.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				try {
					// The market scheme opens the store app; when nothing handles it,
					// startActivity throws and the web page is opened instead.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
				} catch (ActivityNotFoundException activityNotFoundException) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
				}

				dialog.dismiss();
			}
		});
		ll.addView(bRate);

		// Remind me later button
		Button bRemindMeLater = new Button(context);
		bRemindMeLater.setText(context.getString(R.string.apprater_remind_me));
		bRemindMeLater.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll.addView(bRemindMeLater);

		// No, thanks button
		Button bNoThanks = new Button(context);
		bNoThanks.setText(context.getString(R.string.apprater_no_thanks));
		bNoThanks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(bNoThanks);

		dialog.setContentView(ll);
		dialog.show();
	}
}
