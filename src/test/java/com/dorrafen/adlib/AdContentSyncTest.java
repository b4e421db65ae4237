/*
 * These tests run the content sync against the server from ServedTest. They check what lands in
 * the files directory and the preferences, and they count requests to prove when a download did or
 * did not happen. Other tests call UtilHelper and AdvItemJsonParser directly to check how items
 * are sorted, filtered by installs and country, and weighted, and how the cn_server, a server_ctrl
 * mirror, chunked bodies, a failed version and a cut image are handled.
 */
package com.dorrafen.adlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.umeng.onlineconfig.OnlineConfigAgent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import com.drasavia.ad.launcher.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class AdContentSyncTest extends ServedTest {

    /**
     * Several tests switch the default locale to choose a country or a server, so it is set back
     * to US after each one.
     */
    @After
    public void usLocale() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void firstStartDownloadsContentAndSecondStartUsesLocalCopy() {
        Robolectric.buildActivity(MainActivity.class).setup();
        awaitSync(server);
        SplashItem item = app().getSelectedSplashItem();
        // Either sample package passes; the message names the one that was selected.
        assertTrue(item.pkgName, Arrays.asList("com.example.race", "com.example.puzzle").contains(item.pkgName));
        assertEquals(Arrays.asList("Puzzle", "Action"), app().getAppCategoryNameList());
        assertTrue(new File(app().getFilesDir(), "SplashConfig.json").exists());
        assertEquals("1", DevConfigInfo.getInstance(app()).getZipVersion());
        assertEquals(1, server.count("/content.zip"));

        // With the server stopped, the second onCreate can only build the items from the files the
        // first run saved, and the zip count staying at 1 shows that nothing was downloaded again.
        server.stop();
        app().onCreate();
        await(() -> app().getSelectedSplashItem() != null);
        assertEquals(Arrays.asList("Puzzle", "Action"), app().getAppCategoryNameList());
        assertTrue(UtilHelper.existFileByUrl(app().getSelectedSplashItem().imgUrl));
        assertEquals(1, server.count("/content.zip"));
    }

    /**
     * The splash item filters on its own package, so installing that package removes the item. The
     * tag text is split only at commas, so "kids, Puzzle" gives "kids" and " Puzzle".
     */
    static AdvItem item(String name, int weight, String tag, String rc, String dc) {
        AdvItem item = new AdvItem();
        item.name = name;
        item.weight = weight;
        item.rc = rc;
        item.dc = dc;
        item.splashItem = new SplashItem();
        item.splashItem.pkgName = "com.example." + name;
        item.splashItem.tag = tag.split(",");
        item.splashItem.filters = new String[] {item.splashItem.pkgName};
        return item;
    }

    @Test
    public void itemsAreSortedByTagHitsAndFilteredByInstallsAndCountry() {
        ConfigData.TAG = new String[] {"puzzle", "kids"};
        List<AdvItem> items = new ArrayList<>(Arrays.asList(item("race", 50, "racing", "", ""),
                item("puzzle", 50, "kids, Puzzle", "", "")));
        // Puzzle matches the configured tags, so it moves to the front and its weight goes from 50
        // to 150, with oldWeight keeping 50. Race matches no tag and stays at 50.
        UtilHelper.sortSplash(items);
        assertEquals("puzzle", items.get(0).name);
        assertEquals(150, items.get(0).weight);
        assertEquals(50, items.get(0).oldWeight);
        assertEquals(50, items.get(1).weight);

        install("com.example.race");
        // Race is installed, so only puzzle is left.
        UtilHelper.filterInstalledPackages(app(), 0, items);
        assertEquals(1, items.size());

        Locale.setDefault(Locale.US);
        // rc lists the countries where an item may be shown and dc the countries where it may not.
        // Under en_US, onlyFr and notUs are dropped, while onlyUs is kept through its "en_us"
        // entry and notFr is kept.
        items = new ArrayList<>(Arrays.asList(item("onlyFr", 1, "", "fr_FR", ""), item("onlyUs", 1, "", "fr_FR,en_us", ""),
                item("notUs", 1, "", "", "en_US"), item("notFr", 1, "", "", "fr_FR")));
        UtilHelper.filterCountriesSplash(items);
        assertEquals(Arrays.asList("onlyUs", "notFr"), items.stream().map(i -> i.name).collect(Collectors.toList()));
    }

    @Test
    public void itemWeightDefaultsToAnEvenShareAndTakesTheSelectedCountrysWeight() throws Exception {
        Locale.setDefault(Locale.US);
        List<AdvItem> items = new ArrayList<>();
        // Item a has no weight and gets an even share, 100 / 3 = 33. Item b lists "us", so its
        // selectedWeight of 70 applies. Item c lists only "de", so it keeps 10. Even with empty
        // ad_params, ad_delay is set to one hour.
        new AdvItemJsonParser(app(), "{\"ad_params\":{},\"splash_params\":{\"items\":[{\"name\":\"a\"},"
                + "{\"name\":\"b\",\"weight\":10,\"selectedCountry\":\"us,gb\",\"selectedWeight\":70},"
                + "{\"name\":\"c\",\"weight\":10,\"selectedCountry\":\"de\",\"selectedWeight\":70}]}}", items).parser();
        assertEquals(Arrays.asList(33, 70, 10), items.stream().map(i -> i.weight).collect(Collectors.toList()));
        assertEquals(3600 * 1000, ConfigData.ad_delay);
    }

    @Test
    public void aServerCtrlMirrorServesTheZipAndTheImages() throws Exception {
        // The server_ctrl value points the zip to /mirror/en/content.zip and the images to
        // /mirror/img/, and the mirror copies carry the same bytes as the originals.
        server.params.put("server_ctrl", "{" + server.base + "/mirror,10}");
        server.files.put("/mirror/en/content.zip", server.files.get("/content.zip"));
        for (String img : new String[] {"race.png", "puzzle.png", "race_icon.png", "puzzle_icon.png", "blocks_icon.png"}) {
            server.files.put("/mirror/img/" + img, server.files.get("/img/" + img));
        }
        syncContent(server);
        assertEquals(1, server.count("/mirror/en/content.zip"));
        assertEquals(0, server.count("/content.zip"));
        assertTrue(server.count("/mirror/img/race.png") == 1 && server.count("/img/race.png") == 0);
    }

    @Test
    public void contentSentWithoutALengthIsKept() {
        // Chunked bodies come with no length, and the zip is still unpacked and its version
        // stored.
        server.chunked = true;
        syncContent(server);
        assertEquals("1", DevConfigInfo.getInstance(app()).getZipVersion());
    }

    @Test
    public void theCnServerReplacesTheGlobalOneOnlyWithUseGpInAChineseLocale() throws Exception {
        server.params.put("cn_server", "zip=" + server.base + "/cn.zip;version=2;use_gp=1");
        fetchParams(server);
        Locale.setDefault(Locale.US);
        assertEquals(server.base + "/content.zip", UtilHelper.getServerParam(app()).get("zip"));
        Locale.setDefault(Locale.CHINA);
        assertEquals(server.base + "/cn.zip", UtilHelper.getServerParam(app()).get("zip"));

        // The locale is still CHINA at this point, so use_gp=0 alone is what keeps the global zip.
        server.params.put("cn_server", "zip=" + server.base + "/cn.zip;version=2;use_gp=0");
        fetchParams(server);
        assertEquals(server.base + "/content.zip", UtilHelper.getServerParam(app()).get("zip"));
    }

    @Test
    public void aNewVersionReplacesTheOldFilesAndAFailedDownloadKeepsThem() throws Exception {
        syncContent(server);
        File gameMore = new File(app().getFilesDir(), "gameMore.json");
        assertTrue(gameMore.exists());

        // missing.zip answers 404. The sleep gives the failed attempt time to finish, and
        // afterwards version 1 and its files must still be there.
        server.params.put("en_server", "zip=" + server.base + "/missing.zip;version=2");
        OnlineConfigAgent.getInstance().updateOnlineConfig(app());
        await(() -> server.count("/missing.zip") == 1);
        Thread.sleep(300);
        assertEquals("1", DevConfigInfo.getInstance(app()).getZipVersion());
        assertTrue(gameMore.exists());

        server.params.put("en_server", "zip=" + server.base + "/v3.zip;version=3");
        // The version 3 zip has no gameMore.json, so its removal shows that the old files were
        // replaced rather than merged.
        server.files.put("/v3.zip", server.zip("SplashConfig.json", "race.json", "puzzle.json"));
        OnlineConfigAgent.getInstance().updateOnlineConfig(app());
        await(() -> "3".equals(DevConfigInfo.getInstance(app()).getZipVersion()));
        assertFalse(gameMore.exists());
        assertTrue(new File(app().getFilesDir(), "race.json").exists());
    }

    @Test
    public void anImageWhoseEndBytesAreNotAPngsIsNotCached() throws Exception {
        byte[] png = server.files.get("/img/race.png");
        // Cutting the last 4 bytes changes how the file ends, which is enough for the download not
        // to be cached, while the whole PNG is cached.
        server.files.put("/img/cut.png", Arrays.copyOf(png, png.length - 4));
        UtilHelper.downloadResources(app(), server.base + "/img/cut.png", false);
        assertFalse(UtilHelper.existFileByUrl(server.base + "/img/cut.png"));
        UtilHelper.downloadResources(app(), server.base + "/img/race.png", false);
        assertTrue(UtilHelper.existFileByUrl(server.base + "/img/race.png"));
    }
}
