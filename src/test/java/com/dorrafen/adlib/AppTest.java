package com.dorrafen.adlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorrafen.adlib.cache.LRUCache;
import com.drasavia.ad.launcher.MainActivity;
import com.umeng.onlineconfig.OnlineConfigAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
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

    /** Starts MainActivity with the params already fetched: its own fetch is left out. */
    protected static MainActivity startMain() {
        String url = System.getProperty("onlineconfig.url");
        System.clearProperty("onlineconfig.url");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            awaitLaunchAd();
            return main;
        } finally {
            if (url != null) System.setProperty("onlineconfig.url", url);
        }
    }

    /** Waits until the start's launch ad wait is over and its ad, if any, shown. */
    public static void awaitLaunchAd() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("showFullScreen")) {
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        idle();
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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the content sync that the start began: an item selected and the images cached. */
    public static void awaitSync(ContentServer server) {
        await(() -> app().getSelectedSplashItem() != null && server.files.keySet().stream()
                .filter(path -> path.startsWith("/img/")).allMatch(path -> UtilHelper.existFileByUrl(server.base + path)));
    }

    /** Fetches the online params from the server and runs the content sync they start. */
    public static void syncContent(ContentServer server) {
        OnlineConfigAgent.getInstance().updateOnlineConfig(app());
        awaitSync(server);
    }

    /** Fetches the online params alone, with no listener to start a sync. */
    protected static void fetchParams(ContentServer server) {
        OnlineConfigAgent.getInstance().setOnlineConfigListener(null);
        OnlineConfigAgent.getInstance().updateOnlineConfig(app());
        await(() -> server.params.entrySet().stream().allMatch(
                e -> e.getValue().equals(OnlineConfigAgent.getInstance().getConfigParams(app(), e.getKey()))));
    }

    protected static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** The shown view whose image or background comes from the named drawable. */
    public static View findByDrawable(View view, String name) {
        if (view.getVisibility() != View.VISIBLE) return null;
        int id = ResourcesHelper.getDrawable(app(), name);
        if ((view instanceof ImageView && fromRes(((ImageView) view).getDrawable(), id)) || fromRes(view.getBackground(), id)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByDrawable(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown views of a class under root, in order. */
    public static <T> List<T> views(View root, Class<T> cls) {
        List<T> found = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return found;
        if (cls.isInstance(root)) found.add(cls.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), cls));
            }
        }
        return found;
    }

    private static boolean fromRes(Drawable drawable, int id) {
        return drawable != null && shadowOf(drawable).getCreatedFromResId() == id;
    }

    protected static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Robolectric calls onTerminate after each test, which shuts the download pool down. */
    @Before
    public void newDownloadPool() throws Exception {
        set(UtilHelper.class, "mDownloadImgExecutor", Executors.newFixedThreadPool(6));
    }

    @After
    public void resetStatics() throws Exception {
        // This test's launch ad wait and content sync worker may still be at work: let them end,
        // so that they create no singleton from this test's params after the reset.
        awaitLaunchAd();
        Field htnAd = LauncherApplication.class.getDeclaredField("mHtnAd");
        htnAd.setAccessible(true);
        HandlerThread worker = ((HtnAd) htnAd.get(app())).mWorkThread;
        worker.quitSafely();
        worker.join(20000);
        Field pool = UtilHelper.class.getDeclaredField("mDownloadImgExecutor");
        pool.setAccessible(true);
        ((ExecutorService) pool.get(null)).shutdown();
        ((ExecutorService) pool.get(null)).awaitTermination(20, TimeUnit.SECONDS);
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
