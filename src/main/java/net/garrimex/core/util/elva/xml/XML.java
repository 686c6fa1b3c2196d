/*
 * Converts an XML fragment to JSON by recursive descent over pull-parser events: element turns one
 * element into a JSONObject or, when it has no attributes and no children, its trimmed text.
 */
package net.garrimex.core.util.elva.xml;

import android.util.Xml;

import java.io.StringReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class XML {

    /**
     * Each element becomes a key: child elements a nested object, repeated siblings an array,
     * text-only elements a string, attributes keys of their element.
     */
    public static JSONObject toJSONObject(String xml) throws JSONException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A leading XML declaration is removed and the input wrapped in xml tags, so several
            // top-level elements still form one document and become keys of the result.
            parser.setInput(new StringReader("<xml>" + xml.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "") + "</xml>"));
            parser.nextTag();
            Object root = element(parser);
            // Input with no elements yields an empty object rather than text.
            return root instanceof JSONObject ? (JSONObject) root : new JSONObject();
        } catch (Exception e) {
            throw e instanceof JSONException ? (JSONException) e : new JSONException(e.toString());
        }
    }

    private static Object element(XmlPullParser parser) throws Exception {
        JSONObject object = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            object.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                Object child = element(parser);
                Object previous = object.opt(name);
                if (previous == null) {
                    object.put(name, child);
                } else if (previous instanceof JSONArray) {
                    ((JSONArray) previous).put(child);
                } else {
                    // A second sibling of one name turns the value into an array; for example
                    // <a>1</a><a>2</a><a>3</a> gives {"a":["1","2","3"]}.
                    object.put(name, new JSONArray().put(previous).put(child));
                }
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        // Text is dropped once an element has attributes or children; an empty element gives "".
        return object.length() == 0 ? text.toString().trim() : object;
    }
}
