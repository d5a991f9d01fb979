// Replacement for FileDownloader's helper (com.liulishuo.filedownloader.util.FileDownloadHelper):
// only the maker of the OkHttpClient that SoftApplication hands to FileDownloader.init.
package com.liulishuo.filedownloader.util;

import okhttp3.OkHttpClient;

public class FileDownloadHelper {

    public interface OkHttpClientCustomMaker {
        OkHttpClient customMake();
    }
}
