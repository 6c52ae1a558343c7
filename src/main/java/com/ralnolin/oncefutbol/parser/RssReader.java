/*
 * Fetches an RSS feed over HTTP and walks it with a namespace-aware pull parser. getItems handles
 * the connection, the status check and cleanup, then passes the stream to leerItems. leerItems
 * keeps at most one open item in the local noticia and adds it to the list only when that item's
 * end tag arrives. Elements outside an item, such as the channel's own title, are ignored because
 * noticia is null there. leerTexto and asignarImagen are helpers shared by the field branches.
 */
package com.ralnolin.oncefutbol.parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Descarga un feed RSS 2.0 y lo convierte en una lista de NoticiaRSS, una por cada <item>. Se
 * ejecuta fuera del hilo principal (AsyncNoticias).
 */
public class RssReader {

    /**
     * URIs for the content and media namespaces. esDe also accepts the matching prefix when the
     * URI differs.
     */
    private static final String NS_CONTENT = "http://purl.org/rss/1.0/modules/content/";
    private static final String NS_MEDIA = "http://search.yahoo.com/mrss/";
    /**
     * Timeout in milliseconds (15 seconds), used for both connecting and reading.
     */
    private static final int TIEMPO_ESPERA = 15 * 1000;

    private final String url;

    public RssReader(String url) {
        this.url = url;
    }

    /**
     * Devuelve un ArrayList (NoticiasFragment lo convierte a ese tipo). Un error de red o una
     * respuesta distinta de 2xx lanza IOException.
     */
    public ArrayList<NoticiaRSS> getItems() throws IOException, XmlPullParserException {
        HttpURLConnection conexion = (HttpURLConnection) new URL(url).openConnection();
        conexion.setConnectTimeout(TIEMPO_ESPERA);
        conexion.setReadTimeout(TIEMPO_ESPERA);
        try {
            // getResponseCode sends the request, so connection failures surface here as
            // IOException.
            int codigo = conexion.getResponseCode();
            if (codigo < 200 || codigo >= 300) {
                throw new IOException("Respuesta " + codigo + " al pedir " + url);
            }
            // try-with-resources closes the stream before the finally block disconnects.
            try (InputStream entrada = conexion.getInputStream()) {
                return leerItems(entrada);
            }
        } finally {
            conexion.disconnect();
        }
    }

    private ArrayList<NoticiaRSS> leerItems(InputStream entrada) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // Namespace processing must be on so that getNamespace and getPrefix return values for the
        // content and media elements.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // Sin codificación explícita el parser la toma de la declaración XML (UTF-8 por defecto).
        parser.setInput(entrada, null);

        ArrayList<NoticiaRSS> noticias = new ArrayList<>();
        NoticiaRSS noticia = null;

        int evento = parser.getEventType();
        while (evento != XmlPullParser.END_DOCUMENT) {
            if (evento == XmlPullParser.START_TAG) {
                String nombre = parser.getName();
                String ns = parser.getNamespace();
                // Core RSS elements have no namespace. Requiring that keeps media:description out
                // of the plain description branch.
                boolean sinNs = ns == null || ns.isEmpty();

                if (sinNs && "item".equals(nombre)) {
                    noticia = new NoticiaRSS();
                } else if (noticia != null) {
                    if (sinNs && "title".equals(nombre)) {
                        // title, link and pubDate are trimmed and replaced if they repeat. The
                        // description-like fields are appended untrimmed, so repeated elements are
                        // joined together.
                        noticia.setTitle(leerTexto(parser).trim());
                    } else if (sinNs && "link".equals(nombre)) {
                        noticia.setLink(leerTexto(parser).trim());
                    } else if (sinNs && "pubDate".equals(nombre)) {
                        noticia.setPubDate(leerTexto(parser).trim());
                    } else if (sinNs && "description".equals(nombre)) {
                        noticia.getDescription().append(leerTexto(parser));
                    } else if (sinNs && "enclosure".equals(nombre)) {
                        String tipo = parser.getAttributeValue(null, "type");
                        // An enclosure with no type attribute is treated as an image.
                        if (tipo == null || tipo.startsWith("image")) {
                            asignarImagen(noticia, parser.getAttributeValue(null, "url"));
                        }
                    } else if (esDe(parser, NS_CONTENT, "content") && "encoded".equals(nombre)) {
                        noticia.getContentEncoded().append(leerTexto(parser));
                    } else if (esDe(parser, NS_MEDIA, "media")) {
                        if ("description".equals(nombre)) {
                            noticia.getMediaDescription().append(leerTexto(parser));
                        } else if ("content".equals(nombre)) {
                            String medio = parser.getAttributeValue(null, "medium");
                            String tipo = parser.getAttributeValue(null, "type");
                            // An element counts as an image when medium is "image", when type
                            // starts with "image", or when both attributes are missing. For
                            // example, medium="video" with no type is skipped.
                            boolean esImagen = "image".equals(medio) || (tipo != null && tipo.startsWith("image"))
                                    || (medio == null && tipo == null);
                            if (esImagen) {
                                asignarImagen(noticia, parser.getAttributeValue(null, "url"));
                            }
                        } else if ("thumbnail".equals(nombre)) {
                            asignarImagen(noticia, parser.getAttributeValue(null, "url"));
                        }
                    }
                }
            } else if (evento == XmlPullParser.END_TAG && noticia != null && "item".equals(parser.getName())
                    && (parser.getNamespace() == null || parser.getNamespace().isEmpty())) {
                // The item is added only on its own un-namespaced closing tag. It is then cleared
                // so that later elements are not attached to it.
                noticias.add(noticia);
                noticia = null;
            }
            // After a leerTexto call the current event is that element's end tag, so this call
            // moves past it.
            evento = parser.next();
        }
        return noticias;
    }

    private static boolean esDe(XmlPullParser parser, String namespace, String prefijo) {
        // Matching by prefix lets feeds that bind "media" or "content" to another URI still be
        // read.
        return namespace.equals(parser.getNamespace()) || prefijo.equals(parser.getPrefix());
    }

    // Se queda con la primera imagen del item.
    private static void asignarImagen(NoticiaRSS noticia, String url) {
        // The first usable URL in document order wins, whether it comes from an enclosure,
        // media:content or a thumbnail. Null or blank URLs are skipped.
        if (noticia.getImageUrl() == null && url != null && !url.trim().isEmpty()) {
            noticia.setImageUrl(url.trim());
        }
    }

    /**
     * Junta el texto (y el CDATA) hasta la etiqueta de cierre del elemento actual, que queda como
     * evento actual.
     */
    private static String leerTexto(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder texto = new StringBuilder();
        // Depth of the start tag. Only the matching end tag returns to this depth, so end tags of
        // nested children do not stop the loop, and their text is included.
        int profundidad = parser.getDepth();
        int evento = parser.next();
        while (!(evento == XmlPullParser.END_TAG && parser.getDepth() == profundidad)) {
            if (evento == XmlPullParser.TEXT) {
                texto.append(parser.getText());
            } else if (evento == XmlPullParser.END_DOCUMENT) {
                // Ends the loop on a truncated document instead of calling next past its end.
                break;
            }
            evento = parser.next();
        }
        return texto.toString();
    }
}
