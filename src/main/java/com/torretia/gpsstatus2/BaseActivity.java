/*
 * Base for the app's activities, with three jobs. It forwards usage tracking to one UsageTracker
 * owned by each activity instance. It puts an ad banner at the bottom of a RelativeLayout and
 * keeps its full-height views above it. It shows a notice once whenever the installed version name
 * differs from the one stored in the default shared preferences. The tracking methods only
 * delegate, so session start, page views and stop all reach the same tracker.
 */
package com.torretia.gpsstatus2;

import analytics.UsageTracker;
import ads.AdBanner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

public abstract class BaseActivity extends Activity {

	private final UsageTracker tracker = new UsageTracker();

	protected void trackStart(Context ctx) {
		tracker.startSession(ctx);
	}

	protected void track(String page) {
		tracker.trackPageView(page);
	}

	protected void trackStop() {
		tracker.stopSession();
	}

	// the ad banner goes to the bottom of the layout, the views that fill it end above it
	protected void attachAdvertisement(RelativeLayout layout) {
		AdBanner ad = new AdBanner(this);
		// The banner gets a fresh id so that the ABOVE rules added to the other children can point
		// at it.
		ad.setId(View.generateViewId());
		for (int i = 0; i < layout.getChildCount(); i++) {
			// Every child must carry RelativeLayout.LayoutParams; the cast throws
			// ClassCastException otherwise.
			RelativeLayout.LayoutParams child = (RelativeLayout.LayoutParams) layout
					.getChildAt(i).getLayoutParams();
			// Only children whose height is exactly MATCH_PARENT are shortened to end above the
			// banner; other children keep their rules.
			if (child.height == RelativeLayout.LayoutParams.MATCH_PARENT) {
				child.addRule(RelativeLayout.ABOVE, ad.getId());
			}
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(ad, lp);
	}

	// tell once when the installed version differs from the one that ran last
	protected void trackVersionChange() {
		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// Without package info nothing is stored, shown or tracked.
			return;
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// On the first run the stored value is null, so equals fails and the notice shows. After
		// the commit the same name matches, so it stays silent until versionName changes.
		if (!version.equals(sp.getString("version_pref", null))) {
			sp.edit().putString("version_pref", version).commit();
			Toast.makeText(this, R.string.toast_program_updated, Toast.LENGTH_LONG).show();
			track("/version/" + version);
		}
	}
}
