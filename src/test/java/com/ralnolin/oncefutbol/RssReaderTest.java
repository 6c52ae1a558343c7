package com.ralnolin.oncefutbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralnolin.oncefutbol.parser.NoticiaRSS;
import com.ralnolin.oncefutbol.parser.RssReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

/** The feed parser's rules: where an item's image comes from, optional elements, HTTP errors. */
@RunWith(RobolectricTestRunner.class)
public class RssReaderTest {

    @Test
    public void elementosOpcionales() throws Exception {
        TestUtil.preparar();
        List<NoticiaRSS> items = new RssReader("https://radiolacalle.com/category/deportes/campeonato-ecuatoriano/feed").getItems();
        assertEquals(3, items.size());
        // Image from media:content in the first item, from enclosure in the second.
        assertEquals("http://static.example/news/pichincha-entreno.png", items.get(0).getImageUrl());
        assertEquals("http://static.example/news/tungurahua-lider.png", items.get(1).getImageUrl());
        assertTrue(items.get(1).getContentEncoded().toString().startsWith("<p>Real Tungurahua venció 3-1"));
        // The third has only title and link: empty texts, no image, no date.
        NoticiaRSS minima = items.get(2);
        assertEquals("https://radiolacalle.com/deportes/calendario-sexta-fecha/", minima.getLink());
        assertEquals("", minima.getDescription().toString());
        assertEquals("", minima.getContentEncoded().toString());
        assertEquals("", minima.getMediaDescription().toString());
        assertNull(minima.getImageUrl());
        assertNull(minima.getPubDate());
    }

    @Test
    public void errorHttp() throws Exception {
        TestUtil.preparar();
        try {
            new RssReader("https://radiolacalle.com/category/deportes/no-existe/feed").getItems();
            fail("un 404 debe lanzar IOException");
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("404"));
        }
    }
}
