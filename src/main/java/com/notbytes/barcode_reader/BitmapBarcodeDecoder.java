package com.notbytes.barcode_reader;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.text.TextUtils;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the barcodes in a still image with zxing and hands them back as Mobile Vision Barcode
 * objects, the type the scanner screens return to their callers. A PDF417 code that carries AAMVA
 * driver licence data also gets its driverLicense fields filled.
 */
final class BitmapBarcodeDecoder {

    private BitmapBarcodeDecoder() {
    }

    /**
     * Tries the image as given and, if nothing is found, turned by 90 degrees (a licence
     * photographed in portrait). Never returns null. Codes with licence data come first, then
     * two-dimensional codes, then the rest.
     */
    static List<Barcode> decode(Bitmap bitmap) {
        List<Result> results = decodeResults(bitmap);
        if (results.isEmpty()) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            results = decodeResults(rotated);
            if (rotated != bitmap) {
                rotated.recycle();
            }
        }
        List<Barcode> barcodes = new ArrayList<>();
        for (Result result : results) {
            barcodes.add(toBarcode(result));
        }
        Collections.sort(barcodes, (a, b) -> rank(a) - rank(b));
        return barcodes;
    }

    private static int rank(Barcode barcode) {
        if (barcode.driverLicense != null) return 0;
        switch (barcode.format) {
            case Barcode.PDF417:
            case Barcode.QR_CODE:
            case Barcode.DATA_MATRIX:
            case Barcode.AZTEC:
                return 1;
            default:
                return 2;
        }
    }

    private static List<Result> decodeResults(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);

        // The hybrid binarizer suits most photos; the global one copes better with low-contrast
        // prints. Light-on-dark codes only show up once the image is inverted.
        LuminanceSource[] sources = {source, source.invert()};
        for (LuminanceSource luminance : sources) {
            BinaryBitmap[] bitmaps = {new BinaryBitmap(new HybridBinarizer(luminance)),
                    new BinaryBitmap(new GlobalHistogramBinarizer(luminance))};
            for (BinaryBitmap binaryBitmap : bitmaps) {
                try {
                    Result[] found = new GenericMultipleBarcodeReader(reader).decodeMultiple(binaryBitmap, hints);
                    if (found != null && found.length > 0) {
                        return distinct(found);
                    }
                } catch (NotFoundException ignored) {
                    // try the single reader, which searches the whole image once more
                }
                try {
                    Result single = reader.decode(binaryBitmap, hints);
                    if (single != null) {
                        return Collections.singletonList(single);
                    }
                } catch (ReaderException ignored) {
                    // nothing at this setting
                } finally {
                    reader.reset();
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * The multiple reader scans overlapping regions, so one code can be reported more than once.
     */
    private static List<Result> distinct(Result[] found) {
        Map<String, Result> unique = new LinkedHashMap<>();
        for (Result result : found) {
            if (result == null || result.getText() == null) continue;
            String key = result.getBarcodeFormat() + ":" + result.getText();
            if (!unique.containsKey(key)) unique.put(key, result);
        }
        return new ArrayList<>(unique.values());
    }

    static Barcode toBarcode(Result result) {
        Barcode barcode = new Barcode();
        barcode.format = toVisionFormat(result.getBarcodeFormat());
        barcode.rawValue = result.getText();
        barcode.displayValue = result.getText();
        barcode.rawBytes = result.getRawBytes();
        ResultPoint[] points = result.getResultPoints();
        if (points != null) {
            List<Point> corners = new ArrayList<>();
            for (ResultPoint point : points) {
                if (point != null) corners.add(new Point((int) point.getX(), (int) point.getY()));
            }
            barcode.cornerPoints = corners.toArray(new Point[0]);
        }
        barcode.valueFormat = Barcode.TEXT;
        if (result.getBarcodeFormat() == BarcodeFormat.PDF_417) {
            Barcode.DriverLicense license = parseDriverLicense(result.getText());
            if (license != null) {
                barcode.driverLicense = license;
                barcode.valueFormat = Barcode.DRIVER_LICENSE;
            }
        }
        return barcode;
    }

    private static int toVisionFormat(BarcodeFormat format) {
        switch (format) {
            case AZTEC: return Barcode.AZTEC;
            case CODABAR: return Barcode.CODABAR;
            case CODE_39: return Barcode.CODE_39;
            case CODE_93: return Barcode.CODE_93;
            case CODE_128: return Barcode.CODE_128;
            case DATA_MATRIX: return Barcode.DATA_MATRIX;
            case EAN_8: return Barcode.EAN_8;
            case EAN_13: return Barcode.EAN_13;
            case ITF: return Barcode.ITF;
            case PDF_417: return Barcode.PDF417;
            case QR_CODE: return Barcode.QR_CODE;
            case UPC_A: return Barcode.UPC_A;
            case UPC_E: return Barcode.UPC_E;
            default: return Barcode.ALL_FORMATS;
        }
    }

    // A data element: three letters starting with D (or a jurisdiction-specific Z), then its value.
    private static final Pattern ELEMENT = Pattern.compile("^([DZ][A-Z]{2})(.*)$");
    // Where the first subfile starts: its type (DL or ID) directly followed by an element id.
    private static final Pattern SUBFILE = Pattern.compile("(DL|ID)(D[A-Z]{2})");

    /**
     * Reads the AAMVA text of a North American licence or ID card, e.g.
     * "@\n\u001e\rANSI 636014040002DL00410278ZC03190024DLDAQD1234562\nDCSDOE\nDACJOHN\n...".
     * Returns null for any other text. Values are kept as printed on the card (dates stay
     * MMDDCCYY or CCYYMMDD, as the issuer wrote them).
     */
    static Barcode.DriverLicense parseDriverLicense(String text) {
        if (TextUtils.isEmpty(text) || !(text.startsWith("@") || text.contains("ANSI ") || text.contains("AAMVA"))) {
            return null;
        }
        Map<String, String> elements = new HashMap<>();
        String documentType = null;
        for (String line : text.split("[\\n\\r\\u001e\\u001c]+")) {
            line = line.trim();
            if (line.isEmpty() || line.equals("@")) continue;
            if (line.startsWith("ANSI") || line.startsWith("AAMVA")) {
                // The header can run straight into the first subfile on the same line.
                Matcher subfile = SUBFILE.matcher(line);
                if (!subfile.find()) continue;
                documentType = subfile.group(1);
                line = line.substring(subfile.start(2));
            } else if ((line.startsWith("DL") || line.startsWith("ID")) && line.length() > 5
                    && ELEMENT.matcher(line.substring(2)).matches() && line.charAt(2) == 'D') {
                if (documentType == null) documentType = line.substring(0, 2);
                line = line.substring(2);
            }
            Matcher element = ELEMENT.matcher(line);
            if (element.matches()) {
                String id = element.group(1);
                String value = element.group(2).trim();
                if (!elements.containsKey(id) && !value.isEmpty()) elements.put(id, value);
            }
        }

        String lastName = first(elements, "DCS", "DAB");
        String firstName = first(elements, "DAC", "DCT");
        String middleName = elements.get("DAD");
        // Version 1 cards carry the whole name in DAA as "LAST,FIRST,MIDDLE".
        String fullName = elements.get("DAA");
        if (fullName != null && (lastName == null || firstName == null)) {
            String[] parts = fullName.split(",");
            if (lastName == null && parts.length > 0) lastName = parts[0].trim();
            if (firstName == null && parts.length > 1) firstName = parts[1].trim();
            if (middleName == null && parts.length > 2) middleName = parts[2].trim();
        }
        // Older cards put given names in DCT separated by a comma or space.
        if (firstName != null && !elements.containsKey("DAC") && firstName.contains(",")) {
            String[] parts = firstName.split(",");
            firstName = parts[0].trim();
            if (middleName == null && parts.length > 1) middleName = parts[1].trim();
        }
        String licenseNumber = elements.get("DAQ");
        if (licenseNumber == null && lastName == null && firstName == null) {
            return null;
        }
        String zip = elements.get("DAK");
        if (zip != null && zip.matches("\\d{9}0*")) {
            // ZIP+4 written without the dash, padded with zeros: "123456789  " or "1234500000".
            String plus4 = zip.substring(5, 9);
            zip = plus4.equals("0000") ? zip.substring(0, 5) : zip.substring(0, 5) + "-" + plus4;
        }

        return new Barcode.DriverLicense(
                documentType,
                firstName,
                middleName,
                lastName,
                elements.get("DBC"),
                elements.get("DAG"),
                elements.get("DAI"),
                elements.get("DAJ"),
                zip,
                licenseNumber,
                elements.get("DBD"),
                elements.get("DBA"),
                elements.get("DBB"),
                elements.get("DCG"));
    }

    private static String first(Map<String, String> elements, String... ids) {
        for (String id : ids) {
            String value = elements.get(id);
            if (value != null) return value;
        }
        return null;
    }
}
