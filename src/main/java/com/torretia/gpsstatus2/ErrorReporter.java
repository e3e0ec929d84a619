/*
 * A single shared instance, created lazily under the class lock, becomes the default
 * uncaught-exception handler the first time checkErrorAndSendMail runs, and it remembers the
 * handler it replaced. On a crash it writes time, version, device and stack trace to a file in the
 * app's files directory, then passes the exception on. The next call of checkErrorAndSendMail
 * reads that file, deletes it, and offers its text through a share chooser. Crashes before the
 * first call are not recorded, because the handler is not installed yet.
 */
package com.torretia.gpsstatus2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.Date;

// Writes a report of an uncaught exception and offers to send it on the next start
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

	private static final String REPORT_FILE = "crash_report.txt";
	private static ErrorReporter instance;

	private Thread.UncaughtExceptionHandler previousHandler;
	private Context context;

	public static synchronized ErrorReporter getInstance() {
		if (instance == null) {
			instance = new ErrorReporter();
		}
		return instance;
	}

	public void checkErrorAndSendMail(final Context ctx) {
		// Stored for uncaughtException, which gets no context of its own; the application context
		// outlives the activity passed in.
		context = ctx.getApplicationContext();
		// The check stops a repeated call from recording this object as its own previous handler,
		// which would make uncaughtException call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previousHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}

		File report = new File(ctx.getFilesDir(), REPORT_FILE);
		if (!report.exists()) {
			return;
		}
		final String text;
		try {
			text = new String(Files.readAllBytes(report.toPath()), "UTF-8");
		} catch (IOException e) {
			return;
		} finally {
			// Deleted whether or not the read worked, so each report is offered at most once and
			// an unreadable one is dropped.
			report.delete();
		}
		new AlertDialog.Builder(ctx)
				.setTitle(R.string.crash_dialog_title)
				.setMessage(R.string.crash_dialog_message)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
					Intent send = new Intent(Intent.ACTION_SEND);
					send.setType("text/plain");
					send.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.crash_dialog_title));
					send.putExtra(Intent.EXTRA_TEXT, text);
					ctx.startActivity(Intent.createChooser(send, null));
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public void uncaughtException(Thread thread, Throwable e) {
		// FileWriter without append replaces any earlier report, so only the latest crash is kept.
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(
				context.getFilesDir(), REPORT_FILE)))) {
			out.println("Time: " + new Date());
			out.println("Version: " + context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName);
			out.println("Device: " + Build.MANUFACTURER + " " + Build.MODEL
					+ ", Android " + Build.VERSION.RELEASE);
			out.println();
			e.printStackTrace(out);
		} catch (Exception ignored) {
		}
		// With no previous handler the exception stops here once the report is written.
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, e);
		}
	}
}
