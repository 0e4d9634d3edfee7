/*
 * One board cell: a tiled sprite whose tile shows its owner state, placed by its grid coordinates
 * and faded in when created. A touch becomes a click on the game scene only on an empty cell, and
 * only when press and release land on the same block. That check uses a static shared by all
 * blocks. onLoadResources must run before any Block is built.
 */
package org.zaldavik.connectFiveAndroid;

import javax.microedition.khronos.opengles.GL10;

import org.andengine.audio.sound.Sound;
import org.andengine.entity.modifier.AlphaModifier;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public class Block extends TiledSprite{

	private static TiledTextureRegion blockTR;
	private static Sound klickSound;
	
	public static void onLoadResources(final ResourceLoader ressources) {
		// The sheet is cut into 3 columns and 2 rows; setStatus uses the Status ordinal as tile
		// index, so the enum order must match the tile order.
		blockTR = ressources.loadAlphaTiledTexture(Settings.getInstance().getDesign().getFolder()+"block.png", 3, 2);
		klickSound = ressources.loadSound("placeBlock.wav");
	}

	static Block lastPushedDownBlock = null;

	public static final int blockHeight=128;
	public static final int blockWidth=128;
	/**
	 * Read from Settings when the class is initialized, so the design must be available by then.
	 */
	public static final int gapSize=Settings.getInstance().getDesign().getBlockGap();

	private final Vector2i location;

	public Block(final int x, final int y) {
		this(new Vector2i(x, y));
	}

	public Block(final Vector2i loc) {
		// The cell pitch is block size plus gap, so a gap of 4 puts (3,2) at 396/264; each block
		// gets its own copy of the texture region.
		super(loc.x*(gapSize+blockWidth), loc.y*(gapSize+blockHeight), blockTR.deepCopy(), Connect_Five_AndroidActivity.getInstance().getVertexBufferObjectManager());
		setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		location = loc;

		setStatus(Status.Empty);
		setAlpha(0);
		final float blockAlpha = Settings.getInstance().getDesign().getBlockAlpha();
		// Fades from 0 to the design's block alpha over 1 second.
		final IEntityModifier a = new AlphaModifier(1, 0, blockAlpha);
		a.setAutoUnregisterWhenFinished(true);
		registerEntityModifier(a);
	}

	private Status status;

	public Status getStatus(){
		return status;
	}

	public boolean isEmpty() {
		return status==Status.Empty;
	}

	public void setStatus(final Status type) {
		this.status = type;
		super.setCurrentTileIndex(type.ordinal());
	}

	public Vector2i getLocation() {
		return location;
	}

	@Override
	public String toString() {
		return "Location: "+location.x+"/"+location.y+" | Type: "+status;
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		// An occupied cell returns false and does not consume the touch.
		if (getStatus().equals(Status.Empty)) {
			if (pSceneTouchEvent.isActionDown()){
				lastPushedDownBlock=this;
			}
			if (pSceneTouchEvent.isActionUp()){
				// The release must fall inside this block and follow a press on it, so dragging
				// from one cell to another selects neither.
				if (contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY()) && lastPushedDownBlock==this){
					Connect_Five_AndroidActivity.getInstance().gameScene.blockClicked(this);
				}
			}
			return true;
		}
		return false;
	}


	public enum Status{
		Empty, PlayerA, PlayerAwin, PlayerB, PlayerBwin
	}

	public static void playClickSound() {
		klickSound.play();
	}
}
