// Stand-in for AndEngine's Music: a prepared android.media.MediaPlayer.
package org.andengine.audio.music;

import android.media.MediaPlayer;

public class Music {
	private final MediaPlayer mMediaPlayer;

	public Music(final MusicManager pMusicManager, final MediaPlayer pMediaPlayer) {
		mMediaPlayer = pMediaPlayer;
		pMusicManager.add(this);
	}

	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}
}
