/*
 * Tests the target dialog and the coordinate text behind it. Text typed into the edit dialog
 * becomes the activity's target, which is then shown as Target, Distance and Bearing readings and
 * copied with the share text. Text that cannot be read is refused, and every location format must
 * turn a place into text and back to within 5 m.
 */
package com.torretia.gpsstatus2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TargetTest extends AppTest {

	/**
	 * The menu click only queues the dialog; idle() lets it appear before the latest dialog is
	 * fetched.
	 */
	private AlertDialog editTarget() {
		shadowOf(activity).clickMenuItem(R.id.edit);
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private void enter(AlertDialog dialog, String name, String location) {
		((EditText) dialog.findViewById(R.id.poiname_edit)).setText(name);
		((EditText) dialog.findViewById(R.id.poilocation_edit)).setText(location);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void dialogSetsTargetShownInReadingsAndShare() {
		start();
		fix(place(47.0, 8.0));
		AlertDialog dialog = editTarget();
		// The dialog is prefilled with the current fix in degree:minute form.
		assertEquals("47:0.0 8:0.0", ((EditText) dialog.findViewById(R.id.poilocation_edit)).getText().toString());
		enter(dialog, "Summit", "47:6.0 8:0.0");

		assertEquals(activity.getString(R.string.toast_location_set), ShadowToast.getTextOfLatestToast());
		assertEquals("Summit", reading("Target"));
		// Six minutes of latitude is 0.1°, about 11.1 km due north, hence a bearing of 0°.
		assertEquals("11.1 km", reading("Distance"));
		assertEquals("0°", reading("Bearing"));

		shadowOf(activity).clickMenuItem(R.id.share_clipboard);
		String shared = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText().toString();
		assertTrue(shared, shared.contains("Target: Summit 47 6.0 N 8 0.0 E"));
		assertTrue(shared, shared.contains("Position: 47 0.0 N 8 0.0 E"));
	}

	@Test
	public void wrongLocationIsRefused() {
		start();
		enter(editTarget(), "Somewhere", "north of here");
		assertEquals(activity.getString(R.string.toast_invalid_location), ShadowToast.getTextOfLatestToast());
		// A refused entry leaves no target at all, not an empty one.
		assertNull(activity.targetLocation);
		assertNull(reading("Target"));
	}

	@Test
	public void everyFormatReadsBackToTheSamePlace() {
		start();
		Location[] places = { place(46.951082, 7.438637), place(51.477928, -0.001545),
				place(-33.856784, 151.215297) };
		// Formats 0 to 7 are set directly on the activity, skipping the settings.
		for (int format = 0; format <= 7; format++) {
			activity.locFormat = format;
			for (Location place : places) {
				// Only the first place lies inside the CH1903 grid and only the second inside the
				// OS grid, so grid formats are tried just there.
				if (format == SensorActivity.DATUM_CH1903 && place != places[0]
						|| format == SensorActivity.DATUM_OSGRID && place != places[1]) {
					continue; // outside the national grids
				}
				String text = activity.loc2string(place, false);
				float metres = activity.string2loc(text).distanceTo(place);
				// The 5 m margin absorbs the rounding of each format's text.
				assertTrue(format + ": " + text + " is " + metres + " m off", metres < 5);
			}
		}
	}
}
