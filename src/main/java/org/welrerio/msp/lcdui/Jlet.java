/*
 * Adapts an MSP-style application to the MIDlet lifecycle. The constructor records the instance in
 * the static active field and loads the atlas manifest, swallowing any failure. The first platform
 * startApp call goes to startApp(String[]) with an empty array, and every later call goes to
 * resumeApp.
 */
package org.welrerio.msp.lcdui;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

// Base class for MSP applications, mapped onto a MIDlet. Apps override the
// startApp(String[]) and resumeApp() hooks.
public abstract class Jlet extends MIDlet {
    /**
     * Set by each constructor call, so it holds the most recently created instance.
     */
    public static Jlet active;
    private boolean started;

    public Jlet() {
        active = this;
        try {
            initAtlas();
        } catch (Throwable t) {
            // Bad cache must never prevent the game from starting.
        }
    }

    private void initAtlas() {
        InputStream in = null;
        try {
            Class jlet = Class.forName("org.welrerio.msp.lcdui.Jlet");
            in = jlet.getResourceAsStream("atlas/manifest.txt");
            if (in == null)
                return;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            int n;
            // Reads until read returns zero or less, so the whole manifest is collected regardless
            // of available().
            while ((n = in.read(buf)) > 0)
                baos.write(buf, 0, n);
            in.close();
            in = null;
            // Decodes with the platform default charset.
            AtlasCache.setManifest(new String(baos.toByteArray()));
            System.out.println("TF2ATLAS " + AtlasCache.stats());
        } catch (Exception e) {
            // On any failure the stream is closed if still open and the error is printed.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
            System.out.println("TF2ATLAS disabled: " + e);
        }
    }

    protected void startApp() throws MIDletStateChangeException {
        // Later calls, after a pause, resume rather than restart.
        if (started) {
            resumeApp();
            return;
        }
        started = true;
        // Apps receive an empty array, never null.
        startApp(new String[0]);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    public void startApp(String[] args) {
    }

    protected void resumeApp() {
    }
}
