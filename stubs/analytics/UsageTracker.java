/*
 * Stand-in for the outside usage analytics service: it receives the session start, each tracked
 * page and the session stop, and writes each to the log (tag "UsageTracker") instead of sending it.
 */
package analytics;

import android.content.Context;
import android.util.Log;

public class UsageTracker {
	public static final String TAG = "UsageTracker";

	private String session;

	public void startSession(Context ctx) {
		session = ctx.getPackageName() + "@" + System.currentTimeMillis();
		Log.i(TAG, "start " + session);
	}

	public void trackPageView(String page) {
		Log.i(TAG, "page " + page + " (" + session + ")");
	}

	public void stopSession() {
		Log.i(TAG, "stop " + session);
		session = null;
	}
}
