// Replacement for FileDownloader's log switch (com.liulishuo.filedownloader.util.FileDownloadLog):
// only the flag SoftApplication sets. This replacement writes no log either way.
package com.liulishuo.filedownloader.util;

public class FileDownloadLog {

    public static boolean NEED_LOG = false;
}
