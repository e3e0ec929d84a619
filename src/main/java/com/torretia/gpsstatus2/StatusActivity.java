/*
 * Builds on SensorActivity and reads the fields that class keeps: the location, the heading, pitch
 * and roll, the preference flags and the NMEA values. Fixes pass through onLocationChanged, which
 * smooths speed jumps and reports the first-fix time before the base class takes them. Every
 * change goes through a throttled invalidate, which builds the label and value pairs and hands
 * them to PolarView. The options menu edits a target through a managed dialog, calibrates pitch
 * and roll, and clears or downloads the GPS XTRA data.
 */
package com.torretia.gpsstatus2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

// The launcher activity: the main screen with the compass, the level and the readings
public class StatusActivity extends SensorActivity {

	/**
	 * Bound to the main looper, so a delayed redraw runs on the UI thread like the other
	 * callbacks.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long lastRefresh, resumeTime;
	private boolean refreshPending, firstFixPending;
	private EditText poiNameEdit, poiLocationEdit;

	@Override
	protected void onResume() {
		super.onResume();
		if (keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		resumeTime = SystemClock.elapsedRealtime();
		// Each resume restarts the first-fix timer, so the toast counts from the latest resume.
		firstFixPending = true;
		invalidate();
	}

	@Override
	public void onLocationChanged(Location fix) {
		// With filtering on and an earlier fix present, a speed that differs from the previous one
		// by more than MAX_SPEED_CHANGE is replaced by the previous speed.
		if (filterSpeed && location != null
				&& Math.abs(fix.getSpeed() - location.getSpeed()) > MAX_SPEED_CHANGE) {
			fix.setSpeed(location.getSpeed());
		}
		if (firstFixPending) {
			firstFixPending = false;
			if (showFirstFixTime) {
				// Whole seconds by integer division: 12 800 ms shows as 12.
				Toast.makeText(this, getString(R.string.toast_first_fix_time,
						(SystemClock.elapsedRealtime() - resumeTime) / 1000),
						Toast.LENGTH_LONG).show();
			}
		}
		// Called last, so the base class receives the corrected speed.
		super.onLocationChanged(fix);
	}

	// redraw at most once per refresh period
	@Override
	protected void invalidate() {
		super.invalidate();
		// While a delayed redraw is pending, later calls return here; the pending redraw reads the
		// values current when it runs.
		if (refreshPending) {
			return;
		}
		// With refreshPeriod 500, lastRefresh 1000 and now 1200, wait is 300 and the redraw is
		// posted for 1500.
		long wait = lastRefresh + refreshPeriod - SystemClock.uptimeMillis();
		if (wait > 0) {
			refreshPending = true;
			handler.postDelayed(() -> {
				refreshPending = false;
				invalidate();
			}, wait);
			return;
		}
		// Stamped before building the readings, so the next period counts from this redraw.
		lastRefresh = SystemClock.uptimeMillis();
		// The grid uses its enabled colour only once a location exists.
		polarView.update(heading, pitch, roll, location != null, showLeveling,
				readings());
	}

	private List<String[]> readings() {
		List<String[]> r = new ArrayList<String[]>();
		if (location != null) {
			// The first four strings are used as two label and value pairs for the position.
			String[] pos = loc2instruments(location);
			r.add(new String[] { pos[0], pos[1] });
			r.add(new String[] { pos[2], pos[3] });
			r.add(reading(STR_ALTITUDE, distanceFormat(
					(float) location.getAltitude() - nmea_geoid_height, false)));
			r.add(reading(STR_SPEED, speedFormat(location.getSpeed())));
			r.add(reading(STR_ERROR, distanceFormat(location.getAccuracy(), false)));
			r.add(new String[] { STR_LAST_FIX, timeFormat(location.getTime(),
					!DateFormat.is24HourFormat(this)) });
		}
		r.add(new String[] { headingBasedOnGps ? STR_HEADING_GPS : STR_HEADING,
				angle(heading) + (orientation != null ? " " + orientation : "") });
		if (showPitch) {
			String[] p = pitchRollFormat(pitch, STR_DOWN, STR_UP);
			String[] q = pitchRollFormat(roll, STR_RIGHT, STR_LEFT);
			r.add(new String[] { STR_PITCHROLL, p[0] + p[1] + " " + q[0] + q[1] });
		}
		r.add(new String[] { STR_ACCEL, unitFormat(acceleration, 2, false, " g") });
		r.add(new String[] { STR_MAGFIELD, measuredMagneticField + "/"
				+ calculatedMagneticField + " µT" });
		r.add(new String[] { STR_DOP, nmea_dop + " (" + nmea_hdop + "/" + nmea_vdop + ")" });
		r.add(new String[] { STR_AGPS_AGE, lastXtraDownload == 0 ? "-"
				: (System.currentTimeMillis() / 1000L - lastXtraDownload) / 3600 + " h" });
		if (targetLocation != null) {
			r.add(new String[] { STR_TARGET, targetName });
			if (location != null) {
				r.add(reading(STR_DISTANCE, distanceFormat(location.distanceTo(targetLocation), true)));
				// bearingTo gives −180 to 180; adding 360 and taking the remainder maps it to
				// 0–360, so −90 becomes 270.
				r.add(new String[] { STR_TARGET_BEARING,
						angle((location.bearingTo(targetLocation) + 360) % 360) });
			}
		}
		if (optionalInstrumentRow1) {
			// A negative battery or brightness value means no reading yet, and the row is left
			// out.
			if (battery >= 0) {
				// battery_temp is in tenths of a degree: 312 becomes 31.2.
				String[] t = temperatureFormat(battery_temp / 10f);
				r.add(new String[] { STR_BATTERY, battery + "% " + t[0] + t[1]
						+ (battery_plugged == BatteryManager.BATTERY_PLUGGED_AC ? " " + STR_BATTERY_AC
								: battery_plugged == BatteryManager.BATTERY_PLUGGED_USB ? " " + STR_BATTERY_USB : "") });
			}
			if (brightness >= 0) {
				r.add(new String[] { STR_BRIGHTNESS, (int) brightness + " lx" });
			}
		}
		return r;
	}

	private static String[] reading(String label, String[] value) {
		// Joins the value and unit parts with a space, e.g. {"12.5", "m"} gives "12.5 m".
		return new String[] { label, value[0] + " " + value[1] };
	}

	private String angle(float a) {
		String[] h = headingFormat(a);
		// Only the mil unit keeps its unit part; other units show the number part alone.
		return headingUnit == UNIT_ANGLE_MIL ? h[0] + " " + h[1] : h[0];
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.edit:
			showDialog(POI_EDIT_DIALOG);
			return true;
		case R.id.calibrate_pitchroll:
			// The current pitch and roll are added to the offsets and then zeroed, so the present
			// attitude becomes level.
			pitch_calibration += pitch;
			roll_calibration += roll;
			pitch = 0;
			roll = 0;
			Toast.makeText(this, R.string.toast_accel_calibrated, Toast.LENGTH_LONG).show();
			invalidate();
			return true;
		case R.id.manage_gpsxtra:
			new AlertDialog.Builder(this)
					.setTitle(R.string.manage_gpsxtra_pref_dialog_title)
					.setMessage(R.string.manage_gpsxtra_pref_dialog_message)
					.setNeutralButton(R.string.manage_gpsxtra_pref_reset_btn,
							(dialog, which) -> clearGPSXtra(this))
					.setPositiveButton(R.string.manage_gpsxtra_pref_download_btn,
							(dialog, which) -> downloadGPSXtra(this))
					.show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != POI_EDIT_DIALOG) {
			return super.onCreateDialog(id);
		}
		View form = getLayoutInflater().inflate(R.layout.poi_edit_dialog, null);
		// Kept in fields because the dialog is created once per id, while onPrepareDialog and the
		// OK listener need the same views each time it is shown.
		poiNameEdit = form.findViewById(R.id.poiname_edit);
		poiLocationEdit = form.findViewById(R.id.poilocation_edit);
		return new AlertDialog.Builder(this)
				.setTitle(R.string.poi_edit_dialog_title)
				.setView(form)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> setTarget(
						poiNameEdit.getText().toString(), poiLocationEdit.getText().toString()))
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == POI_EDIT_DIALOG) {
			// Prefilled with the target if one is set, else the current fix, else empty.
			Location shown = targetLocation != null ? targetLocation : location;
			poiNameEdit.setText(targetName);
			poiLocationEdit.setText(shown != null ? loc2string(shown, false) : "");
		}
	}

	private void setTarget(String name, String loc) {
		try {
			// Any RuntimeException while parsing leaves both target and name unchanged and only
			// shows a toast.
			targetLocation = string2loc(loc.trim());
		} catch (RuntimeException e) {
			Toast.makeText(this, R.string.toast_invalid_location, Toast.LENGTH_LONG).show();
			return;
		}
		targetName = name;
		Toast.makeText(this, R.string.toast_location_set, Toast.LENGTH_LONG).show();
		invalidate();
	}
}
