/*
 * Drives the comic detail screen's ordering, ad-watching and download-selection flows through
 * Robolectric against a local server that AppRun brings up before each test, after FreshDb has
 * cleared the local tables. The static call helper turns a callback-style Api_Fanfei request into
 * a blocking answer. The comic and infoScreen helpers build on it: they fetch a server BeanComic
 * and open its ActivityComicInfo once the episode grid has loaded. Tests then tap grid cells and
 * follow the dialogs that ShadowDialog reports as latest, in the order the screen raises them.
 * They check the outcome in DBHelperValidity, the download selection table, toasts and started
 * intents. The static PayTask.answerPaidInTest switch is put back in a finally block, so later
 * tests see the default answer.
 */
package com.welrotro.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.AppRun;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.api.ApiRequest;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.db.DBHelperValidity;
import com.welrotro.cartoon.db.FreshDb;
import com.welrotro.cartoon.dialog.DialogInterstitialAD;
import com.welrotro.cartoon.dialog.DialogPay;
import com.welrotro.cartoon.bean.BeanDownloadSelection;
import com.welrotro.cartoon.db.DBHelperDownloadSelection;
import com.welrotro.cartoon.server.DownComicServer;
import com.welrotro.cartoon.storage.ConfigPrefrences;
import com.welrotro.view.ViewControlBtns;
import com.welrotro.cartoon.dialog.DialogTips;
import com.welrotro.cartoon.storage.UserPrefrences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSmsManager;

/** Ordering a locked episode, watching an ad for it, and choosing episodes to download. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    /**
     * Runs before every test: server first, then an empty database, so no validity or download
     * rows from an earlier test leak in. Last, the userId from the server's checkExists answer
     * goes into UserPrefrences before any screen opens.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.serverUp();
        FreshDb.reset();
        UserPrefrences.setUserId(((JSONObject) call(cb -> Api_Fanfei.checkExists(cb)).getData()).getString("userId"));
    }

    /** The server's answer to one api call. */
    static BeanRequest call(Consumer<ApiRequest> request) throws Exception {
        // A one-element array lets the anonymous callback hand its answer out, since a local
        // captured by an inner class must be effectively final.
        final BeanRequest[] answer = new BeanRequest[1];
        request.accept(new ApiRequest() {
            @Override
            public void onResult(BeanRequest bean) {
                answer[0] = bean;
            }
        });
        // Fails with "no answer" if waitFor gives up before the callback has stored a result.
        assertTrue("no answer", AppRun.waitFor(() -> answer[0] != null));
        return answer[0];
    }

    /** A comic as the server describes it (as the orders page gets it). */
    static BeanComic comic(String id) throws Exception {
        BeanRequest r = call(cb -> Api_Fanfei.queryMultiSerild(id, cb));
        // Parses the raw result text, takes its "list" array and keeps only the first BeanComic;
        // an empty list makes get(0) throw instead of returning null.
        return ApiPublic.readJsonList(new JSONObject(r.getResult()).getJSONArray("list"), BeanComic.class).get(0);
    }

    /** The comic's detail page, once its episode grid has loaded. */
    static ActivityComicInfo info(BeanComic comic) throws Exception {
        return infoScreen(comic).get();
    }

    /**
     * Puts the comic under the "ComicData" extra and runs the activity through setup. It then
     * waits for one grid cell per episode up to getPart_end. The 500 ms settle lets the cells lay
     * out before tests tap them. The controller is returned, not the activity, so a test can drive
     * the lifecycle (pause, stop, destroy).
     */
    static ActivityController<ActivityComicInfo> infoScreen(BeanComic comic) throws Exception {
        Intent intent = new Intent(AppRun.app(), ActivityComicInfo.class).putExtra("ComicData", comic);
        ActivityController<ActivityComicInfo> screen = Robolectric.buildActivity(ActivityComicInfo.class, intent).setup();
        GridView grid = (GridView) screen.get().findViewById(R.id.listView_set);
        assertTrue(AppRun.waitFor(() -> grid.getCount() == comic.getPart_end()));
        AppRun.settle(500);
        return screen;
    }

    /**
     * getChildAt takes an index among the laid-out children, which matches the adapter position
     * only while the grid shows its first item at the top; the id passed is 0.
     */
    static void tapCell(ActivityComicInfo info, int position) {
        GridView grid = (GridView) info.findViewById(R.id.listView_set);
        grid.performItemClick(grid.getChildAt(position), position, 0);
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Without a telephony subscriber id, the pay dialog offers only the right-hand order button;
     * the order is created on the server but payment fails, so the comic must stay locked.
     */
    @Test
    public void orderingALockedEpisodeCreatesAnUnpaidOrderAndUnlocksNothing() throws Exception {
        BeanComic comic = comic("1001");
        ActivityComicInfo info = info(comic);
        tapCell(info, 5); // episode 6, past the 3 free ones
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogPay));
        Dialog pay = ShadowDialog.getLatestDialog();
        // The description starts with the price and the 30-day validity taken from the comic's
        // server data.
        assertTrue(text(pay, R.id.dialog_content).startsWith("5元/部，自订购时间起30天内有效"));
        assertEquals("订购", text(pay, R.id.dialog_btn2));
        // The SMS choice stays hidden here because no subscriber id is set; the SMS test below
        // sets one and sees it shown.
        assertEquals(View.GONE, pay.findViewById(R.id.dialog_pay_sms).getVisibility());
        pay.findViewById(R.id.dialog_btn2).performClick(); // Alipay, the only choice off a telecom SIM
        // Right after the click, the latest dialog is the progress dialog raised while the order
        // is created.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("订单创建中...", text(progress, R.id.mprogress_msg));

        // The failure tips then replace it; the progress dialog must be dismissed by then, as
        // checked below.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogTips));
        Dialog fail = ShadowDialog.getLatestDialog();
        assertEquals("订购失败，请稍候重试！", text(fail, R.id.dialog_content));
        assertEquals("重新订购", text(fail, R.id.dialog_btn2));
        assertFalse(progress.isShowing());
        // A failed payment writes no validity row for the comic.
        assertFalse(DBHelperValidity.getInstance().isValid("1001"));
        assertEquals(3, call(cb -> Api_Fanfei.getOrderSerid2("1001", cb)).getErrCode()); // the order waits unpaid
        // No reader was started by the failed order.
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
    }

    /**
     * The tap is followed at once by tearing the page down, before the pay dialog can appear. The
     * 5000 ms settle gives any pending callback time to run, and it must not raise a DialogPay on
     * the destroyed page.
     */
    @Test
    public void aLockedEpisodeTappedAsThePageClosesOpensNothing() throws Exception {
        ActivityController<ActivityComicInfo> screen = infoScreen(comic("1001"));
        tapCell(screen.get(), 5);
        screen.pause().stop().destroy();
        AppRun.settle(5000);
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogPay);
    }

    /** Taps the right button of the DialogPay that a locked cell opens, once it shows. */
    static Dialog order(ActivityComicInfo info, int position) throws Exception {
        tapCell(info, position);
        // Checking isShowing as well keeps a DialogPay that has already been dismissed from
        // passing as the new one.
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogPay
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.dialog_btn2).performClick();
        return pay;
    }

    /**
     * Matching the content text tells the failure tips apart from the SMS confirmation, which is
     * also a DialogTips and shows earlier in the same flow.
     */
    static void assertPayFailed() throws Exception {
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogTips
                && "订购失败，请稍候重试！".equals(text(ShadowDialog.getLatestDialog(), R.id.dialog_content))));
    }

    /**
     * Native graphics mode gives real text measurement, which the dialog needs to tell whether the
     * content runs past its folded height.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongPayDescriptionIsFoldedAndATapUnfoldsIt() throws Exception {
        // A bare Activity is enough to host the dialog outside the episode screen.
        DialogPay pay = new DialogPay(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        StringBuilder text = new StringBuilder();
        // Eight repeats of the sentence make the text far longer than the two folded lines.
        for (int i = 0; i < 8; i++) {
            text.append("自订购时间起30天内有效，可在有效期内阅读全部章节。");
        }
        pay.setContent("《星海少年》", text.toString()); // before show, as the episode screen does
        pay.show();
        AppRun.settle(100);
        TextView content = (TextView) pay.findViewById(R.id.dialog_content);
        // Each tap toggles maxLines: 2 becomes 999 (unfolded), and the next tap brings back 2.
        assertTrue("the long text takes taps", content.isEnabled());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.dialog_content_fold).getVisibility());
        content.performClick();
        assertEquals(999, content.getMaxLines());
        content.performClick();
        assertEquals(2, content.getMaxLines());
    }

    @Test
    public void smsOrderFailsWithoutAFeeCodeOrWhenTheSendIsNotReportedOk() throws Exception {
        // Setting a subscriber id on the telephony shadow is what makes the pay dialog show the
        // SMS choice in this test.
        TelephonyManager tm = (TelephonyManager) AppRun.app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId("460030123456789");
        // The SmsManager shadow records the last text sent, so the test can see whether anything
        // went out and where.
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

        // 2.5 yuan has no SMS fee code: nothing is sent
        ActivityComicInfo info = info(comic("1007"));
        // Comic 1007's cell 4 costs 2.5 yuan, and the confirmation text below carries that price.
        Dialog pay = order(info, 4);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.dialog_pay_sms).getVisibility());
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogTips));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("你将使用电信手机话费支付2.5元", text(confirm, R.id.dialog_content));
        confirm.findViewById(R.id.dialog_btn2).performClick();
        assertPayFailed();
        // No message was recorded, so the missing fee code stopped the flow before any send.
        assertNull(sms.getLastSentTextMessageParams());
        // Finishing the first page keeps its grid from taking the second comic's taps.
        info.finish();

        // 8 yuan is sent to its fee number; the radio's report is not OK
        info = info(comic("1005"));
        // Comic 1005's cell 5 is the 8-yuan case, which has a fee number.
        order(info, 5);
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogTips));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn2).performClick();
        // The send happens only after the confirmation is accepted, so the test polls for it.
        assertTrue(AppRun.waitFor(() -> sms.getLastSentTextMessageParams() != null));
        assertEquals("11802115080", sms.getLastSentTextMessageParams().getDestinationAddress());
        // PendingIntent.send() with no code delivers result code 0, not Activity.RESULT_OK, so the
        // order code sees a failed send.
        sms.getLastSentTextMessageParams().getSentIntent().send();
        assertPayFailed();
        assertFalse(DBHelperValidity.getInstance().isValid("1005"));
    }

    /** The ad the GDT stand-in shows over the screen: [0] the ad, [1] its close mark. */
    static View[] adOverlay() throws Exception {
        assertTrue(AppRun.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof DialogInterstitialAD)));
        // android.R.id.content is the dialog window's content frame; its single child is the
        // overlay's root.
        ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        return new View[] { root.getChildAt(0), root.getChildAt(1) };
    }

    /**
     * The ad button opens the reader only if the ad itself was clicked before closing. It opens it
     * for that one tap, without writing validity.
     */
    @Test
    public void watchingAnAdOpensTheLockedEpisodeOnce() throws Exception {
        // the popup switch and the GDT ids come from the server's appContent through the home page
        Robolectric.buildActivity(ActivityMain.class).setup();
        // The home page loads appContent; the popup flag must be on before the detail page decides
        // its button label.
        assertTrue(AppRun.waitFor(() -> ConfigPrefrences.getAppContentIsPopup()));

        ActivityComicInfo info = info(comic("1002"));
        tapCell(info, 4);
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogPay));
        Dialog pay = ShadowDialog.getLatestDialog();
        // With the popup flag on, the right button reads "免费看" instead of "订购".
        assertEquals("免费看", text(pay, R.id.dialog_btn2));

        // closed without a click: nothing opens
        pay.findViewById(R.id.dialog_btn2).performClick();
        // Index 1 is the close mark; closing without an ad click gives the hint toast and no
        // reader.
        adOverlay()[1].performClick();
        AppRun.settle(100);
        assertEquals("点击广告即可免费看漫画", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());

        tapCell(info, 4);
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogPay
                && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn2).performClick();
        View[] ad = adOverlay();
        // The ad is clicked (index 0), then closed (index 1); only this order opens the reader.
        ad[0].performClick();
        ad[1].performClick();
        AppRun.settle(100);
        Intent read = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(ActivityComicPlay.class.getName(), read.getComponent().getClassName());
        // The reader gets the tapped cell index as its position extra.
        assertEquals(4, read.getIntExtra("position", -1));

        // once: the episode stays locked
        assertFalse(DBHelperValidity.getInstance().isValid("1002"));
        // Tapping the same cell again raises the pay dialog again, since the watched ad unlocked
        // nothing.
        tapCell(info, 4);
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogPay
                && ShadowDialog.getLatestDialog().isShowing()));
    }

    /** The episode sorts queued for download of a comic. */
    static List<Integer> queued(String id) {
        List<Integer> sorts = new ArrayList<Integer>();
        ArrayList<BeanDownloadSelection> rows = DBHelperDownloadSelection.getInstance().selectSelection(id);
        // A null answer from selectSelection counts as an empty queue.
        for (BeanDownloadSelection row : rows == null ? new ArrayList<BeanDownloadSelection>() : rows) {
            sorts.add(row.getSort());
        }
        // Sorting lets the tests compare against an ascending list whatever order the rows come
        // back in.
        Collections.sort(sorts);
        return sorts;
    }

    /**
     * A fresh view with no convertView reflects the adapter's current data, including cells that
     * are not laid out.
     */
    static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void chosenEpisodesAreQueuedAndCachedAfterTheOrderIsReversed() throws Exception {
        // The shadow reports a connected Wi-Fi network to the download path.
        ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityComicInfo info = info(comic("1001"));
        info.findViewById(R.id.btn_order).performClick(); // 倒序: 12, 11, ... 1
        // The download button puts the grid into selection mode, where taps tick free cells.
        info.findViewById(R.id.btn_menu_download).performClick();
        ViewControlBtns btns = (ViewControlBtns) info.findViewById(R.id.mViewControlBtns);
        GridView grid = (GridView) info.findViewById(R.id.listView_set);

        // In reverse order, position p shows episode 12 - p, so position 10 is episode 2 and
        // position 2 is episode 10.
        tapCell(info, 10); // episode 2
        tapCell(info, 2); // episode 10 is locked: not ticked, the order dialog comes instead
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogPay));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn1).performClick(); // 取消
        btns.findViewById(R.id.control_btn_right).performClick(); // 开始缓存
        assertEquals("已加入缓存队列", ShadowToast.getTextOfLatestToast());
        // Only episode 2 is queued: the locked episode 10 was never ticked.
        assertEquals(Arrays.asList(2), queued("1001"));

        // select-all takes the free episodes, whatever the order
        btns.findViewById(R.id.control_btn_left).performClick();
        btns.findViewById(R.id.control_btn_right).performClick();
        assertEquals(Arrays.asList(1, 2, 3), queued("1001"));

        // Robolectric records the start request without running the service, so the test builds
        // DownComicServer from that intent and starts it by hand.
        Intent start = shadowOf(AppRun.app()).getNextStartedService();
        assertEquals(DownComicServer.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(DownComicServer.class, start).create().startCommand(0, 1);
        // Polls until every queued row reports status 3; the check passes only once all three rows
        // have moved.
        assertTrue(AppRun.waitFor(() -> {
            for (BeanDownloadSelection row : DBHelperDownloadSelection.getInstance().selectSelection("1001")) {
                if (row.getStatus() != 3) {
                    return false;
                }
            }
            return true;
        }));
        AppRun.settle(300);
        // In reverse order, positions 9, 10 and 11 are episodes 3, 2 and 1, which must show the
        // cache-done badge.
        for (int position : new int[] { 9, 10, 11 }) {
            ImageView badge = (ImageView) cell(grid, position).findViewById(R.id.tag_cache);
            assertEquals(View.VISIBLE, badge.getVisibility());
            assertEquals(R.drawable.ic_choose_selection_cache_ok, shadowOf(badge.getDrawable()).getCreatedFromResId());
        }
        // Position 8 is episode 4, which was never queued, so its badge stays hidden.
        assertEquals(View.GONE, cell(grid, 8).findViewById(R.id.tag_cache).getVisibility());
    }

    @Test
    public void aPaidAnswerUnlocksTheComicButOpensNothingByItself() throws Exception {
        ActivityComicInfo info = info(comic("1009"));
        // The switch is static, so the finally block puts it back even if the order fails, keeping
        // later tests on the unpaid answer.
        PayTask.answerPaidInTest(true);
        try {
            order(info, 4);
            assertTrue(AppRun.waitFor(() -> "订购成功".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            PayTask.answerPaidInTest(false);
        }
        assertTrue(DBHelperValidity.getInstance().isValid("1009"));
        // A paid order unlocks the comic but starts no reader by itself.
        assertNull(shadowOf(AppRun.app()).getNextStartedActivity());
        // Once valid, the same locked cell opens the reader directly at its position.
        tapCell(info, 4);
        Intent read = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(ActivityComicPlay.class.getName(), read.getComponent().getClassName());
        assertEquals(4, read.getIntExtra("position", -1));
    }
}
