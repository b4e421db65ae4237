/*
 * Checks how store links open depending on whether the store app is installed, how the China
 * locale changes the fallback, and how online params and splash JSON are parsed. installStore
 * registers a launcher activity for the store package and clears the static DevConfigInfo
 * instance, so code run after it sees the store as present. The After hook resets the default
 * locale to US, since one test switches it to China.
 */
package com.dorrafen.adlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;
import java.util.Map;

public class StoreLinksAndParamsTest extends AppTest {
    static final String STORE = "com.android.vending";

    @After
    public void usLocale() {
        Locale.setDefault(Locale.US);
    }

    /**
     * Installs the store package and makes a launcher activity resolvable for it, then nulls the
     * static DevConfigInfo instance so nothing read before the install is reused.
     */
    static void installStore() {
        install(STORE);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = STORE;
        launcher.activityInfo.name = STORE + ".StoreActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(STORE), launcher);
        DevConfigInfo.mDevConfigInfo = null;
    }

    @Test
    public void iconAdClickedOpensTheStoreAppOrElseItsWebPage() {
        startMain();
        // Without the store the click opens the web page through an implicit intent with no
        // component.
        AdvSDK.IconAdClicked("com.example.race");
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(IntentUtility.googlePlayWeb + "com.example.race", web.getDataString());
        assertNull(web.getComponent());

        installStore();
        // Once the store is installed the click sends a market URI to the store package; showRate
        // uses the same form for this app's own package.
        AdvSDK.IconAdClicked("com.example.race");
        Intent store = nextStarted();
        assertEquals("market://details?id=com.example.race", store.getDataString());
        assertEquals(STORE, store.getComponent().getPackageName());

        AdvSDK.showRate();
        assertEquals("market://details?id=" + app().getPackageName(), nextStarted().getDataString());
    }

    @Test
    public void openMarketPicksTheStoreTheWebPageTheApkOrTheLinkItself() throws Exception {
        startMain();
        // Without the store a market link turns into googlePlayWeb plus the package, "autoinstall"
        // opens the package's apk from the image cache directory with the package-archive MIME
        // type, and any other link opens as given.
        IntentUtility.openMarket(app(), "market://details?id=com.example.race", "com.example.race");
        assertEquals(IntentUtility.googlePlayWeb + "com.example.race", nextStarted().getDataString());
        IntentUtility.openMarket(app(), "autoinstall", "com.example.race");
        Intent apk = nextStarted();
        assertEquals("application/vnd.android.package-archive", apk.getType());
        assertEquals("file://" + UtilHelper.IMG_CACHE_PATH + "/com.example.race.apk", apk.getDataString());
        IntentUtility.openMarket(app(), "https://example.com/game", "com.example.race");
        assertEquals("https://example.com/game", nextStarted().getDataString());

        installStore();
        // With the store present, both the one- and two-argument forms target the store package.
        IntentUtility.openMarket(app(), "market://details?id=com.example.race");
        assertEquals(STORE, nextStarted().getComponent().getPackageName());
        IntentUtility.openMarket(app(), "market://details?id=com.example.race", "com.example.race");
        assertEquals(STORE, nextStarted().getComponent().getPackageName());
    }

    @Test
    public void inTheChineseLocaleWithoutTheStoreTheMoreGamesEntrysActionOpens() throws Exception {
        ContentServer server = new ContentServer();
        try {
            syncContent(server);
            // Under the China locale with no store, a package with a more-games entry opens that
            // entry's action; an unknown package opens nothing, so nextStarted is null.
            Locale.setDefault(Locale.CHINA);
            app().getAppData("com.example.blocks").action = "https://example.cn/blocks";
            IntentUtility.openMarket(app(), "market://details?id=com.example.blocks", "com.example.blocks");
            assertEquals("https://example.cn/blocks", nextStarted().getDataString());
            IntentUtility.openMarket(app(), "market://details?id=com.example.unknown", "com.example.unknown");
            assertNull(nextStarted());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theGameReadsTheOnlineParamsAndDebugTurnsLoggingOn() throws Exception {
        ContentServer server = new ContentServer();
        try {
            // debug=off leaves logging off; after the refetch, debug=ON followed by
            // updateDebugMode turns it on.
            server.params.put("debug", "debug=off");
            startMain();
            syncContent(server);
            // A known param returns its raw text, and an unknown one returns an empty string, not
            // null.
            assertEquals("launch=1;mybanner=2;exit=2", AdvSDK.getUmengParams("op_ctrl"));
            assertEquals("", AdvSDK.getUmengParams("no_such_param"));
            assertNull(DevConfigInfo.readMetaDataFromApplication("UMENG_CHANNEL"));
            assertFalse(DebugUtil.getDebug());

            server.params.put("debug", "debug=ON");
            fetchParams(server);
            UtilHelper.updateDebugMode(app());
            assertTrue(DebugUtil.getDebug());
        } finally {
            server.stop();
        }
    }

    @Test
    public void paramTextIsSplitAtEachPairsFirstEquals() {
        // Pairs split on semicolons and then at the first "=", so the zip URL keeps its own "=1";
        // keys and values are trimmed, while "junk" (no "=") and "=v" (empty key) are dropped,
        // leaving four entries.
        Map<String, String> params = TextHelper.parseParams(" zip = http://h/a.zip?x=1 ; version=2;junk;=v; tag=a,b;selfstyle=1|3");
        assertEquals("http://h/a.zip?x=1", params.get("zip"));
        assertEquals("2", params.get("version"));
        assertEquals("a,b", params.get("tag"));
        assertEquals("1|3", params.get("selfstyle"));
        assertEquals(4, params.size());
        // Null and empty input both give an empty map.
        assertTrue(TextHelper.parseParams(null).isEmpty());
        assertTrue(TextHelper.parseParams("").isEmpty());
    }

    @Test
    public void aSplashItemKeepsDefaultsForMissingOrMistypedFields() {
        // A numeric imgUrl falls back to an empty string, a string duration keeps the default 5, a
        // missing name becomes "Featured Game", and a missing description stays null; the item's
        // own package is appended after the listed filters, and tag is split on commas.
        SplashJsonParser parser = new SplashJsonParser("{\"imgUrl\": 5, \"pkgName\": \"com.example.race\", "
                + "\"duration\": \"7\", \"filters\": [\"com.example.old\"], \"tag\": \"racing,cars\", \"title\": \"Race\"}");
        parser.parser();
        SplashItem item = parser.getItem();
        assertEquals("", item.imgUrl);
        assertEquals(5, item.duration);
        assertArrayEquals(new String[] {"com.example.old", "com.example.race"}, item.filters);
        assertArrayEquals(new String[] {"racing", "cars"}, item.tag);
        assertEquals("Featured Game", item.name);
        assertEquals("Race", item.title);
        assertNull(item.description);
    }
}
