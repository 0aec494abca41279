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
   private static ParsedTable parseTable(XmlResourceParser xml, String name) {
      ParsedTable result = new ParsedTable();
      try {
         final ArrayList<FrameData> frames = new ArrayList<FrameData>();
         final ArrayList<PlayerInfo> players = new ArrayList<PlayerInfo>();
         while (true) {
            int tag = xml.next();
            if (tag == XmlPullParser.END_DOCUMENT)
               break;
            if (tag == XmlPullParser.START_TAG && xml.getName().equals(StringDecoder.decode(""))) {
               final ParsedTable fresult = result;
               result.name = name;
               result.width = xml.getAttributeIntValue(null, SaveState.decode(""), -1);
               result.height = xml.getAttributeIntValue(null, StringDecoder.decode(""), -1);
               result.right = xml.getAttributeIntValue(null, SaveState.decode(""), -1);
               result.bottom = xml.getAttributeIntValue(null, StringDecoder.decode(""), -1);
               XmlUtils.parseChildren(xml, new ElementParser() {
                  @Override
                  public void parseElement(XmlResourceParser xml, String tag) throws IOException,
                        XmlPullParserException {
                     if (tag.equals(Base64Utils.decode(""))) {
                        players.add(ResourceParser.readPlayer(xml));
                     } else if (tag.equals(LookupText.lookup(""))) {
                        frames.add(ResourceParser.readArray(xml));
                     } else if (tag.equals(Base64Utils.decode(""))) {
                        fresult.properties.add(ResourceParser.readPairEntry(xml));
                     } else {
                        if (!tag.equals(LookupText.lookup(""))) {
                           return;
                        }
                        fresult.groups.add(ResourceParser.readGroup(xml));
                     }
                  }
               });
            }
         }
         xml.close();
         result.tilesets = new FrameData[frames.size()];
         frames.toArray(result.tilesets);
         result.playerInfos = new PlayerInfo[players.size()];
         players.toArray(result.playerInfos);
      } catch (XmlPullParserException | IOException e) {
         DebugLog.debug(SaveState.decode("")
               + name + StringDecoder.decode("") + e.toString());
      }

      return result;
   }

   public static ItemList readGroup(XmlResourceParser xml) throws IOException,
         XmlPullParserException {
      return readGroupBody(xml);
   }

   public static GroupInfo readFeature(XmlResourceParser xml) throws IOException,
         XmlPullParserException {
      return readFeatureBody(xml);
   }

   private static PlayerInfo readItem(XmlResourceParser xml) throws IOException,
         XmlPullParserException {
      final PlayerInfo result = new PlayerInfo();
      result.level = xml.getAttributeIntValue(null, SaveState.decode(""), 1);
      xml.getAttributeValue(null, "");
      xml.getAttributeIntValue(null, StringDecoder.decode(""), -1);
      xml.getAttributeIntValue(null, SaveState.decode(""), -1);
      XmlUtils.parseChildren(xml, new ElementParser() {
         @Override
         public void parseElement(XmlResourceParser xml, String tag) {
            if (tag.equals(HiddenText.decode(""))) {
               result.title = xml.getAttributeValue(null, AttributeKeys.resolve(""));
               result.name = result.title;
               int idx = result.name.lastIndexOf('/');
               if (idx >= 0)
                  result.name = result.name.substring(idx + 1);
            }
         }
      });
      return result;
   }

   public static FrameData readArray(XmlResourceParser xml) throws IOException,
         XmlPullParserException {
      return readArrayBody(xml);
   }

   public static PathState load(Resources resources, int resId, String name) {
      XmlResourceParser xml = resources.getXml(resId);
      return parseLayer(xml, resId, name);
   }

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
                        result.groups.add(ResourceParser.readGroup(xml));
                     } else if (tag.equals(TemplateRegistry.decodeXor(""))) {
                        result.properties.add(ResourceParser.readPairEntry(xml));
                     }
                  }
               });
            }
         }
         xml.close();
      } catch (XmlPullParserException | IOException e) {
         DebugLog.debug(StringDecoder.decode("")
               + path + SaveState.decode("") + e.toString());
      }
      return result;
   }

   private static KeyValue readPair(XmlResourceParser xml) {
      final KeyValue result = new KeyValue();
      result.key = xml.getAttributeValue(null, "");
      result.value = xml.getAttributeValue(null, "");
      return result;
   }

   public static KeyValue readPairEntry(XmlResourceParser xml) {
      return readPair(xml);
   }

   public static PlayerInfo readPlayer(XmlResourceParser xml) throws IOException,
         XmlPullParserException {
      return readItem(xml);
   }

   private static ItemList readGroupBody(XmlResourceParser xml) throws IOException,
         XmlPullParserException {
      final ItemList result = new ItemList();
      xml.getAttributeValue(null, "");
      xml.getAttributeIntValue(null, StringDecoder.decode(""), 1);
      xml.getAttributeIntValue(null, SaveState.decode(""), 1);
      XmlUtils.parseChildren(xml, new ElementParser() {
         @Override
         public void parseElement(XmlResourceParser xml, String tag) throws IOException,
               XmlPullParserException {
            if (tag.equals(HiddenText.decode(""))) {
               result.items.add(ResourceParser.readFeature(xml));
            }
         }
      });
      return result;
   }

   private static void decodeFrame(XmlResourceParser xml, FrameData into) throws IOException,
         XmlPullParserException {
      String compressionType = xml.getAttributeValue(null, SaveState.decode(""));
      xml.next();
      String text = xml.getText().replaceAll(StringDecoder.decode(""), "");
      int bytesPerFrame = 4 * into.frameCount * into.frameIndex;
      ByteArrayInputStream baStream = new ByteArrayInputStream(DataDecoder.decodeBytes(text));
      InflaterInputStream stream;
      if (compressionType == null)
         compressionType = "";
      if (compressionType.equalsIgnoreCase(SaveState.decode(""))) {
         stream = new InflaterInputStream(baStream);
      } else if (compressionType.equalsIgnoreCase(StringDecoder.decode(""))) {
         stream = new GZIPInputStream(baStream, bytesPerFrame);
      } else {
         throw new IOException(
               SaveState.decode("")
                     + compressionType + StringDecoder.decode("") + into.name);
      }
      byte[] buf = new byte[bytesPerFrame];
      readFully(stream, buf, bytesPerFrame);
      stream.close();
      baStream.close();
      // the grid is stored column by column, one 4-byte value per cell
      int idx = 0;
      for (int x = 0; x < into.frameIndex; ++x) {
         for (int y = 0; y < into.frameCount; ++y) {
            into.cellGrid[y][x] = readInt(buf, idx);
            idx += 4;
         }
      }
      try {
         MessageDigest md = MessageDigest.getInstance(SaveState.decode(""));
         md.update(buf);
         into.rawBytes = md.digest();
      } catch (NoSuchAlgorithmException e) {
         throw new IOException(StringDecoder.decode("")
               + into.name);
      }
   }

   private static GroupInfo readFeatureBody(XmlResourceParser xml) throws IOException,
         XmlPullParserException {
      final GroupInfo result = new GroupInfo();
      result.title = xml.getAttributeValue(null, "");
      result.description = xml.getAttributeValue(null, StringDecoder.decode(""));
      result.index = xml.getAttributeIntValue(null, SaveState.decode(""), -1);
      result.count = xml.getAttributeIntValue(null, StringDecoder.decode(""), -1);
      result.level = xml.getAttributeIntValue(null, SaveState.decode(""), -1);
      result.total = xml.getAttributeIntValue(null, StringDecoder.decode(""), -1);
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

   public static ParsedTable loadTable(Resources resources, int resId, String resName) {
      XmlResourceParser xml = resources.getXml(resId);
      return parseTable(xml, resName);
   }

   public static void readFrameData(XmlResourceParser xml, FrameData into) throws IOException,
         XmlPullParserException {
      decodeFrame(xml, into);
   }

   private static void readFully(InflaterInputStream stream, byte[] dest, int size)
         throws IOException {
      int offset = 0;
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
      return (data[offset + 0] << 0 & 0xFF) | (data[offset + 1] << 8 & 0xFF00)
            | (data[offset + 2] << 16 & 0xFF0000) | (data[offset + 3] << 24 & 0xFF000000);
   }

   private static FrameData readArrayBody(XmlResourceParser xml) throws IOException,
         XmlPullParserException {
      final FrameData result = new FrameData();
      result.name = xml.getAttributeValue(null, "");
      result.frameCount = xml.getAttributeIntValue(null, SaveState.decode(""), 1);
      result.frameIndex = xml.getAttributeIntValue(null, StringDecoder.decode(""), 1);
      result.cellGrid = new int[result.frameCount][result.frameIndex];
      XmlUtils.parseChildren(xml, new ElementParser() {
         @Override
         public void parseElement(XmlResourceParser xml, String tag) throws IOException,
               XmlPullParserException {
            if (tag.equals(AlertDialogBuilder.decode(""))) {
               ResourceParser.readFrameData(xml, result);
            }
         }
      });
      return result;
   }
}
