/*
 * Contract between game logic and the board scene. It gives access to the grid of blocks and lets
 * the logic create blocks, change a cell's status, highlight the last stone, and mark single cells
 * or winning rows. It also covers reporting wins, updating score and status text, showing
 * achievements, registering GameListener observers and resetting the board, optionally to a given
 * list of positions and statuses.
 */
package org.zaldavik.connectFiveAndroid;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public interface InteractionabelGame {

	public ArrayList2d<Block> getBlockList();

	public Block createBlock(Vector2i position);
	public Block createBlock(int x, int y);
	
	public void gameWon(Block.Status status, ArrayList<Vector2i> list, Gamelogic.GameType gameType);

	public void setScore(int myScore, int enemyScore);
	
	public void setStatusString(String s);

	public void changeLastAddedBlock(Block block);
	public void changeLastAddedBlock(Vector2i position);
	
	public void markBlock(Vector2i pos);
	public void markRow(Block.Status status, ArrayList<Vector2i> row);
	public void markRow(Block.Status status, ArrayList<Vector2i> row,
			boolean centralPlacement);

	public boolean changeStatus(Vector2i position, Block.Status status);
	public boolean changeStatus(Vector2i position, Block.Status status,
			boolean blockLastMarkedField);

	public void addGameListener(GameListener gameSceneListener);


	public void removeGameListener(GameListener gameSceneListener);

	public void reset();
	public void reset(List<Pair<Vector2i, Block.Status>> pairs);

	public void showAchievement(String title, String text);
}
