package org.welrerio.msp.lcdui;

// Drawing context. Thin pass-through over a MIDP Graphics, adding an alpha level
// that is applied to image draws and rectangle fills.
public class Graphics {
    final javax.microedition.lcdui.Graphics mg;
    // The image this context draws onto, or null when drawing straight to the
    // screen. This is what lets fillRect with an alpha actually be translucent:
    // for an image target we read the affected pixels back, blend, and write them
    // again.
    final javax.microedition.lcdui.Image target;

    /**
     * Opacity is applied only by drawImage and fillRect; lines, arcs and text always draw opaque.
     */
    private int alpha = 255;
    /**
     * Mirror of the current colour as 0xRRGGBB, kept so fillRect can mix it into pixels.
     */
    private int color = 0x000000;
    // Reused across calls so the blended writes do not allocate each time.
    private int[] blendBuf;

    /**
     * Screen context: fillRect with partial alpha always takes the darkened opaque fallback.
     */
    public Graphics(javax.microedition.lcdui.Graphics mg) {
        this.mg = mg;
        target = null;
        resetState();
    }

    public Graphics(javax.microedition.lcdui.Graphics mg, javax.microedition.lcdui.Image target) {
        this.mg = mg;
        this.target = target;
        resetState();
    }

    boolean sameTarget(javax.microedition.lcdui.Graphics g) {
        return mg == g;
    }

    // Restores the default font, full opacity and black.
    void resetState() {
        mg.setFont(Font.getDefaultFont().midp);
        alpha = 255;
        color = 0x000000;
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        mg.drawLine(x1, y1, x2, y2);
    }

    public void drawRect(int x, int y, int width, int height) {
        mg.drawRect(x, y, width, height);
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        mg.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        mg.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    // Reduces an anchor to exactly one horizontal flag (RIGHT, HCENTER, else LEFT)
    // and one vertical flag (BOTTOM, VCENTER, BASELINE for text only, else TOP).
    private static int normAnchor(int anchor, boolean topOnly) {
        // Flags are the MIDP anchor constants: 8 RIGHT, 1 HCENTER, 4 LEFT, 32 BOTTOM, 2 VCENTER,
        // 64 BASELINE, 16 TOP. Conflicting bits resolve in that order, so 12 (LEFT|RIGHT) becomes
        // RIGHT and 0 becomes LEFT|TOP (20). MIDP rejects BASELINE for images, which is why
        // topOnly decides whether 64 survives.
        int horizontal = (anchor & 8) != 0 ? 8 : ((anchor & 1) != 0 ? 1 : 4);
        int vertical = (anchor & 32) != 0 ? 32
                : ((anchor & 2) != 0 ? 2
                        : (topOnly && (anchor & 64) != 0 ? 64 : 16));
        return horizontal | vertical;
    }

    public void drawString(String s, int x, int y, int anchor) {
        mg.drawString(s, x, y, normAnchor(anchor, true));
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        int a = normAnchor(anchor, false);
        // Full alpha draws the source image unchanged; alpha 0 draws nothing.
        if (alpha >= 255) {
            mg.drawImage(img.midp, x, y, a);
        } else if (alpha > 0) {
            // tinted keeps a single faded copy, so switching between two alphas rebuilds it each
            // time.
            mg.drawImage(img.tinted(alpha), x, y, a);
        }
    }

    public void fillRect(int x, int y, int width, int height) {
        if (alpha >= 255) {
            mg.fillRect(x, y, width, height);
            return;
        }
        if (alpha <= 0 || width <= 0 || height <= 0)
            return;

        // Onto an image: read the pixels under the clipped rect, mix the colour in
        // at the current alpha, and write them back. Any failure falls through to
        // the opaque fill below.
        if (target != null) {
            try {
                int cx = mg.getClipX(), cy = mg.getClipY();
                int cw = mg.getClipWidth(), ch = mg.getClipHeight();
                // x1 and y1 are exclusive ends; the rectangle is cut to the clip and then to the
                // target's size.
                int x0 = x, y0 = y, x1 = x + width, y1 = y + height;
                if (x0 < cx)
                    x0 = cx;
                if (y0 < cy)
                    y0 = cy;
                if (x1 > cx + cw)
                    x1 = cx + cw;
                if (y1 > cy + ch)
                    y1 = cy + ch;
                int tw = target.getWidth(), th = target.getHeight();
                if (x1 > tw)
                    x1 = tw;
                if (y1 > th)
                    y1 = th;
                int w = x1 - x0, h = y1 - y0;
                if (w <= 0 || h <= 0)
                    return;

                // blendBuf only ever grows and is reused by later calls.
                int n = w * h;
                if (blendBuf == null || blendBuf.length < n)
                    blendBuf = new int[n];
                int[] px = blendBuf;
                target.getRGB(px, 0, w, x0, y0, w, h);

                int cr = (color >> 16) & 0xff;
                int cg = (color >> 8) & 0xff;
                int cb = color & 0xff;
                // Per-channel mix, e.g. pixel red 0 under colour red 255 at alpha 128: (0*127 +
                // 255*128)/255 = 128. The target's own alpha is replaced by opaque.
                int ia = 255 - alpha;
                for (int i = 0; i < n; i++) {
                    int p = px[i];
                    int r = (((p >> 16) & 0xff) * ia + cr * alpha) / 255;
                    int g = (((p >> 8) & 0xff) * ia + cg * alpha) / 255;
                    int b = ((p & 0xff) * ia + cb * alpha) / 255;
                    px[i] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
                // Every written pixel is opaque, so alpha processing is off.
                mg.drawRGB(px, 0, w, x0, y0, w, h, false);
                return;
            } catch (Exception e) {
                // fall through to the opaque fill below
            }
        }

        // Without a readable target, approximate with the colour darkened by the
        // alpha, drawn opaque through the clip (drawRGB is not clipped and throws
        // off the screen).
        // E.g. colour 0xFF8000 at alpha 128 gives 0xFF804000, darkened toward black.
        int argb = 0xff000000
                | ((((color >> 16) & 0xff) * alpha / 255) << 16)
                | ((((color >> 8) & 0xff) * alpha / 255) << 8)
                | ((color & 0xff) * alpha / 255);
        mg.setColor(argb & 0xffffff);
        mg.fillRect(x, y, width, height);
        mg.setColor(color);
    }

    public void setColor(int rgb) {
        color = rgb & 0xffffff;
        mg.setColor(rgb);
    }

    public void setColor(int r, int g, int b) {
        color = ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
        mg.setColor(r, g, b);
    }

    public void setClip(int x, int y, int width, int height) {
        mg.setClip(x, y, width, height);
    }

    public void clipRect(int x, int y, int width, int height) {
        mg.clipRect(x, y, width, height);
    }

    public void setFont(Font font) {
        mg.setFont(font.midp);
    }

    // Clamped to 0..255.
    public void setAlpha(int a) {
        alpha = a < 0 ? 0 : (a > 255 ? 255 : a);
    }

    public void getRGBPixels(int x, int y, int width, int height, int[] rgb, int offset) {
        target.getRGB(rgb, offset, width, x, y, width, height);
    }

    public void setRGBPixels(int x, int y, int width, int height, int[] rgb, int offset) {
        // Source alpha is honoured here, unlike the opaque writes in fillRect.
        mg.drawRGB(rgb, offset, width, x, y, width, height, true);
    }

    public void getRGBPixels(int x, int y, int width, int height, int[] rgb, int offset,
            int scanlength) {
        // A scanlength of zero or less means rows are packed at width.
        target.getRGB(rgb, offset, scanlength > 0 ? scanlength : width, x, y, width, height);
    }

    public void setRGBPixels(int x, int y, int width, int height, int[] rgb, int offset,
            int scanlength) {
        mg.drawRGB(rgb, offset, scanlength > 0 ? scanlength : width, x, y, width, height, true);
    }
}
