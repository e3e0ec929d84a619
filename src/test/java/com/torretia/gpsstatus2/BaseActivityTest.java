/*
 * Checks BaseActivity through StatusActivity. It covers banner presence by screen size and the
 * conversion page names the tracker logs under UsageTracker.TAG. It also covers the one-time
 * version toast and the ErrorReporter round trip across restarts. Preferences start empty in each
 * test, so the first start always counts as a new version.
 */
package com.torretia.gpsstatus2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import ads.AdBanner;
import analytics.UsageTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest extends AppTest {

	private boolean hasBanner() {
		ViewGroup main = activity.findViewById(R.id.main);
		for (int i = 0; i < main.getChildCount(); i++) {
			if (main.getChildAt(i) instanceof AdBanner) {
				return true;
			}
		}
		return false;
	}

	private String tracked() {
		// All messages logged under the tracker's tag are joined, so a contains check finds an
		// event anywhere in the sequence.
		return ShadowLog.getLogsForTag(UsageTracker.TAG).stream().map(l -> l.msg)
				.collect(Collectors.joining("\n"));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void adSupportedScreenShowsBanner() {
		start();
		assertTrue(hasBanner());
		assertTrue(tracked().contains("page /conversion/adsupported"));
	}

	@Test
	public void smallScreenIsFreeWithoutBanner() {
		start();
		assertFalse(hasBanner());
		assertTrue(tracked().contains("page /conversion/free"));
		controller.pause();
		// Pausing leads the tracker to log a message beginning with "stop ".
		assertTrue(tracked().contains("stop "));
	}

	@Test
	public void versionNoticeShowsOnce() {
		start();
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.toast_program_updated)));
		controller.pause().stop().destroy();
		ShadowToast.reset();
		// The restart reads the version stored by the first start, so no toast appears.
		start();
		assertFalse(ShadowToast.showedToast(activity.getString(R.string.toast_program_updated)));
	}

	@Test
	public void crashLeavesReportThatNextStartOffersToSend() {
		start();
		// Calling the installed default handler directly writes the report without ending the test
		// thread.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("compass broke"));
		controller.pause().stop().destroy();

		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// OK starts a chooser whose EXTRA_INTENT holds the send intent with the report text.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("compass broke"));

		controller.pause().stop().destroy();
		ShadowAlertDialog.reset();
		// The report was deleted at the previous start, so the third start offers nothing.
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
