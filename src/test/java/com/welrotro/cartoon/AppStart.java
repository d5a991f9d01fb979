package com.welrotro.cartoon;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.storage.UserPrefrences;
import com.welrotro.cartoon.ui.ActivityMain;
import com.welrotro.cartoon.ui.ActivitySplash;
import com.welrotro.cartoon.ui.ActivitySplashGuid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app in its host as the launcher would, with the comic server replacement running,
 * and writes a picture of each screen shown to target/screens. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRun.serverUp();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(AppRun.app(), ActivitySplash.class.getName());
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class, launcher).setup().get();
        AppRun.shot(splash, "1-splash");
        AppRun.waitFor(() -> !TextUtils.isEmpty(UserPrefrences.getUserId()));
        AppRun.settle(2000);
        assertTrue(splash.isFinishing());

        // the first launch shows the intro; its last page opens the main screen
        ActivitySplashGuid guide = AppRun.next(ActivitySplashGuid.class);
        AppRun.shot(guide, "2-guide");
        ViewPager pager = (ViewPager) guide.findViewById(R.id.ViewPager);
        pager.setCurrentItem(2, false);
        AppRun.settle(500);
        AppRun.shot(guide, "3-guide-last");
        for (int i = 0; i < pager.getChildCount(); i++) {
            View start = pager.getChildAt(i).findViewById(R.id.btn_start);
            if (start.getVisibility() == View.VISIBLE) {
                start.performClick();
            }
        }

        ActivityMain main = AppRun.next(ActivityMain.class);
        AppRun.frames(main, 30);
        System.out.println("screen: " + AppRun.shot(main, "4-main").getAbsolutePath());
    }
}
