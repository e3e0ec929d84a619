/*
 * Stand-in for the outside ad banner service: a plain placeholder bar, 50dp high, with the word "Ad".
 */
package ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdBanner extends TextView {
	public AdBanner(Context ctx) {
		super(ctx);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.rgb(0xFF, 0xD0, 0x40));
		setHeight((int) (50 * ctx.getResources().getDisplayMetrics().density));
	}
}
