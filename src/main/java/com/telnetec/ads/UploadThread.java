/*
 * Background loop that drains AdDatabase every ten minutes and posts each aggregated record to the
 * URL from AdConfig2.getSettingC. Each round runs initialize again and ends the thread when it
 * returns non-zero or when the sleep is interrupted. Since queryRecords empties the table,
 * uploadRecords puts back any record whose post fails, and it is summed with new rows in the next
 * round.
 */
package com.telnetec.ads;

import android.content.Context;

import java.util.Vector;

/**
 * <li> 扫描数据库,上传广告
 */
public final class UploadThread extends Thread {

    /**
     * In milliseconds: 600 times 1000 ms is 600 seconds, or ten minutes.
     */
    private static int uploadInterval = 600 * 1000;

    private String serverUrl;

    private Context context = null;

    private AdDatabase database;

    public UploadThread(Context ctx) {
        this.context = ctx;
        database = AdDatabase.getInstance();
        database.initialize(ctx);
        serverUrl = AdConfig2.getSettingC();
    }

    @Override
    public final void run() {
        super.run();

        while (true) {
            // Running this each round rebuilds the schema if the database file has gone.
            int flag = database.initialize(context);

            if (flag == 0) {
                Vector vector = database.queryRecords();
                this.uploadRecords(vector);
            } else {
                break;
            }

            try {
                Thread.sleep(uploadInterval);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    private void uploadRecords(Vector recVector) {
        for (int i = 0; i < recVector.size(); ++i) {
            AdRecord rec = (AdRecord) recVector.get(i);
            try {
                String bodyString = rec.toJson();

                if (AdUtil.isNullOrEmpty(bodyString)) {
                    continue;
                }

                HttpRequest request = new HttpRequest();
                HttpMessage message = new HttpMessage();
                request.url = serverUrl;
                request.method = "POST";
                // The encrypted text is sent as bytes in the platform default charset.
                request.body = AdsCipher.encrypt(bodyString).getBytes();
                message.body = new HttpResponseBody();

                AdUtil.sendRequest(request, message);
                // Failed uploads go back into the database for the next round
                if (message.isError()) {
                    database.insertRecord(rec);
                }
            } catch (Throwable e) {
                // so does one whose upload threw; the records after it are still sent
                database.insertRecord(rec);
            }
        }
    }
}
