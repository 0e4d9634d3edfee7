package org.zaldavik.connectFiveAndroid.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.zaldavik.connectFiveAndroid.AppDriver;
import org.zaldavik.connectFiveAndroid.ServerAppTest;
import org.zaldavik.connectFiveAndroid.ServerDriver;
import org.zaldavik.connectFiveAndroid.Settings;
import org.zaldavik.connectFiveAndroid.design.ExtendedMenuItem.MenuType;
import org.zaldavik.connectFiveAndroid.webInteraction.WebInteraction;

/** Job 7's alias and password: set through the options against the stand-in web server. */
@RunWith(RobolectricTestRunner.class)
public class OptionsAccountJobTest extends ServerAppTest {
	@Before
	public void toOptions() {
		app.tapMenuItem(MenuType.Options);
		AppDriver.waitUntil("the options", () -> app.activity.getCurrentScene() instanceof OptionsScene);
	}

	private static void waitForToast(final String text) {
		AppDriver.waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static AlertDialog waitForDialog(final AlertDialog before, final String message) {
		AppDriver.waitUntil("a dialog saying " + message, () -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(message));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String input(final AlertDialog d) {
		return ((EditText) shadowOf(d).getView()).getText().toString();
	}

	@Test
	public void aliasAndPasswordChange() throws Exception {
		final String taken = "Taken", mine = "Mine";
		ServerDriver.account(taken, 0);
		app.tapMenuItem(MenuType.Alias);
		AlertDialog d = ServerDriver.answer(null, taken);
		waitForDialog(d, "already in use");
		d = ServerDriver.answer(d, mine);
		AppDriver.waitUntil("the alias stored", () -> mine.equals(Settings.getInstance().getAlias()));
		assertEquals("Alias: " + mine, OptionsJobsTest.itemText(app, MenuType.Alias));

		final String challenge = Settings.getInstance().getAccountPassword();
		app.tapMenuItem(MenuType.Password);
		d = ServerDriver.answer(ServerDriver.answer(d, "wrong"), "secret");
		waitForToast("Wrong password");
		assertEquals(challenge, Settings.getInstance().getAccountPassword());
		app.tapMenuItem(MenuType.Password);
		d = ServerDriver.answer(ServerDriver.answer(d, ""), "secret");
		waitForToast("Password changed");
		assertNotEquals(challenge, Settings.getInstance().getAccountPassword());
		// the stored challenge is the one the server now takes
		assertTrue(WebInteraction.setRankAlias(mine));
	}

	@Test
	public void aliasIsCleanedAndLimited() throws Exception {
		app.tapMenuItem(MenuType.Alias);
		AlertDialog d = ServerDriver.answer(null, " \u0007ab~ ");
		assertEquals("ab", input(waitForDialog(d, "minimum 3")));
		d = ServerDriver.answer(d, "abcdefghijklm");
		waitForDialog(d, "maximum 12");
		ServerDriver.answer(d, "\t abcdefghi~jk \n");
		AppDriver.waitUntil("the alias stored", () -> "abcdefghi jk".equals(Settings.getInstance().getAlias()));
	}
}
