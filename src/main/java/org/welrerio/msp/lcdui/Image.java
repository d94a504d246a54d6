package org.welrerio.msp.lcdui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

// Wraps the MIDP image that actually gets drawn. Besides PNG it decodes the raw
// LBMP format (8 or 16 bits per pixel) into an ARGB image.
public class Image {
    /**
     * Hand-off from decodeLbmp to its caller: read it straight after a non-null decode, before any
     * other decode replaces it. The new Image holds this same array.
     */
    private static int[] pendingArgb; // set by decodeLbmp, consumed by createImage
    private static int pendingW, pendingH;

    final javax.microedition.lcdui.Image midp;
    // Decoded ARGB pixels of an LBMP image, used as the source for alpha tinting.
    // Null for other images, which are read back from the MIDP image instead.
    private int[] srcArgb;
    private javax.microedition.lcdui.Image tintCache;
    private int tintAlpha = -1;

    Image(javax.microedition.lcdui.Image midp) {
        this.midp = midp;
    }

    Image(javax.microedition.lcdui.Image midp, int[] argb) {
        this.midp = midp;
        this.srcArgb = argb;
    }

    // Return an image whose alpha is already multiplied by `a` (0..255). J2ME has no
    // alpha-taking drawImage; it only honours the image's own per-pixel alpha. So for
    // a translucent draw we bake a faded copy once and cache it.
    javax.microedition.lcdui.Image tinted(int a) {
        // Only the most recent alpha is cached, and only for an immutable image: a mutable one
        // may have been drawn on since, so it is faded anew each time.
        if (tintAlpha == a && tintCache != null && !midp.isMutable())
            return tintCache;
        int w, h;
        try {
            w = midp.getWidth();
            h = midp.getHeight();
        } catch (Exception e) {
            return midp;
        }
        if (w <= 0 || h <= 0)
            return midp;
        try {
            int[] argb;
            // The LBMP pixels are copied so fading never alters the source kept for later alphas.
            if (srcArgb != null && srcArgb.length == w * h) {
                argb = new int[w * h];
                System.arraycopy(srcArgb, 0, argb, 0, w * h);
            } else {
                argb = new int[w * h];
                midp.getRGB(argb, 0, w, 0, 0, w, h);
                scrubUndefinedAlpha(argb);
            }
            for (int i = 0; i < argb.length; i++) {
                int px = argb[i];
                // Scales each pixel's own alpha, keeping its colour bits: 255 at a=128 gives 128,
                // and 128 gives 64.
                int na = ((px >>> 24) * a) / 255;
                argb[i] = (na << 24) | (px & 0x00ffffff);
            }
            tintCache = javax.microedition.lcdui.Image.createRGBImage(argb, w, h, true);
            tintAlpha = a;
            return tintCache;
        } catch (Exception e) {
            return midp;
        }
    }

    /**
     * Fully transparent pixels become 0x00000000 whatever their colour bits, matching the keyed
     * pixels of decoded LBMPs.
     */
    private static void scrubUndefinedAlpha(int[] argb) {
        for (int i = 0; i < argb.length; i++)
            if ((argb[i] >>> 24) == 0)
                argb[i] = 0;
    }

    public static Image createImage(int width, int height) {
        return new Image(javax.microedition.lcdui.Image.createImage(width, height));
    }

    // Resources starting with "LBMP" are decoded here; anything else goes to MIDP.
    public static Image createImage(String name) throws IOException {
        try {
            byte[] raw = readResource(name);
            javax.microedition.lcdui.Image img;
            // Only a header at byte 0 counts here, and 24 is the header size. A non-LBMP resource,
            // a failed decode or an exception falls back to the MIDP loader.
            if (raw != null && raw.length >= 24 && isLbmp(raw, 0) && (img = decodeLbmp(raw, 0, raw.length)) != null) {
                return (pendingArgb != null && pendingArgb.length == pendingW * pendingH)
                        ? new Image(img, pendingArgb)
                        : new Image(img);
            }
        } catch (Exception e) {
            // fall through
        }
        return new Image(javax.microedition.lcdui.Image.createImage(name));
    }

    private static Class selfClass() {
        try {
            return Class.forName("org.welrerio.msp.lcdui.Image");
        } catch (Exception e) {
            return null;
        }
    }

    private static byte[] readResource(String name) {
        InputStream in = null;
        try {
            Class c = selfClass();
            if (c == null)
                return null;
            in = c.getResourceAsStream(name);
            // A name that fails as given is retried as an absolute path.
            if (in == null)
                in = c.getResourceAsStream("/" + name);
            if (in == null)
                return null;
            // Read to the end of the stream: available() may report less than the whole resource.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            int n;
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            in.close();
            in = null;
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
        javax.microedition.lcdui.Image img;
        // Order: LBMP decode first, then the atlas cache, then a normal PNG decode.
        if (imageData != null && imageLength >= 20 && (img = decodeLbmp(imageData, imageOffset, imageLength)) != null) {
            return (pendingArgb != null && pendingArgb.length == pendingW * pendingH)
                    ? new Image(img, pendingArgb)
                    : new Image(img);
        }
        // Use a pre-cut image from the atlas cache when this slice is known.
        javax.microedition.lcdui.Image cachedCell = AtlasCache.lookup(imageData, imageOffset, imageLength);
        if (cachedCell != null)
            return new Image(cachedCell);
        // Callers may pass a window longer than the PNG; hand MIDP only the bytes
        // through IEND. A failed decode yields a 1x1 placeholder.
        int n = pngRealLen(imageData, imageOffset, imageLength);
        // Both an exception and a null result give a 1x1 image, never null.
        try {
            javax.microedition.lcdui.Image mi = javax.microedition.lcdui.Image.createImage(imageData, imageOffset, n);
            if (mi != null)
                return new Image(mi);
            if (diagOn)
                System.out.println("TF2IMG null for PNG at off=" + imageOffset + " n=" + n);
        } catch (Exception e) {
            if (diagOn) {
                System.out.println("TF2IMG FAIL off=" + imageOffset + " n=" + n + " : " + e);
                new Throwable().printStackTrace(System.out);
            }
            return new Image(javax.microedition.lcdui.Image.createImage(1, 1));
        }
        return new Image(javax.microedition.lcdui.Image.createImage(1, 1));
    }

    // Return the true PNG byte length (through IEND), or the caller's length if the
    // data is not PNG or the chunks cannot be walked to a complete IEND chunk.
    private static int pngRealLen(byte[] data, int offset, int length) {
        try {
            int end = offset + length;
            if (end > data.length)
                end = data.length;
            if (offset + 8 > end || (data[offset] & 0xff) != 0x89 || data[offset + 1] != 'P'
                    || data[offset + 2] != 'N' || data[offset + 3] != 'G') {
                return length; // not PNG
            }
            // Only the first four signature bytes are checked.
            int p = offset + 8;
            for (;;) {
                if (p + 8 > end)
                    return length;
                long chunkLen = ((long) (data[p] & 0xff) << 24) | ((data[p + 1] & 0xff) << 16)
                        | ((data[p + 2] & 0xff) << 8) | (data[p + 3] & 0xff);
                if (chunkLen < 0 || p + 12 + chunkLen > end)
                    return length;
                int c0 = data[p + 4] & 0xff, c1 = data[p + 5] & 0xff;
                int c2 = data[p + 6] & 0xff, c3 = data[p + 7] & 0xff;
                // E.g. signature 8 + IHDR (13 bytes) 25 + IDAT (100 bytes) 112 + IEND 12 = 157.
                // Each chunk must fit wholly inside the window.
                p += 12 + (int) chunkLen; // length + type + data + crc
                if (c0 == 'I' && c1 == 'E' && c2 == 'N' && c3 == 'D')
                    return p - offset;
            }
        } catch (Exception e) {
            return length;
        }
    }

    private static boolean isLbmp(byte[] d, int off) {
        return off >= 0 && off + 4 <= d.length && d[off] == 'L' && d[off + 1] == 'B' && d[off + 2] == 'M'
                && d[off + 3] == 'P';
    }

    private static int le32(byte[] d, int o) {
        return (d[o] & 0xff) | ((d[o + 1] & 0xff) << 8) | ((d[o + 2] & 0xff) << 16) | ((d[o + 3] & 0xff) << 24);
    }

    // True iff the `tf2.diag` system property is "1" or "true".
    private static boolean readDiag() {
        try {
            String v = System.getProperty("tf2.diag");
            return v != null && (v.equals("1") || v.equalsIgnoreCase("true"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Pixels are packed rows of 1 byte (8 bpp) or 2 little-endian bytes (16 bpp).
     */
    private static int rawAt(byte[] d, int pix, int w, int srcBpp, int x, int y) {
        if (srcBpp == 16) {
            int o = pix + (y * w + x) * 2;
            return (d[o] & 0xff) | ((d[o + 1] & 0xff) << 8); // little-endian RGB565
        }
        return d[pix + y * w + x] & 0xff;
    }

    // Raw pixel value -> 0xRRGGBB.
    private static int rgb8(int raw, int srcBpp) {
        int r, g, b;
        if (srcBpp == 16) {
            int r5 = (raw >> 11) & 0x1f, g6 = (raw >> 5) & 0x3f, b5 = raw & 0x1f;
            r = (r5 << 3) | (r5 >> 2);
            g = (g6 << 2) | (g6 >> 4);
            b = (b5 << 3) | (b5 >> 2);
        } else {
            r = ((raw >> 5) & 7) * 36;
            g = ((raw >> 2) & 7) * 36;
            b = (raw & 3) * 85;
        }
        return (r << 16) | (g << 8) | b;
    }

    // Whether a raw value decodes to a near-white colour (red and green both high).
    private static boolean isLight(int raw, int srcBpp) {
        // 16 bpp needs red and green of at least 235 after expansion; 8 bpp needs 3-bit red at 7
        // (252) and green of 5 or more (180). Blue is ignored.
        if (srcBpp == 16) {
            int r5 = (raw >> 11) & 0x1f, g6 = (raw >> 5) & 0x3f;
            int r = (r5 << 3) | (r5 >> 2), g = (g6 << 2) | (g6 >> 4);
            return r >= 235 && g >= 235;
        }
        int r3 = (raw >> 5) & 7, g3 = (raw >> 2) & 7;
        return r3 == 7 && g3 >= 5;
    }

    // Decide which raw values should render as alpha=0, from counts of up to 80
    // distinct raw values over the whole image and along its border. Light values
    // that are frequent and touch the border enough are taken as background.
    private static final int[] EMPTY_KEYS = new int[0];

    /**
     * Only the first 80 distinct values are tallied; pixels of later values are skipped but still
     * count in total. Edge pixels lie in the first or last row or column.
     */
    private static int[] transparentKeys(byte[] d, int pix, int w, int h, int srcBpp) {
        int total = w * h;
        int[] rawKeys = new int[80];
        int[] counts = new int[80];
        int[] edgeCounts = new int[80];
        int nKeys = 0;
        for (int y = 0; y < h; y++) {
            boolean yEdge = (y == 0 || y == h - 1);
            for (int x = 0; x < w; x++) {
                int raw = rawAt(d, pix, w, srcBpp, x, y);
                int idx = -1;
                for (int i = 0; i < nKeys; i++) {
                    if (rawKeys[i] == raw) {
                        idx = i;
                        break;
                    }
                }
                if (idx < 0) {
                    if (nKeys >= rawKeys.length)
                        continue;
                    idx = nKeys++;
                    rawKeys[idx] = raw;
                }
                counts[idx]++;
                if (yEdge || x == 0 || x == w - 1)
                    edgeCounts[idx]++;
            }
        }

        // At most three values covering at least 80% with light pixels: only a
        // two-value image gets a key (its dominant value), and only when the other
        // value covers at least 5%.
        if (nKeys <= 3) {
            int lightPixels = 0;
            for (int i = 0; i < nKeys; i++)
                if (isLight(rawKeys[i], srcBpp))
                    lightPixels += counts[i];
            // E.g. 100x100 needs 8000 light pixels, and the minority value needs at least 500 or
            // nothing is keyed. The larger count is background; ties go to more edge pixels, then
            // to the first value.
            if (lightPixels * 100 >= total * 80) {
                if (nKeys == 2) {
                    int bg = (counts[1] > counts[0] || (counts[1] == counts[0] && edgeCounts[1] > edgeCounts[0])) ? 1
                            : 0;
                    int fg = bg == 0 ? 1 : 0;
                    if (counts[fg] * 100 < total * 5)
                        return EMPTY_KEYS;
                    return new int[] { rawKeys[bg] };
                }
                return EMPTY_KEYS;
            }
        }

        // E.g. 100x100 has 396 border pixels, so a candidate needs at least 40 (10%). A 1x1 image
        // gives 0, clamped so a value still needs one edge pixel.
        int perimeter = 2 * w + 2 * h - 4;
        if (perimeter < 1)
            perimeter = 1;
        int best = -1;
        int bestCount = 0;
        for (int i = 0; i < nKeys; i++) {
            if (!isLight(rawKeys[i], srcBpp))
                continue;
            // The most frequent light value with enough edge presence becomes the first key.
            if (counts[i] > bestCount && edgeCounts[i] * 100 >= perimeter * 10) {
                bestCount = counts[i];
                best = i;
            }
        }
        if (best < 0)
            return EMPTY_KEYS;

        int[] keys = new int[8];
        int nTransparent = 0;
        keys[nTransparent++] = rawKeys[best];
        for (int i = 0; i < nKeys; i++) {
            if (i == best || !isLight(rawKeys[i], srcBpp))
                continue;
            // Other light values join if they cover at least 8% of pixels and meet the same edge
            // rule, up to 8 keys.
            if (counts[i] * 100 >= total * 8 && edgeCounts[i] * 100 >= perimeter * 10) {
                if (nTransparent < keys.length)
                    keys[nTransparent++] = rawKeys[i];
                else
                    break;
            }
        }
        if (nTransparent < keys.length) {
            int[] trimmed = new int[nTransparent];
            System.arraycopy(keys, 0, trimmed, 0, nTransparent);
            return trimmed;
        }
        return keys;
    }

    private static boolean inKeys(int[] keys, int raw) {
        for (int i = 0; i < keys.length; i++)
            if (keys[i] == raw)
                return true;
        return false;
    }

    private static int argb16(int raw) {
        int r5 = (raw >> 11) & 0x1f, g6 = (raw >> 5) & 0x3f, b5 = raw & 0x1f;
        int r = (r5 << 3) | (r5 >> 2), g = (g6 << 2) | (g6 >> 4), b = (b5 << 3) | (b5 >> 2);
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    private static int argb8WebSafe(int raw) {
        int r = ((raw >> 5) & 7) * 36, g = ((raw >> 2) & 7) * 36, b = (raw & 3) * 85;
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    // Decode an LBMP to a MIDP image. Little-endian header: 'LBMP', +4 bpp,
    // +8 width, +12 height, +20 flag, +24 pixels. The header is searched for in
    // the first 64 bytes of the window.
    private static javax.microedition.lcdui.Image decodeLbmp(byte[] d, int offset, int length) {
        try {
            final int end = offset + length;
            int off = -1;
            // The header must start within the first 64 bytes and leave 24 bytes before the
            // window's end.
            int lastStart = end - 24;
            int search = offset + 64;
            if (lastStart < search)
                search = lastStart;
            for (int i = offset; i <= search; i++) {
                if (isLbmp(d, i)) {
                    off = i;
                    break;
                }
            }
            if (off < 0)
                return null;

            int bpp = le32(d, off + 4), imgW = le32(d, off + 8), imgH = le32(d, off + 12);
            // Dimensions 1..2048 keep nPix*2 at most 8388608, with no int overflow.
            if (imgW <= 0 || imgH <= 0 || imgW > 2048 || imgH > 2048)
                return null;
            if (bpp != 16 && bpp != 8)
                return null;

            // Flag 1 means a one-bit-per-pixel mask follows the pixel data.
            int flag = le32(d, off + 20);

            int pixOff = off + 24;
            int nPix = imgW * imgH;
            int bytesPerPixel = (bpp + 7) / 8;
            // Pixel data is checked against the array end, not the window end.
            if (pixOff + nPix * bytesPerPixel > d.length)
                return null;

            // Any flag other than 1 leaves every pixel opaque.
            boolean hasMask = (flag == 1);
            int maskOff = pixOff + nPix * bytesPerPixel;
            // Mask layout: one byte per column per band of 8 rows, bit row%8, set means
            // transparent. E.g. 10x20 needs 10*3 = 30 bytes; row 11, column 3 is bit 3 of byte 13.
            int maskSize = imgW * ((imgH + 7) / 8);
            if (!hasMask || maskOff < 0 || maskOff + maskSize > d.length)
                hasMask = false;

            // Flag 1 without room for the mask: key out a light background instead.
            int[] keys = flag == 1 && !hasMask ? transparentKeys(d, pixOff, imgW, imgH, bpp) : EMPTY_KEYS;

            int[] argb = new int[nPix];
            if (bpp == 16) {
                for (int i = 0; i < nPix; i++) {
                    int raw = (d[pixOff + i * 2] & 0xff) | ((d[pixOff + i * 2 + 1] & 0xff) << 8);
                    boolean rejected;
                    if (hasMask) {
                        int col = i % imgW, row = i / imgW;
                        rejected = ((d[maskOff + col + (row / 8) * imgW] >> (row % 8)) & 1) == 1;
                    } else {
                        rejected = inKeys(keys, raw);
                    }

                    // E.g. 0xF800 expands to 0xFFFF0000; rejected pixels become 0x00000000.
                    argb[i] = rejected ? 0x00000000 : argb16(raw);
                }
            } else {
                for (int i = 0; i < nPix; i++) {
                    int raw = d[pixOff + i] & 0xff;
                    boolean rejected;
                    if (hasMask) {
                        int col = i % imgW, row = i / imgW;
                        rejected = ((d[maskOff + col + (row / 8) * imgW] >> (row % 8)) & 1) == 1;
                    } else {
                        rejected = inKeys(keys, raw);
                    }

                    // 3-3-2 bits scaled by 36, 36 and 85: 0xFF gives 0xFFFCFCFF.
                    argb[i] = rejected ? 0x00000000 : argb8WebSafe(raw);
                }
            }
            javax.microedition.lcdui.Image mi = javax.microedition.lcdui.Image.createRGBImage(argb, imgW, imgH, true);
            // Set only after the MIDP image was built, so a failed decode leaves the previous
            // hand-off in place.
            pendingArgb = argb;
            pendingW = imgW;
            pendingH = imgH;
            if (diagOn) {
                int nk = keys.length;
                int transCount = 0;
                for (int i = 0; i < nPix; i++)
                    if (argb[i] == 0)
                        transCount++;
                System.out.println("TF2IMG " + imgW + "x" + imgH + " bpp=" + bpp + " flag=" + flag + " keys=" + nk
                        + " trans=" + transCount + "/" + nPix
                        + (nk > 0 ? (" key0=0x" + Integer.toHexString(keys[0])) : ""));
            }
            return mi;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Read once when the class loads; later changes to the property have no effect.
     */
    private static final boolean diagOn = readDiag();

    public Graphics getGraphics() {
        // Passing the image as target lets alpha fills on it blend; each call returns a fresh
        // context with default state.
        return new Graphics(midp.getGraphics(), midp);
    }

    public int getWidth() {
        return midp.getWidth();
    }

    public int getHeight() {
        return midp.getHeight();
    }
}
