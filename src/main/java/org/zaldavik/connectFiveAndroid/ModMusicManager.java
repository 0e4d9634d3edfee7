/*
 * Plays a fixed playlist of tracker modules as background music through one shared player.
 * setMusicOn creates or closes the player, while playBgMusic records whether music should run and
 * pauses or resumes it, keeping this object registered as an engine update handler only while
 * playing. Closing saves the track index and pattern to private preferences, and creating the
 * player restores them. While registered, onUpdate polls playback and moves to the next module
 * when one ends.
 */
package org.zaldavik.connectFiveAndroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.peculiargames.andmodplug.MODResourcePlayer;

import org.andengine.engine.Engine;
import org.andengine.engine.handler.IUpdateHandler;
import org.nova.connectFiveAndroid.R;

public class ModMusicManager implements IUpdateHandler {

	private static ModMusicManager instance = new ModMusicManager();
	private static final int[] playList = new int[] { R.raw.super_chicken,R.raw.beyond,R.raw.cofeblu3,R.raw.wrath_of_the_djinn2};
	private static final String PREF_TITLE_NR = "musicTitleNr";
	private static final String PREF_TITLE_PROGRESS = "musicProgress";

	private int currentMod = 0;
	
	public static ModMusicManager getInstance() {
		return instance;
	}

    private MODResourcePlayer resplayer;
    private boolean isPlaying = false;

    private ModMusicManager() {}
	
	public synchronized void playBgMusic(boolean on) {
        if(on==isPlaying) return;
        isPlaying = on;

        // isPlaying is updated even when no player exists, so a later setMusicOn(true) creates the
        // player already paused or playing to match.
        if (resplayer == null) return;
        if (on) {
			resplayer.UnPausePlay();
			Connect_Five_AndroidActivity.getInstance().getEngine().registerUpdateHandler(this);
		} else {
			resplayer.PausePlay();
            Connect_Five_AndroidActivity.getInstance().getEngine().unregisterUpdateHandler(this);
		}
	}

	public synchronized void setMusicOn(boolean on) {
		
		if(on && resplayer == null) {
			resplayer = new MODResourcePlayer (Connect_Five_AndroidActivity.getInstance());
			resplayer.setVolume(0.5f);
            resplayer.startPaused(!isPlaying);
			if(isPlaying) Connect_Five_AndroidActivity.getInstance().getEngine().registerUpdateHandler(this);
			loadCondition();
			resplayer.start ();
		} else if(!on && resplayer != null) {
			savecondition();
			resplayer.StopAndClose();
            Engine engine = Connect_Five_AndroidActivity.getInstance().getEngine();
            if (engine != null) engine.unregisterUpdateHandler(this);
			resplayer = null;
		}
	}

	public synchronized void nextMOD() {
		if(isPlaying) resplayer.PausePlay();
		// Wraps past the last entry: with four tracks, index 3 moves to 0.
		currentMod = (currentMod + 1) % playList.length;
		resplayer.LoadMODResource(playList[currentMod]);
		if(isPlaying) resplayer.UnPausePlay();
	}

	private void loadCondition() {
		SharedPreferences settings = Connect_Five_AndroidActivity.getInstance().getPreferences(Context.MODE_PRIVATE);
		int nr = settings.getInt(PREF_TITLE_NR, 0);
		// The modulo keeps a stored index in range: a saved 5 with four tracks gives 1.
		currentMod = nr % playList.length;
		resplayer.LoadMODResource(playList[currentMod]);
		resplayer.setCurrentPattern(settings.getInt(PREF_TITLE_PROGRESS, 0));
		Log.d("C5", "LoadCondition: " + currentMod + " | " + settings.getInt(PREF_TITLE_PROGRESS, 0));
	}

	private void savecondition() {
		SharedPreferences.Editor edit = Connect_Five_AndroidActivity.getInstance().getPreferences(Context.MODE_PRIVATE).edit();
		edit.putInt(PREF_TITLE_NR, currentMod);
		edit.putInt(PREF_TITLE_PROGRESS, resplayer.getCurrentPattern());
		edit.apply();
		Log.d("C5", "SaveCondition: " + currentMod + " | " + resplayer.getCurrentPattern());
	}

    private int last = -1;
    private int updateCount = 0;
    /**
     * Synchronized with setMusicOn, which closes the player from the UI thread; a tick that was
     * already under way when the music was switched off finds no player and does nothing.
     */
    @Override
    public synchronized void onUpdate(float pSecondsElapsed) {

        // Only calls 0, 100, 200 and so on get past this check, so a module counts as ended when
        // its position is the same at two checks in a row, 100 frames apart.
        if(updateCount++ % 100 != 0 || resplayer == null) return;

        // a position unchanged since the last check means the current module has ended
        int currentPos = resplayer.getCurrentPos();
        if (currentPos == last) {
            last = -1;
            nextMOD();
        } else {
            last = currentPos;
        }
    }

    @Override
    public void reset() {
        // Clearing last makes the next check start a fresh comparison.
        last = -1;
        updateCount = 0;
    }
}
