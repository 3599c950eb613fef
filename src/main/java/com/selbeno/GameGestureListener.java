package com.selbeno;

import com.badlogic.gdx.input.GestureDetector.GestureListener;
import com.badlogic.gdx.math.Vector2;

/**
 * Passes finger drags to the running level, so that the paddle follows the finger. Every callback
 * returns false, so the touch events still reach the next processor of the multiplexer.
 */
public class GameGestureListener implements GestureListener {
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

	@Override
	public boolean touchDown(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean tap(float x, float y, int count, int button) {
		return false;
	}

	@Override
	public boolean longPress(float x, float y) {
		return false;
	}

	@Override
	public boolean fling(float velocityX, float velocityY, int button) {
		return false;
	}

	@Override
	public boolean panStop(float x, float y, int pointer, int button) {
		return false;
	}

	@Override
	public boolean zoom(float initialDistance, float distance) {
		return false;
	}

	@Override
	public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
		return false;
	}

	@Override
	public void pinchStop() {
	}
}
