/*
 * Defines a menu item whose label can be read and replaced, and the menu entries that a design can
 * build.
 */
package org.zaldavik.connectFiveAndroid.design;

import org.andengine.entity.scene.menu.item.IMenuItem;

public interface ExtendedMenuItem extends IMenuItem {

	public CharSequence getText();
	public void setText(String text);

	/**
	 * MoireMenuItem takes the ordinal as the item ID and the name as the label, so reordering
	 * constants changes the IDs and renaming one changes its text.
	 */
	public enum MenuType {
		Singleplayer,
		Partygame,
		Multiplayer,
		Options,
		Live_Matchmaking,
		Deferred_Matchmaking,
		Friends,
		Rank,
		Achievements,
		OpenGames,
		NewGames,
		Sound,
		Music,
		Vibration,
		Design,
		Alias,
		Password,
		Interval,
		Deferred_Games;

	}
}
