// Replacement for FileDownloader's listener (com.liulishuo.filedownloader.FileDownloadListener):
// the callbacks DownComicServer overrides. FileDownloader calls them on the main thread, but
// blockComplete, which runs on the download thread once the file is written. This replacement
// reports no progress and never pauses a task.
package com.liulishuo.filedownloader;

public abstract class FileDownloadListener {

    protected abstract void pending(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
    }

    protected abstract void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected void blockComplete(BaseDownloadTask task) {
    }

    protected abstract void completed(BaseDownloadTask task);

    protected abstract void paused(BaseDownloadTask task, int soFarBytes, int totalBytes);

    protected abstract void error(BaseDownloadTask task, Throwable e);

    /** A task with the same url and path is already pending or running. */
    protected abstract void warn(BaseDownloadTask task);
}
