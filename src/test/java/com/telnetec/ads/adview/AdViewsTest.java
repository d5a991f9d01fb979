/*
 * Exercises BannerView and InterstitialView against the shared ad slot, with the ad database
 * initialized. Each test sets the slot's platformType, creates a view with an Events listener and
 * runs the main looper. It then checks the child view or spot shown, the order of listener events,
 * and the rows written to the database. setUp resets the slot and fills its ids, so rows and
 * requests carry known values.
 */
package com.telnetec.ads.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.telnetec.ads.AdConfig;
import com.telnetec.ads.AdDatabase;
import com.telnetec.ads.AdRecord;
import com.telnetec.ads.AdSlotManager;

import net.youmi.android.normal.spot.SpotManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {
    private Activity activity;
    private AdConfig slot;
    private final Events events = new Events();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdDatabase.getInstance().initialize(activity);
        slot = AdSlotManager.getInstance().ensureSlot();
        slot.getAdStat(0); // a counter made before the reset
        slot.reset();
        slot.requestId = "req-1";
        slot.platformId = "pid-1";
        slot.bannerAdId = "banner-1";
        slot.interstitialAdId = "inter-1";
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the type, attaches the view as the activity's content so it is laid out, asks it to
     * show, and runs the posted work.
     */
    private BannerView showBanner(int platformType) {
        slot.platformType = platformType;
        BannerView view = new BannerView(activity);
        view.setADListener(events);
        activity.setContentView(view);
        view.showAds();
        idle();
        return view;
    }

    @Test
    public void bannerShowsTheConfiguredPlatformAndPassesItsEvents() {
        // Indexed by platform type: each entry is the package prefix expected for that type's
        // banner child. Indexes 0 and 3 are never read.
        String[] sdk = {null, "com.qq.e.", "com.google.android.gms.", null, "com.baidu.", "com.sixth.", "net.youmi."};
        for (int type : new int[] {1, 2, 4, 5, 6}) {
            BannerView view = showBanner(type);
            assertEquals("type " + type, 1, view.getChildCount());
            assertTrue(view.getChildAt(0).getClass().getName().startsWith(sdk[type]));
            // Each banner is destroyed before the next one is built.
            view.destroy();
        }
        // With type 7 the view gets no child.
        assertEquals(0, showBanner(7).getChildCount());

        events.seen.setLength(0);
        BannerView gdt = showBanner(1);
        gdt.getChildAt(0).performClick();
        // A click on the type-1 banner child arrives after request, receive and show, in that
        // order, through the listener.
        assertEquals("request receive show click", events.seen.toString());
    }

    @Test
    public void requestShowAndClickCountsLandInTheDatabase() throws Exception {
        AdDatabase.getInstance().queryRecords(); // starts from an empty table
        showBanner(1).getChildAt(0).performClick();

        // The request, show and click of one banner are written as a single row under the slot's
        // request id, platform type 1 and ad type 0.
        Vector rows = AdDatabase.getInstance().queryRecords();
        assertEquals(1, rows.size());
        JSONObject row = new JSONObject(((AdRecord) rows.get(0)).toJson());
        assertEquals("req-1 1 0", row.getString("id") + " " + row.getString("pt") + " " + row.getString("at"));
        assertEquals("1 1 1", row.getInt("req") + " " + row.getInt("shw") + " " + row.getInt("clk"));
        // Writing the row zeroes the in-memory counter for ad type 0.
        assertEquals(0, slot.getAdStat(0).requestCount);

        // a slot reset also clears the counters kept for the next write
        slot.getAdStat(1).add(2, 2, 2);
        slot.reset();
        assertEquals(0, slot.getAdStat(1).requestCount + slot.getAdStat(1).showCount);
    }

    @Test
    public void interstitialLoadsShowsAndForwardsTheLifecycle() {
        slot.platformType = 6;
        InterstitialView view = new InterstitialView(activity);
        view.setADListener(events);
        view.loadAds();
        view.showAds();
        idle();
        assertTrue(view.isAdsShowing());
        // Loading produces request and receive, and showing adds show.
        assertEquals("request receive show", events.seen.toString());

        // A back press closes the interstitial, and closed is the last event.
        view.onBackPressed();
        idle();
        assertFalse(view.isAdsShowing());
        assertTrue(events.seen.toString().endsWith("closed"));

        // A new load after the close leaves it showing through resume, pause and stop; only
        // onDestroy leaves SpotManager reporting no spot shown.
        view.loadAds();
        idle();
        view.onResume();
        view.onPause();
        view.onStop();
        assertTrue(view.isAdsShowing());
        view.onDestroy();
        assertFalse(SpotManager.getInstance(activity).isSpotShowing());
    }

    @Test
    public void aShowOrLoadAskedBeforeThePlugInSdkLoadedRunsOnceItHas() {
        // While the slot holds type 7 the show waits. After the type changes to 1, the completion
        // signal replays it with the type current then.
        BannerView banner = showBanner(7);
        slot.platformType = 1;
        banner.onLoadPlugSDKComplete();
        idle();
        assertEquals(1, banner.getChildCount());

        slot.platformType = 7;
        InterstitialView interstitial = new InterstitialView(activity);
        // The interstitial load waits in the same way and, after the signal, runs as type 6 and
        // shows.
        interstitial.loadAds();
        slot.platformType = 6;
        interstitial.onLoadPlugSDKComplete();
        idle();
        assertTrue(interstitial.isAdsShowing());
        interstitial.onDestroy();
    }
}
