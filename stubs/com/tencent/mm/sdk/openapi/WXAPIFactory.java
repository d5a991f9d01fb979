/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves. There is no WeChat on this host:
 * registering an app id succeeds when one is given, talks to no one, and is remembered in registeredAppIds.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {
    /** The app ids registered so far in this process, in order. */
    public static final List<String> registeredAppIds = new CopyOnWriteArrayList<String>();

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                if (TextUtils.isEmpty(id)) {
                    return false;
                }
                registeredAppIds.add(id);
                return true;
            }
        };
    }
}
