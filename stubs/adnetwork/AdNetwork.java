/*
 * Stand-in for the ad network's SDK, which can't be had here. It becomes ready half a second after
 * start() and hands out a plain banner view that shows the word "Ad"; it fetches and shows no ads.
 */
package adnetwork;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class AdNetwork {

    private static boolean ready;

    public static void start(Context context, final Runnable onReady) {
        ready = false;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ready = true;
                onReady.run();
            }
        }, 500);
    }

    public static boolean isReady() {
        return ready;
    }

    public static View createBanner(Context context) {
        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        return banner;
    }
}
