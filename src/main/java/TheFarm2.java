/*
 * Entry point that disables key tones, keeps the backlight on and shows a new GameCanvas; pausing
 * and resuming toggle the canvas's hidden flag and keep the background loop's state in its
 * SoundPlayer.
 */
import com.skt.m.Device;

import org.welrerio.msp.handset.BackLight;
import org.welrerio.msp.lcdui.Display;
import org.welrerio.msp.lcdui.Jlet;
import org.welrerio.msp.lwc.AnnunciatorComponent;

public class TheFarm2 extends Jlet {
	AnnunciatorComponent ac;
	Display display;
	GameCanvas canvas;
    public void startApp(String[] args) {

        Device.setKeyToneEnabled(false);
        BackLight.alwaysOn();

        display = Display.getDefaultDisplay();
        canvas = new GameCanvas(this);
        display.pushCard(canvas);
    }

    public void pauseApp() {
    	canvas.hidden=true;

    	// Stop() saves the loop in backsnd[2] and clears backsnd[0]; restoring it with marker 10
    	// keeps the track remembered, so a later request for it is not skipped as already playing.
    	if(canvas.sn.backsnd[0]>=0){
    		canvas.sn.Stop();

    	canvas.sn.backsnd[0]=canvas.sn.backsnd[2];canvas.sn.backsnd[1]=10;
    	}
    
    }

    public void resumeApp() {
    	canvas.hidden=false;
    	// Resuming sets KeyCode to -999 and raises the Space and repaint flags.
    	canvas.KeyCode=-999;
    	canvas.Space=true;
    	canvas.DRepaint=true; canvas.URepaint=true;
    	
    }

    public void destroyApp(boolean isButton) {
        notifyDestroyed();
    }
}
