/*
 * Feeds OPML text as a UTF-8 stream into FeedControllerUtils.handleFeed and checks the JSON array
 * it builds. One test covers a nested outline, a repeated feed URL, a lower-case xmlurl attribute,
 * and where each title comes from. The other expects input that is not XML to end in a
 * SAXException rather than an empty array.
 */
package com.ximalaya.ting.himalaya.utils;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

/** Reading the feeds out of an OPML file shared into the app (the import a link or file starts). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FeedControllerUtilsTest {

    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void everyFeedOnceWithItsTitle() throws Exception {
        String opml = "<?xml version=\"1.0\"?><opml version=\"2.0\"><body>"
                + "<outline text=\"feeds\">"
                + "<outline type=\"rss\" text=\"Night Talk\" xmlUrl=\"https://a.example/rss\"/>"
                + "<outline type=\"rss\" title=\"Morning\" text=\"ignored\" xmlurl=\"https://b.example/rss\"/>"
                + "<outline type=\"rss\" text=\"Night Talk again\" xmlUrl=\"https://a.example/rss\"/>"
                + "<outline type=\"rss\" xmlUrl=\"https://c.example/rss\"/>"
                + "</outline></body></opml>";
        // Four rss outlines give three entries. The third repeats the first URL and is dropped,
        // and the first entry keeps its own title. The enclosing outline has no URL and is not an
        // entry.
        JsonArray feeds = new FeedControllerUtils().handleFeed(stream(opml), "t1");
        assertEquals(3, feeds.size());
        assertEquals("https://a.example/rss", feeds.get(0).getAsJsonObject().get("xmlUrl").getAsString());
        assertEquals("Night Talk", feeds.get(0).getAsJsonObject().get("title").getAsString());
        // The title attribute wins over text, and the lower-case xmlurl attribute is still read as
        // the feed URL.
        assertEquals("Morning", feeds.get(1).getAsJsonObject().get("title").getAsString());
        // With neither title nor text, the title falls back to the feed URL.
        assertEquals("https://c.example/rss", feeds.get(2).getAsJsonObject().get("title").getAsString());
    }

    @Test(expected = SAXException.class)
    public void aFileThatIsNoOpmlFails() throws Exception {
        new FeedControllerUtils().handleFeed(stream("not xml at all"), "t2");
    }
}
