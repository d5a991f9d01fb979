package com.welrotro.cartoon.db;

import java.lang.reflect.Field;

/**
 * Test helper: the DB helpers are process-wide singletons bound to the context of the test that
 * made them; this drops them so each test opens its own application's database.
 */
public class FreshDb {

    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[] { DBHelperSerial.class, DBHelperLookHistory.class, DBHelperValidity.class,
                DBHelperComicPic.class, DBHelperDownloadSerial.class, DBHelperDownloadSelection.class }) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
