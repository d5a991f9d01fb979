/*
 * Drives DownComicServer under Robolectric against a ComicServer, with episodes of one serial
 * queued in the download tables the way the choose-episodes screen queues them. Each test queues
 * the first two episodes and starts the service through a start command. It then idles the main
 * looper until DownloadEventHandle reports the episodes over and checks the page files under the
 * comic cache path together with the status, size and progress of the selection rows. The cases
 * are a normal download, two starts in a row, a page that fails on the network, and a mobile
 * connection when caching is allowed only on wifi.
 */
package com.welrotro.cartoon.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.api.ApiRequest;
import com.welrotro.cartoon.api.Api_iCarton;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.bean.BeanComicSerial;
import com.welrotro.cartoon.bean.BeanDownloadSelection;
import com.welrotro.cartoon.controller.DownloadEventHandle;
import com.welrotro.cartoon.db.DBHelperDownloadSelection;
import com.welrotro.cartoon.db.DBHelperDownloadSerial;
import com.welrotro.cartoon.db.FreshDb;
import com.welrotro.cartoon.storage.ConfigPrefrences;
import com.welrotro.cartoon.util.SoftApplication;

import com.liulishuo.filedownloader.FileDownloader;
import com.welrotro.cartoon.AppRun;

import comicserver.ComicServer;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The download job's service part: episodes queued as the choose-episodes screen queues them. */
@RunWith(RobolectricTestRunner.class)
public class DownComicServerTest {

    /**
     * A serial whose episode list, as served here, has at least two episodes of four pages each,
     * which is what the assertions below rely on.
     */
    private static final String SERIAL = "1008";

    @Before
    public void setUp() throws Exception {
        ComicServer.start(AppRun.port());
        FreshDb.reset();
        Context ctx = SoftApplication.getContext();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected mobile one, so whether a download may start depends on
        // ConfigPrefrences.setCacheNetwork: true in most tests, false in the wifi-only one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Allows up to 20 s, idling the main looper 50 ms at a time so callbacks and download
        // events posted there run; if the deadline passes, the assertion fails the test with
        // "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Queues the first two episodes of SERIAL, from the server's episode list. */
    private ArrayList<BeanComicSerial> queueTwoEpisodes() throws Exception {
        final BeanRequest[] answer = new BeanRequest[1];
        Api_iCarton.querySet(SERIAL, new ApiRequest() {
            @Override
            public void onResult(BeanRequest bean) {
                answer[0] = bean;
            }
        });
        waitFor(() -> answer[0] != null);
        // If the list request failed, its error text becomes the failure message.
        assertTrue(answer[0].getErrInfo(), answer[0].isSuccess());
        ArrayList<BeanComicSerial> all = ApiPublic.readJsonList(
                new JSONObject(answer[0].getResult()).getJSONArray("items"), BeanComicSerial.class);
        // Copies the first two items, because subList is only a view of all; the list needs at
        // least two items or subList throws.
        ArrayList<BeanComicSerial> two = new ArrayList<BeanComicSerial>(all.subList(0, 2));
        // Registers the serial for download before its episodes are queued;
        // MineJobsTest.downloaded passes comic.getType() in place of this 1.
        DBHelperDownloadSerial.getInstance().addTask(1, SERIAL);
        DBHelperDownloadSelection.getInstance().addTask(SERIAL, two);
        return two;
    }

    @Test
    public void queuedEpisodesAreDownloadedPageByPageAndMarkedDone() throws Exception {
        ConfigPrefrences.setCacheNetwork(true);
        ArrayList<BeanComicSerial> two = queueTwoEpisodes();
        // A set, so an episode reported over more than once still counts once, and the wait below
        // ends only when both distinct episodes are over.
        final Set<String> over = new HashSet<String>();
        DownloadEventHandle.InterfaceDownloadEvent listener = new DownloadEventHandle.InterfaceDownloadEvent() {
            public void onDownloadSelectionOver(String serial_id, String set_id) {
                over.add(serial_id + "/" + set_id);
            }

            public void onDownloadComicPicOver(String serial_id, String set_id, int size) {
            }

            public void onDownloadComicEntity(String serial_id, String set_id, int sizeCount) {
            }
        };
        DownloadEventHandle.getInstance().regDownloadEventListener(listener);
        try {
            // Creates the service and delivers one start command, with flags 0 and start id 1.
            Robolectric.buildService(DownComicServer.class).create().startCommand(0, 1);
            waitFor(() -> over.size() == 2);
        } finally {
            // DownloadEventHandle is one shared instance, so the listener is removed even on a
            // timeout; otherwise it would keep collecting events during later tests.
            DownloadEventHandle.getInstance().unRegDownloadEventListener(listener);
        }

        for (BeanComicSerial set : two) {
            assertTrue(over.contains(SERIAL + "/" + set.getSet_id()));
            File dir = new File(SoftApplication.getCacheComicPath() + "/" + SERIAL + "/" + set.getSet_id());
            // Each page is a file named by its sort number, 1 to 4, under cache path/serial/set
            // id; every page must be non-empty and the folder must hold no other file.
            for (int sort = 1; sort <= 4; sort++) {
                File page = new File(dir, String.valueOf(sort));
                assertTrue(page.getPath(), page.length() > 0);
            }
            assertEquals(4, dir.list().length);
        }
        for (BeanDownloadSelection row : DBHelperDownloadSelection.getInstance().selectSelection(SERIAL)) {
            // Each finished row must have status 3 and a non-zero size that its progress has
            // reached.
            assertEquals(3, row.getStatus());
            assertTrue(row.getSize() > 0);
            assertEquals(row.getSize(), row.getSize_progress());
        }
    }

    /**
     * Delivers `starts` start requests at once (as the system does when they queue up before the
     * service runs) and runs the service until both episodes end; returns its events.
     */
    private static List<String> runUntilTwoEnd(int starts) throws Exception {
        final List<String> events = new ArrayList<String>();
        DownloadEventHandle.InterfaceDownloadEvent listener = new DownloadEventHandle.InterfaceDownloadEvent() {
            public void onDownloadSelectionOver(String serial_id, String set_id) {
                events.add("over " + set_id);
            }

            public void onDownloadComicPicOver(String serial_id, String set_id, int size) {
            }

            public void onDownloadComicEntity(String serial_id, String set_id, int sizeCount) {
                events.add("entity " + set_id);
            }
        };
        DownloadEventHandle.getInstance().regDownloadEventListener(listener);
        try {
            DownComicServer service = Robolectric.buildService(DownComicServer.class).create().get();
            for (int i = 1; i <= starts; i++) {
                // Calls onStartCommand directly, with a null intent and start ids 1 to starts, so
                // all the starts land before any download work runs on the looper.
                service.onStartCommand(null, 0, i);
            }
            // Only "over" events end the wait; the "entity" events stay in the list for the caller
            // to count.
            waitFor(() -> events.stream().filter(e -> e.startsWith("over")).count() == 2);
        } finally {
            DownloadEventHandle.getInstance().unRegDownloadEventListener(listener);
        }
        return events;
    }

    @Test
    public void twoStartsInARowFetchEachEpisodeOnce() throws Exception {
        ConfigPrefrences.setCacheNetwork(true);
        queueTwoEpisodes();
        List<String> events = runUntilTwoEnd(2);
        // Exactly one entity event for each episode: the second start must not fetch either
        // episode again.
        assertEquals(events.toString(), 2, events.stream().filter(e -> e.startsWith("entity")).count());
    }

    @Test
    public void anEpisodeWithAFailedPageEndsPausedNotDone() throws Exception {
        ConfigPrefrences.setCacheNetwork(true);
        ArrayList<BeanComicSerial> two = queueTwoEpisodes();
        // page 2 of the first episode fails with a network error
        final String failing = "page_" + SERIAL + "_" + two.get(0).getSort() + "_2.png";
        // Gives FileDownloader an HTTP client without a proxy that throws IOException for that one
        // URL and passes every other request on unchanged.
        FileDownloader.init(SoftApplication.getContext(), () -> new OkHttpClient.Builder().proxy(Proxy.NO_PROXY)
                .addInterceptor(chain -> {
                    if (chain.request().url().toString().endsWith(failing)) {
                        throw new IOException("network down");
                    }
                    return chain.proceed(chain.request());
                }).build());
        // Both episodes still report over, so the wait ends even though one page failed.
        runUntilTwoEnd(1);
        BeanDownloadSelection first = DBHelperDownloadSelection.getInstance().selectSelectionSet(SERIAL, two.get(0).getSet_id());
        // The episode with the failed page ends with status 2 and progress short of its size,
        // while the other episode still completes with status 3.
        assertEquals(2, first.getStatus());
        assertTrue(first.getSize_progress() < first.getSize());
        assertEquals(3, DBHelperDownloadSelection.getInstance().selectSelectionSet(SERIAL, two.get(1).getSet_id()).getStatus());
    }

    @Test
    public void nothingStartsOffWifiWhenCachingIsWifiOnly() throws Exception {
        ConfigPrefrences.setCacheNetwork(false);
        queueTwoEpisodes();
        Robolectric.buildService(DownComicServer.class).create().startCommand(0, 1);
        // No event is awaited here; the looper is idled twenty times for 50 ms each so the service
        // has the time it would need to start any download.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        for (BeanDownloadSelection row : DBHelperDownloadSelection.getInstance().selectSelection(SERIAL)) {
            // Every row stays at status 0, and no folder is created for the serial.
            assertEquals(0, row.getStatus());
        }
        assertFalse(new File(SoftApplication.getCacheComicPath() + "/" + SERIAL).exists());
    }
}
