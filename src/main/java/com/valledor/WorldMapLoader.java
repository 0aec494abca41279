/*
 * Walks the XML resource with a pull parser and, for each segment tag, builds a ModRegistry stored
 * under its id in worldMap.indexes. readSegment parses the segment's children. A map tag becomes a
 * NamedValue holding its x,y position, stored in items. An area tag becomes a TagGroup listing the
 * ids of its child maps, stored in events.
 */
package com.valledor;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the world map (an XML resource) into the zone registry's segments: each segment places maps
 * at positions of the world map and groups maps into named areas.
 * <pre>
 * &lt;worldmap&gt;
 *   &lt;segment id="…"&gt;
 *     &lt;map id="map name" x="0" y="0"/&gt;
 *     &lt;area id="…" name="…" label="…"&gt; &lt;map id="map name"/&gt; &lt;/area&gt;
 *   &lt;/segment&gt;
 * &lt;/worldmap&gt;
 * </pre>
 */
public final class WorldMapLoader {

    public static void load(Resources resources, int xmlId, DbSchema worldMap) {
        XmlResourceParser xml = resources.getXml(xmlId);
        try {
            int type;
            while ((type = xml.next()) != XmlPullParser.END_DOCUMENT) {
                // Tags other than segment are passed over without any effect.
                if (type == XmlPullParser.START_TAG && xml.getName().equals("segment")) {
                    ModRegistry segment = readSegment(xml);
                    worldMap.indexes.put(segment.modName, segment);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // A parse or read error is only logged; segments read before the error stay in
            // worldMap, and the rest are not read.
            DebugLog.debug(e.toString());
        }
        // Reached both after a normal end and after a caught parse or read error.
        xml.close();
    }

    private static ModRegistry readSegment(XmlResourceParser xml) throws IOException, XmlPullParserException {
        final ModRegistry segment = new ModRegistry(xml.getAttributeValue(null, "id"));
        XmlUtils.parseChildren(xml, new ElementParser() {
            @Override
            public void parseElement(XmlResourceParser xml, String tag) throws IOException, XmlPullParserException {
                if (tag.equals("map")) {
                    String id = xml.getAttributeValue(null, "id");
                    // A missing or non-numeric x or y makes parseInt throw NumberFormatException,
                    // which is not one of the exceptions load catches.
                    Point position = new Point(Integer.parseInt(xml.getAttributeValue(null, "x")),
                            Integer.parseInt(xml.getAttributeValue(null, "y")));
                    segment.items.put(id, new NamedValue(id, position));
                } else if (tag.equals("area")) {
                    String id = xml.getAttributeValue(null, "id");
                    // If name or label is absent, getAttributeValue returns null, and that null is
                    // passed on.
                    final TagGroup area = new TagGroup(id, xml.getAttributeValue(null, "name"),
                            xml.getAttributeValue(null, "label"));
                    // Inside an area only map children count, and only their id is kept; their x
                    // and y are not read here.
                    XmlUtils.parseChildren(xml, new ElementParser() {
                        @Override
                        public void parseElement(XmlResourceParser xml, String tag) {
                            if (tag.equals("map")) {
                                area.tags.add(xml.getAttributeValue(null, "id"));
                            }
                        }
                    });
                    segment.events.put(id, area);
                }
            }
        });
        return segment;
    }
}
