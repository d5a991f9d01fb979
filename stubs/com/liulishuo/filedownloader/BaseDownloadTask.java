// Replacement for FileDownloader's task (com.liulishuo.filedownloader.BaseDownloadTask): one URL
// downloaded to one path, with its listener and tags; the members DownComicServer calls.
package com.liulishuo.filedownloader;

import java.util.HashMap;

public class BaseDownloadTask {

    final String url;
    String path;
    FileDownloadListener listener;
    private Object tag;
    private final HashMap<Integer, Object> keyedTags = new HashMap<Integer, Object>();

    BaseDownloadTask(String url) {
        this.url = url;
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    /** The file to write (not a folder). */
    public BaseDownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    /** Kept for the callers; this replacement sends no progress callbacks. */
    public BaseDownloadTask setCallbackProgressTimes(int times) {
        return this;
    }

    public BaseDownloadTask setCallbackProgressIgnored() {
        return this;
    }

    public BaseDownloadTask setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public BaseDownloadTask setTag(int key, Object tag) {
        keyedTags.put(key, tag);
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public Object getTag(int key) {
        return keyedTags.get(key);
    }

    int getId() {
        return (url + "|" + path).hashCode();
    }

    /** Queues the task for FileDownloader.start(listener, isSerial). */
    public int ready() {
        FileDownloader.getImpl().addReady(this);
        return getId();
    }

    /** Starts this task alone. */
    public int start() {
        FileDownloader.getImpl().run(java.util.Collections.singletonList(this), true);
        return getId();
    }
}
