package org.zaldavik.connectFiveAndroid.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.AlertDialog;

import org.andengine.entity.Entity;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.zaldavik.connectFiveAndroid.AppDriver;
import org.zaldavik.connectFiveAndroid.ServerAppTest;
import org.zaldavik.connectFiveAndroid.ServerDriver;
import org.zaldavik.connectFiveAndroid.design.ExtendedMenuItem.MenuType;
import org.zaldavik.connectFiveAndroid.scenes.ManagedScene.SceneType;

/** Job 13: the friends list against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobTest extends ServerAppTest {
	/**
	 * Reads the name text at index 0 of the given row.
	 */
	private static String name(final FriendsListScene friends, final int row) {
		return ((Text) friends.itemList.get(row)[0]).getText().toString();
	}

	/**
	 * Taps the header's button at index 3 and hands the new dialog to ServerDriver.answer with the
	 * alias. The dialog seen before is passed along with it.
	 */
	private AlertDialog add(final FriendsListScene friends, final AlertDialog before, final String alias) {
		app.tap(friends.itemList.get(0)[3]);
		return ServerDriver.answer(before, alias);
	}

	@Test
	public void addRemoveAndPlayWithFriends() throws Exception {
		final String ann = "Ann", bob = "Bob";
		// Both aliases need accounts on the server before they can be added.
		ServerDriver.account(ann, 0);
		ServerDriver.account(bob, 0);
		app.tapMenuItem(MenuType.Multiplayer);
		AppDriver.waitUntil("the multiplayer menu", () -> app.activity.getCurrentScene() instanceof MultiplayerSubMenu);
		app.tapMenuItem(MenuType.Friends);
		AppDriver.waitUntil("the friends list", () -> app.activity.getCurrentScene() instanceof FriendsListScene);
		final FriendsListScene friends = (FriendsListScene) app.activity.getCurrentScene();
		// One row means only the header is shown.
		AppDriver.waitUntil("the list's header", () -> friends.itemList.size() == 1);

		AlertDialog d = add(friends, null, "Nobody");
		AppDriver.waitUntil("the server's error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("No player with the alias Nobody"));
		d = add(friends, d, ann);
		AppDriver.waitUntil(ann + " in the list", () -> friends.itemList.size() == 2);
		d = add(friends, d, bob);
		AppDriver.waitUntil(bob + " in the list", () -> friends.itemList.size() == 3);
		// Rows keep the order in which friends were added.
		assertEquals(ann, name(friends, 1));

		// Bob's remove button is kept before Ann's removal, to tap it once the rows have shifted.
		final Entity bobsRemove = friends.itemList.get(2)[4];
		app.tap(friends.itemList.get(1)[4]);
		d = ServerDriver.answer(d, null);
		AppDriver.waitUntil(ann + " removed", () -> friends.itemList.size() == 2);
		assertEquals(bob, name(friends, 1));
		// the removed row's buttons are gone with it
		d = ShadowAlertDialog.getLatestAlertDialog();
		app.tap(bobsRemove);
		AppDriver.run(200);
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());

		// After the shift, row 1 holds Bob's play button at index 3.
		app.tap(friends.itemList.get(1)[3]);
		ServerDriver.answer(d, null);
		// Answering the dialog with no text leads to a game scene with Bob.
		AppDriver.waitUntil("the game with " + bob, () -> app.activity.getCurrentScene().getSceneType() == SceneType.SCENE_GAME);
		// the server's opening stones: a new deferred game
		AppDriver.waitUntil("the board", () -> app.activity.gameScene.getBlockList().size() > 2);
	}
}
