/* Stand-in for the Adwo ad SDK's banner listener (com.sixth.adwoad), see AdwoAdView. */
package com.sixth.adwoad;

import android.view.View;

public interface AdListener {
    void onPresentScreen();

    void onDismissScreen();

    void onReceiveAd(Object ad);

    void onFailedToReceiveAd(View view, ErrorCode errorCode);
}
