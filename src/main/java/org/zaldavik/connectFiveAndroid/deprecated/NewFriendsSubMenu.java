/*
 * Shows the player's ongoing deferred games and friends in a touchable list, and starts a deferred
 * online game from either one. Entering the scene calls refreshData, which asks
 * DeferredGameManager for a refresh, shows a placeholder row and registers a listener that reposts
 * onDataArrived to the update thread. onDataArrived rebuilds the list from the manager's cached
 * games and friends, with the friends header opening an add-friend dialog. A tap on a game, or a
 * confirmed tap on a friend, builds a DeferredGameOnline and wires it into the loading scene, the
 * game scene, the HUD chat and a new Gamelogic before loading starts.
 */
package org.zaldavik.connectFiveAndroid.deprecated;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import org.andengine.entity.scene.background.IBackground;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.zaldavik.connectFiveAndroid.AndroidGuiStuff;
import org.zaldavik.connectFiveAndroid.Connect_Five_AndroidActivity;
import org.zaldavik.connectFiveAndroid.GameHUD;
import org.zaldavik.connectFiveAndroid.Gamelogic;
import org.zaldavik.connectFiveAndroid.multiplayer.DeferredGameManager;
import org.zaldavik.connectFiveAndroid.multiplayer.DeferredGameOnline;
import org.zaldavik.connectFiveAndroid.multiplayer.Online;
import org.zaldavik.connectFiveAndroid.scenes.GameScene;
import org.zaldavik.connectFiveAndroid.scenes.LoadingScene;
import org.zaldavik.connectFiveAndroid.scenes.ManagedScene;
import org.zaldavik.util.NovaSocketException;

@Deprecated
public class NewFriendsSubMenu extends ListScene implements DeferredGameManager.DataArrivedListener {

	/**
	 * Handles a tap on a game row by resuming that game. The game scene is cleared and reset
	 * before the new Gamelogic is built on it, and the loading and chat listeners are attached
	 * before startLoading, so they are in place when loading begins. The Gamelogic object is not
	 * stored in any field here.
	 */
	private ListItemTouchedListener<DeferredGameStringWrapper> deferredGameClickedListener = (con) -> {
	    DeferredGameManager.DeferredGame game = con.game;
		System.out.println("deferredgame clicked");
		LoadingScene loadingScene = (LoadingScene) Connect_Five_AndroidActivity.getInstance().getScene(ManagedScene.SceneType.SCENE_LOADING);
		GameScene gameScene = (GameScene) Connect_Five_AndroidActivity.getInstance().getScene(ManagedScene.SceneType.SCENE_GAME);
		GameHUD gameHud = Connect_Five_AndroidActivity.getInstance().gameHud;

		gameScene.clearGameListener();
		gameScene.reset();
		Online online = new DeferredGameOnline(game);
		online.addloadingListener(loadingScene);
		loadingScene.setMultiplayer(online);
		online.addChatListener(gameHud.chat);
		gameHud.chat.setChatOutput(online);
		new Gamelogic(gameScene, Gamelogic.GameType.DeferredGame, online, false);
		online.startLoading();
		gameHud.setChatVisible(true);
		gameHud.setMarkerVisible(true);
		return false;
	};
	/**
	 * Handles a tap on a friend row. Unlike a game tap, nothing changes until the user confirms
	 * the dialog. The confirm path runs the same setup as a game tap, but it first calls
	 * loadingStarted and builds the DeferredGameOnline from the Friend rather than from an
	 * existing game. The dialog gets null as its second listener.
	 */
	private ListItemTouchedListener<FriendStringWrapper> friendClickedListener = (con) -> {
	    DeferredGameManager.Friend fr = con.friend;
		System.out.println("friend clicked");
		DialogInterface.OnClickListener confirmListener = (di,
		                          i) -> {
			LoadingScene loadingScene = (LoadingScene) Connect_Five_AndroidActivity.getInstance().getScene(ManagedScene.SceneType.SCENE_LOADING);
			GameScene gameScene = (GameScene) Connect_Five_AndroidActivity.getInstance().getScene(ManagedScene.SceneType.SCENE_GAME);
			GameHUD gameHud = Connect_Five_AndroidActivity.getInstance().gameHud;
			loadingScene.loadingStarted();
			gameScene.clearGameListener();
			gameScene.reset();
			Online online = new org.zaldavik.connectFiveAndroid.multiplayer.DeferredGameOnline(fr);
			online.addloadingListener(loadingScene);
			loadingScene.setMultiplayer(online);
			online.addChatListener(gameHud.chat);
			gameHud.chat.setChatOutput(online);
			new Gamelogic(gameScene, Gamelogic.GameType.DeferredGame, online, false);
			online.startLoading();
			gameHud.setChatVisible(true);
			gameHud.setMarkerVisible(true);
		};
		AndroidGuiStuff.showDialog("New Game",
		                           "Do you want to start a new game session with " + fr.getName() + "?",
		                           confirmListener,
		                           null);
		return true;
	};

	public NewFriendsSubMenu(IBackground pBackground, VertexBufferObjectManager vbom) {
		super(pBackground, vbom, ManagedScene.SceneType.SCENE_MENU_MULTIPLAYER);
	}

	/**
	 * The refresh is triggered before the list is cleared. The placeholder row stays until
	 * onDataArrived replaces the whole list.
	 */
	public void refreshData() {
		DeferredGameManager.getInstance().triggerRefresh();
		clearList();
        addListItem(new ListItem<String>("   Loading data...",
                new ListScene.ListItemTouchedListener<String>() {
                    // Touches less than 500 ms after the last accepted one are ignored, so the dot
                    // animation advances at most about twice a second.
                    private long lastTouch;
                    private int touchCount = 0;

                    @Override
                    public boolean onTouch(String con) {
                        long time = System.currentTimeMillis();
                        if (time - lastTouch < 500)
                            return false;
                        lastTouch = time;
                        touchCount++;
                        clearList();
                        // Each accepted touch replaces the row with a new item that reuses this
                        // listener, so touchCount keeps growing across rows. The count mod 4 picks
                        // how many dots show: the 1st touch shows none, the 2nd one, the 3rd two
                        // and the 4th three, then the cycle repeats.
                        if (touchCount % 4 == 1) {
                            addListItem(new ListItem<String>("   Loading data   ",
                                    this));
                        } else if (touchCount % 4 == 2) {
                            addListItem(new ListItem<String>("   Loading data.  ",
                                    this));
                        } else if (touchCount % 4 == 3) {
                            addListItem(new ListItem<String>("   Loading data.. ",
                                    this));
                        } else if (touchCount % 4 == 0) {
                            addListItem(new ListItem<String>("   Loading data...",
                                    this));
                        }
                        return true;
                    }
                }));
		// The list is rebuilt on the update thread, which runs the scene, not on the refresh thread.
		DeferredGameManager.getInstance().addDataArrivedListener((m, e) -> Connect_Five_AndroidActivity.getInstance().runOnUpdateThread(() -> onDataArrived(m, e)));
	}

	/**
	 * Rebuilds the whole list, on the update thread. On failure it shows only the exception's
	 * class name. After an added friend it is called with a null exception.
	 */
	@Override
	public void onDataArrived(DeferredGameManager dgManager, Exception exp) {
		System.out.println("onDataArrived!");
		clearList();
		// On an error no headers or rows are added, so the list holds only the two error rows
		// until the next rebuild.
		if (exp != null) {
			addListItem(new ListItem<String>("ERROR:", null));
			addListItem(new ListItem<String>(exp.getClass().getName(), null));
			return;
		}
		addListItem(new ListItem<String>("---------Deferred Games----------",
		                                 null));
		// Each game is wrapped so that its row text comes from DeferredGameStringWrapper.toString.
		for (DeferredGameManager.DeferredGame dg: DeferredGameManager.getInstance().getOngoingDeferredGames() ) {
			addListItem(new ListItem<DeferredGameStringWrapper>(new DeferredGameStringWrapper(dg),
			                                                    deferredGameClickedListener));
		}
		// The friends header is itself touchable and opens a text input for adding a friend by
		// alias.
		addListItem(new ListItem<String>("-------------Friends--------------",
				new ListItemTouchedListener<String>() {

                    // Holds the last alias entered and pre-fills the next dialog with it. It is
                    // set before the add runs, so it is kept even when adding fails.
                    String lastAlias = "";

					@Override
					public boolean onTouch(String con) {
						AndroidGuiStuff.showTextInput("Add Friend",
								"Please insert the alias of your friend",
								lastAlias,
								new AndroidGuiStuff.TextInputListener() {

									@Override
									public void onTextInput(final String txt) {
									    lastAlias = txt;
										// ProgressDialog must be created on the Android UI thread,
										// so it is posted there from the input callback.
										Connect_Five_AndroidActivity.getInstance()
													.runOnUiThread(() -> {
														final ProgressDialog pd = ProgressDialog
																.show(Connect_Five_AndroidActivity.getInstance(),
																		"Adding Friend",
																		"Loading. Please wait...",
																		true);
														// addFriend runs on its own thread so that the
														// network call does not block the UI thread.
														new Thread() {
															public void run() {
																try {
																	DeferredGameManager.getInstance()
																			.addFriend(txt);
																	AndroidGuiStuff.showToast(txt + " is now in your friends list");
																	// Rebuilds the list from cached data on the update
																	// thread; no new refresh is triggered.
																	Connect_Five_AndroidActivity.getInstance().runOnUpdateThread(() -> onDataArrived(DeferredGameManager.getInstance(), null));
																} catch (NovaSocketException exp) {
																	AndroidGuiStuff.showToast(exp.getLocalizedMessage());
																	exp.printStackTrace();
																}
																// This runs after the try/catch, so the progress
																// dialog is cancelled on the UI thread after a
																// success and also after a NovaSocketException.
																Connect_Five_AndroidActivity.getInstance()
																			.runOnUiThread(pd::cancel);
															};
														}.start();
													});
									}

									@Override
									public void onCancel() {
										//nothing 
									}
								});
						return false;
					}
				}));
        for (DeferredGameManager.Friend f: DeferredGameManager.getInstance().getPlayingFriends()) {
            addListItem(new ListItem<FriendStringWrapper>(new FriendStringWrapper(f),
                    friendClickedListener));
        }
	}


    /**
     * Wraps a deferred game so that its list row text is built fresh each time toString is called.
     */
    static class DeferredGameStringWrapper {
        DeferredGameManager.DeferredGame game;

        public DeferredGameStringWrapper(DeferredGameManager.DeferredGame dg) {
            this.game = dg;
        }

        @Override
        public String toString() {
            // The age in seconds is picked into a unit by size: under 120 s it shows seconds,
            // under 120 min minutes, under 48 h hours, under 14 days days, and weeks beyond that.
            // The integer division truncates, so 9000 s fails the first two tests, passes the
            // third and becomes 9000/3600 = "2h".
            long sec = (System.currentTimeMillis() - game.getTimeOfLastAction()) / 1000;
            String timeStr;
            if (sec < 120) {
                timeStr = sec + "s";
            } else if (sec < 60 * 120) {
                sec /= 60;
                timeStr = sec + "m";
            } else if (sec < 3600 * 48) {
                sec /= 3600;
                timeStr = sec + "h";
            } else if (sec < 86400 * 14) {
                sec /= 86400;
                timeStr = sec + "d";
            } else {
                sec /= 604800;
                timeStr = sec + "w";
            }
            // Builds a row such as "name | 3:1 | 2h | Your turn".
            return game.getOpponentsName() + " | " + game.getScore().first + ":"
                    + game.getScore().second + " | " +
                    timeStr + " | " +
                    (game.isPlayersTurn() ? "Your turn" : "waiting");
        }
    }

    /**
     * Wraps a friend so that the row shows name, rank and points separated by " | ".
     */
    static class FriendStringWrapper {
        DeferredGameManager.Friend friend;

        public FriendStringWrapper(DeferredGameManager.Friend f) {
            this.friend = f;
        }

        @Override
        public String toString() {
            return friend.getName() + " | " + friend.getRank() + " | "
                    + friend.getPoints();
        }
    }

    @Override
    public ManagedScene.SceneType getSceneType() {
        return ManagedScene.SceneType.SCENE_MENU_FACEBOOK;
    }

    /**
     * Each entry into the scene fetches the data again.
     */
    @Override
    public void onEnterScene() {
        refreshData();
    }

}
