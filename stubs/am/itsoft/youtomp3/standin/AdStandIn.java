// Stands in for the ad service (an interstitial shown on every SHOW_AD): records and logs each show.
package am.itsoft.youtomp3.standin;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdStandIn {
    /** One entry per show: the class name of the context it was shown in. */
    public static final List<String> shows = Collections.synchronizedList(new ArrayList<>());

    public static void show(Context context) {
        shows.add(context.getClass().getName());
        Log.i("AdStandIn", "ad shown (" + shows.size() + ")");
    }
}
