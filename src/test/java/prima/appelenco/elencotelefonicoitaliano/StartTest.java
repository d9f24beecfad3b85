/*
 * Robolectric tests for the app's start: the Intro screen's timing, the interstitial shown on a
 * counted launch, the three home buttons of MainActivity, and the offline check. Each test builds
 * an activity, advances or idles the main looper, and follows the started activity with
 * Support.next.
 */
package prima.appelenco.elencotelefonicoitaliano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void introShowsItsLayoutThenMainActivity() {
        // With the Italian locale, Intro must show imageView1.
        Locale.setDefault(Locale.ITALY);
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        assertNotNull(intro.findViewById(R.id.imageView1));

        // Nothing has started at 2900 ms; the next 100 ms reaches 3000 ms, which starts
        // MainActivity and finishes Intro.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(intro).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Support.next(intro, MainActivity.class);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void fifthLaunchShowsTheInterstitialAndItsDismissalOpensMainActivity() {
        Locale.setDefault(Locale.ENGLISH);
        // A count of 5 stored under show_interstitial makes this launch show the interstitial, and
        // with the English locale the layout shows imageView3.
        context.getSharedPreferences("show_interstitial", Context.MODE_PRIVATE).edit().putInt("show_interstitial", 5).commit();
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        assertNotNull(intro.findViewById(R.id.imageView3));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // That the ad was shown is checked only through its log line under the tag "TAG".
        assertTrue(ShadowLog.getLogsForTag("TAG").stream().anyMatch(log -> log.msg.equals("The ad was shown.")));
        Support.next(intro, MainActivity.class);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void homeButtonsOpenTheThreeSearches() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button1).performClick();
        Support.next(main, AddressName.class);
        main.findViewById(R.id.button2).performClick();
        Support.next(main, OnlyAddress.class);
        main.findViewById(R.id.button3).performClick();
        Support.next(main, OnlyNumber.class);
    }

    @Test
    public void offlineAHomeButtonOpensNothingAndSaysSo() {
        // With the default network marked inactive, a home button starts nothing and shows
        // toast_no_internet.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button1).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(context.getString(R.string.toast_no_internet), ShadowToast.getTextOfLatestToast());
    }
}
