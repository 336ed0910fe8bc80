// Not a stand-in: the DASH manifest reading that the player stand-ins share (stubs/hss's HSSPlayer,
// stubs/exoplayer's DashMediaSource), since the parsers of the players they stand in for can't be
// had. It reads a manifest (.mpd) from a URL or a file and lists its AdaptationSets.
package stubmedia;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public final class DashManifest {

    /** An AdaptationSet: what it holds, and its Representations. */
    public static final class AdaptationSet {
        /** "video", "audio", "text", or another content type; null when the manifest gives none. */
        public final String type;
        /** Per Representation, its attributes and those it inherits from the set. */
        public final List<Map<String, String>> representations;

        private AdaptationSet(String type, List<Map<String, String>> representations) {
            this.type = type;
            this.representations = representations;
        }
    }

    private DashManifest() {}

    /** The AdaptationSets of the manifest at source, an http(s) URL (sent with headers) or a file path. */
    public static List<AdaptationSet> read(String source, Map<String, String> headers) throws IOException {
        InputStream in;
        if (source.startsWith("http://") || source.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            in = connection.getInputStream();
        } else {
            in = new FileInputStream(source);
        }
        List<AdaptationSet> found = new ArrayList<AdaptationSet>();
        try {
            NodeList sets = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("AdaptationSet");
            for (int i = 0; i < sets.getLength(); i++) {
                Element set = (Element) sets.item(i);
                Map<String, String> attributes = attributes(set, new HashMap<String, String>());
                List<Map<String, String>> representations = new ArrayList<Map<String, String>>();
                NodeList children = set.getElementsByTagName("Representation");
                for (int r = 0; r < children.getLength(); r++) {
                    representations.add(attributes((Element) children.item(r), new HashMap<String, String>(attributes)));
                }
                found.add(new AdaptationSet(type(representations.isEmpty() ? attributes : representations.get(0)), representations));
            }
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("not a DASH manifest: " + source, e);
        } finally {
            in.close();
        }
        return found;
    }

    private static Map<String, String> attributes(Element element, Map<String, String> into) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            into.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        return into;
    }

    /** The contentType, else the mimeType's top-level type (TTML subtitles are text). */
    private static String type(Map<String, String> attributes) {
        String mimeType = attributes.get("mimeType");
        if (attributes.containsKey("contentType") || mimeType == null) {
            return attributes.get("contentType");
        }
        return mimeType.equals("application/ttml+xml") ? "text" : mimeType.split("/")[0];
    }
}
