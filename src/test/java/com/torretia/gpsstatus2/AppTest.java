/*
 * Robolectric base for the app tests. Before each test it grants fine location, enables the GPS
 * provider and registers an orientation sensor, so StatusActivity finds them when start runs it
 * through setup. Subclasses set preferences with pref before start, then feed input with fix,
 * orientation and nmea. Every helper advances the main looper by a second, so delayed redraws from
 * the throttled invalidate have run before assertions. reading looks only at the list last handed
 * to PolarView.
 */
package com.torretia.gpsstatus2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

// Starts the launcher activity as the host does and feeds it the GPS and the sensors
abstract class AppTest {
	Application app;
	LocationManager lm;
	SensorManager sm;
	Sensor orientationSensor;
	ActivityController<StatusActivity> controller;
	StatusActivity activity;

	@Before
	public void host() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		orientationSensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).addSensor(orientationSensor);
	}

	void pref(String key, String value) {
		// commit writes at once, so the value is there when the activity reads it during start.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
	}

	void pref(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
	}

	StatusActivity start() {
		// setup drives the activity through create, start and resume, so the resume logic has run.
		controller = Robolectric.buildActivity(StatusActivity.class).setup();
		activity = controller.get();
		idle();
		return activity;
	}

	void idle() {
		// Advancing the looper clock by a second runs every task due in that time, including a
		// pending redraw when the refresh period is at most a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static Location place(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	void fix(Location l) {
		// The fix is stamped with the current wall and elapsed times before the shadow delivers
		// it.
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).simulateLocation(l);
		idle();
	}

	void orientation(float azimuth, float pitch, float roll) {
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(orientationSensor).setValues(new float[] { azimuth, pitch, roll })
				.setTimestamp(System.nanoTime()).build());
		idle();
	}

	void nmea(String sentence) {
		shadowOf(lm).simulateNmeaMessage(sentence, System.currentTimeMillis());
		idle();
	}

	// the value that the main screen shows for a label, or null
	String reading(String label) {
		// These are the readings from the last redraw that reached PolarView, not from the latest
		// input alone.
		for (String[] r : activity.polarView.readings) {
			if (r[0].equals(label)) {
				return r[1];
			}
		}
		// Also null for labels that only appear once there is a fix or a target.
		return null;
	}
}
