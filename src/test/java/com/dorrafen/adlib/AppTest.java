package com.dorrafen.adlib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorrafen.adlib.cache.LRUCache;
import com.drasavia.ad.launcher.MainActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests that run the app as Android would: Robolectric creates LauncherApplication
 * from the manifest. The library keeps its state in static fields, which outlive a test in
 * Robolectric's sandbox, so each test puts them back as a new process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static LauncherApplication app() {
        return (LauncherApplication) RuntimeEnvironment.getApplication();
    }

    protected static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper, as Android would, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the content sync that the start began: selected image and all images cached. */
    public static void awaitSync(ContentServer server) {
        await(() -> app().getSelectedSplashItem() != null
                && UtilHelper.existFileByUrl(server.base + "/img/race.png")
                && UtilHelper.existFileByUrl(server.base + "/img/puzzle.png")
                && UtilHelper.existFileByUrl(server.base + "/img/race_icon.png"));
    }

    @After
    public void resetStatics() throws Exception {
        ConfigData.hasFacebookClient = 0;
        ConfigData.ad_delay = 3 * 60 * 60 * 1000;
        ConfigData.splash_expire_date = "000000";
        ConfigData.url = "";
        ConfigData.TAG = new String[0];
        ConfigData.op_exit = "0";
        ConfigData.op_mybanner = "0";
        ConfigData.op_launch = "0";
        ConfigData.cn_b_set = "0";
        ConfigData.isSelfNgsOpen = false;
        DevConfigInfo.mDevConfigInfo = null;
        DevConfigInfo.prefs = null;
        DevConfigInfo.mContext = null;
        AdvSDK.mMySelfBanner = null;
        AdvSDK.mActivity = null;
        AdvSDK.mAdShowTime = -1;
        UtilHelper.IMG_CACHE_PATH = Files.createTempDirectory("netimages").toString();
        set(DownloadHelper.class, "instance", null);
        set(AnalysisHelper.class, "mAnalysisHelper", null);
        set(AdvSDK.class, "mAdView", null);
        set(AdvSDK.class, "mAdLayout", null);
        set(AdvSDK.class, "mIsShowExit", false);
        set(AdvSDK.class, "mAllowShowExitDialog", true);
        set(DebugUtil.class, "isDebug", false);
        set(com.dorrafen.adlib.cache.ImageCache.class, "bitmapCache", new LRUCache(60));
        set(com.dorrafen.adlib.dialog.ExitDialog.class, "splashItem", null);
        set(com.dorrafen.adlib.dialog.ExitDialog.class, "bannerList", null);
        set(com.dorrafen.adlib.push.DiscountPushHandler.class, "mCurrentRecordTime", -1L);
        set(com.dorrafen.adlib.banner.InmobiBanner.class, "isInited", false);
        com.dorrafen.adlib.push.GamePushReceiver.mContext = null;
        com.dorrafen.adlib.push.GamePushReceiver.mSharedPreferences = null;
        com.unity3d.player.UnityPlayer.currentActivity = null;
        LauncherApplication.mQueueImgCacheMap.clear();
        new File(UtilHelper.IMG_CACHE_PATH).mkdirs();
    }

    static void set(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
