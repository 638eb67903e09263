/*
 * Turns barcode text into a BarcodeData object through one of two parse overloads. parse(String)
 * reads the text as XML with the pull parser built in the constructor, copying the attributes of a
 * PrintLetterBarcodeData element into fields and into one joined address. parse(String, boolean)
 * reads the text as a decimal number, turns it into bytes, gunzips them with decompress and splits
 * the result into positional fields. The XML path keeps a partly filled object on read errors,
 * while the numeric path returns null on any exception.
 */
package go.socialchains.app.parser;

import android.util.Log;

import go.socialchains.app.modal.barcode.BarcodeData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AadhaarXmlParserXml {
    /**
     * Created once by the constructor and reused by every parse(String) call, which resets it with
     * setInput. Two threads must therefore not parse through one instance at the same time.
     */
    XmlPullParser parser;

    public AadhaarXmlParserXml() throws ParserConfigurationException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // With namespace awareness, unprefixed attributes sit in the empty namespace, which is why
        // every attribute lookup below passes "".
        factory.setNamespaceAware(true);
        parser = factory.newPullParser();
    }

    public BarcodeData parse(String input) throws XmlPullParserException {

        BarcodeData barcodeData = new BarcodeData();
        InputStream in = new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8));
        // This call is outside the try, so an XmlPullParserException it throws reaches the caller.
        // A null encoding lets the parser work out the encoding from the stream.
        parser.setInput(in, null);
        int eventType = 0;
        try {
            eventType = parser.getEventType();
            String name = null;
            // Exceptions from getName, getEventType or next inside this loop are caught below, and
            // the caller gets whatever fields were filled before the failure.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        // The tag name is matched ignoring case. If several such elements appear,
                        // the last one's attributes overwrite the earlier ones.
                        if (name.equalsIgnoreCase("PrintLetterBarcodeData")) {
                            Log.i("xmlutil", "inside Print letter barcode");
                            barcodeData.uid = parser.getAttributeValue("", "uid");
                            barcodeData.name = parser.getAttributeValue("", "name");
                            barcodeData.gender = parser.getAttributeValue("", "gender");
                            barcodeData.yob = parser.getAttributeValue("", "yob");
                            // Builds the address from co, house, street, vtc, dist, state and pc,
                            // in that order, joined by ", ". For example co A, house 12, street B,
                            // vtc C, dist D, state E and pc 100 give "A, 12, B, C, D, E, 100".
                            barcodeData.address = parser.getAttributeValue("", "co");
                            barcodeData.address = barcodeData.address + ", ";
                            barcodeData.address = barcodeData.address + parser.getAttributeValue("", "house");
                            barcodeData.address = barcodeData.address + ", ";
                            barcodeData.address = barcodeData.address + parser.getAttributeValue("", "street");
                            barcodeData.address = barcodeData.address + ", ";
                            barcodeData.address = barcodeData.address + parser.getAttributeValue("", "vtc");
                            barcodeData.address = barcodeData.address + ", ";
                            barcodeData.address = barcodeData.address + parser.getAttributeValue("", "dist");
                            barcodeData.address = barcodeData.address + ", ";
                            barcodeData.address = barcodeData.address + parser.getAttributeValue("", "state");
                            barcodeData.address = barcodeData.address + ", ";
                            barcodeData.address = barcodeData.address + parser.getAttributeValue("", "pc");

                            // The same seven attributes are stored again one per field, so callers
                            // can use either the joined address or the separate parts.
                            barcodeData.careof = parser.getAttributeValue("", "co");
                            barcodeData.houseno = parser.getAttributeValue("", "house");
                            barcodeData.street = parser.getAttributeValue("", "street");
                            barcodeData.vtc = parser.getAttributeValue("", "vtc");
                            barcodeData.district = parser.getAttributeValue("", "dist");
                            barcodeData.state = parser.getAttributeValue("", "state");
                            barcodeData.pincode = parser.getAttributeValue("", "pc");
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("PrintedLetterBarcodecodeData")) {
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return barcodeData;
    }
    /**
     * Any exception ends in a null return rather than a partly filled object. That includes a
     * non-digit input, a failed decompression and a non-numeric first field.
     */
    public BarcodeData parse(String input,boolean aadharQRVersion) throws XmlPullParserException {

        BarcodeData barcodeData = new BarcodeData();

        try {
            Log.i("scanner", " given xml string length  " +input.length());

            // Parses the whole input as one base-10 integer. Any non-digit character throws
            // NumberFormatException, which the catch below turns into null.
            BigInteger bg = new BigInteger(input, 10);

            // toByteArray gives the big-endian two's-complement bytes of the number, and
            // decompress expects these bytes to form a GZIP stream.
            byte[] uncompressedData = bg.toByteArray();

            Log.i("scanner", " converted to bytearray "+uncompressedData.length);

            // decompress returns null for a stream it cannot read. The String constructor then
            // throws NullPointerException, which also ends in a null result.
            uncompressedData = decompress(uncompressedData);
            // ISO-8859-1 maps each byte to the char of the same value, so a byte 0xFF becomes
            // U+00FF, the delimiter used by the split below.
            String s = new String(uncompressedData,
                    StandardCharsets.ISO_8859_1);
            Log.i("scanner", " decompressed byte data"+uncompressedData.length +"\n converted to string"+s);
            // For example, text "7", U+00FF, "X", U+00FF, "Y" splits into ["7", "X", "Y"]: index 0
            // passes the numeric check, index 1 becomes uid and index 2 becomes name. Trailing
            // empty fields are dropped by split.
            String tagData[] = s.split("\\u00FF");

            int i = 0;
            for(String data:tagData)
            {
                if (i == 0) {
                    // the first field must be numeric, otherwise the data is rejected
                    Integer.valueOf(data);
                }

                // The position in the array picks the target field. Indexes 7, 9 and 13 build
                // street, so "Main", "Lane" and "East" become "Main, Lane, East". Index 11 sets
                // vtc and index 15 overwrites it, index 14 sets subdist, and indexes 0 and 16
                // store nothing.
                switch(i)
                {
                    case 1:
                        barcodeData.uid=data;
                        break;
                    case 2:
                        barcodeData.name=data;
                        break;
                    case 3:
                        barcodeData.yob=data;
                        break;
                    case 4:
                        barcodeData.gender=data;
                        break;
                    case 5:
                        barcodeData.careof=data;
                        break;
                    case 6:
                        barcodeData.district=data;
                        break;
                    case 7:
                        barcodeData.street=data;
                        break;
                    case 8:
                        barcodeData.houseno=data;
                        break;
                    case 9:
                        barcodeData.street+=", ";
                        barcodeData.street+=data;
                        break;
                    case 10:
                        barcodeData.pincode=data;
                        break;
                    case 11:
                        barcodeData.vtc=data;
                        break;
                    case 12:
                        barcodeData.state=data;
                        break;
                    case 13:
                        barcodeData.street+=", ";
                        barcodeData.street+=data;
                        break;
                    case 14:
                        barcodeData.subdist=data;
                        break;
                    case 15:
                        barcodeData.vtc=data;
                        break;
                    default:
                        break;
                }
                // The loop stops once index 16 is reached, so no field past 16 is visited and
                // index 16 itself is never logged.
                if(i == 16)
                    break;
                Log.i("scanner"," Seperated with delimiter value "+data+" index "+i);
                 // The counter advances only here, after the switch, so each split field maps to
                 // exactly one index.
                 i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("scanner", " handled the exception");
            barcodeData=null;
        }

        return barcodeData;
    }

    /**
     * Gunzips the bytes in 1024-byte chunks into an in-memory buffer and returns the whole output.
     * On any IOException it returns null, including a bad header rejected by the GZIPInputStream
     * constructor and a stream that ends too early.
     */
    public static byte[] decompress(byte[] data) {
        InputStream in = new ByteArrayInputStream(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            GZIPInputStream gunzip = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = gunzip.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            gunzip.close();
        } catch (IOException exception) {
            exception.printStackTrace();
            return null;
        }
        return out.toByteArray();
    }

    boolean isSecureQRCode(String aadharXml)
    {
        return true;
    }
}
