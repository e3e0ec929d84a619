/*
 * Drives a GPS and compass dashboard. It feeds the platform's sensor, location, NMEA and battery
 * callbacks into shared fields and turns those fields into display strings in the user's chosen
 * units. onCreate loads localized labels and builds the themed layout. onResume re-reads the unit
 * and filter preferences, starts GPS, registers the sensors and battery receiver, and may refresh
 * assisted-GPS data; onPause undoes each registration and saves calibration and mode. Every
 * callback updates fields such as heading, pitch, roll, acceleration, location or the DOP values
 * and then calls invalidate. Subclasses read those fields and use the format helpers, which depend
 * on the unit fields set in onResume.
 */
package com.torretia.gpsstatus2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torretia.gpsstatus2.datum.GridConverter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Matcher;

/**
 * Abstract base that registers itself as both the sensor and the GPS listener in onResume and
 * unregisters in onPause, so all readings arrive through this one object.
 */
public abstract class SensorActivity extends BaseActivity implements
		SensorEventListener, LocationListener {

	// handler for preferences
	protected SharedPreferences sp;

	// handler for sensors
	protected SensorManager sm;

	// handler for location manager
	protected LocationManager lm;

	// handler for NMEA forwarder (pass-through mode)
	protected NmeaForwarderProxy nmeaForwarder;

	// handler for the view drawing the polarity
	protected PolarView polarView;

	// handler for the progress view to be shown when there is no feedback
	protected View fixProgressView;

	// handler for displaying
	private Display display;

	// reference for the location
	protected Location location;

	// reference for the targetLocation
	protected Location targetLocation;
	/**
	 * Inserted for %targetname% in the share template; null becomes an empty string there.
	 */
	protected String targetName;

	// compass direction label of the heading
	protected String orientation;

	// event clock
	protected Calendar time;

	// orientation of the display
	boolean landscape = false;

	// refresh interval
	protected int refreshPeriod;

	/**
	 * Loaded from preferences on every onResume; the initializer on filterSpeed only matters until
	 * the first resume.
	 */
	protected boolean keepScreenOn, zerobasedAcc, gpsRequired, showTimeInUTC,
			showFirstFixTime, filterSpeed = true, useGpsSpeed, showPitch,
			showLeveling;

	// filter coefficient
	protected float filterAlpha;

	// nmea info
	protected float nmea_geoid_height, nmea_hdop, nmea_vdop, nmea_dop;

	/**
	 * Set when the user comes back from the location settings still without GPS. For the rest of
	 * this instance's life it stops the settings prompt and the automatic XTRA refresh in
	 * onResume.
	 */
	protected boolean disableGpsForThisSession = false;

	// Geomagnetic
	protected float heading;

	/**
	 * True only when useGpsSpeed is on, a fix exists and its speed exceeds SPEED_THRESHOLD;
	 * heading then comes from the GPS bearing instead of the compass.
	 */
	protected boolean headingBasedOnGps;
	/**
	 * Chooses the branch taken by loc2string, loc2instruments, degFormat and string2loc, so all
	 * four must handle the same set of values.
	 */
	protected int locFormat = DATUM_WGS84_DMM; // 0: DDD.ddddd, 1: DDD:MM.mmm, 2: DDD:MM:SS.sss
									// 3: UTM 4: MGRS 5: Swiss CH1903 6: British OS Grid
									// 7: Maidenhead
	protected int distUnit = UNIT_DIST_METER_KM; // 0: m/km, 1: ft/mile (stat), 2: ft/mile (naut)
								// 3: m/mile (stat), 4: m/mile (naut)
	protected int speedUnit = UNIT_SPEED_KMPH; // 0: km/h, 1: mph, 2: mps, 3: knots
	/**
	 * Any value other than Fahrenheit or Kelvin is formatted as Celsius.
	 */
	protected int temperatureUnit = UNIT_TEMPERATURE_CELSIUS; // 0: °C, 1: °F, 2: K
	/**
	 * Unknown values fall through to degrees in headingFormat.
	 */
	protected int headingUnit = UNIT_ANGLE_DEG; // 0: °, 1: mils
	/**
	 * pitchRollFormat treats every value except UNIT_ANGLE_PERCENT as degrees.
	 */
	protected int pitchrollUnit = UNIT_ANGLE_DEG; // 0: °, 2: %

	/**
	 * Uses US symbols so the decimal separator is always '.', which unitFormat relies on when it
	 * searches for the last '.' to cut digits. It also writes small values without exponent
	 * notation.
	 */
	static DecimalFormat df = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US)); // hate Java formatters...

	/**
	 * These numbers are the values stored as strings in the location_format_pref preference and
	 * parsed in onResume.
	 */
	static final int DATUM_WGS84_DDD = 0, DATUM_WGS84_DMM = 1,
			DATUM_WGS84_DMS = 2, DATUM_UTM = 3, DATUM_MGRS = 4,
			DATUM_CH1903 = 5, DATUM_OSGRID = 6, DATUM_MAIDENHEAD = 7;
	static final int UNIT_ANGLE_DEG = 0, UNIT_ANGLE_MIL = 1,
			UNIT_ANGLE_PERCENT = 2;
	static final int UNIT_DIST_METER_KM = 0, UNIT_DIST_FOOT_MILE_STAT = 1,
			UNIT_DIST_FOOT_MILE_NAUT = 2, UNIT_DIST_METER_MILE_STAT = 3,
			UNIT_DIST_METER_MILE_NAUT = 4;
	static final int UNIT_SPEED_KMPH = 0, UNIT_SPEED_MPH = 1,
			UNIT_SPEED_MPS = 2, UNIT_SPEED_KNOTS = 3;
	static final int UNIT_TEMPERATURE_CELSIUS = 0,
			UNIT_TEMPERATURE_FAHRENHEIT = 1, UNIT_TEMPERATURE_KELVIN = 2;

	// Current Heading
	protected float compassBearing = -1;
	/**
	 * Copied from the orientation event's accuracy on each reading.
	 */
	protected int compassAccuracy;
	/**
	 * calculatedMagneticField is the expected strength in microtesla (GeomagneticField gives
	 * nanotesla, divided by 1000). It stays 50 until a GPS location allows the computation.
	 * measuredMagneticField is the magnitude of the magnetometer vector.
	 */
	protected int calculatedMagneticField = 50, measuredMagneticField;
	/**
	 * Zero doubles as "not computed yet": each orientation event retries the computation while it
	 * is still 0.
	 */
	protected float magneticDeclination;

	// filter parameters
	protected float roll, pitch;
	/**
	 * Offsets subtracted from the raw pitch and roll before filtering; read in onResume and
	 * written back in onPause.
	 */
	protected float pitch_calibration, roll_calibration;

	// ambient light
	protected float brightness = -1;

	// filter for accelerometer (linear acceleration) data
	protected float acceleration;
	
	// whether compass is enabled in general
	protected boolean compassEnabled;
	
	// battery
	protected int battery = -1, battery_temp = -1, battery_voltage = -1,
			battery_plugged = 0;

	protected boolean rmapsInstalled, oruxmapsInstalled, locusInstalled,
			zxingInstalled;

	// should the notification bar be visible? (only in portrait and when
	// preferred)
	protected boolean showNotificationBar = false;
	
	/**
	 * Remembered so onResume can rebuild the layout only when the theme preference has changed.
	 */
	private int themeId = 0;

	/**
	 * Validity of XTRA data in seconds; 0 turns off the automatic refresh in onResume.
	 */
	protected int xtraTimeout;

	/**
	 * Set by setupContent when a portrait screen has room for an extra instrument row.
	 */
	protected boolean optionalInstrumentRow1 = false;

	/**
	 * Battery percent is level*100/scale, for example level 45 on scale 50 gives 90; a missing
	 * level gives -1*100/100 = -1. Temperature and voltage are kept in the raw BatteryManager
	 * units.
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			battery = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
					* 100
					/ intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			battery_temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,
					-1);
			battery_voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE,
					-1);
			battery_plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,
					0);
			invalidate();
		}
	};

	// last download of gps-xtra data
	protected static int lastXtraDownload; // static: used by the static XTRA helpers

	// conversion labels
	protected String STR_M, STR_KM, STR_FT, STR_MILE, STR_KMPH, STR_MPH,
			STR_MPS, STR_KNOTS, STR_DAY_AM, STR_DAY_PM, STR_LATITUDE,
			STR_LONGITUDE, STR_EASTING, STR_NORTHING, STR_GRID, STR_HEADING,
			STR_HEADING_GPS, STR_ORIENTATION, STR_SATNO, STR_UP, STR_DOWN,
			STR_LEFT, STR_RIGHT, STR_MAGFIELD, STR_ACCEL, STR_SPEED,
			STR_ALTITUDE, STR_LAST_FIX, STR_ERROR, STR_PITCHROLL,
			STR_BATTERY, STR_BATTERY_AC, STR_BATTERY_USB, STR_BRIGHTNESS, STR_TARGET,
			STR_TARGET_BEARING, STR_DISTANCE, STR_POSITION, STR_BEARING_LABELS[], STR_DOP,
			STR_AGPS_AGE;

	// app modes
	static final int MODE_FREE = 0, MODE_ADSUPPORTED = 1,
			MODE_DONATE = 2;
	/**
	 * Recomputed in setupContent and saved in onPause. setupContent compares the saved value with
	 * the new one to send a conversion event only when the mode changes.
	 */
	int mode = MODE_ADSUPPORTED;

	/**
	 * Request code passed to startActivityForResult for the location settings screen and matched
	 * in onActivityResult.
	 */
	protected final static int POI_EDIT_DIALOG = 0, GPS_SETTINGS_RESULTCODE = 1;

	// minimum GPS speed for using the GPS bearing as heading
	protected final static float SPEED_THRESHOLD = 1.388889f; // 5 km/h
	protected final static float MAX_SPEED_CHANGE = 20f;

	// clear XTRA data (set to default)
	public static void clearGPSXtra(Context ctx) {
		// Asks the GPS provider to drop its aiding data and stores 0 as the last download time.
		// The next onResume then sees now - 0 > xtraTimeout and downloads fresh data. A
		// NullPointerException ends the method silently, skipping any later toast or save.
		try {
			LocationManager lm = (LocationManager) ctx
					.getSystemService(Context.LOCATION_SERVICE);
			lm.sendExtraCommand(LocationManager.GPS_PROVIDER,
					"delete_aiding_data", null);
			Toast.makeText(ctx, R.string.toast_manage_gps_reset,
					Toast.LENGTH_LONG).show();
			lastXtraDownload = 0;
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(ctx);
			Editor edit = pref.edit();
			edit.putInt("last_gpsxtra_download_pref", lastXtraDownload);
			edit.commit();
		} catch (NullPointerException e) {
		}
	}

	// download GPS_XTRA data
	public static void downloadGPSXtra(Context ctx) {
		// Does nothing without a network, leaving the stored timestamp unchanged so the next
		// onResume tries again.
		if (SensorActivity.isNetworkAvailable(ctx)) {
			LocationManager lm = (LocationManager) ctx
					.getSystemService(Context.LOCATION_SERVICE);
			Bundle extras = new Bundle();
			lm.sendExtraCommand(LocationManager.GPS_PROVIDER,
					"force_xtra_injection", extras);
			lm.sendExtraCommand(LocationManager.GPS_PROVIDER,
					"force_time_injection", extras);
			Toast.makeText(ctx, R.string.toast_manage_gps_downloaded,
					Toast.LENGTH_LONG).show();
			// Stored in seconds to fit in an int and to match the seconds-based comparison in
			// onResume.
			lastXtraDownload = (int) (System.currentTimeMillis() / 1000L);
			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(ctx);
			Editor edit = pref.edit();
			edit.putInt("last_gpsxtra_download_pref", lastXtraDownload);
			edit.commit();
		}
	}

	// check if network is available
	public static boolean isNetworkAvailable(Context ctx) {
		// Counts a network that is still connecting as available.
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null
				&& activeNetworkInfo.isConnectedOrConnecting();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ErrorReporter.getInstance().checkErrorAndSendMail(this);

		// Kept for setupContent's screen-size checks and onSensorChanged's rotation lookup.
		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = w.getDefaultDisplay();

		time = GregorianCalendar.getInstance();
		// With readAgain false, the XML defaults are written only once, so they never overwrite
		// values the user has already changed.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		sp = PreferenceManager.getDefaultSharedPreferences(this);

		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		nmeaForwarder = new NmeaForwarderProxy(this, lm);

		// The locale override must come before the labels below are loaded so that they use the
		// chosen language.
		Configuration conf = new Configuration(getResources()
				.getConfiguration());
		conf.locale = sp.getBoolean("force_english_pref", false) ? Locale.US
				: Locale.getDefault();
		getResources().updateConfiguration(conf, null);

		// labels
		STR_M = getString(R.string.m); // meter
		STR_KM = getString(R.string.km); // kilometer
		STR_FT = getString(R.string.ft); // feet
		STR_MILE = getString(R.string.mile); // miles
		STR_KMPH = getString(R.string.kmph); // kilometer per hour
		STR_MPH = getString(R.string.mph); // miles per hour
		STR_KNOTS = getString(R.string.knots); // nautical miles per hour
		STR_MPS = getString(R.string.mps); // meter per second
		STR_DAY_AM = getString(R.string.day_am);
		STR_DAY_PM = getString(R.string.day_pm);
		STR_LATITUDE = getString(R.string.Latitude);
		STR_LONGITUDE = getString(R.string.Longitude);
		STR_EASTING = getString(R.string.easting);
		STR_NORTHING = getString(R.string.northing);
		STR_GRID = getString(R.string.grid);
		STR_HEADING = getString(R.string.heading);
		STR_HEADING_GPS = getString(R.string.heading_gps);
		STR_ORIENTATION = getString(R.string.orientation);
		STR_SATNO = getString(R.string.satno);
		STR_UP = getString(R.string.dir_up);
		STR_DOWN = getString(R.string.dir_down);
		STR_LEFT = getString(R.string.dir_left);
		STR_RIGHT = getString(R.string.dir_right);
		STR_PITCHROLL = getString(R.string.pitchtilt);
		STR_MAGFIELD = getString(R.string.magfield);
		STR_ACCEL = getString(R.string.accel);
		STR_SPEED = getString(R.string.speed);
		STR_ALTITUDE = getString(R.string.altitude);
		STR_LAST_FIX = getString(R.string.last_fix);
		STR_ERROR = getString(R.string.error);
		STR_DOP = getResources().getString(R.string.dop);
		STR_BATTERY = getResources().getString(R.string.battery);
		STR_BATTERY_AC = getResources().getString(R.string.battery_ac);
		STR_BATTERY_USB = getResources().getString(R.string.battery_usb);
		STR_BRIGHTNESS = getResources().getString(R.string.brightness);
		STR_TARGET = getString(R.string.target);
		STR_TARGET_BEARING = getString(R.string.target_bearing);
		STR_POSITION = getString(R.string.position);
		STR_DISTANCE = getString(R.string.distance);
		STR_AGPS_AGE = getString(R.string.agps_age);

		// The orientation label is taken modulo 16, so the array needs 16 compass points. Indices
		// 0, 4, 8 and 12 also serve as the N, E, S and W labels in the coordinate formatters.
		STR_BEARING_LABELS = getResources().getStringArray(R.array.bearings);

		// Window features must be requested before setContentView, which setupContent calls next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setupContent();
		
		trackVersionChange();
	}
	
	/**
	 * getIdentifier returns 0 when no style has the stored name, and that case falls back to the
	 * Default style.
	 */
	private int getThemeIdFromPreferences() {
		String themeName = sp.getString("theme_pref", "Default");
		int themeId = getResources().getIdentifier(themeName, "style", getPackageName());
		return themeId != 0 ? themeId : R.style.Default;
	}
	
	/**
	 * Applies the theme and layout, then spends a rough screen-height budget on ads, an optional
	 * instrument row and the notification bar. The budget decides mode, optionalInstrumentRow1 and
	 * showNotificationBar.
	 */
	private void setupContent() {
		themeId = getThemeIdFromPreferences();
		setTheme(themeId);
		setContentView(R.layout.main);
		
		fixProgressView = findViewById(R.id.fix_progress);		
		polarView = findViewById(R.id.polarview);
		// Gives the polar view the same localized compass-point labels used for text output.
		polarView.bearingLabels = STR_BEARING_LABELS;

        // Screen area scaled to a 320-pixel width, for example 320x480 gives 480 and 480x800 gives
        // 1200.
        boolean isLandscape = display.getHeight() < display.getWidth();

        // screen size measure used to fit ads and optional rows
        int height = (int) (display.getHeight() * display.getWidth() / 320f);

        // Donation status wins. Otherwise landscape, a small screen or the ad remover selects free
        // mode, and anything else gets ads. An ad is attached unless the Night_fs theme is active,
        // and 50 units are reserved for it either way.
        if (isDonationInstalled(this)) {
        	mode = MODE_DONATE;
        } else if (isLandscape || height < 480 || isAdRemoverInstalled(this)) {
        	mode = MODE_FREE;
			trackStart(this);
        } else {
        	mode = MODE_ADSUPPORTED;
			trackStart(this);

            if (themeId != R.style.Night_fs) {
    		    RelativeLayout rl = findViewById(R.id.main);
    		    attachAdvertisement(rl);
            }

		    height -= 50;
        }

		// Conversion tracking fires only when the mode differs from the one saved in the last
		// onPause.
		if (sp.getInt("app_mode_pref", -1) != mode) {
			trackStart(this);
			if (mode == MODE_ADSUPPORTED) {
				track("/conversion/adsupported");
			} else if (mode == MODE_FREE) {
				track("/conversion/free");
			} else if (mode == MODE_DONATE) {
				// checkSignatures returns 0 or more when the signatures match and a negative value
				// otherwise.
				if (getPackageManager().checkSignatures(getPackageName(), "com.torretia.gpstoolbox.pro") >= 0) {
					track("/conversion/donate/market");
				} else {
					track("/conversion/donate/paypal");
				}
			}
		}

		// Portrait only: 416 units go to the base layout, then 38 to the optional row, and 26 must
		// remain for the bar. For example, 480 in free mode leaves 64, which fits the row, and the
		// remaining 26 allows the bar. The same screen with an ad leaves 14, which fits neither.
		if (!isLandscape) {
			height -= 416;
			if (height >= 38) {
				optionalInstrumentRow1 = true;
				height -= 38;
			}

			if (height >= 26 && sp.getBoolean("force_fullscreen_pref", false) == false) {
				showNotificationBar = true;
			}
		}

		// -1 leaves brightness to the system; the Night_fs theme forces a dim 0.1.
		float brightnessOverride = (themeId != R.style.Night_fs) ? -1f : 0.1f;
		
		// The bar is shown by clearing the fullscreen flag; every other case, including Night_fs,
		// sets it.
		if (themeId != R.style.Night_fs && showNotificationBar) {	
			getWindow().setFlags(0,
			                          WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {			
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		WindowManager.LayoutParams lp = getWindow().getAttributes(); 
        lp.screenBrightness = brightnessOverride; 
        getWindow().setAttributes(lp);
	}

    /**
     * True when the stored key contains the expected marker or when this package's signature
     * matches the named package's signature.
     */
    static boolean isDonationInstalled(Context ctx) {
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		String pref_key = pref.getString("ad_free_key_pref", "").toLowerCase();
		if (pref_key.contains("42")) return true;
		
		int signatureMatch = ctx.getPackageManager().checkSignatures(ctx.getPackageName(), "com.torretia.gpstoolbox.pro");
		if (signatureMatch >= 0) return true;
		return false;
    }

    
	/**
	 * Same check as isDonationInstalled, with a different key marker and package name.
	 */
	static boolean isAdRemoverInstalled(Context ctx) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
		String pref_key = pref.getString("ad_free_key_pref", "").toLowerCase();
		if (pref_key.contains("thanks")) return true;
		
		int signatureMatch = ctx.getPackageManager().checkSignatures(ctx.getPackageName(), "com.torretia.gpstoolbox.crack");
		if (signatureMatch >= 0) return true;
	    return false;
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		// Rebuilds the whole layout only if the theme preference changed while the activity was
		// paused.
		if (getThemeIdFromPreferences() != themeId) {
			setupContent();
		}

		// check if orientation has changed
		landscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

		// Resetting the bearing to -1 makes the next orientation event set it directly instead of
		// filtering from an old value.
		compassEnabled = true;
		compassBearing = -1;

		// check preferences
		setRequestedOrientation(sp.getBoolean("autoorientation_pref", false) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
				: ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		useGpsSpeed = sp.getBoolean("use_gps_speed_pref", true);

		showPitch = sp.getBoolean("show_pitch_pref", true);
		showLeveling = sp.getBoolean("show_leveling_pref", true);
		keepScreenOn = sp.getBoolean("nosleep_pref", false);
		zerobasedAcc = sp.getBoolean("zerobased_acc_pref", true);
		gpsRequired = sp.getBoolean("require_gps_pref", true);
		showTimeInUTC = sp.getBoolean("show_time_in_utc_pref", false);
		showFirstFixTime = sp.getBoolean("show_first_fix_time_pref", false);
		filterSpeed = sp.getBoolean("filter_speed_pref", true);

		pitch_calibration = sp.getFloat("pitch_calibrartion_pref", 0f);
		roll_calibration = sp.getFloat("roll_calibrartion_pref", 0f);

		// List preferences are stored as strings and must be parsed. A malformed refresh rate
		// falls back to 0, not to the 200 default.
		try {
			refreshPeriod = Integer.parseInt(sp.getString("refreshrate_pref",
					"200"));
		} catch (Exception e) {
			refreshPeriod = 0;
		}
		try {
			filterAlpha = Float.parseFloat(sp.getString("filter_pref", "0.2"));
		} catch (Exception e) {
			filterAlpha = 0.2f;
		}
		try {
			distUnit = Integer.parseInt(sp.getString("distance_unit_pref",
					Integer.toString(UNIT_DIST_METER_KM)));
		} catch (Exception e) {
			distUnit = UNIT_DIST_METER_KM;
		}
		try {
			speedUnit = Integer.parseInt(sp.getString("speed_unit_pref",
					Integer.toString(UNIT_SPEED_KMPH)));
		} catch (Exception e) {
			speedUnit = UNIT_SPEED_KMPH;
		}
		try {
			temperatureUnit = Integer.parseInt(sp.getString(
					"temperature_unit_pref",
					Integer.toString(UNIT_TEMPERATURE_CELSIUS)));
		} catch (Exception e) {
			temperatureUnit = UNIT_TEMPERATURE_CELSIUS;
		}
		try {
			headingUnit = Integer.parseInt(sp.getString("heading_unit_pref",
					Integer.toString(UNIT_ANGLE_DEG)));
		} catch (Exception e) {
			headingUnit = UNIT_ANGLE_DEG;
		}
		try {
			pitchrollUnit = Integer.parseInt(sp.getString("pitchroll_unit_pref",
					Integer.toString(UNIT_ANGLE_DEG)));
		} catch (Exception e) {
			pitchrollUnit = UNIT_ANGLE_DEG;
		}
		try {
			locFormat = Integer.parseInt(sp.getString("location_format_pref",
					Integer.toString(DATUM_WGS84_DMM)));
		} catch (Exception e) {
			locFormat = DATUM_WGS84_DMM;
		}
		// An unparsable validity value falls back to 24 hours expressed in seconds.
		try {
			xtraTimeout = Integer.parseInt(sp.getString("gpsxtra_validity_pref", "86400s"));
		} catch (Exception e) {
			xtraTimeout = 24 * 60 * 60; // 24h
		}
		lastXtraDownload = sp.getInt("last_gpsxtra_download_pref", 0);

		// GPS available?
		if (isGpsEnabled()) {
			// start GPS
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,
					this);
			nmeaForwarder.startForwarding();
		} else {
			if (!disableGpsForThisSession) {
				// The settings screen is opened for a result so that onActivityResult can re-check
				// GPS and either start updates or switch to compass-only mode.
				if (gpsRequired) {
					// issue warning and start system preferences
					Toast.makeText(this, R.string.toast_gps_disabled,
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent, GPS_SETTINGS_RESULTCODE);
				} else {
					// show compass as backup
					Toast.makeText(this, R.string.toast_gps_disabled_use_as_compass,
							Toast.LENGTH_LONG).show();
				}
			}
		}

		// These flags control menu items; zxingInstalled shows or hides the QR code share entry.
		zxingInstalled = isInstalled("com.google.zxing.client.android");
		rmapsInstalled = isInstalled("com.robert.maps");
		oruxmapsInstalled = isInstalled("com.orux.oruxmaps");
		locusInstalled = isInstalled("menion.android.locus");

		// Sets the zone of the shared calendar that timeFormat uses.
		time.setTimeZone(showTimeInUTC ? TimeZone.getTimeZone("UTC")
				: TimeZone.getDefault());

		// All four sensors deliver to onSensorChanged; orientation runs at UI rate because it
		// drives heading, pitch and roll.
		sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_UI);

		sm.registerListener(this,
				sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		sm.registerListener(this,
				sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_NORMAL);
		sm.registerListener(
				this,
				sm.getDefaultSensor(Sensor.TYPE_LIGHT),
				SensorManager.SENSOR_DELAY_NORMAL);

		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state at
		// once rather than waiting for the next change.
		registerReceiver(batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		// check if GPS-XTRA data is outdated...
		if (!disableGpsForThisSession && xtraTimeout != 0) {
			int now = (int) (System.currentTimeMillis() / 1000L);
			if (now - lastXtraDownload > xtraTimeout) {
				try {
					SensorActivity.downloadGPSXtra(this);
				} catch (Exception e) {
					// XTRA service not available
					return;
				}
			}
		}
	}

	/**
	 * Dispatches on sensor type. Every branch only updates fields, and the final invalidate
	 * refreshes the display for all of them.
	 */
	public void onSensorChanged(SensorEvent event) {
		// let's check screen orientation in case sensor orientation doesn't
		// match...
		int screenAdaption;
		// Converts the display rotation to degrees. It is used to pick the pitch and roll axes and
		// to offset the compass azimuth.
		switch (display.getOrientation()) {
		case Surface.ROTATION_0:
			screenAdaption = 0;
			break;
		case Surface.ROTATION_90:
			screenAdaption = 90;
			break;
		case Surface.ROTATION_180:
			screenAdaption = 180;
			break;
		default:
			screenAdaption = 270;
		}

		switch (event.sensor.getType()) {

		// Magnitude of the acceleration vector in units of g; for example (0, 0, 9.81) gives 1.0.
		case Sensor.TYPE_ACCELEROMETER:
			// acceleration
			float accf = (float) Math.sqrt(event.values[0] * event.values[0]
					+ event.values[1] * event.values[1] + event.values[2]
					* event.values[2])
					/ SensorManager.GRAVITY_EARTH;
			// In zero-based mode 1 g is subtracted so that a device at rest reads about 0. Results
			// under 0.1 g are flattened to 0 to hide sensor noise.
			int zerobase = zerobasedAcc ? 1 : 0;
			acceleration = Math.abs(accf - zerobase);
			// set small accelerations to 0
			if (acceleration < 0.1f) {
				acceleration = 0f;
			}
			break;

		// Vector magnitude of the magnetometer reading, forced to 0 while the compass is disabled.
		case Sensor.TYPE_MAGNETIC_FIELD:
			// measured magnetic field strength
			measuredMagneticField = compassEnabled ? (int) (Math.sqrt(event.values[0] * event.values[0]
					+ event.values[1] * event.values[1] + event.values[2]
					* event.values[2]))
					: 0;
			break;

		case Sensor.TYPE_ORIENTATION:
			// Needs a last known GPS location; until one exists, declination stays 0 and the
			// heading is magnetic rather than true.
			if (magneticDeclination == 0) {
				// set current magnetic declination
				Location l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (l != null) {
					GeomagneticField gmf = new GeomagneticField(
							(float) l.getLatitude(), (float) l.getLongitude(),
							(float) l.getAltitude(),
							System.currentTimeMillis());
					magneticDeclination = gmf.getDeclination();
					calculatedMagneticField = (int) (gmf.getFieldStrength() / 1000);
				}
			}

			// pitch
			float p;
			// Rotating the screen swaps and negates the device's pitch and roll axes, so each
			// rotation picks a different value index and sign.
			if (screenAdaption == 90) {
				p = event.values[2];
			} else if (screenAdaption == 270) {
				p = -event.values[2];
			} else if (screenAdaption == 180) {
				p = event.values[1];
			} else {
				p = -event.values[1];
			}
			// apply calibration
			p -= pitch_calibration;

			// Low-pass filter: with alpha 0.2, starting at 0 and a steady input of 10, pitch goes
			// 2, 3.6, 4.88 and converges on 10.
			pitch += filterAlpha * (p - pitch);

			// roll
			float r;
			if (screenAdaption == 90) {
				r = event.values[1];
			} else if (screenAdaption == 270) {
				r = -event.values[1];
			} else if (screenAdaption == 180) {
				r = -event.values[2];
			} else {
				r = event.values[2];
			}
			// apply calibration
			r -= roll_calibration;
			roll += filterAlpha * (r - roll);

			// compensate orientation
			if (compassEnabled) {
				// Adds the screen rotation so the bearing follows the top of the display rather
				// than the device's natural orientation.
				float newAz = event.values[0] + screenAdaption;

				if (compassBearing < 0) {
					compassBearing = newAz;
				}

				// iron out glitches in compass (calculate angle)
				float deltaAzimuth = newAz - compassBearing;

				if (deltaAzimuth > 180)
					deltaAzimuth -= 360;
				else if (deltaAzimuth < -180)
					deltaAzimuth += 360;

				compassBearing = (compassBearing + filterAlpha
						* (deltaAzimuth) + 360) % 360;
			} else {
				compassBearing = 0;
			}

			// GPS bearing is only meaningful while moving, hence the speed threshold.
			headingBasedOnGps = useGpsSpeed && (location != null)
					&& (location.getSpeed() > SPEED_THRESHOLD);

			// Magnetic bearing plus declination gives true heading; the +360 and % 360 keep the
			// result within [0, 360).
			heading = headingBasedOnGps ? location.getBearing()
					: (compassEnabled ? ((compassBearing + magneticDeclination + 360) % 360)
							: 0);
			// Sixteen 22.5° sectors, shifted by 11.25° so each label is centred on its direction,
			// plus 360 to stay positive. Example: heading 10 gives 381.25 / 22.5 = 16.9, so index
			// 16 % 16 = 0; heading 12 gives index 17 % 16 = 1.
			orientation = STR_BEARING_LABELS[((int) ((371.25 + heading) / 22.50)) % 16];

			// use the accuracy set in orientation listener
			compassAccuracy = event.accuracy;
			break;
		case Sensor.TYPE_LIGHT:
			brightness = event.values[0];
			break;
		}

		invalidate();
	}

	/**
	 * Releases everything onResume acquired so no sensor, GPS or broadcast callbacks arrive while
	 * paused.
	 */
	@Override
	protected void onPause() { // stuff to be saved or closed...
		// unregister sensors
		sm.unregisterListener(this);

		// disable GPS (saves power and is kinda polite)
		lm.removeUpdates(this);

		// stop forwarding
		nmeaForwarder.stopForwarding();

		// kill battery receiver
		try {
			// Wrapped because unregistering a receiver that is not registered throws.
			unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
		}

		// handle analytics tracking
		track("/");
		trackStop();

		// save settings
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		Editor edit = pref.edit();
		// The saved mode is compared against on the next setupContent, and the calibration offsets
		// are reloaded in onResume.
		edit.putInt("app_mode_pref", mode);
		edit.putFloat("pitch_calibrartion_pref", pitch_calibration);
		edit.putFloat("roll_calibrartion_pref", roll_calibration);
		edit.commit();

		// Called last so the saves above finish before the platform finishes pausing.
		super.onPause();
	}

	// check whether GPS is available
	protected boolean isGpsEnabled() {
		List<String> providers = lm.getProviders(true);
		for (String provider : providers) {
			if (LocationManager.GPS_PROVIDER.equals(provider))
				return true;
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		landscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);

		// Forces the next orientation event to set the bearing directly. Otherwise the 90° jump in
		// screen offset would be filtered in slowly.
		compassBearing = -1; // reset compass bearing

		invalidate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs after the user returns from the location settings screen opened in onResume.
		if (requestCode == GPS_SETTINGS_RESULTCODE) {
			// re-check whether GPS is available
			if (!isGpsEnabled()) {
				// use just as compass
				Toast.makeText(this, R.string.toast_gps_disabled_use_as_compass,
						Toast.LENGTH_LONG).show();
				// Stops onResume from reopening the settings screen or refreshing XTRA data while
				// the activity lives.
				disableGpsForThisSession = true; // no auto-XTRA dialog !
			} else {
				lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,
						this);
				nmeaForwarder.startForwarding();
			}
		}
	}

	/**
	 * Fills the share template by replacing %placeholders% with current readings, then sends the
	 * text by the chosen channel. Because replaceAll treats the replacement as a pattern,
	 * targetName is quoted so that '$' or '\' in a user-entered name stay literal. The location
	 * parameter gates the block, while altitude, speed and %loc% read the field;
	 * onOptionsItemSelected passes that same field. Returns false when there is no location or the
	 * item is not a share entry.
	 */
	protected boolean handleShareMenuSelection(MenuItem item, Location location,
			String targetDescription) {
		String message = sp
				.getString("share_template_pref",
						getString(R.string.share_template_pref_default_value))
				.replaceAll("%targetname%",
						Matcher.quoteReplacement(targetName != null ? targetName : ""));

		if (targetLocation != null) {
			message = message
					.replaceAll(
							"%targeturl%",
							"http://maps.google.com/maps?q=loc:"
									+ unitFormat(
											(float) targetLocation
													.getLatitude(), 5, false,
											"")
									+ ","
									+ unitFormat(
											(float) targetLocation
													.getLongitude(), 5, false,
											""))
					.replaceAll(
							"%targetloc%",
							loc2string(targetLocation, true).replaceAll(
									"[°']", " ").replaceAll("\"", ""));
		} else {
			message = message.replaceAll("%targeturl%", "").replaceAll(
					"%targetloc%", "");
		}
		message = message.replaceAll("%heading%",
				headingFormat(heading)[0]);

		String[] pitchStr = pitchRollFormat(pitch, STR_DOWN, STR_UP);
		String[] rollStr = pitchRollFormat(roll, STR_RIGHT, STR_LEFT);

		message = message
				.replaceAll("%level%", pitchStr[0] + pitchStr[1] + " "
						+ rollStr[0] + rollStr[1])
				.replaceAll("%magneticfield%",
						String.valueOf(measuredMagneticField))
				.replaceAll("%date%",
						DateFormat.getDateFormat(this).format(new Date()))
				.replaceAll("%time%",
						DateFormat.getTimeFormat(this).format(new Date()));
		if (location != null) {
			message = message
					.replaceAll(
							"%url%",
							"http://maps.google.com/maps?q=loc:"
									+ unitFormat((float) location.getLatitude(),
											5, false, "")
									+ ","
									+ unitFormat((float) location
											.getLongitude(), 5, false, ""))
					.replaceAll(
							"%loc%",
							loc2string(this.location, true).replaceAll("[°']",
									" ").replaceAll("\"", ""));
			// Subtracts the geoid height parsed from GGA sentences from the fix altitude. Passing
			// false keeps the result in metres or feet, never kilometres or miles.
			String[] altStr = distanceFormat(
					(float) this.location.getAltitude() - nmea_geoid_height,
					false);
			message = message.replaceAll("%altitude%", altStr[0] + altStr[1]);
			String[] speedStr = speedFormat(this.location.getSpeed());
			message = message.replaceAll("%speed%", speedStr[0] + speedStr[1]);

			switch (item.getItemId()) {
			case R.id.share_system:
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, message);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, targetDescription);
				sendIntent.setType("text/plain");
				startActivity(Intent.createChooser(sendIntent, null));
				return true;
			case R.id.share_clipboard:
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(message);
				Toast.makeText(this, R.string.toast_location_to_clipboard,
						Toast.LENGTH_LONG).show();
				return true;
			// Hands latitude and longitude to the barcode app's encode intent; the menu shows this
			// item only when that app is installed.
			case R.id.share_qrcode:
				Intent intent = new Intent(
						"com.google.zxing.client.android.ENCODE");
				intent.putExtra("ENCODE_TYPE", "LOCATION_TYPE");
				Bundle bundle = new Bundle();
				bundle.putFloat("LAT", (float) location.getLatitude());
				bundle.putFloat("LONG", (float) location.getLongitude());
				intent.putExtra("ENCODE_DATA", bundle);
				startActivity(intent);
				return true;
			}
		}
		return false;
	}

	/**
	 * A package that is not found makes getPackageInfo throw, which is mapped to false.
	 */
	boolean isInstalled(String packageName) {
		try {
			getPackageManager().getPackageInfo(packageName, PackageManager.MATCH_DEFAULT_ONLY);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	//
	// This is where the formatting magic happens
	//

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Formats through the shared calendar, so the zone set in onResume applies. Minutes and
	 * seconds are padded to two digits but hours are not; for example 9:05:07. With AM/PM, the
	 * 12-hour field reads 0 to 11.
	 */
	protected String timeFormat(long delta, boolean with_am_pm) {
		time.setTimeInMillis(delta);

		StringBuilder t = new StringBuilder()
				.append(with_am_pm ? time.get(GregorianCalendar.HOUR) : time
						.get(GregorianCalendar.HOUR_OF_DAY))
				.append(time.get(GregorianCalendar.MINUTE) < 10 ? ":0" : ":")
				.append(time.get(GregorianCalendar.MINUTE)).append(
						time.get(GregorianCalendar.SECOND) < 10 ? ":0" : ":")
				.append(time.get(GregorianCalendar.SECOND));
		if (with_am_pm)
			t.append(time.get(GregorianCalendar.AM_PM) == GregorianCalendar.AM ? STR_DAY_AM
					: STR_DAY_PM);
		return t.toString();
	}

	/**
	 * Grid formats ignore with_labels. Degree formats without labels use '-' for south and west
	 * and ':' separators, which string2loc can parse back.
	 */
	protected String loc2string(Location location, boolean with_labels) {
		switch (locFormat) {
		case DATUM_UTM: {
			String utm[] = GridConverter.WGS84toUTM(location.getLatitude(),
					location.getLongitude());
			return new StringBuilder().append(utm[0]).append(" ")
					.append(utm[1]).append(" ").append(utm[2]).toString();
		}
		case DATUM_MGRS: {
			String[] mgrs = GridConverter.WGS84toMGRS(location.getLatitude(),
					location.getLongitude());
			return new StringBuilder().append(mgrs[0]).append(mgrs[1])
					.append(mgrs[2]).toString();
		}
		case DATUM_CH1903: {
			String[] ch = GridConverter.WGS84toCH1903(location.getLatitude(),
					location.getLongitude(), location.getAltitude());
			return new StringBuilder().append(ch[0]).append(" ").append(ch[1]).toString();
		}
		case DATUM_OSGRID: {
			String[] os = GridConverter.WGS84toOSGrid(location.getLatitude(),
					location.getLongitude());
			return new StringBuilder().append(os[0]).append(os[1]).append(os[2])
					.toString();
		}
		case DATUM_MAIDENHEAD: {
			String[] maid = GridConverter.WGS84toMAIDENHEAD(
					location.getLatitude(), location.getLongitude());
			return new StringBuilder().append(maid[0]).append(" ")
					.append(maid[1]).toString();
		}
		}
		return with_labels ? degFormat(location.getLatitude(), true,
				STR_BEARING_LABELS[0], STR_BEARING_LABELS[8])
				+ " "
				+ degFormat(location.getLongitude(), true, STR_BEARING_LABELS[4],
						STR_BEARING_LABELS[12])
				: degFormat(location.getLatitude(), false, "", "-") + " "
						+ degFormat(location.getLongitude(), false, "", "-");
	}

	/**
	 * Returns four strings in label, value, label, value order for the two instrument fields.
	 */
	protected String[] loc2instruments(Location location) {
		switch (locFormat) {
		case DATUM_UTM: {
			String[] utm = GridConverter.WGS84toUTM(location.getLatitude(),
					location.getLongitude());
			return new String[] { "UTM " + utm[0], utm[1], "UTM " + utm[0],
					utm[2] };
		}
		case DATUM_MGRS: {
			String[] mgrs = GridConverter.WGS84toMGRS(location.getLatitude(),
					location.getLongitude());
			return new String[] { "MGRS " + STR_GRID, mgrs[0],
					"MGRS " + STR_BEARING_LABELS[4] + "/"
							+ STR_BEARING_LABELS[0], mgrs[1] + " " + mgrs[2] };
		}
		case DATUM_CH1903: {
			String[] ch = GridConverter.WGS84toCH1903(location.getLatitude(),
					location.getLongitude(), location.getAltitude());
			return new String[] { "CH1903 " + STR_NORTHING, ch[0],
					"CH1903 " + STR_EASTING, ch[1]};
		}
		case DATUM_OSGRID: {
			String[] os = GridConverter.WGS84toOSGrid(location.getLatitude(),
					location.getLongitude());
			return new String[] { "OS " + STR_GRID, os[0],
					"OS " + STR_GRID + " " + STR_BEARING_LABELS[4] + "/"
							+ STR_BEARING_LABELS[0], os[1] + " " + os[2] };
		}
		case DATUM_MAIDENHEAD: {
			String[] maid = GridConverter.WGS84toMAIDENHEAD(
					location.getLatitude(), location.getLongitude());
			return new String[] { "Maidenhead", maid[0], "Extended", maid[1] };
		}
		}
		return new String[] {
				STR_LATITUDE,
				degFormat(location.getLatitude(), true,
						STR_BEARING_LABELS[0], STR_BEARING_LABELS[8]),
				STR_LONGITUDE,
				degFormat(location.getLongitude(), true,
						STR_BEARING_LABELS[4], STR_BEARING_LABELS[12]) };
	}

	/**
	 * Splits the absolute value into degrees, minutes and seconds. For example, 8.5 gives fraction
	 * 30.0 and second 0, shown in DMM as 8°30.0' followed by the direction. Returns "???" when
	 * locFormat is not one of the three degree formats.
	 */
	private String degFormat(double coordinate, boolean labels, String posLabel,
			String negLabel) {
		String direction = coordinate < 0.0 ? negLabel : posLabel;
		coordinate = Math.abs(coordinate);
		double fraction = (coordinate - (int) coordinate) * 60;
		double second = (fraction - (int) fraction) * 60;

		if (labels) {
			if (locFormat == DATUM_WGS84_DDD) { // DDD.ddddd
				return unitFormat((float) coordinate, 5, false, "°" + direction);
			} else if (locFormat == DATUM_WGS84_DMS) { // DDD:MM:SS
				return new StringBuilder().append((int) coordinate).append('°')
						.append((int) fraction).append('\'')
						.append(unitFormat((float) second, 1, false, "\"" + direction))
						.toString();
			} else if (locFormat == DATUM_WGS84_DMM) { // DDD:MM.mmm
				return new StringBuilder().append((int) coordinate).append('°')
						.append(unitFormat((float) fraction, 3, false, "'" + direction))
						.toString();
			}
		} else {
			final StringBuilder loc = new StringBuilder();
			loc.append(direction);
			if (locFormat == DATUM_WGS84_DDD) { // DDD.ddddd
				return loc.append(unitFormat((float) coordinate, 5, false, "")).toString();
			} else if (locFormat == DATUM_WGS84_DMS) { // DD:MM:SS=
				return loc.append((int) coordinate).append(':').append((int) fraction).append(':')
						.append(unitFormat((float) second, 1, false, "")).toString();
			} else if (locFormat == DATUM_WGS84_DMM) { // DD:MM.mmm
				return loc.append((int) coordinate).append(':')
						.append(unitFormat((float) fraction, 3, false, "")).toString();
			}
		}
		return "???";
	}
	
	// convert strings to location 
	protected Location string2loc(String str) {
		double[] l = { 0, 0 };
		switch (locFormat) {
		default:
			String[] loc = str.split(" ");
			l[0] = degConvert(loc[0]);
			l[1] = degConvert(loc[1]);
			break;
		case DATUM_UTM:
			l = GridConverter.UTMtoWGS84(str);
			break;
		case DATUM_MGRS:
			l = GridConverter.MGRStoWGS84(str);
			break;
		case DATUM_CH1903:
			String ch[] = str.split(" ");
			l = GridConverter.CH1903toWGS84(ch[0], ch[1],
					ch.length > 2 ? ch[2] : "0");
			break;
		case DATUM_OSGRID:
			l = GridConverter.OSGridToWGS84(str);
			break;
		case DATUM_MAIDENHEAD:
			l = GridConverter.MAIDENHEADtoWGS84(str);
			break;
		}
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(l[0]);
		location.setLongitude(l[1]);
		return location;
	}
	
	
	
    /*
     * Converts a string to double. Allowed formats are:
     * <pre>
     * degrees
     * degrees:minutes
     * degrees:minutes:seconds
     * </pre>
     * Each token may be a signed integer or floating point if it is only single token. 
     * Multiple tokens are limited to integers only (except for seconds).
     * @return degrees as floating point number.
     * @throws NullPointerException If <code>coordinate</code> is <code>null</code>.
     * @throws IllegalArgumentException If <code>coordinate</code> is invalid.
     */
    protected static double degConvert(String coordinate)
    {
        if (coordinate == null) {
            throw new NullPointerException("coordinate");
        }

        boolean negative = false;
        // The leading minus is removed so the tokens parse as non-negative values, and it is
        // applied again to the final result. An empty string fails here with
        // StringIndexOutOfBoundsException.
        if (coordinate.charAt(0) == '-') {
            coordinate = coordinate.substring(1);
            negative = true;
        }

        StringTokenizer st = new StringTokenizer(coordinate, ":");
        int tokens = st.countTokens();
        if (tokens < 1) {
            throw new IllegalArgumentException("coordinate=" + coordinate);
        }

        try {
            String degrees = st.nextToken();
            double val;
            // A single token is taken as decimal degrees and is not range checked.
            if (tokens == 1) {
                val = Double.parseDouble(degrees);
                return negative ? -val : val;
            }

            String minutes = st.nextToken();
            int deg = Integer.parseInt(degrees);
            double min = 0;
            double sec = 0;

            // With three tokens, minutes must be an integer and seconds may be fractional; with
            // two, minutes may be fractional. Tokens after the third are ignored.
            if (st.hasMoreTokens()) {
                min = Integer.parseInt(minutes);
                String seconds = st.nextToken();
                sec = Double.parseDouble(seconds);
            } else {
                min = Double.parseDouble(minutes);
            }

            boolean isNegativeLon = false;
            // Exactly -180 is let through so the antimeridian can be written as a negative
            // longitude; otherwise degrees must be 0 to 179.
            if (negative && deg == 180 && min == 0 && sec == 0) {
                isNegativeLon = true;
            }

            if ((deg < 0.0) || ((deg >= 180) && !isNegativeLon)) {
                throw new IllegalArgumentException("coordinate=" + coordinate);
            }
            if ((min < 0.0) || (min >= 60.0)) {
                throw new IllegalArgumentException("coordinate=" + coordinate);
            }
            if ((sec < 0.0) || (sec >= 60.0)) {
                throw new IllegalArgumentException("coordinate=" + coordinate);
            }

            // Example: "-12:30:36" gives 12*3600 + 30*60 + 36 = 45036 seconds, divided by 3600
            // gives 12.51, returned as -12.51.
            val = deg * 3600.0 + min * 60.0 + sec;
            val /= 3600.0;
            return negative ? -val : val;
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException("coordinate=" + coordinate);
        }
    }

	/**
	 * Cuts the float's text form to the requested digits after the last '.' and appends unit,
	 * without rounding. For example, 12.3456 with 2 digits becomes "12.34". With 0 digits the
	 * value is truncated to an int.
	 */
	protected static String unitFormat(float z, int digits_after_delimiter,
			boolean leading_zeros, String unit) {
		StringBuilder v = new StringBuilder();
		if (digits_after_delimiter < 1) {
			return v.append((int) z).append(unit).toString();
		}
		// Values below 0.001, negatives included, go through df when four or more digits are
		// wanted, so tiny values are not written in exponent form.
		v.append((digits_after_delimiter >= 4 && z < 0.001) ? df.format(z) : z);
		// Padding with zeros ensures the cut below always yields the full digit count; for
		// example, 3.5 with 3 digits becomes "3.500".
		if (leading_zeros)
			v.append("0000000000");
		return v.replace(Math.min(v.length(),
				v.lastIndexOf(".") + digits_after_delimiter + 1), v.length(),
				unit).toString();
	}

	/**
	 * Input is in m/s. km/h and mph show one decimal below 10 and whole numbers above; for
	 * example, 2 m/s becomes "7.2" km/h and 5 m/s becomes "18". An unknown unit leaves both
	 * entries null.
	 */
	protected String[] speedFormat(float speed) {

		String[] result = new String[2];
		switch (speedUnit) {
		case UNIT_SPEED_KMPH:
			speed *= 3.6f;
			result[0] = unitFormat(speed, speed < 10 ? 1 : 0, false, "");
			result[1] = STR_KMPH;
			break;
		case UNIT_SPEED_MPH:
			speed *= 2.2369363f;
			result[0] = unitFormat(speed, speed < 10 ? 1 : 0, false, "");
			result[1] = STR_MPH;
			break;
		case UNIT_SPEED_MPS: // m/s
			result[0] = unitFormat(speed, 1, false, "");
			result[1] = STR_MPS;
			break;
		case UNIT_SPEED_KNOTS: // knots
			speed *= 1.9438444f;
			result[0] = unitFormat(speed, 1, false, "");
			result[1] = STR_KNOTS;
			break;
		}
		return result;
	}

	protected String[] headingFormat(float angle) {
		String[] heading_dir = new String[2];
		switch (headingUnit) {
		default:
		case UNIT_ANGLE_DEG:
			heading_dir[0] = String.valueOf((int) angle) + "°";
			heading_dir[1] = "°";
			break;
		case UNIT_ANGLE_MIL:
			// 6400 mils per full circle, so 90° gives 1600.
			heading_dir[0] = String.valueOf((int) (6400f * angle / 360f));
			heading_dir[1] = "mils";
			break;
		}
		return heading_dir;
	}

	/**
	 * Values are truncated to integers; for example, 25°C gives 77°F and 298 K.
	 */
	protected String[] temperatureFormat(float temperature) {
		String[] result = new String[2];
		switch (temperatureUnit) {
		default:
		case UNIT_TEMPERATURE_CELSIUS:
			result[0] = String.valueOf((int) temperature);
			result[1] = "°C";
			break;
		case UNIT_TEMPERATURE_FAHRENHEIT:
			result[0] = String.valueOf((int) (temperature * 1.8 + 32));
			result[1] = "°F";
			break;
		case UNIT_TEMPERATURE_KELVIN:
			result[0] = String.valueOf((int) (temperature + 273));
			result[1] = "K";
			break;
		}
		return result;
	}

	
	
	
	/**
	 * Input is in metres. For foot units it is converted first and unitLimit becomes the number of
	 * feet in a mile. Below unitLimit, or when largeDistances is false, the whole-number small
	 * unit is used. Example in metres and km: 2500 gives 2.5 shown as "2.5" km, and 150000 gives
	 * "150".
	 */
	protected String[] distanceFormat(float dist, boolean largeDistances) {
		float unitLimit = 1000f, altdist;
		String[] str = new String[2];
		String unit_alt = STR_M, unit_large = STR_KM;

		switch (distUnit) {
		case UNIT_DIST_FOOT_MILE_NAUT:
		case UNIT_DIST_FOOT_MILE_STAT:
			dist *= 3.28084f;
			unitLimit = distUnit == UNIT_DIST_FOOT_MILE_STAT ? 5280.0107f
					: 6076.1157f;
			unit_alt = STR_FT;
			unit_large = STR_MILE;
			break;

		case UNIT_DIST_METER_MILE_STAT:
		case UNIT_DIST_METER_MILE_NAUT:
			unitLimit = distUnit == UNIT_DIST_METER_MILE_STAT ? 1609.3472f
					: 1852f;
			unit_alt = STR_M;
			unit_large = STR_MILE;
			break;

		case UNIT_DIST_METER_KM:
			// do nothing
			break; /* already set */
		}

		if (dist < unitLimit || !largeDistances) {
			// distance smaller than unit limit: give m/ft in integer
			// format
			str[0] = String.valueOf((int) dist);
			str[1] = unit_alt;
		} else {
			altdist = dist / unitLimit;
			str[1] = unit_large;
			if (altdist < 10f)
				str[0] = unitFormat(altdist, 2, false, "");
			else if (altdist < 100f)
				str[0] = unitFormat(altdist, 1, false, "");
			else
				str[0] = String.valueOf((int) altdist);
		}

		return str;
	}

	/**
	 * Percent mode shows grade as 100*tan(angle), so 45° becomes 100 and 5° becomes "08". Angles
	 * over 89° show "???", and grades over 999 show "?". The prefix is "0" when the whole part of
	 * the displayed value is 0, so small tilts get no direction label.
	 */
	protected String[] pitchRollFormat(float angle, String negativeSign,
			String positiveSign) {
		String[] result = new String[2];
		String prefix;
		float absangle = Math.abs(angle);
		switch (pitchrollUnit) {
		case UNIT_ANGLE_PERCENT:
			if (absangle > 89) {
				result[0] = "???";
			} else {
				absangle = 100f * (float) Math.tan(Math.toRadians(absangle));
				if (absangle > 999)
					result[0] = "?";
				else
					result[0] = ((int) absangle < 10 ? "0" : "")
							+ String.valueOf((int) absangle);
			}
			result[1] = "%";
			break;
		default:
			result[0] = ((int) absangle < 10 ? "0" : "")
					+ String.valueOf((int) absangle);
			result[1] = "°";
        }
		if ((int) absangle == 0) {
			prefix = "0";
		} else {
            prefix = angle < 0 ? negativeSign : positiveSign;
		}
		result[0] = prefix + result[0];
		return result;
	}

	public void onLocationChanged(Location location) {
		// Latest fix, read by the heading choice, the share text, the menu state and invalidate.
		this.location = location;
		invalidate();
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Commas become ", " so that empty fields still yield a token and field positions stay fixed.
	 * Float.parseFloat trims the space, and an empty field throws and keeps the previous value.
	 * '*' is also a delimiter, so the checksum is split off the last field. Only $GPGGA and $GPGSA
	 * sentences are read.
	 */
	public void onNmeaReceived(long timestamp, String nmea) {

		if (nmea.startsWith("$GPGGA")) {
			StringTokenizer nmeaT = new StringTokenizer(nmea.replaceAll(",",
					", "), ",*");
			int i = 0;
			while (nmeaT.hasMoreTokens()) {
				i++;
				String nmeaW = nmeaT.nextToken();
				// The twelfth token of a GGA sentence, counting the sentence id as the first, is
				// the geoid separation.
				if (i == 12) {
					try {
						nmea_geoid_height = Float.parseFloat(nmeaW);
					} catch (NumberFormatException ex) {
					}
				}
			}
		}

		if (nmea.startsWith("$GPGSA")) {
			StringTokenizer nmeaT = new StringTokenizer(nmea.replaceAll(",",
					", "), ",*");
			int i = 0;
			while (nmeaT.hasMoreTokens()) {
				i++;
				String nmeaW = nmeaT.nextToken();
				switch (i) {
				// In GSA, tokens 4 to 15 are the satellite slots, so 16, 17 and 18 are PDOP, HDOP
				// and VDOP. Values above 9.9 are stored as 0.
				case 16:
					try {
						nmea_dop = Float.parseFloat(nmeaW);
						if (nmea_dop > 9.9)
							nmea_dop = 0;
					} catch (NumberFormatException ex) {
					}
					break;
				case 17:
					try {
						nmea_hdop = Float.parseFloat(nmeaW);
						if (nmea_hdop > 9.9)
							nmea_hdop = 0;
					} catch (NumberFormatException ex) {
					}
					break;
				case 18:
					try {
						nmea_vdop = Float.parseFloat(nmeaW);
						if (nmea_vdop > 9.9)
							nmea_vdop = 0;
					} catch (NumberFormatException ex) {
					}
					break;
				}
			}
		}
		invalidate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.options, menu);

		// Kept so onPrepareOptionsMenu can enable the share item without searching the menu again.
		shareMenu = menu.findItem(R.id.share);
		settingsMenu = menu.findItem(R.id.settings);

		Intent intent = new Intent();
		intent.setClass(this, PreferencesActivity.class);
		// Because onOptionsItemSelected returns false for this item, the platform launches the
		// attached intent and opens the preferences screen.
		settingsMenu.setIntent(intent);

		return super.onCreateOptionsMenu(menu);
	}

	private MenuItem shareMenu;
	private MenuItem settingsMenu;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return handleShareMenuSelection(item, location,
				getString(R.string.my_location));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Sharing needs a fix, and the QR code entry needs the barcode app.
		shareMenu.setEnabled(location != null);
		menu.findItem(R.id.share_qrcode).setVisible(zxingInstalled);

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Keeps the polar view shown and displays the fix progress view only until the first location
	 * arrives.
	 */
	protected void invalidate() {
		polarView.setVisibility(View.VISIBLE);
		fixProgressView.setVisibility(location == null ? View.VISIBLE : View.GONE);
	}
}
