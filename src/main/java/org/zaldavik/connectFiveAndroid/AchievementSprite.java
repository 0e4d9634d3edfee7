/*
 * Shows achievement notices as a medal sprite with a centered caption that fade in over 2 s, stay
 * 10 s and fade out over 2 s. Each call to show queues a head/text pair, and only a call that
 * finds the queue empty starts the animation. A listener on the sprite's sequence then dequeues
 * the finished entry and replays the same modifiers for the next pair, or hides sprite and caption
 * when none is left. show and that listener share the queue under the object's lock.
 */
package org.zaldavik.connectFiveAndroid;

import android.util.Pair;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.DelayModifier;
import org.andengine.entity.modifier.FadeInModifier;
import org.andengine.entity.modifier.FadeOutModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.modifier.IModifier;

public class AchievementSprite extends Sprite{

	/**
	 * Shared by every instance; onLoadResources must run before the constructor, which reads its
	 * size.
	 */
	static TextureRegion textureRegion;

	public static void onLoadResources(final ResourceLoader ressources) {
		textureRegion = ressources.loadAlphaTexture(Settings.getInstance().getDesign().getFolder()+"achievementMedall.png");
	}

	final Text text;
	private Queue<Pair<String, String>> achievementQueue;

	public AchievementSprite(final float pX, final float pY, final VertexBufferObjectManager pSpriteVertexBufferObject) {
		super(pX, pY, textureRegion.getWidth(), textureRegion.getHeight(), AchievementSprite.textureRegion, pSpriteVertexBufferObject);
		setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		setVisible(false);
		setAlpha(0);
		// Scaling pivots at half the texture width and local y 0, so the medal shrinks toward that
		// point rather than its middle.
		setScaleCenter(AchievementSprite.textureRegion.getWidth()/2, 0);
		setScale(0.4f * DisplayProperties.displaySizeAdjustment);
		
		// The 128-character capacity must hold the spaced-out head, the newline and the body
		// together; GameHUD.hudFont must already be loaded.
		text = new Text(0, 0, GameHUD.hudFont, "", 128, new TextOptions(HorizontalAlign.CENTER), pSpriteVertexBufferObject);
		text.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		text.setVisible(false);
		text.setAlpha(0);
		text.setScale(1.3f);
		attachChild(text);
		
		achievementQueue = new LinkedList<Pair<String, String>>();
	}

	/**
	 * If an entry was already queued, that entry's listener will show this pair later, so the call
	 * returns without touching any modifier. Otherwise this call builds fresh sequences of about
	 * 14 s that serve this entry and every one queued behind it until the queue drains.
	 */
	public synchronized void show(final String achievementHead, final String achievementText) {
		achievementQueue.offer(new Pair<String, String>(achievementHead, achievementText));
		if (achievementQueue.size()>1){
			return;
		}
		setText(achievementHead, achievementText);
		
		final IEntityModifier a = new FadeInModifier(2);
		a.setAutoUnregisterWhenFinished(true);
		final IEntityModifier b = new DelayModifier(10);
		b.setAutoUnregisterWhenFinished(true);
		final IEntityModifier c = new FadeOutModifier(2);
		c.setAutoUnregisterWhenFinished(true);
		// The sprite registers this sequence and the text a like one of its own (a shared one would
		// advance twice a frame), so they fade together. The listener replays both for the next
		// entry, registering the text's again in case it has already ended and been dropped.
		final IEntityModifier modifierSequence = new SequenceEntityModifier(a, b, c);
		modifierSequence.setAutoUnregisterWhenFinished(true);
		final IEntityModifier textSequence = new SequenceEntityModifier(new FadeInModifier(2), new DelayModifier(10), new FadeOutModifier(2));
		IModifier.IModifierListener<IEntity> l = new IModifier.IModifierListener<IEntity>() {
			
			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier, IEntity pItem) {
			}
			
			@Override
			public void onModifierFinished(IModifier<IEntity> pModifier, IEntity pItem) {
				synchronized (AchievementSprite.this) {
					// The head of the queue is always the entry on screen, so polling removes the
					// one that just ended before the next is peeked.
					achievementQueue.poll();
					if (achievementQueue.size()==0){
						achievementQueue.clear();
						setVisible(false);
						text.setVisible(false);
					} else {
						Pair<String, String> newTextValues = achievementQueue.peek();
						setText(newTextValues.first, newTextValues.second);
						// Both sequences restart from their fade-in, so the next entry gets the
						// full 2 + 10 + 2 s cycle.
						modifierSequence.reset();
						textSequence.reset();
						text.unregisterEntityModifier(textSequence);
						text.registerEntityModifier(textSequence);
					}
				}
			}
		};
		modifierSequence.addModifierListener(l);
		registerEntityModifier(modifierSequence);
		text.registerEntityModifier(textSequence);
		setVisible(true);
		text.setVisible(true);
	}

	/**
	 * Spaces the head out letter by letter and puts the body on the next line: head "Win" with
	 * body "Five in a row" becomes " W i n " then "Five in a row". Because the width changes with
	 * each text, the caption's scale pivot and its centered position inside the sprite's unscaled
	 * size are recomputed here.
	 */
	private void setText(final String achievementHead, final String achievementText) {
		final StringBuilder s = new StringBuilder();
		s.append(' ');
		for (final char c : achievementHead.toCharArray()) {
			s.append(c);
			s.append(' ');
		}
		text.setText(s.toString()+"\n"+achievementText);
		text.setScaleCenter(text.getWidth()*0.5f, text.getHeight()*0.5f);
		text.setX((this.getWidth()-text.getWidth())*0.5f);
		text.setY((this.getHeight()-text.getHeight())*0.5f);
	}

}
