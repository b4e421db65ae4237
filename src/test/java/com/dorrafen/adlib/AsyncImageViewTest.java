/*
 * The test checks that an AsyncImageView fetches an icon that is neither on disk nor in memory,
 * shows it and saves it, and that a second view then gets it from the cache without a request.
 */
package com.dorrafen.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorrafen.adlib.cache.ImageCache;
import com.dorrafen.adlib.dialog.AsyncImageView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Real image decoding, so that a file missing from the cache decodes to nothing. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AsyncImageViewTest extends AppTest {

    @Test
    public void anIconDownloadedForTheListIsShownCachedAndNotFetchedAgain() throws Exception {
        ContentServer server = new ContentServer();
        syncContent(server);
        String url = server.base + "/img/cards_icon.png";
        // The sync already cached the icon, so both the file and the memory cache are cleared to
        // force the view to download it.
        new File(UtilHelper.getCacheImgPathByUrl(url)).delete();
        set(ImageCache.class, "bitmapCache", new com.dorrafen.adlib.cache.LRUCache(60));
        AsyncImageView icon = new AsyncImageView(app());
        icon.setImageUrl(app(), url);
        await(() -> icon.getDrawable() != null);
        assertTrue(UtilHelper.existFileByUrl(url));
        // The expected count is 2: one request during the sync and one from the view.
        assertEquals(server.requests.toString(), 2, server.count("/img/cards_icon.png"));

        AsyncImageView again = new AsyncImageView(app());
        again.setImageUrl(app(), url);
        // No await is needed here: the drawable is already set when setImageUrl returns, served
        // from the cache.
        assertNotNull(again.getDrawable());
        assertEquals(2, server.count("/img/cards_icon.png"));
        server.stop();
    }

}
