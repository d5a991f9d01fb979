/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: the API handle AppRegister uses.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);
}
