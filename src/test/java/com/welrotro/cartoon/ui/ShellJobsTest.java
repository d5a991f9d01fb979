/*
 * Robolectric tests drive the app's shell screens from start to finish against a local comic
 * server: the splash and guide, the bottom tabs and the back-to-exit rule, update download and
 * install, the discover channels, the web screen and its script bridge, sharing, settings and
 * feedback. Each test starts from a reset database and a running server. It builds activities
 * through Robolectric and drives them by clicking views, then idles the main looper so posted work
 * has run. Background results are awaited with AppRun.waitFor and AppRun.settle. State carried
 * between the steps of a test lives in the preference stores, the public Downloads folder, the
 * shadow application's started-activity and service queues, and the latest toast and dialog.
 */
package com.welrotro.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.icartoons.dxb.wdqk.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welrotro.cartoon.AppRun;
import com.welrotro.cartoon.db.FreshDb;
import com.welrotro.cartoon.dialog.DialogAbout;
import com.welrotro.cartoon.dialog.DialogInput;
import com.welrotro.cartoon.dialog.DialogShare;
import com.welrotro.cartoon.dialog.DialogTips;
import com.welrotro.cartoon.server.DownComicServer;
import com.welrotro.cartoon.storage.ConfigPrefrences;
import com.welrotro.cartoon.storage.DXBPrefrences;
import com.welrotro.cartoon.storage.UserPrefrences;
import com.welrotro.ui.web.ActivityWeb;
import com.welrotro.view.CarlListView;

import comicserver.ComicServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The shell: launch, tabs and exit, update, discover, the web screen, sharing, settings, feedback. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    /**
     * Runs before every test, so each one begins with an empty database and the server up. Tests
     * that take the server down call AppRun.serverUp themselves when they need it back.
     */
    @Before
    public void setUp() throws Exception {
        // Reset comes before the server start, so nothing the server answers is written into state
        // that is about to be cleared.
        FreshDb.reset();
        AppRun.serverUp();
    }

    private static void idle() {
        // Runs everything queued on the main looper. Click handlers, fragment transactions and
        // bridge calls can post work, and the next assertion must see their results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void network(int type) {
        // A negative type stands for no connection and leaves the active network info null, as
        // network(-1) does in the web test. Any other value, such as TYPE_WIFI or TYPE_MOBILE,
        // installs a connected network of that type.
        ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static ActivityMain main() {
        // setup() takes the activity through create, start and resume. The idle lets the first
        // fragment and any posted loads get going before the caller inspects views.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        return main;
    }

    /** Taps a bottom tab and returns the fragment it shows. */
    private static Fragment tab(ActivityMain main, int tabId, String tag) {
        // The idle commits the fragment transaction the click started. Without it, the tag lookup
        // could still find the old tab and the visibility check would fail.
        main.findViewById(tabId).performClick();
        idle();
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag + " shown", f != null && f.isVisible());
        return f;
    }

    private static Dialog latestDialog(Class<? extends Dialog> type) {
        // ShadowDialog only remembers the most recently created dialog. Checking both its type and
        // isShowing makes a stale or dismissed dialog from an earlier step fail the test.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("a " + type.getSimpleName() + " shows, not " + d, type.isInstance(d) && d.isShowing());
        return d;
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id belongs to something other than a TextView, and
        // NullPointerException if the id is not under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ActivitySplash launch() {
        // Uses ACTION_MAIN with CATEGORY_LAUNCHER, the same intent a home screen sends, so the
        // splash takes its normal cold-start path.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(AppRun.app(), ActivitySplash.class.getName());
        return Robolectric.buildActivity(ActivitySplash.class, launcher).setup().get();
    }

    // Launch --------------------------------------------------------------------------------------

    @Test
    public void launchStoresUserIdAndShowsTheGuideOnlyOnTheFirstLaunch() throws Exception {
        ActivitySplash splash = launch();
        // On the first launch the splash fetches a user id from the server and stores it. The test
        // keeps that id to compare after the second launch.
        assertTrue(AppRun.waitFor(() -> !TextUtils.isEmpty(UserPrefrences.getUserId())));
        String userId = UserPrefrences.getUserId();
        // After the two-second settle the splash must have finished and started the guide, which
        // AppRun.next hands back.
        AppRun.settle(2000);
        assertTrue(splash.isFinishing());
        ActivitySplashGuid guide = AppRun.next(ActivitySplashGuid.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.ViewPager);
        // Index 2 is the third page. Passing false skips the scroll animation, so the page is
        // attached after a single idle.
        pager.setCurrentItem(2, false);
        idle();
        View start = null;
        // The pager keeps neighbouring pages attached, and each page layout is expected to hold a
        // btn_start. Only the last page shows it, so the loop keeps whichever one is visible.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.btn_start);
            if (b.getVisibility() == View.VISIBLE) {
                start = b;
            }
        }
        assertNotNull("the last page has a start button", start);
        start.performClick();
        AppRun.next(ActivityMain.class);
        assertTrue(guide.isFinishing());

        // the next launch goes straight to the main screen and keeps the id
        launch();
        AppRun.settle(2000);
        AppRun.next(ActivityMain.class);
        assertEquals(userId, UserPrefrences.getUserId());
    }

    @Test
    public void launchOfflineLeavesNoIdAndBackOnTheSplashOpensNothing() throws Exception {
        // Starting a server on the app's port and stopping it at once leaves requests to that port
        // failing, so the launch runs offline.
        ComicServer.start(AppRun.port()).stop();
        ActivitySplash splash = launch();
        AppRun.settle(2000);
        assertTrue(TextUtils.isEmpty(UserPrefrences.getUserId()));
        // Without an id the splash still moves on to the guide, so a failed fetch does not block
        // the first launch.
        AppRun.next(ActivitySplashGuid.class);
        assertTrue(splash.isFinishing());

        AppRun.serverUp();
        splash = launch();
        // Back is pressed before the splash's delay ends. The settle then gives the delay time to
        // pass, and the null check proves the splash started nothing afterwards.
        splash.onBackPressed();
        AppRun.settle(2000);
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
        // the id is fetched again on the next launch
        assertTrue(AppRun.waitFor(() -> !TextUtils.isEmpty(UserPrefrences.getUserId())));
    }

    // Tabs and exit -------------------------------------------------------------------------------

    @Test
    public void tabsSwitchAndTwoBacksWithinTwoSecondsLeave() throws Exception {
        ActivityMain main = main();
        Fragment home = main.getSupportFragmentManager().findFragmentByTag(Fragment_Home_Main.TAG);
        // Home is the tab shown by default, before any tab is tapped.
        assertTrue(home.isVisible());
        tab(main, R.id.main_tab_message, Fragment_Home_Mine.TAG);
        tab(main, R.id.main_tab_send, Fragment_Home_Discover.TAG);
        tab(main, R.id.main_tab_my, Fragment_Home_Setting.TAG);
        assertFalse(home.isVisible());
        // assertSame shows the home fragment is hidden and shown again, not rebuilt. Recreating it
        // would make the tab lose its loaded state.
        assertSame("the home tab comes back as the same fragment", home, tab(main, R.id.main_tab_home,
                Fragment_Home_Main.TAG));

        // One KeyEvent instance is reused for every back press; only its key code matters to
        // onKeyDown.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再点一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Waiting 2.5 s puts the next press outside the two-second window, so it counts as a first
        // press again. The third press comes at once and finishes the activity.
        AppRun.settle(2500);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse("a second back after 2 s only warns again", main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    // Update --------------------------------------------------------------------------------------

    @Test
    public void updateShowsBadgeDownloadsOnWifiAndSettingsOffersInstall() throws Exception {
        // On Wi-Fi the app both reports the new version and downloads it without being asked.
        network(ConnectivityManager.TYPE_WIFI);
        ActivityMain main = main();
        // This badge on the fourth tab shows once the server reports a version newer than the
        // installed one.
        View badge = main.findViewById(R.id.main_tab4_new);
        assertTrue(AppRun.waitFor(() -> badge.getVisibility() == View.VISIBLE));
        assertTrue(AppRun.waitFor(() -> "新版本下载完成".equals(ShadowToast.getTextOfLatestToast())));
        // The download lands in the public Downloads folder under this fixed name. Other update
        // tests use the same path, so a file left behind by one test carries over into the next.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "dxb-1.1.apk");
        assertTrue(apk.exists());

        Fragment setting = tab(main, R.id.main_tab_my, Fragment_Home_Setting.TAG);
        View update = setting.getView().findViewById(R.id.setting_item_update);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        Dialog offer = latestDialog(DialogTips.class);
        assertEquals("新版本已准备好", text(offer.getWindow().getDecorView(), R.id.dialog_title));
        // The second button accepts the offer. The app then sends an ACTION_VIEW intent with the
        // package-archive MIME type, pointing at the downloaded file.
        offer.findViewById(R.id.dialog_btn2).performClick();
        Intent install = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getName(), install.getData().getLastPathSegment());

        // a file that is not the published one is not offered
        offer.dismiss();
        // Appending one byte changes the file's contents but not its name. The check that follows
        // shows that matching is done on content, not just on the file being there.
        FileOutputStream out = new FileOutputStream(apk, true);
        out.write(1);
        out.close();
        update.performClick();
        // The idle would let any dialog the click posted appear. The latest dialog is then still
        // the dismissed offer, so it reports not showing.
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void updateOnMobileDataWaitsForTheSettingsButtonToDownload() throws Exception {
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "dxb-1.1.apk");
        // Deleting first keeps a file left by an earlier test from making the absence check pass
        // or fail for the wrong reason.
        apk.delete();
        network(ConnectivityManager.TYPE_MOBILE);
        ActivityMain main = main();
        View badge = main.findViewById(R.id.main_tab4_new);
        assertTrue(AppRun.waitFor(() -> badge.getVisibility() == View.VISIBLE));
        // The extra second gives a wrongly started download time to write the file before its
        // absence is checked.
        AppRun.settle(1000);
        assertFalse("nothing is fetched over mobile data", apk.exists());

        Fragment setting = tab(main, R.id.main_tab_my, Fragment_Home_Setting.TAG);
        // On mobile data the first tap on the update row starts the download. The second tap,
        // after the completion toast, offers the install dialog.
        setting.getView().findViewById(R.id.setting_item_update).performClick();
        assertTrue(AppRun.waitFor(() -> "新版本下载完成".equals(ShadowToast.getTextOfLatestToast())));
        setting.getView().findViewById(R.id.setting_item_update).performClick();
        Dialog offer = latestDialog(DialogTips.class);
        assertEquals("新版本已准备好", text(offer.getWindow().getDecorView(), R.id.dialog_title));
    }

    @Test
    public void settingsDownloadsAgainAnUpdateFileThatDoesNotMatch() throws Exception {
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "dxb-1.1.apk");
        network(ConnectivityManager.TYPE_MOBILE);
        ActivityMain main = main();
        // A stored version code of 2 shows the update check has been answered, so the settings row
        // knows there is a version to fetch.
        assertTrue(AppRun.waitFor(() -> ConfigPrefrences.getVersionCode() == 2));
        // The Downloads folder may not exist yet in a fresh sandbox, and the stream below would
        // fail without it.
        apk.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(apk); // a partial download
        out.write(1);
        out.close();
        // The one-byte file does not match the published update, so tapping the row downloads it
        // again instead of offering it.
        View update = tab(main, R.id.main_tab_my, Fragment_Home_Setting.TAG).getView().findViewById(R.id.setting_item_update);
        update.performClick();
        assertTrue(AppRun.waitFor(() -> "新版本下载完成".equals(ShadowToast.getTextOfLatestToast())));
        update.performClick();
        assertEquals("新版本已准备好", text(latestDialog(DialogTips.class).getWindow().getDecorView(), R.id.dialog_title));
    }

    @Test
    public void clearingTheCacheLetsTheNextLaunchAskForUpdatesAgain() throws Exception {
        // This first launch answers the update check and stores version code 2.
        network(ConnectivityManager.TYPE_MOBILE);
        main();
        assertTrue(AppRun.waitFor(() -> ConfigPrefrences.getVersionCode() == 2));
        // while the last answer is cached, a launch does not ask again
        ConfigPrefrences.setVersionCode(0);
        ActivityMain main = main();
        AppRun.settle(1000);
        assertEquals(0, ConfigPrefrences.getVersionCode());

        // Clearing the cache drops the cached answer. The fresh main() then asks again, restoring
        // code 2 and showing the badge.
        tab(main, R.id.main_tab_my, Fragment_Home_Setting.TAG).getView().findViewById(R.id.setting_item_clear_cache)
                .performClick();
        View badge = main().findViewById(R.id.main_tab4_new);
        assertTrue(AppRun.waitFor(() -> ConfigPrefrences.getVersionCode() == 2 && badge.getVisibility() == View.VISIBLE));
    }

    // Discover ------------------------------------------------------------------------------------

    private static List<String> texts(View v, List<String> into) {
        // Collects the text of every TextView under v, depth first in child order. EditText and
        // Button are TextViews and are counted too; other leaf views add nothing.
        if (v instanceof TextView) {
            into.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void discoverShowsChannelsPagesArticlesAndOpensOne() throws Exception {
        ActivityMain main = main();
        Fragment discover = tab(main, R.id.main_tab_send, Fragment_Home_Discover.TAG);
        View indicator = discover.getView().findViewById(R.id.indicator);
        // The indicator holds one text per channel. The test waits for all three before comparing
        // them in order.
        assertTrue(AppRun.waitFor(() -> texts(indicator, new ArrayList<String>()).size() == 3));
        assertEquals(Arrays.asList("资讯", "活动", "专题"), texts(indicator, new ArrayList<String>()));

        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
        // pages, so this finds the first channel's fragment.
        Fragment child = discover.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        CarlListView list = (CarlListView) child.getView().findViewById(R.id.mlistview);
        TextView footer = (TextView) child.getView().findViewById(R.id.mprogress_msg);
        // rows are the header, the articles and the footer
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 5 + 2));
        assertEquals("下一页", footer.getText().toString());
        // Each tap on the footer loads the next page: 5 articles become 10, then 12. The last page
        // holds only two, and the footer then shows the total count instead of the next-page
        // label.
        child.getView().findViewById(R.id.mprogress_layout).performClick();
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 10 + 2));
        child.getView().findViewById(R.id.mprogress_layout).performClick();
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 12 + 2));
        assertEquals("共12条记录", footer.getText().toString());

        // Position 0 is the header, so position 2 is the second article. That is why the url ends
        // in id=2.
        list.performItemClick(null, 2, 0);
        Intent web = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
        assertEquals("星海少年完结感言", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").endsWith("/article?id=2"));
    }

    @Test
    public void discoverOfflineShowsTheErrorAndATapRetries() throws Exception {
        // Same trick as the offline launch: nothing answers on the port, so the channel request
        // fails.
        ComicServer.start(AppRun.port()).stop();
        ActivityMain main = main();
        Fragment discover = tab(main, R.id.main_tab_send, Fragment_Home_Discover.TAG);
        View empty = discover.getView().findViewById(R.id.mViewEmpty);
        TextView msg = (TextView) empty.findViewById(R.id.empty_msg);
        assertTrue(AppRun.waitFor(() -> "网络连接失败，请检查网络".equals(msg.getText().toString())));
        // While loading has failed, the indicator is hidden and the empty view shows the network
        // error instead.
        assertEquals(View.GONE, discover.getView().findViewById(R.id.indicator).getVisibility());

        AppRun.serverUp();
        // Tapping the empty view reloads the channels. On success the indicator returns and the
        // empty layout is hidden.
        empty.findViewById(R.id.empty_layout).performClick();
        View indicator = discover.getView().findViewById(R.id.indicator);
        assertTrue(AppRun.waitFor(() -> indicator.getVisibility() == View.VISIBLE));
        assertEquals(Arrays.asList("资讯", "活动", "专题"), texts(indicator, new ArrayList<String>()));
        assertEquals(View.GONE, empty.findViewById(R.id.empty_layout).getVisibility());
    }

    // The web screen ------------------------------------------------------------------------------

    private static Object jsApi(ActivityWeb web) {
        WebView view = (WebView) web.findViewById(R.id.webview_webview);
        // The shadow WebView records each object added with addJavascriptInterface under its name.
        // The result is null if the page bridge was never registered under this name.
        return shadowOf(view).getJavascriptInterface("Jx885WebApi");
    }

    private static void js(Object api, String method, Object... args) throws Exception {
        // Calls every public method with this name by reflection, so each overload is invoked. The
        // arguments must fit each one, or Method.invoke throws IllegalArgumentException. The idle
        // afterwards runs whatever the bridge posted to the main looper.
        for (Method m : api.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.invoke(api, args);
            }
        }
        idle();
    }

    @Test
    public void webScreenLoadsThePageAndItsScriptReachesTheApp() throws Exception {
        // Points at the local test server, so the article page is served by ComicServer.
        String url = "http://127.0.0.1:" + AppRun.port() + "/article?id=1";
        Intent intent = new Intent(AppRun.app(), ActivityWeb.class).putExtra("url", url).putExtra("title", "本周新番速递")
                .putExtra("mImageUrl", "").putExtra("isShowShare", true);
        ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, intent).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview_webview);
        // The activity loads the url from its extras during setup, so the last loaded url must be
        // exactly that extra.
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
        assertEquals("本周新番速递", text(web.getWindow().getDecorView(), R.id.actionbar_title));
        Object api = jsApi(web);
        assertNotNull("the page has its bridge", api);

        // A share call with an empty url is dropped, and no dialog is created at all.
        js(api, "Share", "分享标题", "内容", "", "");
        assertNull("a share with no url is ignored", ShadowDialog.getLatestDialog());
        // With a url, the bridge opens the share dialog. Tapping Weibo reports success in a toast
        // and closes the dialog.
        js(api, "Share", "分享标题", "内容", url, "");
        Dialog share = latestDialog(DialogShare.class);
        share.findViewById(R.id.dialog_share_weibo).performClick();
        idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());

        // With no forward history the bridge answers the page by loading a javascript: url. That
        // url calls Jx885WebJson with a JSON object naming the function and success false.
        js(api, "WebViewGoForward");
        String answer = shadowOf(view).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:Jx885WebJson('{") && answer.endsWith("}')")
                && answer.contains("\"func\":\"WebViewGoForward\"") && answer.contains("\"success\":false"));
        // The second argument is appended as the query, so url plus "a=1" loads url?a=1.
        js(api, "WebViewLoadUrl", url, "a=1");
        assertEquals(url + "?a=1", shadowOf(view).getLastLoadedUrl());
        js(api, "WebViewFinish");
        assertTrue(web.isFinishing());

        // offline: the retry button shows
        network(-1);
        // With no active network the rebuilt activity shows the error view with its retry button
        // instead of the page.
        web = Robolectric.buildActivity(ActivityWeb.class, intent).setup().get();
        assertEquals(View.VISIBLE, web.findViewById(R.id.webview_err).getVisibility());
        // the share button opens the share dialog for the page
        web.findViewById(R.id.actionbar_right).performClick();
        latestDialog(DialogShare.class);
    }

    @Test
    public void aPhoneLinkInThePageOpensTheDialerAndTheWebViewLeavesIt() throws Exception {
        String url = "http://127.0.0.1:" + AppRun.port() + "/article?id=1";
        Intent intent = new Intent(AppRun.app(), ActivityWeb.class).putExtra("url", url).putExtra("title", "本周新番速递");
        ActivityWeb web = Robolectric.buildActivity(ActivityWeb.class, intent).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview_webview);
        // A true return means the WebView client handled the tel: link itself. It starts the
        // dialer with the same tel: data rather than letting the WebView load it.
        assertTrue("handled by the app", shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:10086"));
        Intent dial = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    // Sharing -------------------------------------------------------------------------------------

    @Test
    public void shareFromSettingsGoesToWeiboAndReportsTheOutcome() throws Exception {
        ActivityMain main = main();
        // the home page stores its featured comic, which the app's share carries
        assertTrue(AppRun.waitFor(() -> "1001".equals(DXBPrefrences.getContentId())));
        Fragment setting = tab(main, R.id.main_tab_my, Fragment_Home_Setting.TAG);
        setting.getView().findViewById(R.id.setting_item_share).performClick();
        Dialog share = latestDialog(DialogShare.class);
        // shareUrl is private, so reflection reads it. Its query carries category 1 and the
        // featured content id 1001 stored by the home page.
        Field link = DialogShare.class.getDeclaredField("shareUrl");
        link.setAccessible(true);
        assertTrue(String.valueOf(link.get(share)).endsWith("share?catId=1&contentId=1001"));
        assertEquals("the WeChat button follows is_use_weixin_share", View.GONE,
                share.findViewById(R.id.dialog_share_wx).getVisibility());
        share.findViewById(R.id.dialog_share_weibo).performClick();
        idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());
    }

    @Test
    public void weChatsRefreshBroadcastRegistersTheApp() throws Exception {
        // registeredAppIds is a static list on WXAPIFactory and keeps entries across tests. It is
        // cleared first so only this broadcast's registration is counted.
        WXAPIFactory.registeredAppIds.clear();
        // This action is the refresh broadcast the app's receiver listens for. The idle lets the
        // receiver run and register the app id exactly once.
        AppRun.app().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        idle();
        assertEquals(Arrays.asList("YOUR_WECHAT_APP_ID"), WXAPIFactory.registeredAppIds);
    }

    // Settings ------------------------------------------------------------------------------------

    @Test
    public void settingsSwitchCacheTypeClearCacheAndAbout() throws Exception {
        // 2048 bytes in the cache directory is enough for the size row to show a value in KB.
        File cached = new File(AppRun.app().getCacheDir(), "page.tmp");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[2048]);
        out.close();
        ActivityMain main = main();
        Fragment setting = tab(main, R.id.main_tab_my, Fragment_Home_Setting.TAG);
        View v = setting.getView();
        assertTrue(text(v, R.id.setting_item_size_cache).endsWith("KB"));
        ImageButton swicher = (ImageButton) v.findViewById(R.id.item_network_cache_btn);
        assertFalse(ConfigPrefrences.isCacheNetwork());
        assertEquals(R.drawable.swicher_close, shadowOf(swicher.getDrawable()).getCreatedFromResId());
        // Emptying the started-services queue makes sure the next started service comes from the
        // toggle below.
        shadowOf(AppRun.app()).clearStartedServices();
        // Turning on network caching saves the preference, swaps the switch image to its open
        // state, and starts DownComicServer.
        v.findViewById(R.id.setting_item_network_cache).performClick();
        assertTrue(ConfigPrefrences.isCacheNetwork());
        assertEquals(R.drawable.swicher_open, shadowOf(swicher.getDrawable()).getCreatedFromResId());
        assertEquals(DownComicServer.class.getName(),
                shadowOf(AppRun.app()).getNextStartedService().getComponent().getClassName());

        v.findViewById(R.id.cache_type_3).performClick();
        assertEquals(3, ConfigPrefrences.getCacheType());

        // Clearing the cache deletes the file, blanks the size row and confirms with a toast.
        v.findViewById(R.id.setting_item_clear_cache).performClick();
        assertFalse(cached.exists());
        assertEquals("", text(v, R.id.setting_item_size_cache));
        assertEquals("已清除", ShadowToast.getTextOfLatestToast());

        // The about dialog shows the app name and version. Its second button closes it.
        v.findViewById(R.id.setting_item_about).performClick();
        Dialog about = latestDialog(DialogAbout.class);
        assertEquals("动漫 v1.0", text(about.getWindow().getDecorView(), R.id.dialog_content));
        about.findViewById(R.id.dialog_btn2).performClick();
        assertFalse(about.isShowing());
    }

    // Feedback ------------------------------------------------------------------------------------

    @Test
    public void feedbackIsSentAndAnEmptyOneSendsNothing() throws Exception {
        ActivityMain main = main();
        Fragment setting = tab(main, R.id.main_tab_my, Fragment_Home_Setting.TAG);
        List<Throwable> crashes = new ArrayList<Throwable>();
        // The previous default handler is saved and restored in finally, so exceptions on other
        // threads go into crashes during this test only and later tests keep the normal handler.
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            feedback(setting, crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
    }

    /**
     * Three rounds: an empty entry closes the dialog and sends nothing, a filled entry gets the
     * thank-you toast, and a filled entry with the server down gets the failure toast.
     */
    private static void feedback(Fragment setting, List<Throwable> crashes) throws Exception {
        setting.getView().findViewById(R.id.setting_item_report).performClick();
        Dialog input = latestDialog(DialogInput.class);
        assertEquals("意见反馈", text(input.getWindow().getDecorView(), R.id.actionbar_title));
        input.findViewById(R.id.actionbar_right).performClick();
        assertFalse(input.isShowing());
        AppRun.settle(3000);
        // No toast has appeared yet in this test, so a null latest toast shows the empty
        // submission produced none during the three-second wait.
        assertNull("an empty feedback sends nothing and says nothing", ShadowToast.getTextOfLatestToast());
        assertTrue("the dialog's keyboard timer ran without error", crashes.isEmpty());

        setting.getView().findViewById(R.id.setting_item_report).performClick();
        input = latestDialog(DialogInput.class);
        ((EditText) input.findViewById(R.id.dialog_input)).setText("翻页太慢");
        input.findViewById(R.id.actionbar_right).performClick();
        assertTrue(AppRun.waitFor(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast())));

        // Taking the server down before the third submission makes the send fail, so the failure
        // toast replaces the earlier thank-you one.
        ComicServer.start(AppRun.port()).stop();
        setting.getView().findViewById(R.id.setting_item_report).performClick();
        input = latestDialog(DialogInput.class);
        ((EditText) input.findViewById(R.id.dialog_input)).setText("翻页太慢");
        input.findViewById(R.id.actionbar_right).performClick();
        assertTrue(AppRun.waitFor(() -> "反馈失败，请重试".equals(ShadowToast.getTextOfLatestToast())));
    }
}
