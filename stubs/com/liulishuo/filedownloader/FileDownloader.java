// Replacement for FileDownloader (com.liulishuo.filedownloader.FileDownloader), whose served
// versions lack init(Context, OkHttpClientCustomMaker). It downloads each task's URL to its path
// through the OkHttpClient that the maker builds (to path.temp, then renamed), and calls the
// task's listener on the main thread: pending, connected, then completed or error; warn when a
// task with the same url and path is already pending or running.
// start(listener, true) runs that listener's ready tasks one after another.
package com.liulishuo.filedownloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {

    private static FileDownloader impl;
    private static FileDownloadHelper.OkHttpClientCustomMaker maker;

    private OkHttpClient client;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<BaseDownloadTask> readyTasks = new ArrayList<BaseDownloadTask>();
    private final HashSet<Integer> active = new HashSet<Integer>();

    public static void init(Context context, FileDownloadHelper.OkHttpClientCustomMaker customMaker) {
        synchronized (FileDownloader.class) {
            maker = customMaker;
            if (impl != null) {
                impl.client = null;
            }
        }
    }

    public static synchronized FileDownloader getImpl() {
        if (impl == null) {
            impl = new FileDownloader();
        }
        return impl;
    }

    public BaseDownloadTask create(String url) {
        return new BaseDownloadTask(url);
    }

    synchronized void addReady(BaseDownloadTask task) {
        readyTasks.add(task);
    }

    /** Starts the ready tasks of this listener; false when it has none. */
    public boolean start(FileDownloadListener listener, boolean isSerial) {
        List<BaseDownloadTask> tasks = new ArrayList<BaseDownloadTask>();
        synchronized (this) {
            for (Iterator<BaseDownloadTask> it = readyTasks.iterator(); it.hasNext();) {
                BaseDownloadTask t = it.next();
                if (t.listener == listener) {
                    tasks.add(t);
                    it.remove();
                }
            }
        }
        if (tasks.isEmpty()) {
            return false;
        }
        run(tasks, isSerial);
        return true;
    }

    void run(List<BaseDownloadTask> tasks, boolean isSerial) {
        final List<BaseDownloadTask> queued = new ArrayList<BaseDownloadTask>();
        for (final BaseDownloadTask t : tasks) {
            boolean duplicate;
            synchronized (this) {
                duplicate = !active.add(t.getId());
            }
            if (duplicate) {
                post(t, Callback.WARN, null, 0);
            } else {
                post(t, Callback.PENDING, null, 0);
                queued.add(t);
            }
        }
        if (isSerial) {
            pool.execute(new Runnable() {
                public void run() {
                    for (BaseDownloadTask t : queued) {
                        download(t);
                    }
                }
            });
        } else {
            for (final BaseDownloadTask t : queued) {
                pool.execute(new Runnable() {
                    public void run() {
                        download(t);
                    }
                });
            }
        }
    }

    private synchronized OkHttpClient client() {
        if (client == null) {
            client = maker != null ? maker.customMake() : new OkHttpClient();
        }
        return client;
    }

    private void download(BaseDownloadTask t) {
        try {
            Request request = new Request.Builder().url(t.url).build();
            Response response = client().newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " for " + t.url);
                }
                int total = (int) response.body().contentLength();
                post(t, Callback.CONNECTED, response.header("ETag"), total);
                File file = new File(t.path);
                File temp = new File(t.path + ".temp");
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                InputStream in = response.body().byteStream();
                // The temp file is rewritten from its first byte on every run, and connected()
                // always gets isContinue false with soFarBytes 0, whereas the real FileDownloader
                // can resume a partly downloaded file where it stopped.
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buf = new byte[8192];
                    int len;
                    // No progress() callback is posted while bytes arrive; the real FileDownloader
                    // calls progress() during a download, so in this stub a listener hears only
                    // pending, connected and then completed or error.
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
                if (file.exists()) {
                    file.delete();
                }
                if (!temp.renameTo(file)) {
                    throw new IOException("cannot write " + t.path);
                }
            } finally {
                response.close();
            }
            if (t.listener != null) {
                t.listener.blockComplete(t);
            }
            finish(t);
            post(t, Callback.COMPLETED, null, 0);
        } catch (Throwable e) {
            finish(t);
            post(t, Callback.ERROR, e, 0);
        }
    }

    private synchronized void finish(BaseDownloadTask t) {
        active.remove(t.getId());
    }

    private enum Callback {
        PENDING, CONNECTED, COMPLETED, ERROR, WARN
    }

    private void post(final BaseDownloadTask t, final Callback what, final Object arg, final int total) {
        if (t.listener == null) {
            return;
        }
        main.post(new Runnable() {
            public void run() {
                FileDownloadListener l = t.listener;
                switch (what) {
                case PENDING:
                    l.pending(t, 0, 0);
                    break;
                case CONNECTED:
                    l.connected(t, (String) arg, false, 0, total);
                    break;
                case COMPLETED:
                    l.completed(t);
                    break;
                case ERROR:
                    l.error(t, (Throwable) arg);
                    break;
                case WARN:
                    l.warn(t);
                    break;
                }
            }
        });
    }
}
