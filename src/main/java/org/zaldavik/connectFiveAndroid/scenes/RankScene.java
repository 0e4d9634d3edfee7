/*
 * Shows an online ranking as a scrollable list of coloured rows under a fixed black heading.
 * refreshRank starts a worker thread. Through the update thread, that thread swaps the scene's
 * children for an animated loading text, fetches the entries from WebInteraction, and then
 * rebuilds one row per entry, again on the update thread, through addRow and createRankText.
 * rowList and rowNumber are shared between that rebuild and the ScrollListener, which shifts every
 * row by the drag distance within limits. The static onLoadResources must run before construction,
 * because the heading and the rows draw with its font.
 */
package org.zaldavik.connectFiveAndroid.scenes;

import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.LoopEntityModifier;
import org.andengine.entity.modifier.ScaleModifier;
import org.andengine.entity.modifier.SequenceEntityModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.adt.align.HorizontalAlign;
import org.andengine.util.adt.color.Color;
import org.zaldavik.connectFiveAndroid.Connect_Five_AndroidActivity;
import org.zaldavik.connectFiveAndroid.DisplayProperties;
import org.zaldavik.connectFiveAndroid.Settings;
import org.zaldavik.connectFiveAndroid.design.Design;
import org.zaldavik.connectFiveAndroid.webInteraction.RankEntry;
import org.zaldavik.connectFiveAndroid.webInteraction.WebInteraction;

public class RankScene extends Scene implements ManagedScene {

	private final VertexBufferObjectManager vbom;
	/**
	 * Rows from bottom to top, in the order addRow created them, ellipsis rows included; the
	 * heading is kept apart in topRow so scrolling never moves it.
	 */
	private final ArrayList<Pair<Rectangle, Text>> rowList;
	/**
	 * Built once in the constructor and attached only at the end of each rebuild, after all rows,
	 * so it is drawn over rows that scroll beneath it.
	 */
	private final Pair<Rectangle, Text> topRow;

	/**
	 * Row background and text colours, read once from the current design at construction; a later
	 * design change does not reach an existing scene.
	 */
	private final Color evenColor;
	private final Color oddColor;
	private final Color fontColor;
	private final Color fontSelfColor;
	
	/**
	 * The refresh in progress, if any; refreshRank interrupts it before starting another.
	 */
	private Thread refreshThread;
	
	/**
	 * Scale for row height and font size, clamped to at least 1: an adjustment of 0.8 gives 1, and
	 * one of 1.5 stays 1.5.
	 */
	private static float localDisplaySizeAdjustment;
	static {
		if(DisplayProperties.displaySizeAdjustment < 1f){
			localDisplaySizeAdjustment = 1f;
		}else {
			localDisplaySizeAdjustment = DisplayProperties.displaySizeAdjustment;
		}
	}

	/**
	 * Index of the next row addRow creates; it sets the row's vertical slot and its colour parity,
	 * and each rebuild resets it to 0.
	 */
	private int rowNumber = 0;
	/**
	 * Cumulative end columns that line up with the heading: "Rank "
	 * ends at 5, the alias column at 17, W at 21, L at 25 and Points at 33.
	 */
	final int rankEndColumn = 5;
	final int aliasEndColumn = 17;
	final int winsEndColumn = 21;
	final int lossesEndColumn = 25;
	final int pointsEndColumn = 33;
	
	/**
	 * Static copies of the display size, refreshed by each constructor.
	 */
	private static int displayHeight;
	private static int displayWidth;

	/**
	 * 35 pixels scaled: with an adjustment of 1.5 this is Math.round(52.5) = 53.
	 */
	private static final int rowHeight = Math
			.round(localDisplaySizeAdjustment * 35);

	/**
	 * Shared by every instance and null until onLoadResources has run.
	 */
	private static Font rankFont;
	
	/**
	 * The heading uses rankFont, so onLoadResources must have run first. The heading is anchored
	 * at its top-left corner on the display's top edge but not attached here, so the scene stays
	 * empty until a refresh completes.
	 */
	public RankScene(IBackground bg, VertexBufferObjectManager vbom) {
	
		final Design des = Settings.getInstance().getDesign();
		
		evenColor = des.getRankEvenBGColor();
		oddColor = des.getRankOddBGColor();
		fontColor = des.getRankFGColor();
		fontSelfColor = des.getRankFGSelfColor();

		
		this.setBackground(bg);
		this.vbom = vbom;

		displayHeight = DisplayProperties.displayHeight;
		displayWidth = DisplayProperties.displayWidth;

		rowList = new ArrayList<Pair<Rectangle, Text>>();
		// create heading

		Rectangle r = new Rectangle(0, displayHeight, displayWidth, rowHeight,
				vbom);
		r.setAnchorCenter(0, 1);
		r.setColor(Color.BLACK);

		Text heading = new Text(displayWidth * 0.5f, displayHeight - (rowHeight * 0.5f),
				rankFont, "Rank Alias       W   L   Points", new TextOptions(),
				vbom);
		heading.setAnchorCenter(0.5f, 0.5f);
		heading.setColor(1, 1, 1);

		topRow = new Pair<Rectangle, Text>(r, heading);

		this.setOnAreaTouchTraversalFrontToBack();
		// Every touch on the scene goes to the scroll listener, which consumes it.
		this.setOnSceneTouchListener(new ScrollListener());
		this.setTouchAreaBindingOnActionDownEnabled(true);

	}

	/**
	 * Loads a font of 25 points times the clamped adjustment into a 512 by 512 bilinear atlas, for
	 * all instances.
	 */
	public static void onLoadResources(BaseGameActivity context) {
		FontFactory.setAssetBasePath("ffx/");
		BitmapTextureAtlas fontTexture = new BitmapTextureAtlas(
				context.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		rankFont = FontFactory.createFromAsset(context.getFontManager(),
				fontTexture, context.getAssets(),
				"texgyrecursor-regular.otf", 25 * localDisplaySizeAdjustment, true,
				-1);
		rankFont.load();
	}

	/**
	 * Synchronized so two callers cannot both replace refreshThread. The old thread is interrupted
	 * but not waited for; its own checks after the latch and after the fetch decide whether it
	 * still posts rows.
	 */
	public synchronized void refreshRank() {
		if(refreshThread != null && refreshThread.isAlive()){
			refreshThread.interrupt();
		}
		refreshThread = new Thread(){

			@Override
			public void run() {
				Log.d("C5", "refreshRank");
				final Text loading;
				// wait until the loading text is shown on the update thread
				CountDownLatch cdl = new CountDownLatch(
						1);
				// A Text's character capacity is fixed at construction, so it is sized to the
				// longest of the four strings and every later setText fits.
				loading = new Text(0, 0, RankScene.rankFont, loadingTexts[0],
						loadingTexts[3].length(),
						new TextOptions(
								HorizontalAlign.LEFT),
						vbom);
				loading.setAnchorCenter(0.5f, 0.5f);
				Connect_Five_AndroidActivity
						.getInstance()
						.runOnUpdateThread(
								() -> {
									// Clears whatever an earlier refresh drew before the loading
									// text appears; the worker continues only once this runnable
									// has run.
									RankScene.this.detachChildren();
									rowNumber = 0;
									rowList.clear();
									// Every 0.5 s of accumulated frame time the index advances and
									// wraps 0, 1, 2, 3, 0, so the dots grow from none to three and
									// restart.
									loading.registerUpdateHandler(new IUpdateHandler() {
										int i = 0;
										float t = 0f;
										@Override
										public void onUpdate(
												float pSecondsElapsed) {
											t += pSecondsElapsed;
											if(t >= 0.5f){
												t = 0f;
												i = (i+1) % 4;
												loading.setText(loadingTexts[i]);
											}
										}
	
										@Override
										public void reset() {
										}
									});
									loading.setScale(1.3f);
									loading.setColor(Color.BLACK);
									loading.setX(DisplayProperties.displayWidthF * 0.5f);
									loading.setY(DisplayProperties.displayHeightF * 0.5f);
									RankScene.this
											.attachChild(loading);
									cdl.countDown();
								});
				try {
					cdl.await();
				} catch (InterruptedException e2) {
					e2.printStackTrace();
					// Catching the exception clears the thread's interrupt flag; calling
					// interrupt() sets it again so the check below returns.
					interrupt();
				}
				if(isInterrupted()){
					return;
				}
				// The fetch runs on this worker thread, not on the update thread, while the
				// loading text animates.
				final RankEntry[] rankEntries = WebInteraction
						.getRankList();
				// No entries (no server, or an empty ranking) still end the loading text: the heading
				// is shown alone.
				if (rankEntries.length == 0) {
					Log.e("C5", "RankScene.refreshRank: rankEntries.length == 0");
				}
				if (this.isInterrupted()) {
					return;
				}
				Connect_Five_AndroidActivity
						.getInstance()
						.runOnUpdateThread(
								() -> {
									RankScene.this
											.detachChildren();
									// Rows of an older refresh drawn in the meantime are dropped
									// too.
									rowNumber = 0;
									rowList.clear();
									// Stops the dot animation; detachChildren above has already
									// removed the loading text itself.
									loading.clearUpdateHandlers();
									// Starting one above the last entry's rank means the first
									// visited entry is never counted as a tie, and its difference
									// of -1 adds no ellipsis.
									int lastRank = rankEntries.length == 0 ? 0 : rankEntries[rankEntries.length - 1]
											.getRank() + 1;
									// Count of consecutive entries that share lastRank.
									int sameRank = 1;
									// The loop walks the array from its end. The last entry
									// becomes row 0 at the bottom and rankEntries[0] lands highest.
									for (int i = rankEntries.length - 1; i >= 0; i--) {
										if (rankEntries[i].getRank() == lastRank) {
											sameRank++;
										} else {
											// An ellipsis row marks skipped ranks. After a single
											// entry at rank 3, an entry at rank 7 gives 7 - 3 = 4
											// > 1 and adds one. After two entries tied at 3, rank
											// 5 gives 2, which is not more than 2, so none is
											// added.
											if (rankEntries[i].getRank() - lastRank > sameRank) {
												addRow("...",
														rankEntries[i].isCurrentUser());
											}
											sameRank = 1;
										}
										lastRank = rankEntries[i].getRank();
										addRow(
												RankScene.this
														.createRankText(rankEntries[i]),
												rankEntries[i].isCurrentUser());
									}
									RankScene.this
											.attachChild(topRow.first);
									RankScene.this
											.attachChild(topRow.second);
								});
			}
		};
		refreshThread.start();
	}
	
	/**
	 * Stacks one full-width row at slot rowNumber, rowHeight pixels above the previous one from
	 * the bottom edge, alternating evenColor and oddColor. It is called from the rebuild on the
	 * update thread and changes the children and rowList that the scroll listener reads.
	 */
	private void addRow(String string, boolean isCurrentUser) {
		final int pixels = rowNumber * rowHeight;

		Rectangle rectangle = new Rectangle(0, pixels, displayWidth, rowHeight, this.vbom);
		rectangle.setAnchorCenter(0, 0);

		if (rowNumber % 2 == 0) {
			rectangle.setColor(evenColor);
		} else {
			rectangle.setColor(oddColor);
		}

		this.attachChild(rectangle);

		Text text = new Text(0, 0, rankFont, string, new TextOptions(), this.vbom);
		text.setAnchorCenter(0.5f, 0.5f);
		text.setPosition(displayWidth * 0.5f, pixels + (rowHeight * 0.5f));

		// The current user's text uses fontSelfColor and pulses vertically from scale 0.8 to 1.3
		// and back, one second per loop, without end.
		if (isCurrentUser) {
			text.setColor(fontSelfColor);
			text.setScaleCenterX(0.5f);
			text.setScaleCenterY(0.5f);
			IEntityModifier mod = new LoopEntityModifier(
					new SequenceEntityModifier(
							new ScaleModifier(0.5f, 1, 1, 0.8f, 1.3f),
							new ScaleModifier(0.5f, 1, 1, 1.3f, 0.8f)));
			mod.setAutoUnregisterWhenFinished(true);
			text.registerEntityModifier(mod);
		} else {
			text.setColor(fontColor);
		}

		this.attachChild(text);

		rowList.add(new Pair<Rectangle, Text>(rectangle, text));

		rowNumber++;
	}

	/**
	 * Pads each field with spaces up to its end column; a field already past its column gets no
	 * padding, so the fields after it shift right. Example: rank 3, Bob, 10 wins, 4 losses and 120
	 * points put 3 at index 0, Bob at 5, 10 at 17, 4 at 21 and 120 at 25, followed by spaces up to
	 * 33.
	 */
	private String createRankText(RankEntry rankEntry) {
		StringBuilder ret = new StringBuilder();
		ret.append(rankEntry.getRank());

		for (int i = ret.length(); i < rankEndColumn; i++) {
			ret.append(" ");
		}
		ret.append(rankEntry.getName());
		for (int i = ret.length(); i < aliasEndColumn; i++) {
			ret.append(" ");
		}
		ret.append(rankEntry.getWins());
		for (int i = ret.length(); i < winsEndColumn; i++) {
			ret.append(" ");
		}
		ret.append(rankEntry.getLooses());
		for (int i = ret.length(); i < lossesEndColumn; i++) {
			ret.append(" ");
		}
		ret.append(rankEntry.getPoints());
		for (int i = ret.length(); i < pointsEndColumn; i++) {
			ret.append(" ");
		}
		return ret.toString();
	}

	@Override
	public void onBackKeyPressed() {
		Connect_Five_AndroidActivity.getInstance().switchScene(
				SceneType.SCENE_MENU_MULTIPLAYER);
	}

	@Override
	public SceneType getSceneType() {
		return SceneType.SCENE_RANK;
	}

	/**
	 * Entering the scene does not start a refresh; rows appear only once refreshRank has
	 * completed.
	 */
	@Override
	public void onEnterScene() {
	}

	/**
	 * Turns drags into vertical movement of every row, while the heading stays in place.
	 */
	class ScrollListener implements IOnSceneTouchListener,
			ScrollDetector.IScrollDetectorListener {
		
		private SurfaceScrollDetector mScrollDetector = new SurfaceScrollDetector(this);

		@Override
		public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
			// The detector is enabled again on each new touch.
			if(pSceneTouchEvent.isActionDown()){
				mScrollDetector.setEnabled(true);
			}
			this.mScrollDetector.onTouchEvent(pSceneTouchEvent);
			return true;
		}

		@Override
		public void onScrollStarted(final ScrollDetector pScollDetector,
				final int pPointerID, final float pDistanceX,
				final float pDistanceY) {
		}

		@Override
		public void onScroll(final ScrollDetector pScollDetector,
				final int pPointerID, final float pDistanceX,
				float pDistanceY) {
			// The limits below use rowList's first element, the bottom row, and its last, the top
			// row.
			if (rowList.isEmpty())
				return;
			float newpos = rowList.get(0).first.getY();
			// A move that would leave the bottom row above y = 0 is cut to exactly newpos, so the
			// row lands at 0. Otherwise the top row may not fall below two row heights under the
			// display top: with displayHeight 800 and rowHeight 35 the limit is 730, and a top row
			// at 740 moved by 20 is cut to 10.
			if (newpos - pDistanceY > 0) {
				pDistanceY = -(0 - newpos);
			} else {
				newpos = rowList.get(rowList.size() - 1).first.getY();
				if (newpos - pDistanceY < displayHeight - rowHeight * 2) {
					pDistanceY = -(displayHeight - rowHeight * 2 - newpos);
				}
			}
			// Rectangle and text move together so each label stays centred in its row.
			for (Pair<Rectangle, Text> elem : rowList) {
				elem.first.setY(elem.first.getY() - pDistanceY);
				elem.second.setY(elem.second.getY() - pDistanceY);
			}
		}

		@Override
		public void onScrollFinished(final ScrollDetector pScollDetector,
				final int pPointerID, final float pDistanceX,
				final float pDistanceY) {

		}
	}
	
	/**
	 * The last string is the longest and sets the loading text's capacity.
	 */
	static final String[] loadingTexts = {
		"Loading Rank",
		"Loading Rank.",
		"Loading Rank..",
		"Loading Rank..." };
}
