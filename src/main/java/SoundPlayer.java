/*
 * Plays MMF sound resources through one shared AudioClip, with a worker thread making the play
 * call. SoundPlay loads "/Sound/b<n>.mmf" for looping background tracks or "/Sound/m<n>.mmf" for
 * one-shot effects, opens it in the clip, sets isActivate and notifies the worker, which then
 * calls loop() or play(). backsnd tracks the background loop: [0] the current one, [1] -1 while it
 * plays undisturbed and another value after an effect, deferral or pause, [2] the one saved by
 * Stop, [3] the last loop opened. Volume follows the option levels gm.opdat[0] for loops and
 * gm.opdat[1] for effects.
 */
import com.skt.m.AudioClip;
import com.skt.m.AudioSystem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class SoundPlayer
	implements Runnable {

	// Object
	private Thread runner;
	private boolean isRun;
    private Object lockObject;
    /**
     * Set by SoundPlay after the clip opens, cleared by the worker when it takes the request and
     * by Stop.
     */
    private boolean isActivate;
    private AudioClip clip;
    private int currentID;
    private int maxVolume;
    private InputStream is;
    private byte [] mmfSound;
    private boolean isLoop;
    boolean lastLoop;
    
    /**
     * When set, the next loop request is loaded but only recorded in backsnd, then the flag
     * clears.
     */
    boolean delay;
    int rsnd;
    
    int backsnd[]=new int[4];
    GameCanvas gm;
    
    /**
     * MMF 사운드를 재생합니다.
     */
    private static final String MEDIA_TYPE = "mmf";

    /**
     * 기본 생성자 입니다. 
     * @param gm 옵션과 상태를 참조할 GameCanvas
     */
    public SoundPlayer(GameCanvas gm) {

    	this.gm=gm;
        isRun = true;
        
        try{
	        maxVolume = AudioSystem.getMaxVolume(MEDIA_TYPE);
	        clip = AudioSystem.getAudioClip(MEDIA_TYPE);
        }
        catch(Exception e){
	        }
        
        this.lockObject = new Object();
        runner = new Thread(this);
        isActivate = false;
        currentID = -1;
        runner.start();

        backsnd[0]=-1;
        SetVolume();
    }

    /**
     * 재생 요청을 기다렸다가 오디오 클립을 재생하는 루프
     */
    public void run() {

        while (isRun) {
            try {
                synchronized (this.lockObject) {
                    // Waits in 100-second slices; playback itself runs outside the lock. The
                    // request is taken before playing, so a failed play is not retried and a
                    // request made during playback is kept.
                    while (!isActivate) 
                        this.lockObject.wait(100000);                    
                    isActivate = false;
                }
                
				if (isLoop)
					clip.loop();
				else
					clip.play();
            }
            catch(Exception e) { }
        }
    }

    public boolean IsActivate(){
    return isActivate ;	
    }
    /**
     * 사운드를 실제 재생하는 함수
     * @param n SoundID
     * @param isLoop 루핑이냐 아니냐
     */
    public void SoundPlay(int n, boolean isLoop) {
    	
    	// nownosound swallows exactly one request and resets itself.
    	if(gm.nownosound){gm.nownosound=false; return; }
    	
    	if(gm.State==GameCanvas.GAMEMENU&&isLoop&&!gm.OPTION)return;
    	
    	// With opt[45] set, any loop request is replaced by track 2 or 7 depending on gm.p.choice.
    	if(gm.opt!=null)if(gm.opt[45]==1&&isLoop){
			if(gm.p.choice==1)n=2;
			else n=7;
		}
    	// Music level 0 only remembers the loop in backsnd[0]; effect level 0 drops the effect.
    	if(gm.opdat[0]==0&&isLoop){
    		if(isLoop)
    	backsnd[0]=n;
    	
    	return;
    	}
    	else if(gm.opdat[1]==0&&!isLoop){
    		return;
    	}
    	this.lastLoop=isLoop;
    	// The same loop already playing undisturbed is not reloaded.
    	if(isLoop&&backsnd[0]==n&&backsnd[1]==-1){return;}
    	
    	
    	rsnd=backsnd[0];
    	
    	
    	backsnd[0]=rsnd;
    	try {
    		if (isLoop){ 
    			is= getClass().getResourceAsStream("/Sound/b" + String.valueOf(n) + ".mmf");
    			backsnd[0]=n;backsnd[1]=-1;
    		}
    		else {
    			is= getClass().getResourceAsStream("/Sound/m" + String.valueOf(n) + ".mmf");
    			// An effect over a background loop sets backsnd[1] away from -1, so the same loop
    			// can be requested again afterwards.
    			if(backsnd[0]>=0){backsnd[1]=70;
    			}
    			
    		}
    		// Read to the end: available() may report less than the whole resource.
    		ByteArrayOutputStream bo = new ByteArrayOutputStream();
    		byte[] buf = new byte[2048];
    		for (int r; (r = is.read(buf)) > 0; ) bo.write(buf, 0, r);
    		mmfSound = bo.toByteArray();
    		is.close();
    		is = null;
    	}
    	catch(Exception e){
	    }
    	finally {
		    try{
			    if (is != null) is.close();
		    }
		    catch(Exception e){
		    }
	    }
    	
    	if(delay&&isLoop)
		{
    		backsnd[0]=n; backsnd[1]=50; delay=false;return;
		}
    	
    	// mmfSound stays null when the resource is missing or the read failed, so nothing plays.
    	if (mmfSound != null) {
    		currentID = n;
    		this.isLoop = isLoop;
    		if(isLoop)backsnd[3]=n;
    		
    		
				try {
					// If open throws, isActivate stays false and the notified worker goes back to
					// waiting.
					clip.open(mmfSound,0,mmfSound.length);
					isActivate = true;
				} catch (Exception e) {
				}
    		
    		synchronized (this.lockObject) {
    			this.lockObject.notify();
    		}
    	}
    	SetVolume();
    	mmfSound=null;
    }

    public void Stop(){
    	// Saves the current loop before clearing it, and retries stop() once if the first call
    	// throws.
    	backsnd[2]=backsnd[0];
    	try{
			isActivate = false; clip.stop();
		}catch(Exception e1){
			try{
				isActivate = false; clip.stop();
			}catch (Exception e2) {}
		}
		backsnd[0]=-1;
    	
    }
    /**
     * Level 0 leaves the volume unchanged and level 5 gives maxVolume; when maxVolume is under 5
     * the level itself is used, capped at maxVolume. The first argument of setVolumeEx is 1 for
     * loops and 0 for effects, following lastLoop.
     */
    public void SetVolume() {
    	byte sndopt;
    	if(lastLoop)
    		sndopt=gm.opdat[0];
    	else
    		sndopt=gm.opdat[1];
    	
    	if (sndopt == 0) return;

		int vol = 0;
		try {
			if (sndopt == 5) {
				vol = maxVolume;
	        } else {
				if (maxVolume < 5) {
					vol = sndopt;
					if (vol > maxVolume) vol = maxVolume;
	        	} else {
					// For example, maxVolume 100 and level 3 gives 3 * 20 = 60.
					vol = sndopt * (maxVolume / 5);
	        	}
	        }
        
			AudioSystem.setVolumeEx(((lastLoop) ? 1 : 0), vol);
		} catch (Exception e) {}
    }
}
