/*
 * The tests drive the exit prompt, the more-games dialog and its pager, and the self banner
 * through the running app. They click views found by their drawable, then check the dialog shown,
 * the data of the started Intent, analytics log lines, the finishing activity or a killed process.
 * Most tests sync content first and then start MainActivity, resetting ShadowDialog so that only
 * the dialogs a test opens itself are counted.
 */
package com.dorrafen.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrafen.adlib.anim.Rotation3DAnimation;
import com.dorrafen.adlib.cache.ImageCache;
import com.dorrafen.adlib.dialog.AsyncImageView;
import com.dorrafen.adlib.dialog.ExitDialog;
import com.dorrafen.adlib.dialog.MoreDialog;
import com.dorrafen.adlib.dialog.ViewFullPager;
import com.drasavia.ad.launcher.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ExitMoreBannerTest extends ServedTest {
    /**
     * This is set by the callback that exitPrompt hands to AdvSDK.exitGame.
     */
    boolean exited;

    MainActivity startSynced() {
        syncContent(server);
        MainActivity main = startMain();
        // Dialogs shown during start-up are forgotten, so the counts and the latest dialog refer
        // only to this test.
        ShadowDialog.reset();
        return main;
    }

    Dialog exitPrompt() {
        AdvSDK.exitGame(AdvSDK.mActivity, () -> exited = true);
        idle();
        return shownDialog();
    }

    static void click(Dialog dialog, String drawable) {
        findByDrawable(dialog.getWindow().getDecorView(), drawable).performClick();
        idle();
    }

    static boolean logged(String event) {
        // An event counts as logged when a UMGameAgent log message ends with its name.
        return ShadowLog.getLogsForTag("UMGameAgent").stream().anyMatch(l -> l.msg.endsWith(event));
    }

    @Test
    public void backKeyShowsTheSplashExitPromptWhoseYesEndsTheGame() {
        MainActivity main = startSynced();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog prompt = shownDialog();
        assertTrue(prompt instanceof ExitDialog);
        // With content synced, the back key opens the ExitDialog whose splash item already has its
        // image cached.
        assertNotNull(ExitDialog.getSplashItem().imgCache);
        assertTrue(logged("ad_exit1_show"));
        click(prompt, "htn_btns_yes");
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void theNoAdPromptFinishesOnYesAndNoCancelsAndAllowsTheNextPrompt() {
        Activity main = startSynced();
        ConfigData.op_exit = "0";
        Dialog prompt = exitPrompt();
        // A second call while the prompt is open shows no new dialog, so the count stays at 1.
        exitPrompt();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        click(prompt, "htn_btns_cancel");
        assertFalse(prompt.isShowing());

        prompt = exitPrompt();
        // Once the first prompt is cancelled a new one can open, which makes two dialogs shown in
        // total.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        click(prompt, "htn_btns_yes");
        assertTrue(exited);
        // Yes both runs the callback and finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutTheSplashImageThePromptAdvertisesAppsNotInstalled() {
        startSynced();
        install("com.example.puzzle");
        install("com.example.blocks");
        install("com.example.race");
        ConfigData.op_exit = "2";
        // All three apps are installed and the selected splash image is deleted, so the op_exit 2
        // prompt falls back to a banner list that holds the one app left, cards.
        new File(UtilHelper.getCacheImgPathByUrl(app().getSelectedSplashItem().imgUrl)).delete();
        Dialog prompt = exitPrompt();
        assertEquals(1, ExitDialog.getBannerList().size());
        assertTrue(logged("ad_exit2_show"));
        click(prompt, "htn_btns_free");
        assertTrue(logged("ad_exit2_clk"));
        assertEquals("market://details?id=com.example.cards", nextStarted().getDataString());
    }

    @Test
    public void theLandscapeSplashPromptsGetOpensTheItemAndBackCancels() {
        syncContent(server);
        // The landscape qualifier is set before MainActivity starts, so the prompt is built for
        // landscape.
        RuntimeEnvironment.setQualifiers("land");
        startMain();
        ShadowDialog.reset();
        ConfigData.op_exit = "2";
        Dialog prompt = exitPrompt();
        click(prompt, "htn_btns_get");
        // Get opens the selected item on the web store. Back then closes the prompt, and a new
        // prompt can still open.
        assertEquals(IntentUtility.googlePlayWeb + app().getSelectedSplashItem().pkgName, nextStarted().getDataString());
        prompt.onBackPressed();
        assertFalse(prompt.isShowing());
        assertNotNull(exitPrompt());
    }

    @Test
    public void moreOpensMoreGamesWithATabPerCategoryListingAppsNotInstalled() {
        startSynced();
        install("com.example.blocks");
        click(exitPrompt(), "htn_btns_more");
        Dialog more = shownDialog();
        assertTrue(more instanceof MoreDialog);
        View root = more.getWindow().getDecorView();
        List<String> texts = views(root, TextView.class).stream().map(t -> t.getText().toString()).collect(Collectors.toList());
        assertTrue(texts.toString(), texts.containsAll(List.of("Puzzle", "Action")));
        ListView puzzles = views(root, ListView.class).get(0);
        // With blocks installed, the first tab lists one app, and clicking it opens puzzle in the
        // store.
        assertEquals(1, puzzles.getAdapter().getCount());
        puzzles.performItemClick(null, 0, 0);
        assertEquals("market://details?id=com.example.puzzle", nextStarted().getDataString());
    }

    @Test
    public void withoutMoreGamesContentThereIsNoMoreButton() {
        // Without a sync there is no more-games content, so the more button is neither allowed nor
        // drawn.
        startMain();
        ConfigData.op_exit = "0";
        assertFalse(MoreDialog.canShowMoreBtn());
        assertNull(findByDrawable(exitPrompt().getWindow().getDecorView(), "htn_btns_more"));
    }

    @Test
    public void aFastSwipeOffTheFirstPageOfMoreGamesStaysOnIt() {
        ViewFullPager pager = new ViewFullPager(app());
        pager.addView(new View(app()));
        pager.addView(new View(app()));
        List<Integer> pages = new ArrayList<>();
        pager.setPageChangeListener(pages::add);
        int width = app().getResources().getDisplayMetrics().widthPixels;
        pager.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, width, 400);
        // The pager is scrolled a third of the way, pressed, scrolled back to 0 and released, with
        // both events at time 0. The listener must report page 0 exactly once.
        pager.scrollTo(width / 3, 0);
        pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        pager.scrollTo(0, 0);
        pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(List.of(0), pages);
    }

    static SelfBannerViewProbe banner() {
        return new SelfBannerViewProbe();
    }

    /** What the banner slot shows. */
    static class SelfBannerViewProbe {
        /**
         * The view is read from AdvSDK when the probe is made, so each banner() call sees the
         * current banner.
         */
        final View view = AdvSDK.mMySelfBanner;

        boolean shown() {
            // The banner counts as shown only when it is attached and the view holding its
            // container is visible.
            return view.getParent() != null && ((View) view.getParent().getParent()).getVisibility() == View.VISIBLE;
        }

        boolean icons() {
            return findByDrawable(view, "htn_banner_more") != null;
        }

        View content() {
            return ((RelativeLayout) view).getChildAt(0);
        }
    }

    @Test
    public void showBannerShowsTheOneAppBannerWhoseClickOpensTheStore() {
        // launch=0 and mybanner=3 select the single-app banner, which has no more-games icon.
        server.params.put("op_ctrl", "launch=0;mybanner=3");
        startSynced();
        AdvSDK.showBanner();
        idle();
        assertTrue(banner().shown());
        assertFalse(banner().icons());
        banner().content().performClick();
        assertTrue(nextStarted().getDataString().startsWith("market://details?id=com.example."));
        AdvSDK.hidBanner();
        idle();
        assertFalse(banner().shown());
    }

    @Test
    public void theActivityStartedAfterTheFirstIsDestroyedShowsTheBannerInItsWindow() {
        server.params.put("op_ctrl", "launch=0;mybanner=3");
        syncContent(server);
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        awaitLaunchAd();
        AdvSDK.showBanner();
        idle();
        // The first activity is destroyed after showing the banner, and the banner must then move
        // into the second activity's window.
        first.pause().stop().destroy();
        MainActivity second = startMain();
        AdvSDK.showBanner();
        idle();
        assertTrue(banner().shown());
        assertSame(second.getWindow().getDecorView(), banner().view.getRootView());
    }

    @Test
    public void theBannerStyleFollowsMybanner() {
        startSynced();
        ConfigData.op_mybanner = "0";
        AdvSDK.loadSelfBannerAd();
        idle();
        // With mybanner 0, no self banner is made ready.
        assertFalse(AdvSDK.isReadySelfBanner());

        ConfigData.op_mybanner = "1";
        boolean icons = false;
        // Every load must be ready and animate its content with a Rotation3DAnimation. Loads are
        // repeated, up to 40 times, until one shows the icon style, whose more icon must then open
        // MoreDialog.
        for (int i = 0; i < 40 && !icons; i++) {
            AdvSDK.loadSelfBannerAd();
            assertTrue(AdvSDK.isReadySelfBanner());
            assertTrue(String.valueOf(banner().content().getAnimation()), banner().content().getAnimation() instanceof Rotation3DAnimation);
            icons = banner().icons();
        }
        assertTrue(icons);
        findByDrawable(banner().view, "htn_banner_more").performClick();
        idle();
        assertTrue(shownDialog() instanceof MoreDialog);
    }

    @Test
    public void setupBannerLayoutPlacesTheBannerAtTheChosenCorner() {
        startSynced();
        ConfigData.isShowing_banner = false;
        AdvSDK.setupBannerLayout(AdvSDK.mActivity, AdBannerType.RIGHT_TOP);
        ConfigData.op_mybanner = "3";
        AdvSDK.showBanner();
        idle();
        // The rules on the banner container's layout params must pin it to the top and the right,
        // with no bottom rule.
        int[] rules = ((RelativeLayout.LayoutParams) ((View) banner().view.getParent()).getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    }
}
