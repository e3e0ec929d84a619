/*
 * Checks what the options menu items of the main screen do under Robolectric. Each test starts the
 * activity through the AppTest helpers, feeds a fix or an orientation reading, then clicks items
 * through the activity's shadow. It inspects the started intents, toasts, dialogs and the default
 * SharedPreferences. Tests that need state to outlive the activity tear it down fully and call
 * start() again, so the new instance reads the stored preferences.
 */
package com.torretia.gpsstatus2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;

import com.android.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTest {

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * Builds a fresh menu on each call and runs both create and prepare, so the enabled and
	 * visible flags reflect the activity's state at that moment; a menu kept from before a fix
	 * would still show the old flags.
	 */
	private Menu menu() {
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void shareSendsTemplateAndQrCodeOnlyWithScanner() {
		start();
		// Share stays disabled until the first fix arrives.
		assertFalse(menu().findItem(R.id.share).isEnabled());
		fix(place(47.0, 8.0));
		assertTrue(menu().findItem(R.id.share).isEnabled());
		// The QR item is hidden while no package with the scanner's name is installed.
		assertFalse(menu().findItem(R.id.share_qrcode).isVisible());

		shadowOf(activity).clickMenuItem(R.id.share_system);
		// The started activity is a chooser; the send intent itself is carried inside it under
		// EXTRA_INTENT.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// 47.0 is written as whole degrees and decimal minutes, "47 0.0 N".
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Position: 47 0.0 N 8 0.0 E"));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("maps?q=loc:47.0,8.0"));

		PackageInfo scanner = new PackageInfo();
		scanner.packageName = "com.google.zxing.client.android";
		shadowOf(app.getPackageManager()).installPackage(scanner);
		// The test expects the QR item to become visible only after the activity has passed
		// through pause and resume since the install.
		controller.pause().resume();
		assertTrue(menu().findItem(R.id.share_qrcode).isVisible());
		shadowOf(activity).clickMenuItem(R.id.share_qrcode);
		Intent qr = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.ENCODE", qr.getAction());
		// The latitude travels as a float under "LAT" in the ENCODE_DATA bundle.
		assertEquals(47.0f, qr.getBundleExtra("ENCODE_DATA").getFloat("LAT"), 0f);
	}

	// instrumentedPackages gives the app its own sandbox, so its classes load under the German locale as on a German phone;
	// the crash handler belongs to the JVM, shared with the other sandbox, so it is put back
	@Test
	@Config(qualifiers = "de-rDE", instrumentedPackages = "com.torretia.gpsstatus2")
	public void shareLinkKeepsDecimalPointUnderCommaLocale() {
		// Saved before start() so the finally block restores it even when an assertion fails.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		try {
			start();
			fix(place(-33.5, -70.25));
			shadowOf(activity).clickMenuItem(R.id.share_system);
			Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			// German formatting would write -33,5; the map link must keep decimal points, and the
			// negative signs carry south and west.
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("maps?q=loc:-33.5,-70.25"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void calibrationZeroesPitchRollAcrossRestart() {
		// With filter_pref at 1.0, a single orientation reading brings pitch all the way to the
		// fed value, as every assertion below relies on.
		pref("filter_pref", "1.0");
		start();
		orientation(0f, -12f, 4f);
		// A raw pitch of -12 is shown as +12, so the sign is reversed.
		assertEquals(12f, activity.pitch, 0.01f);
		shadowOf(activity).clickMenuItem(R.id.calibrate_pitchroll);
		assertEquals(activity.getString(R.string.toast_accel_calibrated), ShadowToast.getTextOfLatestToast());
		controller.pause().stop().destroy();

		start();
		orientation(0f, -12f, 4f);
		// After calibration the same raw reading gives 0, so the offset survived the new activity.
		assertEquals(0f, activity.pitch, 0.01f);
		assertEquals(0f, activity.roll, 0.01f);
		orientation(0f, -2f, 4f);
		// Worked example: the stored raw offset is -12, so a raw -2 gives -(-2 - (-12)) = -10.
		assertEquals(-10f, activity.pitch, 0.01f);
	}

	@Test
	public void gpsXtraDialogResetsAndDownloads() {
		start();
		shadowOf(activity).clickMenuItem(R.id.manage_gpsxtra);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The effects of the button are checked only after idle() has run the pending work.
		idle();
		// The neutral button resets the download time to 0.
		assertEquals(0, prefs().getInt("last_gpsxtra_download_pref", -1));
		assertEquals(activity.getString(R.string.toast_manage_gps_reset), ShadowToast.getTextOfLatestToast());

		shadowOf(activity).clickMenuItem(R.id.manage_gpsxtra);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(prefs().getInt("last_gpsxtra_download_pref", 0) > 0);
	}

	@Test
	public void gpsXtraDownloadsOnStartOnlyWhenStaleAndOnline() {
		// Download times are stored as whole seconds since the epoch; this one lies an hour back.
		int fresh = (int) (System.currentTimeMillis() / 1000L) - 3600;
		prefs().edit().putInt("last_gpsxtra_download_pref", fresh).commit();
		start();
		// A download an hour old is not repeated on start.
		assertEquals(fresh, prefs().getInt("last_gpsxtra_download_pref", 0));
		controller.pause().stop().destroy();

		// 25 hours old, so stale; with no active network it must still stay untouched.
		int stale = fresh - 86400;
		prefs().edit().putInt("last_gpsxtra_download_pref", stale).commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		start();
		assertEquals(stale, prefs().getInt("last_gpsxtra_download_pref", 0));
		controller.pause().stop().destroy();

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		start();
		// Once Wi-Fi is connected, the stale data is downloaded on start and the stored time moves
		// past the earlier value.
		assertTrue(prefs().getInt("last_gpsxtra_download_pref", 0) > fresh);
		// A download made just now shows as an age of 0 hours.
		assertEquals("0 h", reading("A-GPS age"));
	}

	@Test
	public void settingsScreenHoldsEverySettingAndThemeAppliesOnReturn() {
		start();
		// The settings item carries an explicit intent, which is used to build the preference
		// screen.
		Intent settings = menu().findItem(R.id.settings).getIntent();
		assertEquals(PreferencesActivity.class.getName(), settings.getComponent().getClassName());
		PreferenceActivity screen = Robolectric.buildActivity(PreferencesActivity.class, settings).setup().get();
		for (String key : new String[] { "force_english_pref", "theme_pref", "force_fullscreen_pref",
				"ad_free_key_pref", "autoorientation_pref", "use_gps_speed_pref", "show_pitch_pref",
				"show_leveling_pref", "nosleep_pref", "zerobased_acc_pref", "require_gps_pref",
				"show_time_in_utc_pref", "show_first_fix_time_pref", "filter_speed_pref",
				"refreshrate_pref", "filter_pref", "distance_unit_pref", "speed_unit_pref",
				"temperature_unit_pref", "heading_unit_pref", "pitchroll_unit_pref",
				"location_format_pref", "gpsxtra_validity_pref", "share_template_pref" }) {
			// Passing the key as the message names the missing setting when a lookup returns null.
			assertNotNull(key, screen.findPreference(key));
		}

		PolarView day = activity.polarView;
		// The theme is changed while paused, so the resume must rebuild the polar view; a new
		// instance proves it.
		controller.pause();
		pref("theme_pref", "Night_fs");
		controller.resume();
		assertNotSame(day, activity.polarView);
		assertEquals("N", activity.polarView.bearingLabels[0]);
		// Night_fs dims the window to a brightness of exactly 0.1.
		assertEquals(0.1f, activity.getWindow().getAttributes().screenBrightness, 0f);
	}
}
