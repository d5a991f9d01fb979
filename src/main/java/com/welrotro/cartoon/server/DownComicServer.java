/*
 * A started service that downloads the page images of queued comic selections, one selection at a
 * time. A start request posts MSG_NEXT. The handler checks the network, takes one task from
 * DBHelperDownloadSelection and, for type 1, calls getComicPic, which fetches the page list and
 * passes it to startGetComic. That queues one FileDownloader task per page on a shared listener.
 * Each final callback counts a page, and the one that ends the set resets the counters and posts
 * MSG_NEXT again. The counters and isRun are shared across this chain, so only one selection is in
 * progress at once.
 */
package com.welrotro.cartoon.server;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.icartoons.dxb.wdqk.R;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.welrotro.cartoon.api.ApiPublic;
import com.welrotro.cartoon.api.ApiRequest;
import com.welrotro.cartoon.api.Api_iCarton;
import com.welrotro.cartoon.api.BeanRequest;
import com.welrotro.cartoon.bean.BeanComicSet;
import com.welrotro.cartoon.bean.BeanDownloadSelection;
import com.welrotro.cartoon.controller.DownloadEventHandle;
import com.welrotro.cartoon.db.DBHelperComicPic;
import com.welrotro.cartoon.db.DBHelperDownloadSelection;
import com.welrotro.cartoon.storage.ConfigPrefrences;
import com.welrotro.cartoon.util.Common;
import com.welrotro.cartoon.util.SoftApplication;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 自定义下载服务
 */
public class DownComicServer extends Service {
    /**
     * True from a start request on, while a set is being fetched or downloaded. It keeps a start
     * request from beginning a second chain.
     */
    private boolean isRun = false;
    private int totalCounts = 0;// 每个選集中总页数
    private int finalCounts = 0;// 已经处理完的页数
    private boolean pageFailed = false;// 本选集有页下载失败
    /**
     * The only message code the handler acts on; each one takes and starts the next queued
     * selection.
     */
    final private int MSG_NEXT = 10;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start request while running is ignored. The running chain reads the next queued
        // selection itself through MSG_NEXT. isRun is set here, so a second request that arrives
        // before MSG_NEXT is handled starts no second chain.
        if (!isRun) {
            isRun = true;
            handler.sendEmptyMessage(MSG_NEXT);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start requests.
        return null;
    }

    // ----------------------------------------------------------------------------------------------
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_NEXT) {
                // With no network, or on mobile data when ConfigPrefrences.isCacheNetwork() is
                // false, the chain stops with isRun cleared; the next start request restarts it.
                if (!Common.CheckNetwork()) {
                    isRun = false;
                    return;
                }
                if (!ConfigPrefrences.isCacheNetwork() && !Common.isWiFiActive()) {
                    isRun = false;
                    return;
                }
                // Pages of a type 1 task are downloaded, while a type 2 task or an empty queue
                // ends the chain.
                BeanDownloadSelection beanData = DBHelperDownloadSelection.getInstance().selectSingleTask();
                if (beanData != null) {
                    if (beanData.getType() == 1) {
                        // 下载漫画图片
                        getComicPic(beanData.getSerial_id(), beanData.getSet_id());
                    } else if (beanData.getType() == 2) {
                        isRun = false;
                    }
                } else {
                    isRun = false;
                }
            }
            super.handleMessage(msg);
        };
    };

    // ----------------------------------------------------------------------------------------------

    private void getComicPic(final String serial_id, final String set_id) {
        isRun = true;
        // A failed request, an empty items array or any JSON error sends MSG_NEXT, so the chain
        // goes on to the next queued task instead of stopping.
        Api_iCarton.queryEntityDownload(serial_id, set_id, new ApiRequest() {
            @Override
            public void onResult(BeanRequest result) {
                if (!result.isSuccess()) {
                    handler.sendEmptyMessage(MSG_NEXT);
                } else {
                    try {
                        JSONObject mJsonObject = new JSONObject(result.getResult());
                        ArrayList<BeanComicSet> data;
                        data = ApiPublic.readJsonList(mJsonObject.getJSONArray("items"),
                                BeanComicSet.class);
                        if (data != null && data.size() > 0) {
                            // total_size is saved on the selection and announced before any page
                            // starts downloading.
                            int total_size = mJsonObject.getInt("total_size");
                            DBHelperDownloadSelection.getInstance().updateSelectionSize(serial_id, set_id,
                                    total_size);
                            DownloadEventHandle.getInstance().onDownloadComicEntity(serial_id, set_id, total_size);
                            startGetComic(serial_id, set_id, data);
                        } else {
                            handler.sendEmptyMessage(MSG_NEXT);
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(MSG_NEXT);
                    }
                }
            }
        });
    }

    private void startDownloadAnim(String serial_id, String set_id, BeanComicSet data) {
        totalCounts = 1;
        FileDownloader.getImpl().create(data.getEnt_url()).setListener(createListener()).setTag(1).start();
    }

    private void startGetComic(String serial_id, String set_id, ArrayList<BeanComicSet> data) {
        FileDownloadListener serialTarget = createListener();
        // Pages land in <cache>/<serial_id>/<set_id>/<sort>; for serial 12, set 3 and sort 5 the
        // file is .../12/3/5, with no extension.
        String filePath = SoftApplication.getCacheComicPath() + "/" + serial_id + "/" + set_id + "/";
        // The counters are reset before any task starts, because every page callback on
        // serialTarget reads and updates them.
        totalCounts = data.size();
        finalCounts = 0;
        pageFailed = false;
        for (int i = 0; i < totalCounts; i++) {
            // onPageEnded casts tag 3 back to Integer, so getFilesize() must yield an int.
            BeanComicSet mData = data.get(i);

            // The keyed tags carry what onPageEnded reads back. The default tag holds the page
            // bean. Progress callbacks are ignored, so only final callbacks count.
            FileDownloader.getImpl().create(mData.getEnt_url()).setListener(serialTarget)
                    .setPath(filePath + mData.getSort()).setCallbackProgressTimes(1).setCallbackProgressIgnored()
                    .setTag(R.id.comic_download_tag_1, serial_id).setTag(R.id.comic_download_tag_2, set_id)
                    .setTag(R.id.comic_download_tag_3, mData.getFilesize()).setTag(mData).ready();
        }
        isRun = true;
        // true starts the tasks bound to serialTarget as a serial queue, one page after another.
        FileDownloader.getImpl().start(serialTarget, true);
    }

    /**
     * 下载监听
     */
    private FileDownloadListener createListener() {
        return new FileDownloadListener() {
            // pending, progress and blockComplete do nothing; progress callbacks are already
            // switched off on every page task.
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes,
                    int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // Completed, error, paused and warn each count one page, so a set still ends
                // when some pages fail.
                finalCounts++;
                onPageEnded(task, true);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // A paused page is counted like the others but neither stored nor marked. When it
                // is the last page, the counters reset and the chain moves on without updating the
                // selection status.
                finalCounts++;
                if (finalCounts >= totalCounts) {
                    finalCounts = 0;
                    totalCounts = 0;
                    handler.sendEmptyMessage(MSG_NEXT);
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // A failed page is counted but not recorded, and its set ends paused (status 2),
                // not finished, so the user can resume it.
                finalCounts++;
                onPageEnded(task, false);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                // Handled the same way as paused: counted, and if it is the last page the chain
                // moves on without a status update.
                finalCounts++;
                if (finalCounts >= totalCounts) {
                    finalCounts = 0;
                    totalCounts = 0;
                    handler.sendEmptyMessage(MSG_NEXT);
                }
            }
        };
    }

    private void onPageEnded(BaseDownloadTask task, boolean saved) {
        // Reads back the ids, size and page bean that startGetComic stored as tags on this task.
        final String serial_id = (String) task.getTag(R.id.comic_download_tag_1);
        final String set_id = (String) task.getTag(R.id.comic_download_tag_2);
        int filesize = (Integer) task.getTag(R.id.comic_download_tag_3);
        BeanComicSet mData = (BeanComicSet) task.getTag();
        // Only a completed page is stored in DBHelperComicPic. A failed one sets pageFailed, which
        // stays set until startGetComic resets it for the next set.
        if (saved) {
            DBHelperComicPic.getInstance().addComicPic(serial_id, set_id, mData);
        } else {
            pageFailed = true;
        }
        // After the last page, mark the selection with status 3 (2 if a page failed), announce the
        // end of the set 100 ms later, reset the counters and move on. Otherwise report a saved
        // page's size as progress.
        if (finalCounts >= totalCounts) {
            // For a 3-page set ending completed, error, completed, finalCounts reaches 3 on the
            // last callback and pageFailed is true, so status 2 is written.
            DBHelperDownloadSelection.getInstance().updateSelectionStatus(serial_id, set_id, pageFailed ? 2 : 3);
            // The end-of-set event is delayed, but MSG_NEXT is sent at once, so the next selection
            // may already have been picked by the time the event fires.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DownloadEventHandle.getInstance().onDownloadSelectionOver(serial_id, set_id);
                }
            }, 100);
            finalCounts = 0;
            totalCounts = 0;
            handler.sendEmptyMessage(MSG_NEXT);
        } else if (saved) {
            DownloadEventHandle.getInstance().onDownloadComicPicOver(serial_id, set_id, filesize);
        }
    }
}
