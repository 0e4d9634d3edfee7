/*
 * Shows the player's ongoing deferred multiplayer games as grid rows. Entering the scene asks
 * DeferredGameManager for a refresh and registers the scene as a listener. onDataArrived then
 * rebuilds the grid on the engine's update thread with an error text, a "no games" text, or one
 * row per game. Each row has a continue button, which wires a DeferredGameOnline session to the
 * loading scene, game scene and HUD chat, and a delete button, which removes the game on a worker
 * thread and redraws. onLoadResources must fill the static textures before any rows are built.
 */
package org.zaldavik.connectFiveAndroid.scenes;

import android.app.ProgressDialog;
import android.util.Log;

import java.util.List;

import org.andengine.entity.scene.background.IBackground;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.adt.align.HorizontalAlign;
import org.zaldavik.connectFiveAndroid.AndroidGuiStuff;
import org.zaldavik.connectFiveAndroid.Connect_Five_AndroidActivity;
import org.zaldavik.connectFiveAndroid.DisplayProperties;
import org.zaldavik.connectFiveAndroid.GameHUD;
import org.zaldavik.connectFiveAndroid.Gamelogic;
import org.zaldavik.connectFiveAndroid.ResourceLoader;
import org.zaldavik.connectFiveAndroid.multiplayer.DeferredGameManager;
import org.zaldavik.connectFiveAndroid.multiplayer.DeferredGameOnline;
import org.zaldavik.connectFiveAndroid.multiplayer.Online;
import org.zaldavik.util.NovaSocketException;

public class DeferredGamesListScene extends GridScene implements DeferredGameManager.DataArrivedListener {
	/**
	 * Icons for the two row buttons; they stay null until onLoadResources has run.
	 */
	public static TextureRegion continueTR, deleteTR;

	/**
	 * This method is called and must populate DeferredGamesListScene.continueTR and DeferredGamesListScene.deleteTR
	 * @param loader Use this as resource factory to obtain resources.
	 */
	public static void onLoadResources(ResourceLoader loader) {
		continueTR = loader.loadSVGTexture("Continue", 50, 50);
		deleteTR = loader.loadSVGTexture("Delete", 50, 50);
	}

	public DeferredGamesListScene(IBackground background, VertexBufferObjectManager vbom) {
		// Six width fractions, one for each cell that onDataArrived passes to addRow (name, score,
		// age, turn, continue, delete); together they add up to 0.9. The row height of 45 is
		// scaled by the display size factor.
		super(background, vbom, new float[] { 0.3f, 0.08f, 0.12f, 0.2f, 0.1f, 0.1f }, DisplayProperties.displayWidthF,
				45 * DisplayProperties.displaySizeAdjustment);
	}

	@Override
	public void onDataArrived(final DeferredGameManager dgManager, final Exception exp) {
		// Without an engine the redraw is skipped and nothing is drawn.
		if (Connect_Five_AndroidActivity.getInstance().getEngine() == null) {
			return;
		}

		// All changes to the scene graph are posted to the update thread, because this method is
		// also called from the delete worker thread below.
		Connect_Five_AndroidActivity.getInstance().runOnUpdateThread(() -> {
			// Old rows and messages are dropped so that each arrival redraws the scene from
			// scratch.
			super.removeAll();

			if (exp != null) {
				String message = "ERROR:\n";
				// A NovaSocketException supplies a message meant for the GUI, and that is used
				// instead of getMessage.
				if (exp instanceof NovaSocketException) {
					NovaSocketException nse = (NovaSocketException) exp;
					message += nse.getGuiMessage();
				} else {
					message += exp.getMessage();
				}

				// The message wraps at word boundaries within 90% of the display width and is
				// centred on the screen.
				TextOptions options = new TextOptions(AutoWrap.WORDS, DisplayProperties.displayWidthF * 0.9f);
				options.setHorizontalAlign(HorizontalAlign.CENTER);
				Text warningMessage = new Text(DisplayProperties.displayWidthF / 2, DisplayProperties.displayHeightF / 2, GameHUD.hudFont, message, options,
						vbom);
				DeferredGamesListScene.this.attachChild(warningMessage);
				return;
			}

			// The list is read from the singleton, not from the dgManager argument.
			final List<DeferredGameManager.DeferredGame> ongoingDeferredGames = DeferredGameManager.getInstance().getOngoingDeferredGames();

			if (ongoingDeferredGames.isEmpty()) {
				TextOptions options = new TextOptions(AutoWrap.WORDS, DisplayProperties.displayWidthF * 0.9f);
				Text warningMessage = new Text(DisplayProperties.displayWidthF / 2, DisplayProperties.displayHeightF / 2, GameHUD.hudFont,
						"There are currently no deferred games in progress", options, vbom);
				DeferredGamesListScene.this.attachChild(warningMessage);
			} else {
				for (final DeferredGameManager.DeferredGame game : ongoingDeferredGames) {
					super.addRow(new Text(0, 0, GameHUD.hudFont, game.getOpponentsName(), new TextOptions(), vbom),
							new Text(0, 0, GameHUD.hudFont, game.getScore().first + ":" + game.getScore().second, new TextOptions(), vbom),
							new Text(0, 0, GameHUD.hudFont, timeToString(game.getTimeOfLastAction()), new TextOptions(), vbom),
							new Text(0, 0, GameHUD.hudFont, game.isPlayersTurn() ? "Your turn" : "waiting", new TextOptions(), vbom),
							new ButtonSprite(0, 0, continueTR, vbom, (arg0, arg1, arg2) -> {
								System.out.println("deferredgame clicked");

								// The loading and game scenes are looked up by type and cast, so
								// those scene types must be registered as those classes.
								LoadingScene lscene = (LoadingScene) Connect_Five_AndroidActivity.getInstance()
										.getScene(ManagedScene.SceneType.SCENE_LOADING);
								GameScene gscene = (GameScene) Connect_Five_AndroidActivity.getInstance()
										.getScene(ManagedScene.SceneType.SCENE_GAME);
								GameHUD ghud = Connect_Five_AndroidActivity.getInstance().gameHud;

								// The game scene's old listeners are cleared before a new
								// Gamelogic is built for it.
								gscene.clearGameListener();
								Online online = new DeferredGameOnline(game);

								online.addloadingListener(lscene);
								lscene.setMultiplayer(online);
								online.addChatListener(ghud.chat);
								ghud.chat.setChatOutput(online);
								// The Gamelogic instance is not kept, so it is created only for
								// its effect on gscene and online.
								new Gamelogic(gscene,
										// type of game we load here
										Gamelogic.GameType.DeferredGame, online, false);
								// Loading starts only after the loading scene and the chat are
								// attached as listeners, so they see its first events.
								online.startLoading();
								ghud.setChatVisible(true);
								ghud.setMarkerVisible(true);
							}),
							new ButtonSprite(0, 0, deleteTR, vbom,
									(arg0, arg1, arg2) -> AndroidGuiStuff.showDialog("Remove Session", "Do you want to remove this game session from your session list?",
											(dialogInterface, which) -> {
												Log.d("C5", "klicCLoads");
												final ProgressDialog pd = ProgressDialog.show(Connect_Five_AndroidActivity.getInstance(), "Remove Session",
														"Please wait...", true);
												// Removal runs on its own thread so the UI thread is
												// not blocked while it waits.
												Thread t = new Thread() {
													@Override
													public void run() {
														DeferredGameManager.getInstance().removeDeferredGame(game.getGameID());
														AndroidGuiStuff.showToast("The game  is now removed from your session list");
														// Passing a null error redraws the refreshed list
														// through the normal path.
														onDataArrived(DeferredGameManager.getInstance(), null);
														// The progress dialog is closed on the UI thread
														// after the removal and the redraw request.
														Connect_Five_AndroidActivity.getInstance().runOnUiThread(pd::cancel);
													}
												};

												t.start();
											}, null)));

				}
			}
		});
	}

	/**
	 * Elapsed time since the last action, in the largest unit that stays under its threshold:
	 * under 120 s, under 120 m, under 48 h, under 14 d, and weeks otherwise. Integer division
	 * truncates, so 7,500,000 ms gives 7500 s, then 125 m, then 2 h, and the result is "2h".
	 */
	private static String timeToString(long timeOfLastAction) {
		long seconds = (System.currentTimeMillis() - timeOfLastAction) / 1000;
		long minutes;
		long hours;
		long days;
		long weeks;
		if (seconds < 120) {
			return seconds + "s";
		}
		minutes = seconds / 60;
		if (minutes < 120) {
			return minutes + "m";
		}
		hours = minutes / 60;
		if (hours < 48) {
			return hours + "h";
		}
		days = hours / 24;
		if (days < 14) {
			return days + "d";
		}
		weeks = days / 7;
		return weeks + "w";
	}

	/**
	 * Joins the same four fields a grid row shows with " | ", e.g. "name | 3:1 | 5m | waiting".
	 */
	static String deferredGameToString(DeferredGameManager.DeferredGame deferredGame) {
		String timeString = timeToString(deferredGame.getTimeOfLastAction());
		return deferredGame.getOpponentsName() + " | " + deferredGame.getScore().first + ":" + deferredGame.getScore().second + " | " + timeString + " | "
				+ (deferredGame.isPlayersTurn() ? "Your turn" : "waiting");
	}

	@Override
	public ManagedScene.SceneType getSceneType() {
		return ManagedScene.SceneType.SCENE_DEFERRED_GAMES_LIST;
	}

	@Override
	public void onEnterScene() {
		// The refresh is requested first, and its result comes back through onDataArrived once
		// this scene is registered.
		DeferredGameManager.getInstance().triggerRefresh();
		DeferredGameManager.getInstance().addDataArrivedListener(this);
	}

	@Override
	public void onBackKeyPressed() {
		// Back returns to the multiplayer menu.
		Connect_Five_AndroidActivity.getInstance().switchScene(ManagedScene.SceneType.SCENE_MENU_MULTIPLAYER);
	}
}
