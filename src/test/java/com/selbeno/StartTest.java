/*
 * Starts the game from empty preferences and again with level 7 stored, checking that every public
 * TextureRegion and Sound field of Assets is loaded, that the maximum level is stored or taken up,
 * and that the chooser shows.
 */
package com.selbeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import java.lang.reflect.Field;
import org.junit.Test;

public class StartTest extends GameTestBase {

	@Test
	public void startLoadsAssetsKeepsProgressAndShowsTheChooser() throws Exception {
		// startGame(0) stores nothing, so the 1 read back was written by the game.
		startGame(0);
		for (Field field : Assets.class.getFields())
			if (field.getType() == TextureRegion.class || field.getType() == Sound.class)
				assertNotNull(field.getName(), field.get(null));
		assertEquals(1, Gdx.app.getPreferences(SelbeNoGame.PREFS_NAME).getInteger(SelbeNoGame.MAX_LEVEL_REACHED, -1));
		assertEquals(SelbeNoGame.GameState.CHOOSE_LEVEL, gameState());

		startGame(7);
		assertEquals(7, SelbeNoGame.levelMaxReached);
		assertEquals(7, field(field(game, "chooseLevel"), "maxLevelReached"));
		assertEquals(SelbeNoGame.GameState.CHOOSE_LEVEL, gameState());
	}
}
