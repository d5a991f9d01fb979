/*
 * Exercises the home page, the comic detail page and the reader ActivityComicPlay under
 * Robolectric against the local comic server, on a tall h1600dp screen that lays out whole lists
 * and the 12-cell grid as children. home opens ActivityMain and waits for the category list,
 * clearing the activities it started, so started() later returns only intents launched by the
 * test's own taps. comicInfo and read build on it to open the featured comic's detail page and
 * then its reader. tap hits the shown page's PhotoView left or right of centre and steps frames
 * until the pager settles. progress reads the "第N话 page/total" label that the reader assertions
 * check.
 */
package com.welrotro.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.AppRun;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.db.DBHelperSerial;
import com.welrotro.cartoon.db.FreshDb;
import com.welrotro.ui.web.ActivityWeb;
import com.welrotro.view.ViewPageAd;

import android.app.Dialog;
import android.content.ContentResolver;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.welrotro.cartoon.bean.BeanLookHistory;
import com.welrotro.cartoon.db.DBHelperLookHistory;
import com.welrotro.cartoon.dialog.DialogComicPlayTips;
import com.welrotro.cartoon.dialog.DialogControlBright;
import com.welrotro.cartoon.storage.ConfigPrefrences;
import com.welrotro.cartoon.util.SoftApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.qq.e.ads.banner.BannerView;
import comicserver.ComicServer;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import uk.co.senab.photoview.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Home page, its taps, banner ads and the "more" screen, run against the comic server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ReadJobsTest {

    /**
     * Each test starts from empty local tables and a running server.
     */
    @Before
    public void setUp() throws Exception {
        FreshDb.reset();
        AppRun.serverUp();
    }

    /** Opens the main screen and waits for the home page's categories. */
    private static View home() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.mlistview);
        // three categories between the pull-refresh header, the page header and the footer
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 6));
        // The settle lets the list and its grids lay out before tests look up children.
        AppRun.settle(300);
        // Drops intents started while the page loaded, so started() returns only what the test's
        // own taps launch.
        shadowOf(AppRun.app()).clearNextStartedActivities();
        return main.findViewById(R.id.tabcontent);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next recorded intent, or null when none is left, as the assertNull checks rely on.
     */
    private static Intent started() {
        return shadowOf(AppRun.app()).getNextStartedActivity();
    }

    @Test
    public void homePageShowsBannersFeaturedComicAndCategories() throws Exception {
        View page = home();
        ViewPageAd slider = (ViewPageAd) page.findViewById(R.id.slider);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // Three banner pages come from the server's answer.
        assertEquals(3, ((ViewPager) slider.findViewById(R.id.mViewPager)).getAdapter().getCount());
        View head = page.findViewById(R.id.current_cartoon_info);
        assertEquals(View.VISIBLE, head.getVisibility());
        assertEquals("星海少年", text(head, R.id.name));
        assertEquals("全12集", text(head, R.id.dec1));

        ListView list = (ListView) page.findViewById(R.id.mlistview);
        View hot = null;
        View fresh = null;
        // Rows without btn_more are the header, pull-refresh and footer views; category rows are
        // told apart by title.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.btn_more) != null && "热门推荐".equals(text(row, R.id.title))) {
                hot = row;
            } else if (row.findViewById(R.id.btn_more) != null && "新作连载".equals(text(row, R.id.title))) {
                fresh = row;
            }
        }
        assertEquals("大家都在看", text(hot, R.id.sub_name));
        // The hot category shows 6 comics on the home grid, while its "more" screen gets all 7
        // (checked below).
        assertEquals(6, ((GridView) hot.findViewById(R.id.mgridview)).getAdapter().getCount());
        assertEquals(View.VISIBLE, hot.findViewById(R.id.btn_more).getVisibility());
        assertEquals(4, ((GridView) fresh.findViewById(R.id.mgridview)).getAdapter().getCount());
        // The fresh category has 4 comics and no "more" button.
        assertEquals(View.GONE, fresh.findViewById(R.id.btn_more).getVisibility());
        // the fresh answer is stored: every listed comic is in the serial table
        assertTrue(AppRun.waitFor(() -> DBHelperSerial.getInstance().selectBySerialId("1006") != null));

        // "more" hands the whole category to its screen
        hot.findViewById(R.id.btn_more).performClick();
        Intent more = started();
        assertEquals(ActivityRecommMore.class.getName(), more.getComponent().getClassName());
        assertEquals("热门推荐", more.getStringExtra("title"));
        // The whole category, 7 comics, travels in the "data" extra.
        assertEquals(7, ((ArrayList<?>) more.getSerializableExtra("data")).size());
    }

    @Test
    public void pullToRefreshReloadsTheBannersAndDestroysTheAdBannerItReplaces() throws Exception {
        // The handle exposes adClicks(), the ad click reports the server has received.
        ComicServer server = ComicServer.start(AppRun.port());
        View page = home();
        final ViewGroup banner = (ViewGroup) page.findViewById(R.id.bannerContainer);
        assertTrue(AppRun.waitFor(() -> banner.getChildAt(0) instanceof BannerView));
        View first = banner.getChildAt(0);
        ListView list = (ListView) page.findViewById(R.id.mlistview);
        ViewPager pager = (ViewPager) page.findViewById(R.id.mViewPager);
        // Keeping the current adapter lets the wait below tell a reloaded banner pager from the
        // old one.
        Object shown = pager.getAdapter();
        // a finger pulls the list down from its top and lets go
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 700; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 700, 0));
        // Both a new banner adapter and a new ad banner view must appear before the refresh counts
        // as done.
        assertTrue(AppRun.waitFor(() -> pager.getAdapter() != shown && banner.getChildAt(0) != first));
        // the banners turn every 5 s: once in the next 7.5 s
        int turns = 0;
        // 75 steps of 100 ms cover 7.5 s; with a 5 s turn period exactly one page change is
        // expected, so any extra turns in that window fail the test.
        for (int t = 0; t < 75; t++) {
            int item = pager.getCurrentItem();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            turns += item != pager.getCurrentItem() ? 1 : 0;
        }
        assertEquals(1, turns);
        // Clicks are counted from here, so only a report from the replaced banner would change the
        // size.
        int before = server.adClicks().size();
        first.performClick(); // the replaced ad banner no longer reports
        AppRun.settle(1000);
        assertEquals(before, server.adClicks().size());
    }

    @Test
    public void bannerAndFeaturedTapsOpenComicInfoOrTheWebScreen() throws Exception {
        View page = home();
        ViewPager pager = (ViewPager) page.findViewById(R.id.mViewPager);
        // The first banner page carries comic 1002 and opens its detail page.
        pager.getChildAt(0).performClick();
        Intent comic = started();
        assertEquals(ActivityComicInfo.class.getName(), comic.getComponent().getClassName());
        BeanComic fromBanner = (BeanComic) comic.getSerializableExtra("ComicData");
        assertEquals("1002", fromBanner.getDx_id());
        // the page gets the comic's own fields, as from a category cell
        assertEquals("白芷", fromBanner.getAuthor());
        assertEquals(502, fromBanner.getProduct_id());
        assertEquals(2, fromBanner.getPart_free());
        assertEquals("cover_1002.png", fromBanner.getCover());

        // The second banner page is an article and opens the web screen with its title and url.
        pager.getChildAt(1).performClick();
        Intent web = started();
        assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
        assertEquals("新番速递", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").endsWith("/article?id=1"));

        // The featured block opens comic 1001.
        page.findViewById(R.id.current_cartoon_info).performClick();
        Intent featured = started();
        assertEquals(ActivityComicInfo.class.getName(), featured.getComponent().getClassName());
        assertEquals("1001", ((BeanComic) featured.getSerializableExtra("ComicData")).getDx_id());
    }

    @Test
    public void moreScreenShowsTheWholeCategoryAndOpensAComic() throws Exception {
        View page = home();
        ListView list = (ListView) page.findViewById(R.id.mlistview);
        // Clicks every visible "more" button; only the hot category shows one, so one screen
        // starts.
        for (int i = 0; i < list.getChildCount(); i++) {
            View more = list.getChildAt(i).findViewById(R.id.btn_more);
            if (more != null && more.getVisibility() == View.VISIBLE) {
                more.performClick();
            }
        }
        ActivityRecommMore screen = AppRun.next(ActivityRecommMore.class);
        assertEquals("热门推荐", text(screen.findViewById(R.id.actionbar), R.id.actionbar_title));
        GridView grid = (GridView) screen.findViewById(R.id.mgridview);
        assertEquals(7, grid.getAdapter().getCount());
        // Index 6 is the seventh and last comic of the category, 1009.
        grid.performItemClick(grid.getChildAt(6), 6, 0);
        assertEquals("1009", ((BeanComic) started().getSerializableExtra("ComicData")).getDx_id());
    }

    @Test
    public void bannerAdsShowOnTheHomeAndDetailPagesAndReportClicks() throws Exception {
        ComicServer server = ComicServer.start(AppRun.port());
        // The count is taken before the home page loads, so the two reports below are this test's
        // own.
        int before = server.adClicks().size();
        View page = home();
        final ViewGroup homeBanner = (ViewGroup) page.findViewById(R.id.bannerContainer);
        assertTrue(AppRun.waitFor(() -> homeBanner.getChildAt(0) instanceof BannerView));
        homeBanner.getChildAt(0).performClick();

        page.findViewById(R.id.current_cartoon_info).performClick();
        ActivityComicInfo info = Robolectric.buildActivity(ActivityComicInfo.class, started()).setup().get();
        ((ViewGroup) info.findViewById(R.id.bannerContainer)).getChildAt(0).performClick();

        // One report from the home banner and one from the detail page, in that order.
        assertTrue(AppRun.waitFor(() -> server.adClicks().size() == before + 2));
        List<JsonObject> clicks = server.adClicks().subList(before, before + 2);
        assertEquals("501", clicks.get(0).get("productId").getAsString());
        assertEquals("1", clicks.get(0).get("adKind").getAsString());
        assertEquals("Fragment_Home_Main", clicks.get(0).get("location").getAsString());
        assertEquals("ActivityComicInfo", clicks.get(1).get("location").getAsString());
    }

    /** Home, then the featured comic's detail page with its episode grid loaded. */
    private static ActivityController<ActivityComicInfo> comicInfo() throws Exception {
        home().findViewById(R.id.current_cartoon_info).performClick();
        ActivityController<ActivityComicInfo> info = Robolectric.buildActivity(ActivityComicInfo.class, started()).setup();
        final GridView grid = (GridView) info.get().findViewById(R.id.listView_set);
        // Waiting for 12 laid-out children as well as 12 adapter items lets tests use getChildAt
        // on every cell.
        assertTrue(AppRun.waitFor(() -> grid.getAdapter().getCount() == 12 && grid.getChildCount() == 12));
        return info;
    }

    @Test
    public void comicInfoShowsEpisodesLocksOrderAndReadLabel() throws Exception {
        ActivityController<ActivityComicInfo> infoCtl = comicInfo();
        ActivityComicInfo info = infoCtl.get();
        View head = info.findViewById(R.id.current_cartoon_info);
        assertEquals("作者：林一舟", text(head, R.id.dec1));
        assertEquals("全12集", text(head, R.id.dec2));
        assertEquals("免费试看", text(head, R.id.btn_head_read));
        assertEquals("少年驾驶旧飞船穿越星海，寻找失散的父亲。", text(info.getWindow().getDecorView(), R.id.info_tv_des));
        GridView grid = (GridView) info.findViewById(R.id.listView_set);
        assertEquals("1", text(grid.getChildAt(0), R.id.set));
        // three free episodes, the rest locked until ordered
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.tag_free).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(3).findViewById(R.id.tag_free).getVisibility());

        Button order = (Button) info.findViewById(R.id.btn_order);
        // Each tap flips the sort and its label; the first cell shows 12 when reversed and 1 again
        // after the second tap.
        order.performClick();
        AppRun.settle(200);
        assertEquals("倒序", order.getText().toString());
        assertEquals("12", text(grid.getChildAt(0), R.id.set));
        order.performClick();
        AppRun.settle(200);
        assertEquals("正序", order.getText().toString());
        assertEquals("1", text(grid.getChildAt(0), R.id.set));

        // history past the end of the list: the label follows it, reading finds nothing to open
        DBHelperLookHistory.getInstance().addTask((BeanComic) info.getIntent().getSerializableExtra("ComicData"), 13, 0, 4);
        // Pausing and resuming makes the page read the history again for its label.
        infoCtl.pause().resume();
        assertEquals("续看13集", text(head, R.id.btn_head_read));
        head.findViewById(R.id.btn_head_read).performClick();
        // Reading looks for episode 13, finds none, shows the toast and starts no reader.
        assertEquals("没有找到您的漫画哟~", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    private static void tap(ActivityComicPlay reader, int area) throws Exception {
        PhotoView photo = (PhotoView) page(reader).getView().findViewById(R.id.image);
        // The tap lands at w/2 + area*w/3: with w 1080, area 1 gives x 900 (the right third,
        // forward) and area -1 gives x 180 (the left third, back).
        int w = reader.getResources().getDisplayMetrics().widthPixels;
        photo.getOnViewTapListener().onViewTap(photo, w / 2 + area * w / 3, 100);
        // the pager scrolls to the page over the next frames, as the display draws them
        AppRun.frames(reader, 8);
        AppRun.waitFor(() -> true);
    }

    /** The page the reader's pager shows. */
    private static Fragment_Comic page(ActivityComicPlay reader) {
        // Returns the Fragment_Comic the pager marks visible to the user and that has a view; it
        // fails with an AssertionError if no such fragment exists.
        for (Fragment f : reader.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_Comic && f.getUserVisibleHint() && f.getView() != null) {
                return (Fragment_Comic) f;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static String progress(ActivityComicPlay reader) {
        return text(reader.getWindow().getDecorView(), R.id.viewpager_progress);
    }

    /** Opens the reader from the detail page's read button and waits for its first episode. */
    private static ActivityController<ActivityComicPlay> read(ActivityComicInfo info) throws Exception {
        info.findViewById(R.id.btn_head_read).performClick();
        Intent intent = started();
        assertEquals(ActivityComicPlay.class.getName(), intent.getComponent().getClassName());
        ActivityController<ActivityComicPlay> reader = Robolectric.buildActivity(ActivityComicPlay.class, intent).setup();
        final ViewPager pager = (ViewPager) reader.get().findViewById(R.id.viewpager);
        // The first episode has 4 pages; the long settle lets its pictures load before the test
        // taps.
        assertTrue(AppRun.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4));
        AppRun.settle(2000);
        return reader;
    }

    @Test
    public void readingCrossesIntoTheNextEpisodeUsesItsCachedPagesAndSavesHistory() throws Exception {
        ActivityController<ActivityComicInfo> infoCtl = comicInfo();
        ActivityComicInfo info = infoCtl.get();
        // episode 2's first page is downloaded, under episode 2's own folder
        String set2 = info.getSupportFragmentManager().findFragmentByTag(Fragment_Choose_Selection.TAG) == null ? null
                : ((Fragment_Choose_Selection) info.getSupportFragmentManager().findFragmentByTag(Fragment_Choose_Selection.TAG))
                        .getComicSerialData().get(1).getSet_id();
        // The cached first page of episode 2 goes at cacheComicPath/1001/<set id>/1; an empty file
        // is enough for the reader to use it.
        File local = new File(SoftApplication.getCacheComicPath() + "/1001/" + set2 + "/1");
        local.getParentFile().mkdirs();
        new FileOutputStream(local).close();

        ActivityController<ActivityComicPlay> readerCtl = read(info);
        // The detail page is paused and stopped as it would be under the reader.
        infoCtl.pause().stop();
        final ActivityComicPlay reader = readerCtl.get();
        assertEquals("第1话 1/4", progress(reader));
        // Taps forward through pages 2 to 4 of episode 1.
        for (int i = 2; i <= 4; i++) {
            tap(reader, 1);
            assertEquals("第1话 " + i + "/4", progress(reader));
        }
        // A fifth forward tap crosses into episode 2, whose first page must come from the local
        // file written above.
        tap(reader, 1);
        assertEquals("第2话 1/4", progress(reader));
        assertEquals(local.getPath(), page(reader).getArguments().getString("url"));
        tap(reader, 1);
        assertEquals("第2话 2/4", progress(reader));
        // Two back taps go from episode 2 page 2 to its page 1 and then over the episode end to
        // episode 1 page 4.
        tap(reader, -1);
        tap(reader, -1);
        assertEquals("第1话 4/4", progress(reader));

        // the side panel's episode 3 opens at its first page
        reader.findViewById(R.id.menu_btn_selection).performClick();
        GridView panel = (GridView) reader.findViewById(R.id.control_selection_layout).findViewById(R.id.listView_set);
        // Index 2 of the side panel is episode 3, which opens at page 1.
        panel.performItemClick(panel.getChildAt(2), 2, 0);
        assertTrue(AppRun.waitFor(() -> "第3话 1/4".equals(progress(reader))));
        AppRun.settle(500);
        tap(reader, 1);
        assertEquals("第3话 2/4", progress(reader));

        // Destroying the reader stores the history: selection 3 with page_current 1 while the
        // label read 2/4.
        readerCtl.pause().stop().destroy();
        BeanLookHistory his = DBHelperLookHistory.getInstance().selectBySerialId("1001");
        assertEquals(3, his.getSelection_current());
        assertEquals(1, his.getPage_current());
        // Restarting the detail page refreshes its read label from that history.
        infoCtl.restart().resume();
        assertEquals("续看3集", text(info.findViewById(R.id.current_cartoon_info), R.id.btn_head_read));
    }

    /** Reads the first episode of the featured comic on to its last page, where the next episode joins the pages. */
    private static ActivityComicPlay readToPage4() throws Exception {
        ActivityComicPlay reader = read(comicInfo().get()).get();
        for (int i = 2; i <= 4; i++) {
            tap(reader, 1);
        }
        assertEquals("第1话 4/4", progress(reader));
        return reader;
    }

    @Test
    public void steppingBackOverAnEpisodeEndDoesNotAddTheNextEpisodeAgain() throws Exception {
        // the first banner's comic has three pages an episode and two free episodes
        ((ViewPager) home().findViewById(R.id.mViewPager)).getChildAt(0).performClick();
        ActivityComicInfo info = Robolectric.buildActivity(ActivityComicInfo.class, started()).setup().get();
        GridView grid = (GridView) info.findViewById(R.id.listView_set);
        // This comic has 8 episodes of 3 pages, 2 of them free.
        assertTrue(AppRun.waitFor(() -> grid.getAdapter().getCount() == 8));
        info.findViewById(R.id.btn_head_read).performClick();
        ActivityComicPlay reader = Robolectric.buildActivity(ActivityComicPlay.class, started()).setup().get();
        assertTrue(AppRun.waitFor(() -> "第1话 1/3".equals(progress(reader))));
        AppRun.settle(2000);
        // Three forward taps: 1/3 to 2/3 to 3/3, then over into episode 2 page 1.
        for (int i = 0; i < 3; i++) {
            tap(reader, 1);
        }
        assertEquals("第2话 1/3", progress(reader));
        tap(reader, -1);
        assertEquals("第1话 3/3", progress(reader));
        // From episode 1 page 3, four taps reach episode 2 pages 1, 2 and 3; the fourth is blocked
        // by locked episode 3. If episode 2 had been joined a second time, that fourth tap would
        // land on another "第2话 1/3".
        for (int i = 0; i < 4; i++) {
            tap(reader, 1);
        }
        // episode 3 is locked: episode 2's last page stays
        assertEquals("第2话 3/3", progress(reader));
    }

    @Test
    public void scrollModeJumpLandsOnTheChosenPage() throws Exception {
        ActivityComicPlay reader = readToPage4();
        // Switching to scroll mode keeps the place: page 4 is list index 3.
        reader.findViewById(R.id.str_btn_pagetype).performClick();
        AppRun.frames(reader, 3);
        ListView list = (ListView) reader.findViewById(R.id.mListView);
        assertEquals(3, list.getFirstVisiblePosition());
        SeekBar bar = (SeekBar) reader.findViewById(R.id.ctr_seek);
        // setProgress alone fires only onProgressChanged, so the test calls onStopTrackingTouch
        // itself; progress 1 jumps to list index 1.
        bar.setProgress(1);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        AppRun.frames(reader, 3);
        assertEquals(1, list.getFirstVisiblePosition());
    }

    @Test
    public void backToPagesAfterScrollingIntoTheEpisodeBeforeShowsItsPages() throws Exception {
        ActivityComicPlay reader = readToPage4();
        // The first forward tap from page 4 enters episode 2; its first page's url is kept for the
        // final check.
        tap(reader, 1);
        String url = page(reader).getArguments().getString("url");
        for (int i = 2; i <= 4; i++) {
            tap(reader, 1);
        }
        assertEquals("第2话 4/4", progress(reader));
        // in scroll mode a tap on the upper third scrolls back to episode 2's first page
        reader.findViewById(R.id.str_btn_pagetype).performClick();
        AppRun.frames(reader, 3);
        ListView list = (ListView) reader.findViewById(R.id.mListView);
        // Down and up at the same point 50 ms apart make a tap at y 100, in the upper part of the
        // list.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
        AppRun.frames(reader, 3);
        assertEquals("第2话 1/4", progress(reader));

        // Back in page mode, the pager must show episode 2's first page rather than the page it
        // held before scroll mode.
        reader.findViewById(R.id.str_btn_pagetype).performClick();
        AppRun.frames(reader, 3);
        Fragment_Comic shown = page(reader);
        assertEquals(2, shown.getSelection());
        assertEquals(1, shown.getSort());
        // and its picture is loaded at once
        Object model = ReflectionHelpers.getField(shown.getView().findViewById(R.id.image).getTag(), "model");
        assertEquals(url, model.toString());
    }

    @Test
    public void backToPagesOnAnEpisodeAfterALockedOneKeepsItsFirstPage() throws Exception {
        ActivityComicInfo info = comicInfo().get();
        // episode 5 opened as a watched ad opens it; episode 4 before it stays locked
        Intent intent = new Intent(AppRun.app(), ActivityComicPlay.class).putExtra("position", 4)
                .putExtra("ComicData", info.getIntent().getSerializableExtra("ComicData"))
                .putExtra("ComicSerialData", ((Fragment_Choose_Selection) info.getSupportFragmentManager()
                        .findFragmentByTag(Fragment_Choose_Selection.TAG)).getComicSerialData());
        ActivityComicPlay reader = Robolectric.buildActivity(ActivityComicPlay.class, intent).setup().get();
        assertTrue(AppRun.waitFor(() -> "第5话 1/4".equals(progress(reader))));
        AppRun.settle(1000);
        // Switching to scroll mode and back must land on episode 5 page 1, not on locked episode
        // 4.
        reader.findViewById(R.id.str_btn_pagetype).performClick();
        AppRun.frames(reader, 3);
        reader.findViewById(R.id.str_btn_pagetype).performClick();
        AppRun.frames(reader, 3);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.viewpager).getVisibility());
        assertEquals(5, page(reader).getSelection());
        assertEquals(1, page(reader).getSort());
    }

    @Test
    public void readerModesBrightnessAndHelp() throws Exception {
        ActivityComicPlay reader = read(comicInfo().get()).get();
        View pager = reader.findViewById(R.id.viewpager);
        View list = reader.findViewById(R.id.mListView);
        CheckBox mode = (CheckBox) reader.findViewById(R.id.str_btn_pagetype);

        // The help button shows the portrait tips image; a tap on the image closes it.
        reader.findViewById(R.id.str_btn_operation).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof DialogComicPlayTips && help.isShowing());
        assertEquals(R.drawable.comic_tips_port, shadowOf(help.findViewById(R.id.image).getBackground()).getCreatedFromResId());
        help.findViewById(R.id.image).performClick();
        assertFalse(help.isShowing());

        // Scroll mode shows the list with the episode's 4 pages and hides the pager; a second tap
        // switches back.
        mode.performClick();
        AppRun.settle(300);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(4, ((ListView) list).getAdapter().getCount());
        mode.performClick();
        AppRun.settle(300);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        ContentResolver cr = reader.getContentResolver();
        // The system starts at brightness 100 in automatic mode, values the panel must restore.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        reader.findViewById(R.id.str_btn_brightness).performClick();
        Dialog bright = ShadowDialog.getLatestDialog();
        assertTrue(bright instanceof DialogControlBright && bright.isShowing());
        SeekBar bar = (SeekBar) bright.findViewById(R.id.ctl_seekbar);
        // The panel opens at the system's current brightness.
        assertEquals(100, bar.getProgress());
        // Moving the bar writes the value both to the system setting and to the user preference.
        bar.setProgress(200);
        assertEquals(200, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(200, ConfigPrefrences.getBrightUser());
        // "follow the system" puts back what the system had when the panel opened
        ((CheckBox) bright.findViewById(R.id.check_system)).performClick();
        assertEquals(100, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE));

        ((CheckBox) bright.findViewById(R.id.check_wakelock)).performClick();
        assertTrue(ConfigPrefrences.isBrightWakelock());
        assertTrue((reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
