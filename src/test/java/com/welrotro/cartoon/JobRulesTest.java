/*
 * Exercises the database helpers and the payment API without any screen. Each test starts from
 * fresh helper singletons, and the API tests drive Api_Fanfei calls through call, which idles the
 * main looper until the callback arrives, against a ComicServer on AppRun's port. The checks cover
 * validity lookups, history rows that update in place, which serial rows survive a reload, the pay
 * status codes before and after an order is created, and a cached answer that serves a non-forced
 * call only until the cache dir is emptied.
 */
package com.welrotro.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import com.welrotro.cartoon.api.ApiRequest;
import com.welrotro.cartoon.api.Api_Fanfei;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.bean.BeanLookHistory;
import com.welrotro.cartoon.db.DBHelperDownloadSerial;
import com.welrotro.cartoon.db.DBHelperLookHistory;
import com.welrotro.cartoon.db.DBHelperSerial;
import com.welrotro.cartoon.db.DBHelperValidity;
import com.welrotro.cartoon.db.FreshDb;
import com.welrotro.cartoon.storage.UserPrefrences;
import com.welrotro.cartoon.util.DataCleanManager;

import comicserver.ComicServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the reading, paying and download jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class JobRulesTest {

    @Before
    public void setUp() throws Exception {
        // Without this, getInstance would return a helper bound to the previous test's
        // application, so rows written by one test would show up in the next.
        FreshDb.reset();
    }

    /**
     * Builds the smallest comic these tests need; serialReload checks the name "comic <id>" to
     * prove that a kept row still holds its first contents.
     */
    private static BeanComic comic(String id, int partEnd) {
        BeanComic c = new BeanComic();
        c.setDx_id(id);
        c.setName("comic " + id);
        c.setType(1);
        c.setPart_end(partEnd);
        return c;
    }

    @Test
    public void validityGrantIsValidAndNoGrantIsNot() {
        DBHelperValidity v = DBHelperValidity.getInstance();
        assertFalse(v.isValid("1001"));
        v.addTask("1001", 0);
        assertTrue(v.isValid("1001"));
        assertFalse(v.isValid("1002"));
    }

    @Test
    public void lookHistoryInsertsOnceThenUpdatesTheSameComic() {
        DBHelperLookHistory h = DBHelperLookHistory.getInstance();
        h.addTask(comic("1001", 12), 1, 0, 4);
        // Same id, new numbers: the assertions below expect a single row whose selection, page,
        // page count and part_end all come from this second call.
        h.addTask(comic("1001", 13), 3, 2, 5);
        ArrayList<BeanLookHistory> list = h.selectList();
        assertEquals(1, list.size());
        assertEquals(3, list.get(0).getSelection_current());
        assertEquals(2, list.get(0).getPage_current());
        assertEquals(5, list.get(0).getPage_count());
        assertEquals(13, list.get(0).getComic().getPart_end());
    }

    @Test
    public void serialReloadKeepsRowsThatHistoryDownloadsOrValidityReference() {
        DBHelperSerial s = DBHelperSerial.getInstance();
        for (String id : new String[] { "1", "2", "3", "4" }) {
            s.addTask(comic(id, 5));
        }
        DBHelperLookHistory.getInstance().addTask(comic("2", 5), 1, 0, 3);
        DBHelperDownloadSerial.getInstance().addTask(1, "3");
        DBHelperValidity.getInstance().addTask("4", 0);
        // Reloading with only comic 5 drops comic 1, the one id that no history, download or
        // validity row names; comics 2, 3 and 4 stay with their old data.
        s.addAllTask(new ArrayList<BeanComic>(Arrays.asList(comic("5", 5))));
        assertNull(s.selectBySerialId("1"));
        for (String id : new String[] { "2", "3", "4", "5" }) {
            assertNotNull(id, s.selectBySerialId(id));
        }
        assertEquals("comic 2", s.selectBySerialId("2").getName());
    }

    private static BeanRequest call(Consumer<ApiRequest> request) throws Exception {
        // A one-slot array lets the anonymous callback hand its result out, since captured locals
        // must be effectively final.
        final BeanRequest[] answer = new BeanRequest[1];
        request.accept(new ApiRequest() {
            @Override
            public void onResult(BeanRequest bean) {
                answer[0] = bean;
            }
        });
        // Waits up to 10 s, idling the main looper 20 ms at a time so any callback posted there
        // runs, with a short sleep so work on other threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (answer[0] == null) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return answer[0];
    }

    @Test
    public void payStatusCodesOnSuccessAndFailure() throws Exception {
        ComicServer server = ComicServer.start(AppRun.port());
        try {
            // The order calls below need a stored user id, which is taken from the server's
            // checkExists answer.
            BeanRequest user = call(cb -> Api_Fanfei.checkExists(cb));
            UserPrefrences.setUserId(((JSONObject) user.getData()).getString("userId"));

            assertEquals(0, call(cb -> Api_Fanfei.getOrderSerid("1003", cb)).getErrCode()); // free comic
            assertEquals(1, call(cb -> Api_Fanfei.getOrderSerid("1001", cb)).getErrCode());
            assertEquals(1, call(cb -> Api_Fanfei.getOrderSerid2("1001", cb)).getErrCode());

            BeanRequest order = call(cb -> Api_Fanfei.createOrder(comic("1001", 12), 1, cb));
            assertTrue(order.isSuccess());
            assertFalse(TextUtils.isEmpty(((JSONObject) order.getData()).getString("orderId")));
            assertFalse(TextUtils.isEmpty(new JSONObject(order.getResult()).getString("paySign")));

            // the order is unpaid: still restricted, now with a message
            BeanRequest status = call(cb -> Api_Fanfei.getOrderSerid("1001", cb));
            assertEquals(3, status.getErrCode());
            assertFalse(TextUtils.isEmpty(status.getErrInfo()));
            assertEquals(3, call(cb -> Api_Fanfei.getOrderSerid2("1001", cb)).getErrCode());
        } finally {
            server.stop();
        }
        // With the server stopped, the same call fails with a negative error code and a message
        // instead of one of the server's status codes.
        BeanRequest down = call(cb -> Api_Fanfei.getOrderSerid2("1003", cb));
        assertFalse(down.isSuccess());
        assertTrue(down.getErrCode() < 0);
        assertFalse(TextUtils.isEmpty(down.getErrInfo()));
    }

    @Test
    public void cachedAnswersServeNonForcedCallsUntilTheCacheDirIsCleared() throws Exception {
        AppRun.serverUp();
        assertTrue(call(cb -> Api_Fanfei.queryMain(true, cb)).isSuccess());
        // After a server is started on that port and stopped at once, no live answer is expected.
        // The non-forced call below succeeds only from the cache that the forced call above wrote,
        // and it fails once the cache dir has been emptied.
        ComicServer.start(AppRun.port()).stop();
        try {
            BeanRequest cached = call(cb -> Api_Fanfei.queryMain(false, cb));
            assertTrue(cached.isSuccess() && cached.isCache());
            DataCleanManager.deleteFolderFile(AppRun.app().getCacheDir().getPath(), false);
            assertFalse(call(cb -> Api_Fanfei.queryMain(false, cb)).isSuccess());
        } finally {
            // Runs even when an assertion fails, so the server that this test stopped is running
            // again.
            AppRun.serverUp();
        }
    }
}
