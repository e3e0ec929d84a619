/*
 * Shows the settings screen built from the preferences XML resource; the preference framework
 * saves changed values to the default shared preferences.
 */
package com.torretia.gpsstatus2;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PreferencesActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
