/*
 * Drives the native, banner and full-screen ad wrappers under Robolectric and checks where and how
 * their views end up. Layout state is read by reflection from private fields named mAdLayout,
 * mBgLayout and mRootLayout, so renaming those fields breaks these tests. Each test calls create,
 * runs the main looper with idle, then checks loaded state, panel colour, scale, rotation, or what
 * a click opens. Several also check that calls after destroy, or a destroy right after show, let
 * no uncaught exception reach the default handler.
 */
package com.dorrafen.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrafen.adlib.banner.FbNative;
import com.dorrafen.adlib.banner.InmobiBanner;
import com.dorrafen.adlib.fullAd.FullImAd;
import com.dorrafen.adlib.nativead.AdmNative;
import com.dorrafen.adlib.nativead.InmobNative;
import com.google.unity.ads.NativeAd;
import com.google.unity.ads.UnityBannerAdListener;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeAdsTest extends AppTest {

    /**
     * getDeclaredField searches only the runtime class itself, so a field declared in a superclass
     * throws NoSuchFieldException; the value must be a View or the cast fails.
     */
    static View field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (View) field.get(owner);
    }

    /** The ad, as drawn, is centred on its background panel and scaled to fit it less margin. */
    static void assertFitsPanel(Object native_, boolean rotated, float margin) throws Exception {
        View ad = field(native_, "mAdLayout");
        View panel = field(native_, "mBgLayout");
        assertEquals(rotated ? 90f : 0f, ad.getRotation(), 0);
        // Centres are compared as left plus translation plus half the size, within one pixel, so a
        // view moved by translation still counts as centred.
        assertEquals(panel.getLeft() + panel.getTranslationX() + panel.getWidth() / 2f,
                ad.getLeft() + ad.getTranslationX() + ad.getWidth() / 2f, 1);
        assertEquals(panel.getTop() + panel.getTranslationY() + panel.getHeight() / 2f,
                ad.getTop() + ad.getTranslationY() + ad.getHeight() / 2f, 1);
        // Drawn size is layout size times scale, with width and height swapped when rotated 90
        // degrees: a 200 by 100 ad at scale 1.5, rotated, draws 150 wide and 300 tall.
        float w = ad.getWidth() * ad.getScaleX(), h = ad.getHeight() * ad.getScaleY();
        float drawnW = rotated ? h : w, drawnH = rotated ? w : h;
        // The box is the panel less the margin on each axis: a 300 by 200 panel with margin 10
        // gives 290 by 190.
        float boxW = panel.getWidth() - margin, boxH = panel.getHeight() - margin;
        // The ad must fit inside the box, with one pixel of slack, and fill it along at least one
        // axis.
        assertTrue(drawnW + "x" + drawnH, drawnW <= boxW + 1 && drawnH <= boxH + 1);
        assertTrue(drawnW + "x" + drawnH, Math.abs(drawnW - boxW) < 1 || Math.abs(drawnH - boxH) < 1);
    }

    static int panelColor(Object native_) throws Exception {
        // The panel background must be a ColorDrawable, or the cast fails.
        return ((ColorDrawable) field(native_, "mBgLayout").getBackground()).getColor();
    }

    /** Runs the calls, with any thread's crash meanwhile caught and failing the test. */
    static void assertNoCrash(Runnable calls) throws Exception {
        // A copy-on-write list lets handlers on other threads append while this thread reads it
        // later.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Only threads without a handler of their own reach this default one; finally restores the
        // previous handler even if the calls throw.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            calls.run();
            // Idle, a short sleep, then idle again gives background work time to finish and post
            // back to the main looper before the crash list is checked.
            idle();
            Thread.sleep(100);
            idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        // Comparing against an empty list puts every collected throwable into the failure message.
        assertEquals(List.of(), crashes);
    }

    /** The id of the view that holds the named view in the ad's layout. */
    static int inLayout(Object native_, String name) throws Exception {
        View unit = field(native_, "mAdLayout");
        // Finds the named view by resource id inside the ad layout and returns its parent's id,
        // which is View.NO_ID when the parent has none.
        return ((View) unit.findViewById(ResourcesHelper.getId(unit.getContext(), name)).getParent()).getId();
    }

    static void awaitScaled(Object native_) throws Exception {
        View ad = field(native_, "mAdLayout");
        // Waits until layout has given the ad a width and a scale other than 1 has been applied,
        // which marks the fit-to-panel step as done.
        await(() -> ad.getScaleX() != 1f && ad.getWidth() > 0);
    }

    @Test
    public void unityNativeAdLoadsThroughTheListenerAndShowsInItsBox() throws Exception {
        Activity main = startMain();
        List<String> events = new ArrayList<>();
        UnityBannerAdListener listener = new UnityBannerAdListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdFailedToLoad(String reason) { events.add("failed: " + reason); }
            public void onAdOpened() {}
            public void onAdClosed() {}
            public void onAdLeftApplication() {}
        };
        // An empty unit id must fail: isLoaded is false before and after idle, and the listener
        // records exactly one "failed: Invalid request".
        NativeAd failing = new NativeAd(main, listener);
        failing.create("", 0, 0);
        assertFalse(failing.isLoaded());
        idle();
        assertEquals(List.of("failed: Invalid request"), events);
        assertFalse(failing.isLoaded());

        NativeAd ad = new NativeAd(main, listener);
        // A well-formed id loads only once idle runs the posted work.
        ad.create("ca-app-pub-1/2", 0, 0);
        assertFalse(ad.isLoaded());
        idle();
        assertTrue(ad.isLoaded());
        assertEquals("loaded", events.get(events.size() - 1));
        ad.show(300, 200, 10, 20);
        awaitScaled(ad);
        // The ad must fit its panel unrotated with a margin of 10.
        assertFitsPanel(ad, false, 10);

        NativeAd measuring = new NativeAd(main, listener);
        // The third create argument becomes the panel colour, read back exactly as 0xFF336699.
        measuring.create("ca-app-pub-1/2", 0, 0xFF336699);
        measuring.isLoaded();
        idle();
        assertEquals(0xFF336699, panelColor(measuring));
        // A show followed at once by destroy must not crash any thread while work queued by show
        // still runs.
        assertNoCrash(() -> {
            measuring.show(300, 200, 10, 20);
            measuring.destroy();
        });
        // After destroy the same object accepts a new create and show, and its root layout is
        // visible again.
        measuring.create("ca-app-pub-1/3", 0, 0);
        measuring.show(300, 200, 10, 20);
        idle();
        assertEquals(View.VISIBLE, field(measuring, "mRootLayout").getVisibility());
    }

    @Test
    public void admNativeShowsRotatedFullScreenAndIgnoresCallsAfterDestroy() throws Exception {
        Activity main = startMain();
        AdmNative ad = new AdmNative(main);
        // A show before any create must not throw.
        ad.show(-1, -1, -1, -1);
        idle();
        // Two creates in a row must still leave the ad loaded once idle runs.
        ad.create("ca-app-pub-1/2", 1, 0);
        ad.create("ca-app-pub-1/3", 0, 0);
        assertFalse(ad.isLoaded());
        idle();
        assertTrue(ad.isLoaded());
        ad.show(-1, -1, -1, -1);
        awaitScaled(ad);
        // With all -1 arguments the ad is rotated 90 degrees and fitted to its panel with a margin
        // of 10.
        assertFitsPanel(ad, true, 10);

        // hide makes the root GONE; after destroy the root field is null and a later show must not
        // recreate it.
        ad.hide();
        idle();
        assertEquals(View.GONE, field(ad, "mRootLayout").getVisibility());
        ad.destroy();
        idle();
        ad.show(-1, -1, -1, -1);
        idle();
        assertNull(field(ad, "mRootLayout"));

        // A fresh create after destroy rebuilds the root, which shows as visible and takes the new
        // panel colour.
        ad.create("ca-app-pub-1/4", 0, 0xFF336699);
        ad.show(-1, -1, -1, -1);
        idle();
        assertEquals(View.VISIBLE, field(ad, "mRootLayout").getVisibility());
        assertEquals(0xFF336699, panelColor(ad));

        AdmNative measuring = new AdmNative(main);
        measuring.create("ca-app-pub-1/5", 0, 0);
        measuring.isLoaded();
        idle();
        assertNoCrash(() -> {
            measuring.show(-1, -1, -1, -1);
            measuring.destroy();
        });
    }

    @Test
    public void inmobNativeBindsTheAdContentAndOpensTheLandingPage() throws Exception {
        ContentServer server = new ContentServer();
        // Sets the inmobi.url property to the local server's base, which serves the icon and
        // screenshot for placement 123; finally stops the server and clears the property.
        System.setProperty("inmobi.url", server.base);
        server.files.put("/123/icon.png", ContentServer.png(0x2E7D32));
        server.files.put("/123/screenshot.png", ContentServer.png(0x1565C0));
        try {
            Activity main = startMain();
            InmobNative ad = new InmobNative(main);
            assertFalse(ad.isLoaded());
            idle();
            // The second array element is the placement; the bound title carries it as "Ad 123".
            ad.create(new String[] {"account", "123"}, 0, 0xFF336699);
            idle();
            assertTrue(ad.isLoaded());
            assertEquals(0xFF336699, panelColor(ad));
            View unit = field(ad, "mAdLayout");
            assertEquals("Ad 123", ((TextView) unit.findViewById(ResourcesHelper.getId(main, "nativeAdTitle"))).getText());
            Button cta = unit.findViewById(ResourcesHelper.getId(main, "nativeAdCallToAction"));
            assertEquals("Install", cta.getText());
            // The screenshot is cached as cacheDir/adCache plus the hashCode of its full URL; the
            // file appears later, so the test polls for it.
            await(() -> new File(main.getCacheDir(), "adCache/" + (server.base + "/123/screenshot.png").hashCode()).exists());

            ad.show(300, 200, 10, 20);
            idle();
            // Margin 0: this ad fills its panel exactly along one axis.
            assertFitsPanel(ad, false, 0);
            cta.performClick();
            // The call-to-action opens the served landing page for placement 123.
            assertEquals(server.base + "/123/landing", nextStarted().getDataString());
        } finally {
            server.stop();
            System.clearProperty("inmobi.url");
        }
    }

    @Test
    public void inmobNativeFailsForPlacementZeroAndRetriesOnTheNextPoll() throws Exception {
        Activity main = startMain();
        InmobNative ad = new InmobNative(main);
        // Placement 0 must not load, neither after the first idle nor after the next poll runs.
        ad.create(new String[] {"account", "0"}, 1, 0);
        idle();
        assertFalse(ad.isLoaded());
        idle();
        assertFalse(ad.isLoaded());
    }

    @Test
    public void fbNativeBindsOneAdOfItsBatchPerShowAndTheNextAfterHide() throws Exception {
        Activity main = startMain();
        FbNative ad = new FbNative(main);
        // Right after loading, the first ad of the batch is already bound, titled "placement
        // #100".
        ad.create("placement", 0, 0);
        idle();
        assertTrue(ad.isLoaded());
        ViewGroup unit = (ViewGroup) field(ad, "mAdLayout");
        TextView title = unit.findViewById(ResourcesHelper.getId(main, "nativeAdTitle"));
        assertEquals("placement #100", title.getText());
        ad.show(300, 200, 10, 20);
        // Expected titles: the repeated show without a hide keeps #100, each hide advances through
        // #101 to #104, #100 comes round once more, then #200 appears.
        for (String bound : List.of("#100", "#101", "#102", "#103", "#104", "#100", "#200")) {
            ad.show(300, 200, 10, 20);
            idle();
            assertEquals("placement " + bound, title.getText());
            assertFitsPanel(ad, false, 0);
            ad.hide();
            idle();
        }

        FbNative rotated = new FbNative(main);
        // Style 2 shows rotated, in the given colour, with the media view inside lyTx; style 1
        // leaves the media view under a parent without an id.
        rotated.create("placement", 2, 0xFF336699);
        idle();
        rotated.show(-1, -1, -1, -1);
        idle();
        assertFitsPanel(rotated, true, 0);
        assertEquals(0xFF336699, panelColor(rotated));
        assertEquals(ResourcesHelper.getId(main, "lyTx"), inLayout(rotated, "nativeAdMedia"));
        // Destroying before the batch arrives must let the pending load finish during idle without
        // failing the test.
        FbNative destroyedBeforeItsAds = new FbNative(main);
        destroyedBeforeItsAds.create("placement", 1, 0);
        destroyedBeforeItsAds.destroy();
        idle();
        FbNative squareRotated = new FbNative(main);
        squareRotated.create("placement", 1, 0);
        idle();
        assertEquals(View.NO_ID, inLayout(squareRotated, "nativeAdMedia"));

        FbNative failing = new FbNative(main);
        // An empty placement never loads.
        failing.create("", 0, 0);
        idle();
        assertFalse(failing.isLoaded());
    }

    @Test
    public void inmobiBannerSitsBottomCentreAtTheScreenWidthsSize() throws Exception {
        Activity main = startMain();
        InmobiBanner banner = new InmobiBanner(main);
        // Placement 7 yields a 320 by 50 view in a slot whose bottom meets the root's bottom and
        // whose centre, in integer halves, is the root's horizontal centre.
        banner.create(new String[] {"account", "7"}, 0);
        banner.loadAd();
        idle();
        assertTrue(banner.isLoaded());
        banner.show();
        idle();
        View root = field(banner, "mRootLayout");
        View slot = field(banner, "mAdLayout");
        View view = ((ViewGroup) slot).getChildAt(0);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals(320, view.getWidth());
        assertEquals(50, view.getHeight());
        assertEquals(root.getHeight(), slot.getBottom());
        assertEquals(root.getWidth() / 2, (slot.getLeft() + slot.getRight()) / 2);

        // A double destroy must be tolerated, and reusing the object must leave exactly one view
        // in the slot.
        banner.destroy();
        banner.destroy();
        banner.create(new String[] {"account", "8"}, 0);
        banner.loadAd();
        idle();
        assertTrue(banner.isLoaded());
        banner.show();
        assertEquals(View.VISIBLE, field(banner, "mRootLayout").getVisibility());
        assertEquals(1, ((ViewGroup) field(banner, "mAdLayout")).getChildCount());

        InmobiBanner failing = new InmobiBanner(main);
        // A placement that is not a number must not load.
        failing.create(new String[] {"account", "not a number"}, 0);
        failing.loadAd();
        idle();
        assertFalse(failing.isLoaded());
    }

    @Test
    public void fullImAdShowsAndReportsItsDismissal() {
        Activity main = startMain();
        boolean[] dismissed = {false};
        FullImAd ad = new FullImAd(main);
        // The second argument runs when the shown dialog is dismissed; the failing case passes
        // null with placement 0, which must not load.
        ad.create(new String[] {"account", "9"}, () -> dismissed[0] = true);
        ad.loadAd();
        idle();
        assertTrue(ad.isLoaded());
        ad.show();
        idle();
        Dialog shown = shownDialog();
        assertNotNull(shown);
        shown.dismiss();
        idle();
        assertTrue(dismissed[0]);

        FullImAd failing = new FullImAd(main);
        failing.create(new String[] {"account", "0"}, null);
        failing.loadAd();
        idle();
        assertFalse(failing.isLoaded());
    }
}
