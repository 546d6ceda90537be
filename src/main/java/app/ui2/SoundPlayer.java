/*
 * Plays one Android MediaPlayer at a time for raw sound resources, with a global on/off flag and a
 * 0 to 100 volume. playSound creates or reuses the shared player. setVolume and adjustVolume
 * switch sound on or off from the volume and then call playStageMusic, which picks a track from
 * the screen the game canvas shows. pause and resume act on the same player.
 */
package app.ui2;

import app.game.GameStage;

import android.media.MediaPlayer;
import android.util.Log;

import com.game.ScreenManager;

import de.enough.polish.android.midlet.MidletBridge;

import java.util.Vector;

public final class SoundPlayer{
	
	/**
	 * When false, playSound and playStageMusic return at once and resume does not restart the
	 * player.
	 */
	public static boolean soundEnabled;
	/**
	 * Percent, scaled to 0.0 to 1.0 when applied to the player.
	 */
	public static int volume = 100;
	private static int volumeStep = 5;
	/**
	 * The single player, released and replaced whenever a sound with a different key is played.
	 */
	static MediaPlayer player;
	private static Vector queue = new Vector();
	/**
	 * Key of the sound held by player; the empty string forces a new player on the next play.
	 */
	public static String currentSound;
	
	public static void pause()
    {
        if(player != null)
            player.pause();
            
    }
	
	public static void adjustVolume(int step)
    {
        // Clamped to 0..100, so volume 95 with step 10 gives 100, and a result of 0 turns sound
        // off through setVolume.
        volume += step;
        if(volume < 0) volume = 0;
        else if(volume > 100) volume = 100;
        setVolume(volume);
    }
	
	 public static void playSound(String name,int loopCount)
     {		 
	        if(!soundEnabled || name.equals("")) return;
	        try
	        {
	        	if(currentSound == null)
                	currentSound = "";

                Log.v("playSound",name);
                String soundKey = null;
                if(name.lastIndexOf("/") >= 0)
                {
                	// The key is the lowercased text from the last slash on, slash included, while
                	// the resource lookup below uses the full name.
                	soundKey = name.substring(name.lastIndexOf("/")).toLowerCase();
                }
                else
                	soundKey = name;
                
                int resId=0;
                	// The same key reuses the current player and just calls start again; only a
                	// change of key creates a new player, after the old one is released.
                	if(null == player || !currentSound.equals(soundKey))
                	{
                		// Looks the name up among the package's raw resources.
                		resId = MidletBridge.instance.getResources().getIdentifier(MidletBridge.instance.getPackageName()+":raw/"+name,null,null);
                		if(player != null)
                			player.release();
                		player = MediaPlayer.create(MidletBridge.instance, resId);
                		currentSound = soundKey;
                	}

                	// Volume 50, for example, gives 0.5 for both channels.
                	float scaledVolume = (float)volume/100;

                	if(null != player)
                	{
                		player.setVolume(scaledVolume, scaledVolume);
                	}
                	
                	
                	// Only a negative loopCount sets looping, and a non-negative one leaves the
                	// looping flag unchanged.
                	if(loopCount < 0)
                	{
                		player.setLooping(true);            		
                	}
                	
                	player.start();
	                            
	        }
	        catch(Exception exception)
	        {
	            exception.printStackTrace();
	        }
     }
    
	public static void setEnabled(boolean enabled)
	{
		try{
			if(enabled)
			{
				soundEnabled = enabled;
			}else
			{
				soundEnabled = enabled;
				// Stops playback and clears currentSound, so the next playSound builds a new
				// player instead of starting the stopped one.
				if(player!=null){
	                player.stop();    
	                currentSound="";
				}
	        }
			
		} catch(Exception e)
		{
			e.printStackTrace();
		}
    }
	
	public static void resume()
    {
        if(player != null && soundEnabled)
            player.start();
            
    }
	
	public static void setVolume(int volume)
    {	
		if(volume > 0)
			setEnabled(true);
		else
			setEnabled(false);

        // The parameter shadows the field, so the class name is needed to store it.
        SoundPlayer.volume = volume;
        
        // Restarts the current screen's music at the new level; with volume 0 sound was just
        // disabled, so this returns at once.
        playStageMusic();
    }
	
	public static void playStageMusic() {
		if(!soundEnabled) return;
        ScreenManager active =com.brivira.ajqx.GameMidlet.gameCanvas.getScene();
        if(active==null) return;
        // The screen is identified by the text of its toString. State 6 plays so_m401, and
        // otherwise GameStage.world.music is used as the sound name.
        if(active.toString().equals("GameStage"))
        {
        	if(GameStage.instance.state==6)
        	{
        		playSound("so_m401",-1);
        	}else 	
        	{
        		playSound(GameStage.world.music,-1);
        	}
        }else if(active.toString().equals("MainMenuStage"))
        {
        	playSound("so_m101",-1);
        }
	}

}
