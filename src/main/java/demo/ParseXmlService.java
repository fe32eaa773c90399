package demo;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Reads an update file: an {@code <update>} element whose children name the version, the APK
 * file name, its url and a description.
 */
public class ParseXmlService {

    public HashMap<String, String> parseXml(InputStream inStream) throws Exception {
        return parse(inStream, "version", "name", "url", "description");
    }

    /**
     * The same, plus "isEnableReg" (disenable, enable or force) for online registration.
     */
    public HashMap<String, String> parseXmlMag(InputStream inStream) throws Exception {
        return parse(inStream, "version", "name", "url", "description", "isEnableReg");
    }

    /**
     * Returns null when the file holds none of the keys. Closes the stream it reads.
     */
    private HashMap<String, String> parse(InputStream inStream, String... keys) throws Exception {
        HashMap<String, String> hashMap = new HashMap<>();
        List<String> wanted = Arrays.asList(keys);
        try (InputStream in = inStream) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && wanted.contains(parser.getName())) {
                    hashMap.put(parser.getName(), parser.nextText().trim());
                }
            }
        }
        return hashMap.isEmpty() ? null : hashMap;
    }
}
