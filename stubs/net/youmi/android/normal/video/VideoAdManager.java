/* Stand-in for the Youmi ad SDK's video ads (net.youmi.android.normal.video): it has no videos. */
package net.youmi.android.normal.video;

import android.content.Context;

public class VideoAdManager {

    public static VideoAdManager getInstance(Context context) {
        return new VideoAdManager();
    }

    public void onResume() {
    }
}
