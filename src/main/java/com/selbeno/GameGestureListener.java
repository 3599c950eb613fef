package com.selbeno;

import com.badlogic.gdx.input.GestureDetector.GestureAdapter;

/**
 * The GestureListener of a running level: a finger drag moves the paddle. Every callback returns
 * false, so the touch events still reach the next processor of the multiplexer.
 */
public class GameGestureListener extends GestureAdapter {
	/**
	 * pan reads level only while gameState is LEVEL_RUNNING, so level may stay null in every other
	 * state.
	 */
	private Level level;
	private SelbeNoGame.GameState gameState;

	public void setLevel(Level level) {
		this.level = level;
	}

	public void setGameState(SelbeNoGame.GameState gameState) {
		this.gameState = gameState;
	}

	@Override
	public boolean pan(float x, float y, float deltaX, float deltaY) {
		// x and y are screen coordinates; the level unprojects them with its camera
		if(gameState == SelbeNoGame.GameState.LEVEL_RUNNING)
			level.dragPlatform(x, y);
		return false;
	}
}
