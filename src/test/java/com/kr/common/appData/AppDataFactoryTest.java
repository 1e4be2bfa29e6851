package com.kr.common.appData;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quabevia.gpyj.common.AppData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppDataFactoryTest {

    /** Drops the built instance, as in a fresh process. */
    private static void clearInstance() throws Exception {
        Field f = AppDataFactory.class.getDeclaredField("appData");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After public void restore() throws Exception {
        clearInstance();
        AppDataFactory.setClass(AppData.class.getName());
    }

    // The App registered its AppData at start; getAppData builds it once
    @Test public void hostRegistersAppData() throws Exception {
        clearInstance();
        AppDataAB first = AppDataFactory.getAppData();
        assertTrue(first instanceof AppData);
        assertSame(RuntimeEnvironment.getApplication(), first.getContext());
        assertSame(first, AppDataFactory.getAppData());
    }

    // Without a registered class (or with one that cannot be built) there is no AppData
    @Test public void noRegisteredClass() throws Exception {
        clearInstance();
        AppDataFactory.appDataClassName = "";
        assertNull(AppDataFactory.getAppData());
        AppDataFactory.setClass("com.example.NoSuchAppData");
        assertNull(AppDataFactory.getAppData());
    }
}
