/*
 * Checks that findVideoUrl matches only whole image URLs. A differing /hc path part or https
 * scheme gives no video unless that exact string is mapped, and null gives none.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The route image to guide video lookup behind the detail screen's video button. */
public class VideoLinkMapTest {

    static final String BASE = "http://hc.railportal.kr";
    static final String PATH = "/ext/images/visual/handicapped/mvPath/S1/";

    @Test
    public void onlyTheExactImageUrlHasAVideo() {
        VideoLinkMap map = new VideoLinkMap();
        assertEquals("https://youtu.be/3465Bb31dSA", map.findVideoUrl(BASE + PATH + "S1_2_208_12_3.png"));
        assertEquals("https://youtu.be/aXrpnKL1vL8", map.findVideoUrl(BASE + "/hc" + PATH + "S1_3_329_2_3.png"));
        // The same file without /hc is not mapped.
        assertNull(map.findVideoUrl(BASE + PATH + "S1_3_329_2_3.png"));
        // Only the scheme differs from the mapped URL, and that is enough for no match.
        assertNull(map.findVideoUrl("https://hc.railportal.kr" + PATH + "S1_2_208_12_3.png"));
        assertNull(map.findVideoUrl(null));
    }
}
