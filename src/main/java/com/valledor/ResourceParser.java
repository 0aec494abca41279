/*
 * Reads compiled XML resources into map structures. loadTable builds a ParsedTable with tilesets,
 * tile layers, properties and object groups, while load builds a PathState that keeps only object
 * groups and properties. Both parsers step through events to the end of the document. At each
 * matching start tag they read its size attributes and pass its children to
 * XmlUtils.parseChildren, whose callback dispatches on the child tag name to the static readers.
 * Layer readers allocate the cell grid first, then decodeLayerData decompresses the encoded data
 * into it and stores a digest of the bytes. XML and I/O failures in the top-level parsers are
 * logged rather than thrown, and the partly filled result is returned.
 */
package com.valledor;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ResourceParser {
   /**
    * The layers and tilesets are gathered in lists and copied into the result's arrays only after
    * the end of the document is reached. After a parse error the arrays are not assigned from the
    * lists, and only the fields set before the failure hold data.
    */
   private static ParsedTable parseTable(XmlResourceParser xml, String name) {
      ParsedTable result = new ParsedTable();
      try {
         final ArrayList<TileLayer> layers = new ArrayList<TileLayer>();
         final ArrayList<Tileset> tilesets = new ArrayList<Tileset>();
         // Each matching start tag overwrites the four size fields and appends its children's
         // results; every other event is skipped.
         while (true) {
            int tag = xml.next();
            if (tag == XmlPullParser.END_DOCUMENT)
               break;
            if (tag == XmlPullParser.START_TAG && xml.getName().equals(StringDecoder.decode(""))) {
               // Alias through which the anonymous callback reaches the same result object.
               final ParsedTable fresult = result;
               result.name = name;
               // A missing size attribute comes back as -1.
               result.width = xml.getAttributeIntValue(null, SaveState.decode(""), -1);
               result.height = xml.getAttributeIntValue(null, StringDecoder.decode(""), -1);
               result.right = xml.getAttributeIntValue(null, SaveState.decode(""), -1);
               result.bottom = xml.getAttributeIntValue(null, StringDecoder.decode(""), -1);
               XmlUtils.parseChildren(xml, new ElementParser() {
                  @Override
                  public void parseElement(XmlResourceParser xml, String tag) throws IOException,
                        XmlPullParserException {
                     // The branches are tried in order and the first match wins; a tag that
                     // matches none of the four is ignored by the early return.
                     if (tag.equals(Base64Utils.decode(""))) {
                        tilesets.add(ResourceParser.readTileset(xml));
                     } else if (tag.equals(LookupText.lookup(""))) {
                        layers.add(ResourceParser.readLayer(xml));
                     } else if (tag.equals(Base64Utils.decode(""))) {
                        fresult.properties.add(ResourceParser.readPairEntry(xml));
                     } else {
                        if (!tag.equals(LookupText.lookup(""))) {
                           return;
                        }
                        fresult.groups.add(ResourceParser.readObjectGroup(xml));
                     }
                  }
               });
            }
         }
         xml.close();
         // toArray fills the presized arrays in list order, which is the order the tags appeared
         // in the document.
         result.layers = new TileLayer[layers.size()];
         layers.toArray(result.layers);
         result.tilesets = new Tileset[tilesets.size()];
         tilesets.toArray(result.tilesets);
      } catch (XmlPullParserException | IOException e) {
         // The log line carries the resource name and the error text, and the caller still
         // receives the result.
         DebugLog.debug(SaveState.decode("")
               + name + StringDecoder.decode("") + e.toString());
      }

      return result;
   }

   public static ObjectGroup readObjectGroup(XmlResourceParser xml) throws IOException,
         XmlPullParserException {
      return readObjectGroupBody(xml);
   }

   public static MapObject readObject(XmlResourceParser xml) throws IOException,
         XmlPullParserException {
      return readObjectBody(xml);
   }

   /**
    * firstId defaults to 1 when its attribute is absent; source and name are set only by a
    * matching child tag.
    */
   private static Tileset readTilesetBody(XmlResourceParser xml) throws IOException,
         XmlPullParserException {
      final Tileset result = new Tileset();
      result.firstId = xml.getAttributeIntValue(null, SaveState.decode(""), 1);
      xml.getAttributeValue(null, "");
      xml.getAttributeIntValue(null, StringDecoder.decode(""), -1);
      xml.getAttributeIntValue(null, SaveState.decode(""), -1);
      XmlUtils.parseChildren(xml, new ElementParser() {
         @Override
         public void parseElement(XmlResourceParser xml, String tag) {
            if (tag.equals(HiddenText.decode(""))) {
               result.source = xml.getAttributeValue(null, AttributeKeys.resolve(""));
               result.name = result.source;
               // name keeps only the text after the last '/'. For example, a source of "img/grass"
               // gives "grass", and a source with no slash is kept whole.
               int idx = result.name.lastIndexOf('/');
               if (idx >= 0)
                  result.name = result.name.substring(idx + 1);
            }
         }
      });
      return result;
   }

   public static TileLayer readLayer(XmlResourceParser xml) throws IOException,
         XmlPullParserException {
      return readLayerBody(xml);
   }

   /**
    * Opens resource resId as compiled XML and parses it into a PathState that records the id and
    * the given name.
    */
   public static PathState load(Resources resources, int resId, String name) {
      XmlResourceParser xml = resources.getXml(resId);
      return parseLayer(xml, resId, name);
   }

   /**
    * Uses the same event loop as parseTable but fills a PathState, collecting only object groups
    * and properties; any other child tag is ignored.
    */
   private static PathState parseLayer(XmlResourceParser xml, final int resId, String path) {
      final PathState result = new PathState();
      result.index = resId;
      result.name = path; // named after its resource, as the loader gives it, also while the map tag's name is hidden
      try {
         for (;;) {
            int tag = xml.next();
            if (tag == XmlPullParser.END_DOCUMENT)
               break;
            if (tag == XmlPullParser.START_TAG && xml.getName().equals(SaveState.decode(""))) {
               result.name = path;
               result.width = xml.getAttributeIntValue(null, StringDecoder.decode(""), -1);
               result.height = xml.getAttributeIntValue(null, SaveState.decode(""), -1);
               result.right = xml.getAttributeIntValue(null, StringDecoder.decode(""), -1);
               result.bottom = xml.getAttributeIntValue(null, SaveState.decode(""), -1);
               XmlUtils.parseChildren(xml, new ElementParser() {
                  @Override
                  public void parseElement(XmlResourceParser xml, String tag) throws IOException,
                        XmlPullParserException {
                     if (tag.equals(ElementNames.decrypt(""))) {
                        result.groups.add(ResourceParser.readObjectGroup(xml));
                     } else if (tag.equals(TemplateRegistry.decodeXor(""))) {
                        result.properties.add(ResourceParser.readPairEntry(xml));
                     }
                  }
               });
            }
         }
         xml.close();
      } catch (XmlPullParserException | IOException e) {
         // As in parseTable, the error is logged with the path, and the fields filled so far are
         // returned.
         DebugLog.debug(StringDecoder.decode("")
               + path + SaveState.decode("") + e.toString());
      }
      return result;
   }

   /**
    * Builds a KeyValue from two attributes of the current tag; it reads no child elements.
    */
   private static KeyValue readPair(XmlResourceParser xml) {
      final KeyValue result = new KeyValue();
      result.key = xml.getAttributeValue(null, "");
      result.value = xml.getAttributeValue(null, "");
      return result;
   }

   public static KeyValue readPairEntry(XmlResourceParser xml) {
      return readPair(xml);
   }

   public static Tileset readTileset(XmlResourceParser xml) throws IOException,
         XmlPullParserException {
      return readTilesetBody(xml);
   }

   private static ObjectGroup readObjectGroupBody(XmlResourceParser xml) throws IOException,
         XmlPullParserException {
      // The items of the group are the MapObjects read from matching child tags, in document
      // order.
      final ObjectGroup result = new ObjectGroup();
      xml.getAttributeValue(null, "");
      xml.getAttributeIntValue(null, StringDecoder.decode(""), 1);
      xml.getAttributeIntValue(null, SaveState.decode(""), 1);
      XmlUtils.parseChildren(xml, new ElementParser() {
         @Override
         public void parseElement(XmlResourceParser xml, String tag) throws IOException,
               XmlPullParserException {
            if (tag.equals(HiddenText.decode(""))) {
               result.items.add(ResourceParser.readObject(xml));
            }
         }
      });
      return result;
   }

   /**
    * Fills into.cellGrid from the text of a data tag. into.width, into.height and cellGrid must
    * already be set, because the expected byte count is 4 * width * height; a 3x2 layer, for
    * example, needs 24 bytes.
    */
   private static void decodeLayerData(XmlResourceParser xml, TileLayer into) throws IOException,
         XmlPullParserException {
      String compressionType = xml.getAttributeValue(null, SaveState.decode(""));
      // Moves from the start tag to its text content; the decoded pattern is stripped from that
      // text before DataDecoder turns it into bytes.
      xml.next();
      String text = xml.getText().replaceAll(StringDecoder.decode(""), "");
      int byteCount = 4 * into.width * into.height;
      ByteArrayInputStream baStream = new ByteArrayInputStream(DataDecoder.decodeBytes(text));
      InflaterInputStream stream;
      // A missing compression attribute becomes an empty string, so the equalsIgnoreCase calls
      // never run on null; an unrecognised type throws an IOException naming the type and the
      // layer.
      if (compressionType == null)
         compressionType = "";
      // One recognised type reads through a plain InflaterInputStream, and the other through a
      // GZIPInputStream that also uses the expected byte count as its buffer size.
      if (compressionType.equalsIgnoreCase(SaveState.decode(""))) {
         stream = new InflaterInputStream(baStream);
      } else if (compressionType.equalsIgnoreCase(StringDecoder.decode(""))) {
         stream = new GZIPInputStream(baStream, byteCount);
      } else {
         throw new IOException(
               SaveState.decode("")
                     + compressionType + StringDecoder.decode("") + into.name);
      }
      byte[] buf = new byte[byteCount];
      // Exactly byteCount bytes are required; a shorter stream throws, and any bytes after that
      // count are never read.
      readFully(stream, buf, byteCount);
      stream.close();
      baStream.close();
      // the grid is stored row by row, one 4-byte value per cell
      int idx = 0;
      for (int y = 0; y < into.height; ++y) {
         for (int x = 0; x < into.width; ++x) {
            // Cell (x, y) starts at byte 4 * (y * width + x), so in a 3x2 layer cell (2, 1) starts
            // at byte 20.
            into.cellGrid[x][y] = readInt(buf, idx);
            idx += 4;
         }
      }
      try {
         // The digest covers the whole decompressed buffer, so layers with identical data get
         // equal rawBytes; if the algorithm is unavailable, the failure is rethrown as an
         // IOException naming the layer.
         MessageDigest md = MessageDigest.getInstance(SaveState.decode(""));
         md.update(buf);
         into.rawBytes = md.digest();
      } catch (NoSuchAlgorithmException e) {
         throw new IOException(StringDecoder.decode("")
               + into.name);
      }
   }

   private static MapObject readObjectBody(XmlResourceParser xml) throws IOException,
         XmlPullParserException {
      // Position and size default to -1 when absent, and each matching child tag becomes a
      // KeyValue in items.
      final MapObject result = new MapObject();
      result.title = xml.getAttributeValue(null, "");
      result.type = xml.getAttributeValue(null, StringDecoder.decode(""));
      result.x = xml.getAttributeIntValue(null, SaveState.decode(""), -1);
      result.y = xml.getAttributeIntValue(null, StringDecoder.decode(""), -1);
      result.width = xml.getAttributeIntValue(null, SaveState.decode(""), -1);
      result.height = xml.getAttributeIntValue(null, StringDecoder.decode(""), -1);
      XmlUtils.parseChildren(xml, new ElementParser() {
         @Override
         public void parseElement(XmlResourceParser xml, String tag) {
            if (tag.equals(ChildTagDecoder.decode(""))) {
               result.items.add(ResourceParser.readPairEntry(xml));
            }
         }
      });
      return result;
   }

   /**
    * Opens resource resId as compiled XML and parses it into a ParsedTable named resName.
    */
   public static ParsedTable loadTable(Resources resources, int resId, String resName) {
      XmlResourceParser xml = resources.getXml(resId);
      return parseTable(xml, resName);
   }

   public static void readLayerData(XmlResourceParser xml, TileLayer into) throws IOException,
         XmlPullParserException {
      // Expects the parser to sit on the data start tag and the grid of into to be allocated
      // already.
      decodeLayerData(xml, into);
   }

   private static void readFully(InflaterInputStream stream, byte[] dest, int size)
         throws IOException {
      int offset = 0;
      // The loop is needed because a single read may return fewer bytes than requested. A return
      // of -1 at end of stream, or 0, throws rather than looping forever, and a size of 0 reads
      // nothing.
      while (size > 0) {
         int read = stream.read(dest, offset, size);
         if (read <= 0)
            throw new IOException(SaveState.decode(""));
         size -= read;
         offset += read;
      }
   }

   // little-endian 32-bit value
   private static int readInt(byte[] data, int offset) {
      // Each shifted byte is masked to its own 8-bit lane, so sign extension of Java's signed
      // bytes cannot spill into higher bits. For example, the bytes 0x34 0x12 0x00 0x00 give
      // 0x1234, and 0xFF 0x00 0x00 0x00 gives 255.
      return (data[offset + 0] << 0 & 0xFF) | (data[offset + 1] << 8 & 0xFF00)
            | (data[offset + 2] << 16 & 0xFF0000) | (data[offset + 3] << 24 & 0xFF000000);
   }

   private static TileLayer readLayerBody(XmlResourceParser xml) throws IOException,
         XmlPullParserException {
      // Width and height default to 1, so a layer without them gets a 1x1 grid.
      final TileLayer result = new TileLayer();
      result.name = xml.getAttributeValue(null, "");
      result.width = xml.getAttributeIntValue(null, SaveState.decode(""), 1);
      result.height = xml.getAttributeIntValue(null, StringDecoder.decode(""), 1);
      // The grid must exist before the children are parsed, because decodeLayerData writes into
      // it; without a matching data child every cell stays 0.
      result.cellGrid = new int[result.width][result.height];
      XmlUtils.parseChildren(xml, new ElementParser() {
         @Override
         public void parseElement(XmlResourceParser xml, String tag) throws IOException,
               XmlPullParserException {
            if (tag.equals(AlertDialogBuilder.decode(""))) {
               ResourceParser.readLayerData(xml, result);
            }
         }
      });
      return result;
   }
}
