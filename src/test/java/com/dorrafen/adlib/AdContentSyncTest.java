package com.dorrafen.adlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.umeng.onlineconfig.OnlineConfigAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;

public class AdContentSyncTest extends AppTest {
    ContentServer server;

    @Before
    public void serve() throws Exception {
        server = new ContentServer();
    }

    @After
    public void stopServing() {
        server.stop();
    }

    @Test
    public void firstStartDownloadsContentAndSecondStartUsesLocalCopy() {
        startMain();
        awaitSync(server);
        SplashItem item = app().getSelectedSplashItem();
        assertTrue(item.pkgName, Arrays.asList("com.example.race", "com.example.puzzle").contains(item.pkgName));
        assertEquals(Arrays.asList("Puzzle", "Action"), app().getAppCategoryNameList());
        assertTrue(new File(app().getFilesDir(), "SplashConfig.json").exists());
        assertEquals("1", DevConfigInfo.getInstance(app()).getZipVersion());
        assertEquals(1, server.count("/content.zip"));

        server.stop();
        app().onCreate();
        await(() -> app().getSelectedSplashItem() != null);
        assertEquals(Arrays.asList("Puzzle", "Action"), app().getAppCategoryNameList());
        assertTrue(UtilHelper.existFileByUrl(app().getSelectedSplashItem().imgUrl));
        assertEquals(1, server.count("/content.zip"));
    }
}
