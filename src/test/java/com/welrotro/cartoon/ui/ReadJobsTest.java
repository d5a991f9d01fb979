package com.welrotro.cartoon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.icartoons.dxb.wdqk.R;
import com.welrotro.cartoon.AppRun;
import com.welrotro.cartoon.bean.BeanComic;
import com.welrotro.cartoon.db.DBHelperSerial;
import com.welrotro.cartoon.db.FreshDb;
import com.welrotro.ui.web.ActivityWeb;
import com.welrotro.view.ViewPageAd;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Home page, its taps and the "more" screen (J4-J6), run against the comic server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ReadJobsTest {

    @Before
    public void setUp() throws Exception {
        FreshDb.reset();
        AppRun.serverUp();
    }

    /** Opens the main screen and waits for the home page's categories. */
    private static View home() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.mlistview);
        // three categories between the pull-refresh header, the page header and the footer
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 6));
        AppRun.settle(300);
        shadowOf(AppRun.app()).clearNextStartedActivities();
        return main.findViewById(R.id.tabcontent);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Intent started() {
        return shadowOf(AppRun.app()).getNextStartedActivity();
    }

    @Test
    public void homePageShowsBannersFeaturedComicAndCategories() throws Exception {
        View page = home();
        ViewPageAd slider = (ViewPageAd) page.findViewById(R.id.slider);
        assertEquals(View.VISIBLE, slider.getVisibility());
        assertEquals(3, ((android.support.v4.view.ViewPager) slider.findViewById(R.id.mViewPager)).getAdapter().getCount());
        View head = page.findViewById(R.id.current_cartoon_info);
        assertEquals(View.VISIBLE, head.getVisibility());
        assertEquals("星海少年", text(head, R.id.name));
        assertEquals("全12集", text(head, R.id.dec1));

        ListView list = (ListView) page.findViewById(R.id.mlistview);
        View hot = null;
        View fresh = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.btn_more) != null && "热门推荐".equals(text(row, R.id.title))) {
                hot = row;
            } else if (row.findViewById(R.id.btn_more) != null && "新作连载".equals(text(row, R.id.title))) {
                fresh = row;
            }
        }
        assertEquals("大家都在看", text(hot, R.id.sub_name));
        assertEquals(6, ((GridView) hot.findViewById(R.id.mgridview)).getAdapter().getCount());
        assertEquals(View.VISIBLE, hot.findViewById(R.id.btn_more).getVisibility());
        assertEquals(4, ((GridView) fresh.findViewById(R.id.mgridview)).getAdapter().getCount());
        assertEquals(View.GONE, fresh.findViewById(R.id.btn_more).getVisibility());
        // the fresh answer is stored: every listed comic is in the serial table
        assertTrue(AppRun.waitFor(() -> DBHelperSerial.getInstance().selectBySerialId("1006") != null));

        // "more" hands the whole category to its screen
        hot.findViewById(R.id.btn_more).performClick();
        Intent more = started();
        assertEquals(ActivityRecommMore.class.getName(), more.getComponent().getClassName());
        assertEquals("热门推荐", more.getStringExtra("title"));
        assertEquals(7, ((ArrayList<?>) more.getSerializableExtra("data")).size());
    }

    @Test
    public void bannerAndFeaturedTapsOpenComicInfoOrTheWebScreen() throws Exception {
        View page = home();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) page.findViewById(R.id.mViewPager);
        pager.getChildAt(0).performClick();
        Intent comic = started();
        assertEquals(ActivityComicInfo.class.getName(), comic.getComponent().getClassName());
        assertEquals("1002", ((BeanComic) comic.getSerializableExtra("ComicData")).getDx_id());

        pager.getChildAt(1).performClick();
        Intent web = started();
        assertEquals(ActivityWeb.class.getName(), web.getComponent().getClassName());
        assertEquals("新番速递", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").endsWith("/article?id=1"));

        page.findViewById(R.id.current_cartoon_info).performClick();
        Intent featured = started();
        assertEquals(ActivityComicInfo.class.getName(), featured.getComponent().getClassName());
        assertEquals("1001", ((BeanComic) featured.getSerializableExtra("ComicData")).getDx_id());
    }
}
