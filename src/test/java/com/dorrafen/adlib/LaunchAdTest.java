/*
 * Checks, under Robolectric, the ad dialog that starting MainActivity shows once the served sample
 * content has been synced. Each test adjusts static ConfigData switches, op_ctrl params or the
 * selected SplashItem, starts the activity, and inspects which dialog appears, its layout, and
 * what its click opens. Switches set earlier in a test stay set for its later starts, so each step
 * relies on the ones before it. The layout helper tells the three layouts apart only by which
 * drawable names occur in the dialog's view tree.
 */
package com.dorrafen.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.dorrafen.adlib.dialog.InterstitialDialog;

import com.drasavia.ad.launcher.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

public class LaunchAdTest extends ServedTest {

    /**
     * Probes the decor view in a fixed order: the get-button drawable means the landscape card,
     * otherwise any frame drawable numbered 0 to 5 means the portrait card, and a dialog with
     * neither counts as full screen; a tree holding both is reported as landscape.
     */
    static String layout(Dialog dialog) {
        View root = dialog.getWindow().getDecorView();
        if (findByDrawable(root, "htn_btns_get") != null) return "landscape card";
        for (int i = 0; i < 6; i++) {
            if (findByDrawable(root, "htn_dialog_frame_" + i) != null) return "portrait card";
        }
        return "full screen";
    }

    @Test
    public void launchShowsTheFullScreenAdWhoseClickOpensTheItem() {
        syncContent(server);
        SplashItem item = app().getSelectedSplashItem();
        // Set on the selected item before the start; the same object also supplies the expected
        // click target checked below.
        item.duration = 1;
        startMain();
        Dialog ad = shownDialog();
        assertTrue(ad instanceof InterstitialDialog);
        assertEquals("full screen", layout(ad));
        View window = ad.getWindow().getDecorView();
        android.util.DisplayMetrics screen = window.getResources().getDisplayMetrics();
        // Comparing one "WxH" string puts both sizes in any failure message; the decor view must
        // match the display metrics exactly.
        assertEquals(screen.widthPixels + "x" + screen.heightPixels, window.getWidth() + "x" + window.getHeight());
        // The first child of the content frame is the ad's own root view, so clicking it is a tap
        // on the ad itself.
        View content = ((android.view.ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        content.performClick();
        assertEquals(item.triggerAction, nextStarted().getDataString());
        // The click must also log, under the UMGameAgent tag, a message ending in
        // ad_launcher0_clk.
        assertTrue(ShadowLog.getLogsForTag("UMGameAgent").stream().anyMatch(l -> l.msg.endsWith("ad_launcher0_clk")));
        // The dialog closes after the click, possibly on later UI work, so the test waits for it
        // rather than asserting at once.
        await(() -> !ad.isShowing());
    }

    @Test
    public void theStartWaitsForTheAdImageOffTheUiThreadThenShowsTheAd() {
        // Setup must return within 4000 ms, showing the start does not block on the ad image; only
        // afterwards does the test wait for the sync and the ad.
        long start = System.currentTimeMillis();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(System.currentTimeMillis() - start < 4000);
        awaitSync(server);
        awaitLaunchAd();
        assertTrue(shownDialog() instanceof InterstitialDialog);
    }

    @Test
    public void theCardLayoutsFollowTheStyleAndTheScreen() {
        syncContent(server);
        // op_launch "2" on a land configuration must give the landscape card; "1" on an 800 by
        // 1280 dp portrait screen gives the portrait card.
        ConfigData.op_launch = "2";
        RuntimeEnvironment.setQualifiers("land");
        startMain();
        Dialog card = shownDialog();
        assertEquals("landscape card", layout(card));
        // The close button's drawable carries a suffix from 0 to 3, so each name is tried and
        // whichever exists is clicked; the card must close before the second start.
        for (int i = 0; i < 4; i++) {
            View close = findByDrawable(card.getWindow().getDecorView(), "htn_btn_x_" + i);
            if (close != null) close.performClick();
        }
        await(() -> !card.isShowing());

        ConfigData.op_launch = "1";
        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-port");
        startMain();
        assertEquals("portrait card", layout(shownDialog()));
    }

    @Test
    public void nothingShowsWhenExpiredImageMissingLaunchOffOrSelfClosed() {
        syncContent(server);
        // The first expiry value must read as already past, and the one set below as still ahead.
        ConfigData.splash_expire_date = "000101";
        startMain();
        assertNull(shownDialog());

        // Each case restores the previous switch and turns off the next, so exactly one condition
        // blocks each start.
        ConfigData.splash_expire_date = "991231";
        ConfigData.op_launch = "0";
        startMain();
        assertNull(shownDialog());

        ConfigData.op_launch = "1";
        ConfigData.isSelfNgsOpen = false;
        startMain();
        assertNull(shownDialog());

        ConfigData.isSelfNgsOpen = true;
        // Emptying the image cache leaves the ad without its picture, the last condition that must
        // suppress the dialog.
        for (File image : new File(UtilHelper.IMG_CACHE_PATH).listFiles()) image.delete();
        startMain();
        assertNull(shownDialog());
    }

    @Test
    public void styleZeroShowsTheTextOnlyAdForAnItemWithADescription() {
        // selfstyle 1|0 selects the text-only style; with the race game installed and its image
        // removed, the asserted store link shows that the puzzle item, which has a description, is
        // the one shown.
        server.params.put("op_ctrl", "launch=1;selfstyle=1|0");
        install("com.example.race");
        server.files.remove("/img/race.png");
        syncContent(server);
        startMain();
        AlertDialog ad = (AlertDialog) shownDialog();
        assertEquals("Fit the pieces together.", shadowOf(ad).getMessage());
        // The negative button opens the item's store page; idle lets the posted start run before
        // it is read.
        ad.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("market://details?id=com.example.puzzle", nextStarted().getDataString());

        // Clears the record of dialogs already shown so the next check sees only the dialog from
        // the next start.
        ShadowDialog.reset();
        // Without a description the same selection falls back to the image InterstitialDialog.
        app().getSelectedSplashItem().description = null;
        startMain();
        assertTrue(shownDialog() instanceof InterstitialDialog);
    }

    @Test
    public void showGameAdShowsTheItemThatLoadGameAdDrewFromCachedImages() {
        syncContent(server);
        startMain();
        ShadowDialog.reset();
        // With race's cached image deleted, only puzzle has an image, so loadGameAd must settle on
        // puzzle.
        new File(UtilHelper.getCacheImgPathByUrl(server.base + "/img/race.png")).delete();
        AdvSDK.loadGameAd();
        assertTrue(AdvSDK.isReadyGameAd());
        assertEquals("com.example.puzzle", app().getSelectedSplashItem().pkgName);
        AdvSDK.showGameAd(false);
        await(() -> shownDialog() != null);

        // The loop rerolls the selection until it lands on race, whose image is gone; showGameAd
        // must then switch to puzzle and show it.
        ShadowDialog.reset();
        while (!"com.example.race".equals(app().getSelectedSplashItem().pkgName)) app().randomSplashItem(false);
        AdvSDK.showGameAd(false);
        idle();
        assertEquals("com.example.puzzle", app().getSelectedSplashItem().pkgName);
        assertTrue(shownDialog() instanceof InterstitialDialog);

        ShadowDialog.reset();
        // With puzzle's image deleted too, no item has a cached image and showGameAd shows
        // nothing.
        new File(UtilHelper.getCacheImgPathByUrl(server.base + "/img/puzzle.png")).delete();
        AdvSDK.showGameAd(false);
        idle();
        assertNull(shownDialog());
    }

    /**
     * Picks the AlertDialog overload of Shadows.shadowOf, whose shadow exposes the message the
     * dialog was built with.
     */
    static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog);
    }
}
