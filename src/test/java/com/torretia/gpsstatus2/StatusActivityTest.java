/*
 * Checks the main status screen under Robolectric. Fixes, NMEA sentences and orientation readings
 * fed through the AppTest helpers must appear as formatted readings in the polar view. Further
 * tests cover unit and screen settings, the speed filter, and a disabled GPS provider, which leads
 * first to the location settings and then to use as a compass.
 */
package com.torretia.gpsstatus2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest extends AppTest {

	@Test
	public void startsWithProgressUntilFirstFix() {
		start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fix_progress).getVisibility());
		fix(place(46.95, 7.44));
		assertEquals(View.GONE, activity.findViewById(R.id.fix_progress).getVisibility());
		assertEquals("N", activity.polarView.bearingLabels[0]);
	}

	@Test
	public void showsFixNmeaAndOrientationAsReadings() {
		pref("filter_pref", "1.0");
		start();
		orientation(100f, -10f, 5f);
		Location l = place(46.951234, -7.5);
		l.setAltitude(600);
		l.setSpeed(1f);
		l.setAccuracy(5f);
		fix(l);
		// The GGA sentence gives a geoid separation of 48.0 m; the Altitude reading below is 600 -
		// 48 = 552.
		nmea("$GPGGA,123519,4657.074,N,00730.000,W,1,08,0.9,600.0,M,48.0,M,,*47");
		nmea("$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39");

		// 0.951234° × 60 = 57.074 minutes.
		assertEquals("46°57.074'N", reading("Latitude"));
		assertEquals("7°30.0'W", reading("Longitude"));
		assertEquals("552 m", reading("Altitude"));
		assertEquals("3.6 km/h", reading("Speed"));
		assertEquals("5 m", reading("Accuracy"));
		assertEquals("100° E", reading("Heading"));
		// A raw pitch of -10 shows as +10; a roll of 5 shows as L05.
		assertEquals("+10° L05°", reading("Pitch/Roll"));
		// The GSA fields PDOP 2.5, HDOP 1.3 and VDOP 2.1 are shown as "PDOP (HDOP/VDOP)".
		assertEquals("2.5 (1.3/2.1)", reading("DOP"));
	}

	@Test
	public void headingFollowsGpsBearingAboveWalkingSpeed() {
		start();
		Location l = place(46.95, 7.44);
		l.setSpeed(2f); // 7.2 km/h
		l.setBearing(200f);
		fix(l);
		orientation(10f, 0f, 0f);
		// Above walking speed the GPS bearing replaces the compass heading; 200° lies in the SSW
		// sector, and the compass "Heading" reading disappears.
		assertEquals("200° SSW", reading("Heading (GPS)"));
		assertNull(reading("Heading"));
	}

	@Test
	public void unitSettingChangesReadings() {
		pref("speed_unit_pref", "1");
		pref("distance_unit_pref", "1");
		start();
		Location l = place(46.95, 7.44);
		l.setSpeed(1f);
		l.setAltitude(100);
		fix(l);
		// 1 m/s is 2.237 mph, which shows as 2.2; 100 m is 328.08 ft, which shows as 328.
		assertEquals("2.2 mph", reading("Speed"));
		assertEquals("328 ft", reading("Altitude"));
	}

	@Test
	public void gpsOffOpensLocationSettingsThenFallsBackToCompass() {
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		start();
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.toast_gps_disabled)));

		// Result code 0, with GPS still off, switches the screen to compass use.
		shadowOf(activity).receiveResult(settings, 0, null);
		assertEquals(activity.getString(R.string.toast_gps_disabled_use_as_compass),
				ShadowToast.getTextOfLatestToast());
		controller.pause().resume();
		// Once it has fallen back to the compass, resuming does not ask for the settings again.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertNotNull(reading("Heading"));
	}

	@Test
	public void screenSettingsTakeEffect() {
		pref("nosleep_pref", true);
		pref("show_first_fix_time_pref", true);
		start();
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		Location l = place(46.95, 7.44);
		l.setSpeed(3f);
		fix(l);
		assertEquals(activity.getString(R.string.toast_first_fix_time, 1), ShadowToast.getTextOfLatestToast());
		l = place(46.95, 7.44);
		l.setSpeed(30f); // a jump of 27 m/s is filtered out
		fix(l);
		assertEquals(3f, activity.location.getSpeed(), 0f);
		l = place(46.95, 7.44);
		l.setSpeed(20f);
		fix(l);
		// A jump of 17 m/s (3 to 20) is accepted, so the filter's limit lies between 17 and 27
		// m/s.
		assertEquals(20f, activity.location.getSpeed(), 0f);
	}
}
