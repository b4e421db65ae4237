/*
 * Turns each dialog the run leaves on screen into one printed line. It walks the dialog's view
 * tree depth first from its decor view, printing visible texts in brackets, drawables loaded from
 * the library's own resources by entry name in angle brackets, and other bitmaps as an ad image.
 */
package com.drasavia.ad.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrafen.adlib.AppTest;
import com.dorrafen.adlib.ContentServer;
import com.dorrafen.adlib.SplashItem;
import com.dorrafen.adlib.UtilHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: Android's part under Robolectric. It serves the sample content on 127.0.0.1, lets
 * Robolectric create LauncherApplication and start MainActivity, waits for the content sync,
 * starts MainActivity again for the launch ad, presses back for the exit prompt, and prints what
 * is on the screen each time. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ContentServer server = new ContentServer();
        try {
            System.out.println("content server " + server.base);
            Robolectric.buildActivity(MainActivity.class).setup();
            AppTest.awaitSync(server);
            // Assumes the sync selected an item; a null one would throw at item.name.
            SplashItem item = UtilHelper.getApplication().getSelectedSplashItem();
            System.out.println("synced: splash item " + item.name + " (" + item.pkgName + "), more-games categories "
                    + UtilHelper.getApplication().getAppCategoryNameList());

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppTest.awaitLaunchAd();
            Dialog launchAd = ShadowDialog.getLatestDialog();
            print("launch ad", launchAd);
            // Dismissed so that, if back shows no dialog, getLatestDialog still returns this one
            // but print reports nothing on screen.
            launchAd.dismiss();

            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // Runs what the key press posted to the main looper before the latest dialog is read.
            shadowOf(main.getMainLooper()).idle();
            print("exit prompt", ShadowDialog.getLatestDialog());
        } finally {
            server.stop();
        }
    }

    static void print(String what, Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            System.out.println(what + ": nothing on screen");
            return;
        }
        StringBuilder views = new StringBuilder();
        describe(dialog.getWindow().getDecorView(), views);
        System.out.println(what + ": " + dialog.getClass().getSimpleName() + views);
    }

    static void describe(View view, StringBuilder out) {
        // A view that is not visible is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ImageView) {
            // Reports both the image and the background; an ImageView is no ViewGroup, so nothing
            // is printed twice.
            out.append(resource(((ImageView) view).getDrawable())).append(resource(view.getBackground()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            if (group.getBackground() != null) out.append(resource(group.getBackground()));
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), out);
        }
    }

    static String resource(Drawable drawable) {
        if (drawable == null) return "";
        // The id of the resource the drawable came from; the id > 0 check below skips drawables
        // with none recorded.
        int id = shadowOf(drawable).getCreatedFromResId();
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Only ids in the library's package are named, so framework drawables fall through; a
        // named one prints as its entry name in angle brackets.
        if (id > 0 && "com.dorrafen.adlib".equals(res.getResourcePackageName(id))) {
            return " <" + res.getResourceEntryName(id) + ">";
        }
        // Anything else prints as an ad image if it is a bitmap, and as nothing otherwise, such as
        // the grey ColorDrawable placeholders.
        return drawable instanceof BitmapDrawable ? " <ad image>" : "";
    }
}
