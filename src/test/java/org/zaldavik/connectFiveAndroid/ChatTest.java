/*
 * Sends two chat messages through the HUD's chat input, then picks the chat lines out of the HUD's
 * children and checks their texts in reading order. A chat line is recognised only by an x of 20
 * and a horizontal scale of 0.7. A change to either would leave the list empty. Each test starts
 * its own driver and stops it afterwards.
 */
package org.zaldavik.connectFiveAndroid;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chat lines: a long message is split at spaces into lines of at most 32 letters, read top down. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private AppDriver app;

	@Before
	public void start() {
		app = new AppDriver(false);
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void longMessagesSplitAtSpaces() {
		final GameHUD hud = app.activity.gameHud;
		hud.chat.onTextInput("hello there");
		hud.chat.onTextInput("the quick brown fox jumps over the lazy dog and keeps running far away");
		final List<Text> lines = new ArrayList<>();
		for (int i = 0; i < hud.getChildCount(); i++) {
			final IEntity e = hud.getChildByIndex(i);
			// Position and scale are checked as well as type because other HUD children are Text
			// too.
			if (e instanceof Text && e.getX() == 20 && ((Text) e).getScaleX() == 0.7f) {
				lines.add((Text) e);
			}
		}
		// Negating y sorts the greatest y first, so the first message is expected at the greatest
		// y.
		lines.sort(Comparator.comparing(t -> -t.getY()));
		final List<String> texts = new ArrayList<>();
		for (final Text t : lines) {
			texts.add(t.getText().toString());
		}
		// Spaces do not count toward the 32. "the quick brown fox jumps over the lazy" holds
		// exactly 32 letters (3+5+5+3+5+4+3+4), and adding "dog" would make 35, so the line breaks
		// there. The rest holds 25 letters.
		assertEquals(List.of("hello there", "the quick brown fox jumps over the lazy", "dog and keeps running far away"), texts);
	}
}
