/*
 * Runs the ad manager and its reply handling against a local platform server configured from a
 * properties file. Each test points the SDK at the server's URLs through PropertyStore, calls the
 * manager, and waits for the answer to reach the main looper. It then checks the shared slot, the
 * requests the server recorded, or the statistics counters. The manager and the slot are
 * singletons, so setUp resets the slot and clears the manager's current views before each test.
 */
package com.telnetec.ads.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import adplatform.AdPlatform;

import com.telnetec.ads.AdConfig;
import com.telnetec.ads.AdSlotManager;
import com.telnetec.ads.AdStatCounter;
import com.telnetec.ads.AdsApi;
import com.telnetec.ads.HttpMessage;
import com.telnetec.ads.HttpResponseBody;
import com.telnetec.ads.PropertyStore;
import com.wy.service.LoadService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The SDK against the stand-in ad platform (stubs/adplatform) on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AdTelneTecManagerTest {
    private AdPlatform platform;
    private String url;
    private Activity activity;
    private AdConfig slot;
    /**
     * The same manager instance serves every test, which is why its view fields are cleared in
     * setUp.
     */
    private final AdTelneTecManager manager = AdTelneTecManager.getInstance();

    @Before
    public void setUp() throws Exception {
        platform = new AdPlatform(new File("stubs/adplatform/platform.properties"));
        url = platform.start();
        // Sends the SDK's info request to this server's /info path.
        PropertyStore.writeProperty("platformAdsInfoUrl", url + "/info");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        slot = AdSlotManager.getInstance().ensureSlot();
        // An earlier test may leave the shared slot filled, so each test starts from a reset slot.
        slot.reset();
        manager.curBannerView = null;
        manager.curInterstitialView = null;
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp.
        platform.stop();
    }

    /** Waits until the platform's answer is posted to the main thread, then runs it. */
    private static void awaitAnswer() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Polls at most 1000 times at 10 ms each, about 10 s, while nothing is queued, then runs
        // whatever was posted; if nothing arrived, idle runs nothing.
        for (int i = 0; i < 1000 && main.isIdle(); i++) {
            Thread.sleep(10);
        }
        main.idle();
    }

    private void init() throws InterruptedException {
        // "0" is the second init argument, and the request carries it back as hl.
        manager.init(activity, "0");
        awaitAnswer();
    }

    @Test
    public void initFillsTheSlotFromThePlatformCreatesTheDatabaseAndStartsLoadService() throws Exception {
        init();
        // The four slot fields hold the values the platform's reply gives under its configured
        // properties.
        assertEquals("req-20001 1 stub-app-1 stub-ad-1",
                slot.requestId + " " + slot.platformType + " " + slot.platformId + " " + slot.bannerAdId);
        JSONObject sent = new JSONObject(platform.received("/info").get(0));
        // The request carries the package name as pn and the init argument as hl.
        assertEquals(activity.getPackageName() + " 0", sent.getString("pn") + " " + sent.getString("hl"));
        assertTrue(new File(activity.getApplicationInfo().dataDir, "com.wy.core.ad/wyad.db").exists());
        assertEquals(LoadService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void anAnswerTheSdkRejectsLeavesTheSlotReset() throws Exception {
        // With "in" set to 0 the answer is rejected, and the slot ends up reset: platformType -1
        // and no request id.
        platform.config.setProperty("in", "0");
        init();
        assertEquals(-1, slot.platformType);
        assertNull(slot.requestId);

        platform.config.setProperty("in", "1");
        init();
        assertEquals(1, slot.platformType);
        // Removing pid makes the answer rejected again.
        platform.config.remove("pid");
        init();
        assertEquals(-1, slot.platformType);

        // with no platform URL set nothing is sent, and the slot is reset as after a failed request
        platform.config.setProperty("pid", "stub-app-1");
        init();
        // An empty URL means the next init sends no request but still resets the slot.
        PropertyStore.writeProperty("platformAdsInfoUrl", "");
        init();
        assertEquals(-1, slot.platformType);
        // Five init calls reached the server only four times, because the last had no URL.
        assertEquals(4, platform.received("/info").size());
    }

    @Test
    public void aReplyThatIsNoCipherTextResetsTheSlot() {
        slot.platformType = 1;
        HttpMessage reply = new HttpMessage();
        reply.body = new HttpResponseBody();
        reply.body.open("");
        byte[] page = "<html>sign in</html>".getBytes();
        reply.body.write(page, page.length);
        // A reply body that is not cipher text, such as a sign-in page, must reset a slot that was
        // set before.
        new AdsApi().responsePlatformAdsInfo(reply);
        assertEquals(-1, slot.platformType);
    }

    @Test
    public void aSettingWhoseKeyEndsAnotherKeepsItsOwnValue() {
        // Keys are matched whole: "InfoUrl" ends "platformAdsInfoUrl", but writing it leaves the
        // longer key with its value from setUp.
        PropertyStore.writeProperty("InfoUrl", "http://127.0.0.1/other");
        assertEquals(url + "/info", PropertyStore.readProperty("platformAdsInfoUrl"));
        assertEquals("http://127.0.0.1/other", PropertyStore.readProperty("InfoUrl"));
    }

    @Test
    public void viewsMadeBeforeTheAnswerAreConfiguredWhenItArrives() throws Exception {
        // Set before init, so the answer carries "at" as 1.
        platform.config.setProperty("at", "1");
        BannerView banner = new BannerView(activity);
        InterstitialView interstitial = new InterstitialView(activity);
        // Constructing a view registers it with the manager as its current banner or interstitial.
        assertSame(banner, manager.curBannerView);
        assertSame(interstitial, manager.curInterstitialView);

        init();
        activity.setContentView(banner);
        banner.showAds();
        interstitial.loadAds();
        interstitial.showAds();
        shadowOf(Looper.getMainLooper()).idle();
        // The banner got one child view and the interstitial's dialog is showing; showing it also
        // cleared the manager's interstitial reference.
        assertEquals(1, banner.getChildCount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(manager.curInterstitialView);
    }

    @Test
    public void aBannerDestroyedBeforeTheAnswerIsLeftAlone() throws Exception {
        BannerView banner = new BannerView(activity);
        // Destroying the banner before the answer unregisters it, so the answer does not configure
        // it and adInfo stays null.
        banner.destroy();
        assertNull(manager.curBannerView);
        init();
        assertNull(banner.adInfo);
    }

    @Test
    public void statisticsReportReachesThePlatformAndClearsCountersOnlyOnSuccess() throws Exception {
        slot.platformType = 1;
        AdStatCounter counter = slot.getAdStat(0);
        // Counter 0 now holds 3 requests, 2 shows and 1 click.
        counter.add(3, 2, 1);

        // The server does not serve this path, so the report fails and the counter must keep its
        // counts.
        PropertyStore.writeProperty("reportStatisDataUrl", url + "/missing");
        manager.reqReportStatisData("cid-1", 1, 0, 3, 2, 1, 0, 0, 0);
        awaitAnswer();
        assertEquals(3, counter.requestCount);

        PropertyStore.writeProperty("reportStatisDataUrl", url + "/report");
        manager.reqReportStatisData("cid-1", 1, 0, 3, 2, 1, 0, 0, 0);
        awaitAnswer();
        // The successful report carries the numbers passed to reqReportStatisData, and only then
        // are all three counts zeroed.
        JSONObject sent = new JSONObject(platform.received("/report").get(0));
        assertEquals("1 0 3 2 1", sent.getInt("pt") + " " + sent.getInt("at") + " " + sent.getInt("req")
                + " " + sent.getInt("shw") + " " + sent.getInt("clk"));
        assertEquals(0, counter.requestCount + counter.showCount + counter.clickCount);
    }
}
