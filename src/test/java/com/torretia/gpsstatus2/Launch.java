/*
 * Runs the main screen under Robolectric with native graphics, so drawing the window yields real
 * pixels. Readings are taken from the polar view's readings table after one fix and one
 * orientation update have gone through the AppTest helpers.
 */
package com.torretia.gpsstatus2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

// The start example: mvn -q test -Dtest=Launch [-Dlat=.. -Dlon=.. -Daltitude=.. -Dspeed=.. -Dazimuth=.. -Dpitch=.. -Droll=..]
// Starts the main screen as the launcher does, feeds one GPS fix and one orientation reading,
// prints the readings and saves the screen to target/screen.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTest {

	/**
	 * Turns a -D system property into a float, falling back to the given default; a value that is
	 * not a number makes parseFloat throw and fails the run.
	 */
	private static float value(String name, double otherwise) {
		return Float.parseFloat(System.getProperty(name, String.valueOf(otherwise)));
	}

	@Test
	public void launch() throws Exception {
		start();
		Location fix = place(value("lat", 46.951082), value("lon", 7.438637));
		fix.setAltitude(value("altitude", 602));
		fix.setSpeed(value("speed", 0.5));
		fix.setAccuracy(4);
		fix(fix);
		orientation(value("azimuth", 30), value("pitch", -20), value("roll", 10));

		// Each entry pairs a reading's name (index 0) with its shown text (index 1).
		for (String[] reading : activity.polarView.readings) {
			System.out.println(reading[0] + ": " + reading[1]);
		}
		// The decor view covers the whole window, so the picture includes any bars around the
		// polar view.
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// A relative path resolves against the working directory, the project root under Maven.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to target/screen.png");
	}
}
