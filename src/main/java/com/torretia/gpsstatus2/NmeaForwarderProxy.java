/*
 * Registers itself with the LocationManager for NMEA sentences, delivered on the main looper, and
 * passes each one to SensorActivity.onNmeaReceived. startForwarding and stopForwarding add and
 * remove this same listener object.
 */
package com.torretia.gpsstatus2;

import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Handler;
import android.os.Looper;

// Hands the NMEA sentences of the GPS receiver on to the activity
public class NmeaForwarderProxy implements OnNmeaMessageListener {

	private final SensorActivity activity;
	private final LocationManager lm;

	public NmeaForwarderProxy(SensorActivity activity, LocationManager lm) {
		this.activity = activity;
		this.lm = lm;
	}

	public void startForwarding() {
		lm.addNmeaListener(this, new Handler(Looper.getMainLooper()));
	}

	public void stopForwarding() {
		lm.removeNmeaListener(this);
	}

	public void onNmeaMessage(String message, long timestamp) {
		// The listener receives message then timestamp; the activity method takes them in the
		// opposite order.
		activity.onNmeaReceived(timestamp, message);
	}
}
