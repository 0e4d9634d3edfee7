/*
 * Shows the friends list as a grid. A coloured header row carries an add-friend button, and each
 * friend from DeferredGameManager gets a row with name, rank, points, a new-game button and a
 * remove button. Entering the scene triggers a refresh and registers the scene as a listener, and
 * onDataArrived rebuilds everything on the update thread, or shows an error text instead. Adding
 * and removing friends run on worker threads behind a progress dialog and then call onDataArrived
 * with no error to redraw. Starting a game resets the game scene and wires a new
 * DeferredGameOnline session to the loading scene and HUD chat before loading begins.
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
import org.andengine.util.adt.color.Color;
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

public class FriendsListScene extends GridScene implements DeferredGameManager.DataArrivedListener {
	/**
	 * newGameTR is used for both the header's add-friend button and each row's new-game button,
	 * and both fields are null until onLoadResources runs.
	 */
	public static TextureRegion newGameTR, deleteTR;

	/**
	 * This method is called and must populate FriendsListScene.newGameTR and FriendsListScene.deleteTR
	 * @param loader Use this as resource factory to obtain resources.
	 */
	public static void onLoadResources(ResourceLoader loader) {
		newGameTR = loader.loadSVGTexture("NewGame", 50, 50);
		deleteTR = loader.loadSVGTexture("Delete", 50, 50);
	}

	public FriendsListScene(IBackground background, VertexBufferObjectManager vbom) {
		// Five width fractions for name, rank, points, new game and remove, adding up to 0.9. The
		// header row fills only the first four.
		super(background, vbom, new float[] { 0.3f, 0.2f, 0.2f, 0.1f, 0.1f }, DisplayProperties.displayWidthF, 45 * DisplayProperties.displaySizeAdjustment);
	}

	@Override
	public void onDataArrived(final DeferredGameManager dgManager, final Exception exp) {
		Connect_Five_AndroidActivity.getInstance().runOnUpdateThread(() -> {
			// Each call clears the grid, so the header row is rebuilt along with the friend rows.
			super.removeAll();

			if (exp != null) {
				String message = "ERROR:\n";
				if (exp instanceof NovaSocketException) {
					NovaSocketException nse = (NovaSocketException) exp;
					message += nse.getGuiMessage();
				} else {
					message += exp.getMessage();
				}

				TextOptions options = new TextOptions(AutoWrap.WORDS, DisplayProperties.displayWidthF * 0.9f);
				options.setHorizontalAlign(HorizontalAlign.CENTER);
				Text warningMessage = new Text(DisplayProperties.displayWidthF / 2, DisplayProperties.displayHeightF / 2, GameHUD.hudFont, message, options,
						vbom);
				FriendsListScene.this.attachChild(warningMessage);
				return;
			}

			// All three header labels share one colour, which sets them apart from the data rows.
			Color txtColor = new Color(0.6509804f, 0.13725491f, 0.13725491f);
			Text name = new Text(0, 0, GameHUD.hudFont, "Name", new TextOptions(), vbom);
			name.setColor(txtColor);
			Text rank = new Text(0, 0, GameHUD.hudFont, "Rank", new TextOptions(), vbom);
			rank.setColor(txtColor);
			Text points = new Text(0, 0, GameHUD.hudFont, "Points", new TextOptions(), vbom);
			points.setColor(txtColor);
			// The header's button adds a friend rather than starting a game.
			super.addRow(name, rank, points, new ButtonSprite(0, 0, newGameTR, vbom, new ButtonSprite.OnClickListener() {

				// The last alias typed is pre-filled on the next click; a new listener, and so an
				// empty value, comes with every redraw.
				private String lastAlias = "";

				@Override
				public void onClick(ButtonSprite arg0, float arg1, float arg2) {
					AndroidGuiStuff.showTextInput("Add Friend", "Please insert the alias of your friend", lastAlias, new AndroidGuiStuff.TextInputListener() {

						@Override
						public void onTextInput(final String text) {
							lastAlias = text;

							// The progress dialog is created through runOnUiThread so that it is
							// built on the Android UI thread.
							Connect_Five_AndroidActivity.getInstance().runOnUiThread(() -> {
								final ProgressDialog pd = ProgressDialog.show(Connect_Five_AndroidActivity.getInstance(), "Adding Friend",
										"Loading. Please wait...", true);
								Thread t = new Thread() {
									@Override
									public void run() {
										try {
											// If addFriend throws a NovaSocketException, the toast
											// shows its message and no redraw happens. The dialog
											// is still closed because that call sits after the try
											// block.
											DeferredGameManager.getInstance().addFriend(text);
											AndroidGuiStuff.showToast(text + " is now in your friends list");
											onDataArrived(DeferredGameManager.getInstance(), null);
										} catch (NovaSocketException e) {
											AndroidGuiStuff.showToast(e.getLocalizedMessage());
											e.printStackTrace();
										}
										Connect_Five_AndroidActivity.getInstance().runOnUiThread(pd::cancel);
									}
								};

								t.start();
							});
						}

						@Override
						public void onCancel() {
						}
					});
				}

			}));
			// With no friends returned, only the header row is shown.
			List<DeferredGameManager.Friend> playingFriends = DeferredGameManager.getInstance().getPlayingFriends();
			for (final DeferredGameManager.Friend friend : playingFriends) {
				super.addRow(new Text(0, 0, GameHUD.hudFont, friend.getName(), new TextOptions(), vbom),
						new Text(0, 0, GameHUD.hudFont, friend.getRank() + "", new TextOptions(), vbom),
						new Text(0, 0, GameHUD.hudFont, friend.getPoints() + "", new TextOptions(), vbom),
						new ButtonSprite(0, 0, newGameTR, vbom, (arg0, arg1, arg2) -> AndroidGuiStuff.showDialog("New Game",
								"Do you want to start a new game session with " + friend.getName() + "?", (dialogInterface, which) -> {

									LoadingScene lscene = (LoadingScene) Connect_Five_AndroidActivity.getInstance()
											.getScene(ManagedScene.SceneType.SCENE_LOADING);
									GameScene gscene = (GameScene) Connect_Five_AndroidActivity.getInstance()
											.getScene(ManagedScene.SceneType.SCENE_GAME);
									GameHUD ghud = Connect_Five_AndroidActivity.getInstance().gameHud;

									// A new session resets the game scene as well as clearing its
									// listeners before the Gamelogic is attached.
									lscene.loadingStarted();
									gscene.clearGameListener();
									gscene.reset();

									Online online = new DeferredGameOnline(friend);
									online.addloadingListener(lscene);
									lscene.setMultiplayer(online);
									online.addChatListener(ghud.chat);
									ghud.chat.setChatOutput(online);
									// The Gamelogic is built only for its effect on gscene and
									// online; it is not kept.
									new Gamelogic(gscene, Gamelogic.GameType.DeferredGame, online, false);
									// Loading starts only after the loading scene and the chat are
									// attached as listeners.
									online.startLoading();
									ghud.setChatVisible(true);
									ghud.setMarkerVisible(true);
								}, null)),
						new ButtonSprite(0, 0, deleteTR, vbom, (arg0, arg1, arg2) -> AndroidGuiStuff.showDialog("Remove Friend",
								"Do you want to remove " + friend.getName() + " from your friends List?", (dialogInterface, which) -> {
									Log.d("C5", "klicCLoads");
									final ProgressDialog pd = ProgressDialog.show(Connect_Five_AndroidActivity.getInstance(), "Removing Friend",
											"Loading. Please wait...", true);
									// Removal runs on its own thread and, unlike adding, has no
									// catch block.
									Thread t = new Thread() {
										@Override
										public void run() {
											DeferredGameManager.getInstance().removeFriend(friend.getName());
											AndroidGuiStuff.showToast(friend.getName() + " is now removed from your friends list");
											// Passing a null error redraws the list after the
											// removal.
											onDataArrived(DeferredGameManager.getInstance(), null);
											Connect_Five_AndroidActivity.getInstance().runOnUiThread(pd::cancel);
										}
									};

									t.start();
								}, null)));

			}

		});
	}

	/**
	 * Joins the same fields as a grid row with " | ", e.g. "name | 12 | 340".
	 */
	public String friendToString(DeferredGameManager.Friend friend) {
		return friend.getName() + " | " + friend.getRank() + " | " + friend.getPoints();
	}

	@Override
	public ManagedScene.SceneType getSceneType() {
		return ManagedScene.SceneType.SCENE_FRIENDS_LIST;
	}

	@Override
	public void onEnterScene() {
		// The refresh is requested first, and its result arrives through onDataArrived once this
		// scene is registered.
		DeferredGameManager.getInstance().triggerRefresh();
		DeferredGameManager.getInstance().addDataArrivedListener(this);
	}

	@Override
	public void onBackKeyPressed() {
		// Back returns to the multiplayer menu.
		Connect_Five_AndroidActivity.getInstance().switchScene(ManagedScene.SceneType.SCENE_MENU_MULTIPLAYER);
	}
}
