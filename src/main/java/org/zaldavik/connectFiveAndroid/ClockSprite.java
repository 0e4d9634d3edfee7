/*
 * Text showing elapsed game time as MM:SS, or H:MM:SS after an hour. An update handler checks
 * every frame but rewrites the text at most once a second and only while the game reports running.
 * resetTime restarts the count.
 */
package org.zaldavik.connectFiveAndroid;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ClockSprite extends Text{
	private long lastTimeUpdate;
	private long gameStartTime;

	public ClockSprite(final float pX, final float pY, final IFont pFont, final VertexBufferObjectManager pSpriteVertexBufferObject, final Connect_Five_AndroidActivity game) {
		// Starts at 00:00 with room for 16 characters.
		super(pX, pY, pFont, "00:00", 16, new TextOptions(), pSpriteVertexBufferObject);
		registerUpdateHandler(new IUpdateHandler() {

			@Override
			public void reset() {}

			@Override
			public void onUpdate(final float pSecondsElapsed) {
				if (game.isGameRunning()){
					final long time = System.currentTimeMillis();
					if (time-lastTimeUpdate>=1000){
						lastTimeUpdate=time;
						setText(parsSecondsToHHMMSS((time-gameStartTime)/1000));
					}
				}
			}
		});
	}

	public void resetTime(){
		// Zero makes the next running frame refresh at once instead of waiting up to a second.
		lastTimeUpdate=0;
		gameStartTime=System.currentTimeMillis();
	}

	/**
	 * Splits seconds into hours, minutes and seconds, padding only minutes and seconds. 3725 gives
	 * h 1, remainder 125, m 2, s 5, so "1:02:05"; 65 gives "01:05".
	 */
	private String parsSecondsToHHMMSS(long t) {
		t=Math.abs(t);
		final long h = t/(60*60);
		t = t%(60*60);
		final long m = t/60;
		final long s = t%60;

		final StringBuilder b = new StringBuilder();
		if (h>0){
			b.append(h);
			b.append(':');
		}
		if (m<10){
			b.append('0');
		}
		b.append(m);
		b.append(':');
		if (s<10){
			b.append('0');
		}
		b.append(s);
		return b.toString();
	}
}
