/*
 * A deprecated scene that lists the player's ongoing deferred online games and opens one when it
 * is tapped. refreshGames asks DeferredGameManager for fresh data and registers a listener that
 * posts onDataArrived to the update thread. onDataArrived wipes the scene and rebuilds it: either
 * one error text, or one ListItem per game, stacked downward from near the top. itemList keeps the
 * items in display order and is shared with ScrollListener, which shifts them all vertically while
 * the user drags, clamped to fixed bounds. A tap on an item wires a DeferredGameOnline into the
 * loading scene, the chat and a new Gamelogic, then starts loading.
 */
package org.zaldavik.connectFiveAndroid.deprecated;

import java.util.LinkedList;
import java.util.List;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.IBackground;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.input.touch.TouchEvent;
import org.andengine.input.touch.detector.ScrollDetector;
import org.andengine.input.touch.detector.SurfaceScrollDetector;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.color.Color;
import org.zaldavik.connectFiveAndroid.Connect_Five_AndroidActivity;
import org.zaldavik.connectFiveAndroid.DisplayProperties;
import org.zaldavik.connectFiveAndroid.GameHUD;
import org.zaldavik.connectFiveAndroid.Gamelogic;
import org.zaldavik.connectFiveAndroid.multiplayer.DeferredGameManager;
import org.zaldavik.connectFiveAndroid.multiplayer.DeferredGameOnline;
import org.zaldavik.connectFiveAndroid.multiplayer.Online;
import org.zaldavik.connectFiveAndroid.scenes.GameScene;
import org.zaldavik.connectFiveAndroid.scenes.LoadingScene;
import org.zaldavik.connectFiveAndroid.scenes.ManagedScene;

/**
 * Scene for joining a started online game WARNING: probably deprecated!
 * 
 * 
 */
@Deprecated
public class DeferredGamesScene extends Scene implements ManagedScene,
		DeferredGameManager.DataArrivedListener {

	private final VertexBufferObjectManager vbom;
	private final LinkedList<ListItem> itemList;

	public DeferredGamesScene(IBackground iBackground,
			VertexBufferObjectManager vbom) {
		setBackground(iBackground);
		this.vbom = vbom;
		this.itemList = new LinkedList<DeferredGamesScene.ListItem>();
		// Front-to-back traversal gives the topmost area the touch first. Binding on action down
		// sends the later moves and the up of a pointer to the area it went down on, so an item
		// gets the up of its own tap.
		setOnAreaTouchTraversalFrontToBack();
		ScrollListener listener = new ScrollListener();
		setOnSceneTouchListener(listener);
		setTouchAreaBindingOnActionDownEnabled(true);
	}

	/**
	 * The listener is registered after the refresh has been triggered. The list is rebuilt on the
	 * update thread, which runs the scene.
	 */
	public void refreshGames() {
		DeferredGameManager.getInstance().triggerRefresh();
		DeferredGameManager.getInstance().addDataArrivedListener((m, e) -> Connect_Five_AndroidActivity.getInstance().runOnUpdateThread(() -> onDataArrived(m, e)));
	}

	@Override
	public void onDataArrived(DeferredGameManager dgManager, Exception exp) {
		// All three are cleared together so that stale items neither draw, take touches, nor get
		// moved by the scroll listener.
		detachChildren();
		clearTouchAreas();
		itemList.clear();
		// On failure only the message is shown, at the origin; itemList stays empty, so scrolling
		// does nothing.
		if (exp != null) {
			String errorString = "ERROR: " + exp.getMessage();
			Text errorText = new Text(0, 0, GameHUD.hudFont, errorString,
					new TextOptions(), vbom);
			attachChild(errorText);
		} else {
			List<DeferredGameManager.DeferredGame> games = DeferredGameManager.getInstance()
					.getOngoingDeferredGames();
			// The anchor of each item makes y its top edge. On a 1280-high display with 80-high
			// items the tops fall at 1260, 1175 and 1090: each one sits 5 below the previous
			// bottom.
			float currentY = DisplayProperties.displayHeightF - 20f;
			for (DeferredGameManager.DeferredGame g : games) {
				ListItem item = new ListItem(currentY, g);
				itemList.add(item);
				attachChild(item);
				registerTouchArea(item);
				currentY = currentY - item.getHeightScaled() - 5;
			}

		}
	}

	@Override
	public void onBackKeyPressed() {
		Connect_Five_AndroidActivity.getInstance().switchScene(
				SceneType.SCENE_MENU_MULTIPLAYER);
	}

	@Override
	public SceneType getSceneType() {
		return SceneType.SCENE_DEFERRED_GAME_CHOOSER;
	}

	@Override
	public void onEnterScene() {
		// nothing so far
	}

	class ListItem extends Rectangle {

		private static final float ITEM_HEIGHT = 80f;
		private static final float ITEM_WIDTH = 700f;
		private final DeferredGameManager.DeferredGame game;
		private final Text text;

		public ListItem(float y, DeferredGameManager.DeferredGame game) {
			// x is the screen centre; with the anchor set below, the item is centred horizontally
			// and y marks its top edge.
			super(DisplayProperties.displayWidthF / 2, y, ITEM_WIDTH,
					ITEM_HEIGHT, vbom);
			this.game = game;
			setAnchorCenter(0.5f, 1);
			setColor(1, 1, 1, 0.5f);
			// The text starts empty, with room for 40 characters, and is filled in below.
			text = new Text(0, 0, GameHUD.hudFont, "", 40, new TextOptions(),
					getVertexBufferObjectManager());
			text.setAnchorCenter(0.5f, 0.5f);
			text.setPosition(getWidth() / 2, getHeight() / 2);
			text.setColor(Color.BLACK);

			// getOpponent() is null for an opponent who is no friend; the name is always there.
			text.setText(game.getOpponentsName() + " | "
					+ game.getScore().first + ":" + game.getScore().second
					+ " | " + game.getTimeOfLastAction() + " | "
					+ (game.isPlayersTurn() ? "Your turn" : "waiting"));

			attachChild(text);
		}

		DeferredGameManager.DeferredGame getGame() {
			return game;
		}

		@Override
		public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
				float pTouchAreaLocalX, float pTouchAreaLocalY) {
			// A tap gives a down and an up: the game is loaded once, on the up.
			if (!pSceneTouchEvent.isActionUp())
				return true;
			System.out.println("deferredgame clicked");
			// The casts rely on the activity returning scenes of exactly these types for these
			// SceneType keys.
			LoadingScene loadingScene = (LoadingScene) Connect_Five_AndroidActivity
					.getInstance().getScene(SceneType.SCENE_LOADING);
			GameScene gameScene = (GameScene) Connect_Five_AndroidActivity
					.getInstance().getScene(SceneType.SCENE_GAME);
			GameHUD gameHud = Connect_Five_AndroidActivity.getInstance().gameHud;

			// The loading scene is started and the game scene cleared before the new Online and
			// Gamelogic are attached. All listeners are added before startLoading is called.
			loadingScene.loadingStarted();
			gameScene.clearGameListener();
			gameScene.reset();

			Online online = new DeferredGameOnline(game);
			online.addloadingListener(loadingScene);
			loadingScene.setMultiplayer(online);
			online.addChatListener(gameHud.chat);
			gameHud.chat.setChatOutput(online);
			new Gamelogic(gameScene,
					Gamelogic.GameType.MultiPlayer, online, false);
			online.startLoading();

			gameHud.setChatVisible(true);
			gameHud.setMarkerVisible(true);

			return true;
		}

	}

	class ScrollListener implements IOnSceneTouchListener,
			ScrollDetector.IScrollDetectorListener {

		/* Fields. */
		private SurfaceScrollDetector mScrollDetector;
		/**
		 * The list is kept between these bounds: 50 and displayHeight − 50, so 1230 on a 1280-high
		 * display.
		 */
		final float topBound;
		final float bottomBound;

		/* Constructor. */
		ScrollListener() {
			bottomBound = 50;
			topBound = DisplayProperties.displayHeightF - bottomBound;
			mScrollDetector = new SurfaceScrollDetector(this);
		}

		/* Methods. */
		@Override
		public boolean onSceneTouchEvent(final Scene pScene,
				final TouchEvent pTouchEvent) {
			if (pTouchEvent.isActionDown()) {
				// The detector is re-enabled on each new press, so every gesture starts scrolling
				// afresh.
				mScrollDetector.setEnabled(true);
			}
			mScrollDetector.onTouchEvent(pTouchEvent);
			// Returning true consumes every scene touch.
			return true;
		}

		@Override
		public void onScrollStarted(final ScrollDetector pScrollDetector,
				final int pPointerID, final float pDistanceX,
				final float pDistanceY) {
		}

		@Override
		public void onScroll(final ScrollDetector pScollDetector,
				final int pPointerID, final float pDistanceX,
				float pDistanceY) {
			if (itemList.isEmpty())
				return;
			// lastItemY is the bottom edge of the last item and firstItemY the top edge of the
			// first; items move by −pDistanceY.
			final float lastItemY = itemList.getLast().getY()
					- itemList.getLast().getHeightScaled();
			final float firstItemY = itemList.getFirst().getY();
			// If the whole list fits between the bounds, it does not scroll at all.
			if (firstItemY - lastItemY <= topBound - bottomBound)
				return;
			// The move is clamped so the bottom edge lands exactly on bottomBound, or the top edge
			// on topBound. With the first top at 1230 and topBound 1230, a pDistanceY of 100
			// becomes 0 and the list stays put. With −100 and the last bottom at −400, the list
			// moves up by 100.
			if (lastItemY - pDistanceY > bottomBound) {
				pDistanceY = -(bottomBound - lastItemY);
			} else if (firstItemY - pDistanceY < topBound) {
				pDistanceY = -(topBound - firstItemY);
			}
			for (ListItem button : itemList) {
				button.setY(button.getY() - pDistanceY);
			}
		}

		@Override
		public void onScrollFinished(final ScrollDetector pScollDetector,
				final int pPointerID, final float pDistanceX,
				final float pDistanceY) {

		}

	}

}
