/*
 * Drives the Mine pages of ActivityMain and the ActivityCacheSelection screen under Robolectric,
 * against the server that AppRun brings up and over a connected wifi network. Each test first puts
 * its data in place: downloaded queues episodes and runs DownComicServer until every row is
 * finished, while history rows and orders come from the DB helpers or Api_Fanfei. minePage opens
 * the chosen page by clicking through the tabs and takes its ListView from the child fragment, and
 * row, text and started read list rows and the next started activity. The tests cover what rows
 * show, what taps open, editing and deleting, and taps whose answer arrives after the screen is
 * destroyed.
 */
package com.welrotro.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.AppRun;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.api.Api_iCarton;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.bean.BeanComicSerial;
import com.welrotro.cartoon.bean.BeanDownloadSelection;
import com.welrotro.cartoon.controller.DownloadEventHandle;
import com.welrotro.cartoon.db.DBHelperDownloadSelection;
import com.welrotro.cartoon.db.DBHelperDownloadSerial;
import com.welrotro.cartoon.db.DBHelperLookHistory;
import com.welrotro.cartoon.db.DBHelperSerial;
import com.welrotro.cartoon.db.FreshDb;
import com.welrotro.cartoon.server.DownComicServer;
import com.welrotro.cartoon.storage.UserPrefrences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Mine's pages: history, cache (and the cache-by-episode screen), orders. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    @Before
    public void setUp() throws Exception {
        AppRun.serverUp();
        FreshDb.reset();
        // Every test needs a stored user id, which is taken from the server's checkExists answer.
        UserPrefrences.setUserId(((JSONObject) PayJobsTest.call(cb -> Api_Fanfei.checkExists(cb)).getData())
                .getString("userId"));
        ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a connected wifi network, downloaded never has to change the cache-network setting.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Downloads the first n episodes of comic id as the choose-episodes screen queues them. */
    static BeanComic downloaded(String id, int n) throws Exception {
        BeanComic comic = PayJobsTest.comic(id);
        DBHelperSerial.getInstance().addTask(comic);
        BeanRequest sets = PayJobsTest.call(cb -> Api_iCarton.querySet(id, cb));
        ArrayList<BeanComicSerial> all = ApiPublic.readJsonList(new JSONObject(sets.getResult()).getJSONArray("items"),
                BeanComicSerial.class);
        DBHelperDownloadSerial.getInstance().addTask(comic.getType(), id);
        // Queues the first n episodes, so n must not exceed the number of episodes the server
        // lists; the copy avoids holding on to a subList view.
        DBHelperDownloadSelection.getInstance().addTask(id, new ArrayList<BeanComicSerial>(all.subList(0, n)));
        Robolectric.buildService(DownComicServer.class).create().startCommand(0, 1);
        // Waits until each queued row of this comic has status 3; an id with no queued rows passes
        // at once.
        assertTrue(AppRun.waitFor(() -> {
            for (BeanDownloadSelection row : DBHelperDownloadSelection.getInstance().selectSelection(id)) {
                if (row.getStatus() != 3) {
                    return false;
                }
            }
            return true;
        }));
        return comic;
    }

    /** The main screen on Mine's page (0 history, 1 cache, 2 orders); returns that page's list. */
    static ListView minePage(int page) throws Exception {
        // Builds a fresh ActivityMain and takes it through setup to the resumed state before
        // choosing the page.
        return minePage(Robolectric.buildActivity(ActivityMain.class).setup(), page);
    }

    static ListView minePage(ActivityController<ActivityMain> screen, int page) throws Exception {
        ActivityMain main = screen.get();
        // The main_tab_message tab leads to Mine; the short settle gives its fragment time to come
        // up before a sub-tab is clicked.
        main.findViewById(R.id.main_tab_message).performClick();
        AppRun.settle(300);
        // page selects rb_1, rb_2 or rb_3; any page outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        main.findViewById(new int[] { R.id.rb_1, R.id.rb_2, R.id.rb_3 }[page]).performClick();
        // the pager's slide ends in a frame's draw
        AppRun.frames(main, 10);
        Fragment mine = main.getSupportFragmentManager().findFragmentById(R.id.tabcontent);
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // which is how this finds the page inside Mine's child fragment manager.
        Fragment f = mine.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page);
        return (ListView) f.getView().findViewById(R.id.mlistview);
    }

    /** Data row i of a Mine list (its row 0 is a header). */
    static View row(ListView list, int i) {
        // Position i+1 skips the header. A null convertView makes the adapter build a new row, so
        // the row shows the current data even when it is off screen.
        return list.getAdapter().getView(i + 1, null, list);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static Intent started(Class<?> c) {
        // getNextStartedActivity removes the intent it returns, so each launch can be checked only
        // once; when nothing was started, the class name is compared against null and the
        // assertion fails.
        Intent i = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(c.getName(), i == null ? null : i.getComponent().getClassName());
        return i;
    }

    static void assertNoDownloads() {
        ArrayList<?> left = DBHelperDownloadSerial.getInstance().selectList();
        // A null list and an empty list both count as no downloads.
        assertTrue(left == null || left.isEmpty());
    }

    @Test
    public void cachePageShowsDownloadedComicsOpensOneAndDeletesThem() throws Exception {
        downloaded("1008", 2);
        ListView list = minePage(1);
        Activity main = (Activity) list.getContext();
        View r = row(list, 0);
        assertEquals("时光邮局", text(r, R.id.name));
        assertEquals("已缓存：2集", text(r, R.id.dec1));
        assertTrue(text(r, R.id.dec2).startsWith("共占用："));
        // the cover comes from the server's image address
        assertTrue(AppRun.waitFor(() -> {
            // Child 0 is the header, so child 1 is the first data row on screen; Glide loads the
            // cover asynchronously, hence the wait.
            View shown = list.getChildAt(1);
            return shown != null && ((ImageView) shown.findViewById(R.id.photo)).getDrawable() instanceof GlideBitmapDrawable;
        }));

        // Position 1 is the first data row, just after the header.
        list.performItemClick(null, 1, 0);
        Intent open = started(ActivityCacheSelection.class);
        assertEquals("1008", open.getStringExtra("serial_id"));
        assertEquals("时光邮局", open.getStringExtra("title"));

        TextView edit = (TextView) main.findViewById(R.id.actionbar_edit);
        main.findViewById(R.id.actionbar_edit).performClick();
        View btns = main.findViewById(R.id.mViewControlBtns);
        btns.findViewById(R.id.control_btn_left).performClick(); // 全选
        btns.findViewById(R.id.control_btn_right).performClick(); // 删除(1)
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        assertNoDownloads();
        // The data rows are what remains of the adapter count once the header and footer views are
        // subtracted.
        assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void cacheByEpisodeOpensTheReaderAndSurvivesDeletingAll() throws Exception {
        downloaded("1008", 2);
        Intent intent = new Intent(AppRun.app(), ActivityCacheSelection.class).putExtra("serial_id", "1008")
                .putExtra("title", "时光邮局");
        ActivityController<ActivityCacheSelection> screen = Robolectric.buildActivity(ActivityCacheSelection.class, intent)
                .setup();
        ListView list = (ListView) screen.get().findViewById(R.id.mlistview);
        // This list has no header, so position 1 is the second episode.
        View r = list.getAdapter().getView(1, null, list);
        assertEquals("第 2集", text(r, R.id.cache_name));
        assertTrue(text(r, R.id.cache_dec).startsWith("已完成："));
        assertEquals("阅读", text(r, R.id.btnStatus));
        r.findViewById(R.id.btnStatus).performClick();
        assertTrue(AppRun.waitFor(() -> shadowOf(AppRun.app()).peekNextStartedActivity() != null));
        Intent read = started(ActivityComicPlay.class);
        // The position is zero-based: 1 stands for the second episode.
        assertEquals(1, read.getIntExtra("position", -1));
        assertEquals("1008", ((BeanComic) read.getSerializableExtra("ComicData")).getDx_id());

        screen.get().findViewById(R.id.actionbar_right).performClick(); // 编辑
        View btns = screen.get().findViewById(R.id.mViewControlBtns);
        btns.findViewById(R.id.control_btn_left).performClick(); // 全选
        btns.findViewById(R.id.control_btn_right).performClick(); // 删除(2)
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        // Takes the screen through stop and back to resumed; afterwards only the footer may remain
        // in the list, and nothing may be left queued.
        screen.pause().stop().restart().start().resume();
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertNoDownloads();
    }

    @Test
    public void cachePageDeletesOnlyWhatIsChosenAfterEditIsEnteredAgain() throws Exception {
        downloaded("1008", 1);
        downloaded("1003", 1);
        ListView list = minePage(1);
        Activity main = (Activity) list.getContext();
        String first = text(row(list, 0), R.id.name);
        View edit = main.findViewById(R.id.actionbar_edit);
        edit.performClick(); // 编辑
        // Chooses the first comic and then cancels editing, so this choice must be forgotten when
        // editing starts again.
        list.performItemClick(null, 1, 0);
        edit.performClick(); // 取消
        edit.performClick(); // 编辑
        // Only the second comic is chosen now, so one download must remain and the first row must
        // still show the first comic.
        list.performItemClick(null, 2, 0);
        main.findViewById(R.id.mViewControlBtns).findViewById(R.id.control_btn_right).performClick(); // 删除(1)
        assertEquals(1, DBHelperDownloadSerial.getInstance().selectList().size());
        assertEquals(first, text(row(list, 0), R.id.name));
    }

    @Test
    public void cacheByEpisodeAddsProgressToTheRowLeftAfterADelete() throws Exception {
        downloaded("1008", 2);
        String second = DBHelperDownloadSelection.getInstance().selectSelection("1008").get(1).getSet_id();
        Intent intent = new Intent(AppRun.app(), ActivityCacheSelection.class).putExtra("serial_id", "1008");
        ActivityCacheSelection screen = Robolectric.buildActivity(ActivityCacheSelection.class, intent).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.mlistview);
        screen.findViewById(R.id.actionbar_right).performClick(); // 编辑
        // Deletes the first episode, which leaves the second episode as row 0, since this list has
        // no header.
        list.performItemClick(null, 0, 0);
        screen.findViewById(R.id.mViewControlBtns).findViewById(R.id.control_btn_right).performClick(); // 删除(1)
        // Reports 1024 more bytes for the remaining episode. The row must add them to what it
        // already showed: 3.83KB plus 1KB gives 4.83KB, while the figure after the slash stays at
        // 3.83KB.
        DownloadEventHandle.getInstance().onDownloadComicPicOver("1008", second, 1024);
        View r = list.getAdapter().getView(0, null, list);
        assertEquals("第 2集", text(r, R.id.cache_name));
        assertEquals("已完成：4.83KB/3.83KB", text(r, R.id.cache_dec)); // its 3.83KB and the 1KB reported
    }

    @Test
    public void minesEditButtonWorksAfterTheScreenIsRecreated() throws Exception {
        DBHelperLookHistory.getInstance().addTask(PayJobsTest.comic("1001"), 3, 1, 4);
        ActivityController<ActivityMain> screen = Robolectric.buildActivity(ActivityMain.class).setup();
        minePage(screen, 0);
        screen.recreate();
        // the new screen opens on the home tab
        screen.get().findViewById(R.id.main_tab_home).performClick();
        // This second call clicks the views of the recreated screen, so the edit button must act
        // on the new fragment.
        minePage(screen, 0);
        TextView edit = (TextView) screen.get().findViewById(R.id.actionbar_edit);
        edit.performClick();
        // Entering edit mode changes the button's label to the cancel text.
        assertEquals("取消", edit.getText().toString());
    }

    @Test
    public void historyAndOrderTapsAnsweredAfterTheScreenIsGoneOpenNothing() throws Exception {
        DBHelperLookHistory.getInstance().addTask(PayJobsTest.comic("1001"), 3, 1, 4);
        BeanComic comic = PayJobsTest.comic("1006");
        // The orders page lists a row only after an order has been created.
        assertTrue(PayJobsTest.call(cb -> Api_Fanfei.createOrder(comic, 1, cb)).isSuccess());
        for (int page : new int[] { 0, 2 }) {
            ActivityController<ActivityMain> screen = Robolectric.buildActivity(ActivityMain.class).setup();
            ListView list = minePage(screen, page);
            // More than two items means a data row has loaded in addition to the header and
            // footer.
            assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() > 2));
            list.performItemClick(null, 1, 0);
            // The screen is destroyed right after the tap, before any answer that the tap waits
            // for can arrive.
            screen.pause().stop().destroy();
            // Gives five seconds of looper time for a pending answer to arrive; it must not start
            // any activity.
            AppRun.settle(5000);
            assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
        }
    }

    @Test
    public void historyPageShowsProgressAndNewEpisodesAndResumesReading() throws Exception {
        BeanComic comic = PayJobsTest.comic("1001");
        DBHelperSerial.getInstance().addTask(comic);
        comic.setPart_end(10); // read before episodes 11 and 12 came out
        // Stores the history at episode 3, page 1 of 4; the row shows page 2 of 4, so the stored
        // page is zero-based.
        DBHelperLookHistory.getInstance().addTask(comic, 3, 1, 4);
        ListView list = minePage(0);
        View r = row(list, 0);
        assertEquals("星海少年", text(r, R.id.name));
        assertEquals("观看至第3集", text(r, R.id.dec2));
        assertEquals("2/4页", text(r, R.id.dec3));
        // The new tag appears only once the server's newer episode count reaches the row, hence
        // the wait; that same data sets the total shown to 12.
        assertTrue(AppRun.waitFor(() -> row(list, 0).findViewById(R.id.newtag).getVisibility() == View.VISIBLE));
        assertEquals("全12集", text(row(list, 0), R.id.dec1));

        list.performItemClick(null, 1, 0);
        assertTrue(AppRun.waitFor(() -> shadowOf(AppRun.app()).peekNextStartedActivity() != null));
        Intent read = started(ActivityComicPlay.class);
        // Episode 3 opens at zero-based position 2, on the stored page 1.
        assertEquals(2, read.getIntExtra("position", -1));
        assertEquals(1, read.getIntExtra("pageHistory", -1));
        assertEquals(12, ((ArrayList<?>) read.getSerializableExtra("ComicSerialData")).size());
        // After the tap, the history row holds the server's 12 as part_end in place of the stored
        // 10.
        assertEquals(12, DBHelperLookHistory.getInstance().selectBySerialId("1001").getComic().getPart_end());
    }

    @Test
    public void ordersPageListsTheOrderAndOpensItsComic() throws Exception {
        BeanComic comic = PayJobsTest.comic("1006");
        assertTrue(PayJobsTest.call(cb -> Api_Fanfei.createOrder(comic, 1, cb)).isSuccess());
        ListView list = minePage(2);
        // Waits until the order list, loaded from the server, shows the ordered comic as its first
        // data row.
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() > 2 && "山海奇谈".equals(text(row(list, 0), R.id.name))));
        View r = row(list, 0);
        // The text starts with today's date in yyyy-MM-dd form, followed by a tab and a fixed
        // label.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "\t支付宝支付", text(r, R.id.dec1));
        assertTrue(text(r, R.id.dec2).endsWith("\t到期"));

        list.performItemClick(null, 1, 0);
        assertTrue(AppRun.waitFor(() -> shadowOf(AppRun.app()).peekNextStartedActivity() != null));
        Intent info = started(ActivityComicInfo.class);
        // Tapping the order opens the info screen of the ordered comic, 1006.
        assertEquals("1006", ((BeanComic) info.getSerializableExtra("ComicData")).getDx_id());
    }
}
