/*
 * Plays each feature of the game through SelbeNoGame on the headless backend of GameTestBase:
 * choosing a level, ball and paddle physics, dragging, breaking blocks, missions, boosts, losing,
 * winning, pausing and sound. Tests drive the game with touches given in level units, raw events
 * sent to the captured input processor, counted frames, and direct edits of the level's ball,
 * blocks, boosts and lives. They then read private state by reflection. Each test begins with
 * startGame or openLevel, which build a new game on preferences emptied before every test. Most
 * then call startPlay, which waits out any shuffle before the touch that starts the ball.
 */
package com.selbeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.selbeno.Block.BlockType;
import com.selbeno.Boost.BoostType;
import com.selbeno.Level.LevelState;
import com.selbeno.SelbeNoGame.GameState;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

/** One test for each feature of the game, played through SelbeNoGame as the backend runs it. */
public class GameFeaturesTest extends GameTestBase {
	/**
	 * Chooser arrows in level units; touch turns them into pixels at 32 to a unit with y counted
	 * down from the top, so the right arrow lands on pixel (370, 376).
	 */
	private static final float RIGHT_ARROW_X = 11.55f;
	private static final float LEFT_ARROW_X = 1.1f;
	private static final float ARROW_Y = 11.75f;
	/**
	 * Heights of the two buttons of the pause, win and lost menus; in these tests the first
	 * resumes, retries or opens the next level, and the second returns to the chooser.
	 */
	private static final float FIRST_BUTTON_Y = 9f;
	private static final float SECOND_BUTTON_Y = 6f;
	/**
	 * Height of the top bar, whose button at x 11.6 toggles the pause menu and whose button at x
	 * 10.4 toggles sound.
	 */
	private static final float TOP_BUTTONS_Y = 22.25f;

	private Preferences prefs() {
		return Gdx.app.getPreferences(SelbeNoGame.PREFS_NAME);
	}

	private int levelNum() {
		// Reads the level's private levelNum, which the tests compare with the tile they touched.
		return (Integer) field(level(), "levelNum");
	}

	/** Moves the ball where it touches nothing, and stops it. */
	private static void parkBall(Level level) {
		level.ball.setCurrentPosition(2f, 12f);
		level.ball.setCurrentVelocity(0f, 0f);
	}

	/**
	 * Sets the ball moving down at height 1, under the height 2.5 where it meets the paddle, so
	 * within two frames the level counts it as lost.
	 */
	private static void dropBallBelowPaddle(Level level) {
		level.ball.setCurrentPosition(1f, 1f);
		level.ball.setCurrentVelocity(0f, -1f);
	}

	@Test
	public void chooseLevel() {
		// With 16 levels unlocked, the right arrow shows a page whose first tile (3, 20.5) is
		// level 16, which is playable, and whose second tile is level 17, which is locked, so
		// touching it leaves the chooser showing.
		startGame(16);
		touch(RIGHT_ARROW_X, ARROW_Y);
		frames(3);
		touch(6.25f, 20.5f); // level 17, locked
		assertEquals(GameState.CHOOSE_LEVEL, gameState());
		touch(3f, 20.5f);
		assertEquals(GameState.LEVEL_RUNNING, gameState());
		assertEquals(16, levelNum());

		// Going right and then left comes back to the first page, where the same tile is level 1.
		startGame(16);
		touch(RIGHT_ARROW_X, ARROW_Y);
		frames(3);
		touch(LEFT_ARROW_X, ARROW_Y);
		frames(3);
		touch(3f, 20.5f);
		assertEquals(1, levelNum());
	}

	@Test
	public void play() {
		Level level = openLevel(1);
		// The ball must stay at its start until the touch in startPlay: two frames in PAUSE leave
		// it where it was.
		Vector2 start = level.ball.getCurrentPosition().cpy();
		frames(2);
		assertEquals(LevelState.PAUSE, level.getLevelState());
		assertEquals(start, level.ball.getCurrentPosition());
		startPlay(level);
		frames(1);
		assertTrue(level.ball.getCurrentPosition().y > start.y);

		// At 10 units a second, a 1/60 s frame would carry the ball from 11.8 to about 11.97; it
		// stops at 11.9 with its x velocity reversed, and the left and top walls stop it at 0.6
		// and 20.9 the same way.
		level.ball.setCurrentPosition(11.8f, 10f);
		level.ball.setCurrentVelocity(10f, 10f);
		frames(1);
		assertEquals(11.9f, level.ball.getCurrentPosition().x, 0.001f);
		assertTrue(level.ball.getCurrentVelocity().x < 0);
		level.ball.setCurrentPosition(0.7f, 10f);
		frames(1);
		assertEquals(0.6f, level.ball.getCurrentPosition().x, 0.001f);
		assertTrue(level.ball.getCurrentVelocity().x > 0);
		level.ball.setCurrentPosition(3f, 20.8f);
		frames(1);
		assertEquals(20.9f, level.ball.getCurrentPosition().y, 0.001f);
		assertTrue(level.ball.getCurrentVelocity().y < 0);

		// A low touch at (9, 4) sends the paddle to x 9 within 30 frames; a touch at height 10
		// does not move it.
		parkBall(level);
		touch(9f, 4f);
		frames(30);
		assertEquals(9f, level.platform.getCurrentPosition().x, 0.001f);
		touch(3f, 10f);
		frames(30);
		assertEquals(9f, level.platform.getCurrentPosition().x, 0.001f);

		// left of the paddle's middle the ball goes back up to the left, right of it to the right
		float[] hitOffsets = { -1.5f, -0.35f, 0.8f };
		// Offset -0.35 sends the ball straight up: its x velocity rounds to 0 at two decimals, and
		// signum gives 0 = i - 1; the other two offsets give -1 and 1, and each rebound leaves at
		// VELOCITY_NORM though the ball came in at speed 10.
		for (int i = 0; i < hitOffsets.length; i++) {
			level.ball.setCurrentPosition(9f + hitOffsets[i], 2.5f);
			level.ball.setCurrentVelocity(0f, -10f);
			frames(1);
			assertEquals(i - 1, Math.signum(Math.round(level.ball.getCurrentVelocity().x * 100f)), 0f);
			assertTrue(level.ball.getCurrentVelocity().y > 0);
			assertEquals(Ball.VELOCITY_NORM, level.ball.getCurrentVelocity().len(), 0.001f);
		}
	}

	@Test
	public void dragThePaddle() {
		Level level = openLevel(1);
		// Captures the processor the game registers with Gdx.input, so raw events can be sent as a
		// finger would, in pixels: y 624 is height 4, and x 288 is 9 at 32 pixels to a unit.
		ArgumentCaptor<InputProcessor> processor = ArgumentCaptor.forClass(InputProcessor.class);
		verify(input).setInputProcessor(processor.capture());
		InputProcessor finger = processor.getValue();
		startPlay(level);
		parkBall(level);
		finger.touchDown(160, 624, 0, 0);
		finger.touchDragged(200, 624, 0);
		finger.touchDragged(288, 624, 0);
		finger.touchUp(288, 624, 0, 0);
		// The drag sets the paddle's target, not yet its position.
		assertEquals(9f, level.platform.targetPosition.x, 0.001f);

		// With glue on, a ball landing on the paddle sticks to it and keeps its offset while the
		// paddle is dragged to x 3 (pixel 96); lifting the finger launches it.
		level.platform.activateGlue();
		level.ball.setCurrentPosition(level.platform.getCurrentPosition().x, 2.5f);
		level.ball.setCurrentVelocity(0f, -10f);
		frames(1);
		assertEquals(LevelState.BALL_GLUED, level.getLevelState());
		float ballOnPaddle = level.ball.getCurrentPosition().x - level.platform.getCurrentPosition().x;
		finger.touchDown(160, 624, 0, 0);
		finger.touchDragged(130, 624, 0);
		finger.touchDragged(96, 624, 0);
		frames(30);
		assertEquals(3f, level.platform.getCurrentPosition().x, 0.001f);
		assertEquals(ballOnPaddle, level.ball.getCurrentPosition().x - level.platform.getCurrentPosition().x, 0.001f);
		assertEquals(LevelState.BALL_GLUED, level.getLevelState());
		finger.touchUp(96, 624, 0, 0);
		assertEquals(LevelState.RUNNING, level.getLevelState());
	}

	@Test
	public void breakBlocks() {
		Level level = openLevel(1);
		startPlay(level);
		// Three blocks broken in a row add 10, 20 and 30 points, so the running score reads 10,
		// 30, 60.
		List<Integer> scores = new ArrayList<Integer>();
		for (Block block : lowestFirst(level).subList(0, 3)) {
			hit(level, block);
			assertFalse(level.blocks.contains(block));
			scores.add(level.score);
		}
		assertEquals("[10, 30, 60]", scores.toString());
		// Each broken block drops at most one boost.
		assertTrue(level.boosts.size() <= 3);

		// A grey block survives the hit, sends the ball back down and scores nothing.
		Block grey = new Block(BlockType.BIndestructible, 5.25f, 12f);
		level.blocks.add(grey);
		hit(level, grey);
		assertTrue(level.blocks.contains(grey));
		assertTrue(level.ball.getCurrentVelocity().y < 0);
		assertEquals(60, level.score);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void missions() {
		Level level = openLevel(1);
		startPlay(level);
		breakAll(level);
		assertEquals(LevelState.LEVEL_WIN, level.getLevelState());
		assertTrue(level.blocks.isEmpty());

		// Level 6 shuffles as it opens: one frame moves blocks, while every grey block keeps its
		// place and the same colours remain.
		level = openLevel(6);
		List<String> before = board(level);
		frames(1);
		List<String> after = board(level);
		assertNotEquals(before, after);
		for (String greyBlock : before)
			if (greyBlock.startsWith("BIndestructible"))
				assertTrue(after.contains(greyBlock));
		assertEquals(colours(before), colours(after));

		startPlay(level);
		List<Mission> missions = (List<Mission>) field(level, "missions");
		assertEquals(3, missions.size());
		for (Block block : lowestFirst(level)) {
			if (level.getLevelState() != LevelState.RUNNING)
				break;
			// Counts are kept before each hit, so that only the mission of the hit block's colour
			// drops by one, and only while it still needs blocks.
			int[] left = new int[3];
			for (int i = 0; i < 3; i++)
				left[i] = missions.get(i).numBlocos;
			BlockType colour = block.getBlockType();
			hit(level, block);
			for (int i = 0; i < 3; i++) {
				boolean counts = missions.get(i).blockType == colour && left[i] > 0;
				assertEquals(left[i] - (counts ? 1 : 0), missions.get(i).numBlocos);
			}
		}
		assertEquals(LevelState.LEVEL_WIN, level.getLevelState());
		for (Mission mission : missions)
			assertTrue(mission.isComplete());
	}

	/** Each block as "type x y". */
	private static List<String> board(Level level) {
		List<String> board = new ArrayList<String>();
		for (Block block : level.blocks)
			board.add(block.getBlockType() + " " + block.getBlockPosition());
		return board;
	}

	/**
	 * Strips each entry to its type and sorts in natural order, so two boards compare equal when
	 * they hold the same colours in any positions.
	 */
	private static List<String> colours(List<String> board) {
		List<String> colours = new ArrayList<String>();
		for (String block : board)
			colours.add(block.substring(0, block.indexOf(' ')));
		colours.sort(null);
		return colours;
	}

	@Test
	public void boosts() throws Exception {
		Level level = openLevel(1);
		startPlay(level);
		parkBall(level);
		catchBoosts(level, BoostType.LIFE, BoostType.EXTEND, BoostType.GLUE, BoostType.UNSTOPPABLE);
		// The life boost takes the count from the five a level starts with to six.
		assertEquals(6, level.nrLives);
		assertEquals(Platform.PADDLE_WIDTH_EXTENDED, level.platform.paddleWidth, 0f);
		frames(1); // the paddle's bounds follow on its next update
		assertEquals(Platform.PADDLE_WIDTH_EXTENDED, level.platform.getBoundRectangle().width, 0f);
		assertTrue(level.ball.getUnstoppable().getIsActive());
		// going through, the ball comes to where four blocks meet and overlaps them all
		for (float[] corner : new float[][] { { 5.25f, 12f }, { 6.25f, 12f }, { 5.25f, 13f }, { 6.25f, 13f } })
			level.blocks.add(new Block(BlockType.BRed, corner[0], corner[1]));
		int blocks = level.blocks.size();
		level.ball.setCurrentPosition(6.245f, 12.76f);
		level.ball.setCurrentVelocity(0f, Ball.VELOCITY_NORM);
		frames(1);
		// Though the ball overlaps four blocks, one frame breaks only one of them.
		assertEquals(blocks - 1, level.blocks.size());

		// While unstoppable, the ball breaks a block and keeps going up, yet a grey block still
		// turns it back.
		Block block = lowestFirst(level).get(0);
		hit(level, block);
		assertFalse(level.blocks.contains(block));
		assertTrue(level.ball.getCurrentVelocity().y > 0);
		Block grey = new Block(BlockType.BIndestructible, 5.25f, 12f);
		level.blocks.add(grey);
		hit(level, grey);
		assertTrue(level.blocks.contains(grey));
		assertTrue(level.ball.getCurrentVelocity().y < 0);

		// Glue caught earlier holds the ball when it lands on the paddle, and more boosts can
		// still be caught while it is held.
		level.ball.setCurrentPosition(level.platform.getCurrentPosition().x, 2.5f);
		level.ball.setCurrentVelocity(0f, -10f);
		frames(1);
		assertEquals(LevelState.BALL_GLUED, level.getLevelState());
		catchBoosts(level, BoostType.EXTEND, BoostType.GLUE);

		// Losing the ball takes a life, six down to five, and ends every boost.
		level.setLevelState(LevelState.RUNNING);
		dropBallBelowPaddle(level);
		frames(2);
		assertEquals(5, level.nrLives);
		assertBoostsEnded(level);

		// Three frames finish the fading before play starts again.
		frames(3);
		startPlay(level);
		parkBall(level);
		catchBoosts(level, BoostType.EXTEND, BoostType.GLUE, BoostType.UNSTOPPABLE);
		// After the 1/60 s frame that catches them, a 14.9 s frame leaves all three boosts on, and
		// a further 0.2 s ends them and returns the paddle to normal width, so their time runs out
		// about 15 s after the catch.
		when(graphics.getDeltaTime()).thenReturn(14.9f);
		frames(1);
		assertTrue(level.platform.isGlueActive() && level.ball.getUnstoppable().getIsActive());
		assertEquals(Platform.PADDLE_WIDTH_EXTENDED, level.platform.paddleWidth, 0f);
		when(graphics.getDeltaTime()).thenReturn(0.2f);
		frames(1);
		assertBoostsEnded(level);
		assertEquals(Platform.PADDLE_WIDTH_NORMAL, level.platform.paddleWidth, 0f);
	}

	/** Drops boosts onto the paddle, as a broken block does, all caught in one frame. */
	private void catchBoosts(Level level, BoostType... types) {
		level.boosts.clear(); // none left falling from broken blocks
		for (BoostType type : types)
			level.boosts.add(new Boost(level.platform.getCurrentPosition().x, 2f, type));
		frames(1);
		assertTrue(level.boosts.isEmpty());
	}

	private static void assertBoostsEnded(Level level) {
		assertFalse(level.platform.isGlueActive());
		assertFalse(level.ball.getUnstoppable().getIsActive());
		// The extend boost's state is a private BoostActive field of the paddle, read by
		// reflection.
		assertFalse(((BoostActive) field(level.platform, "extendBoost")).getIsActive());
	}

	@Test
	public void loseALife() {
		// Level 2 opens with 12 blocks; breaking one and losing the ball costs a life and fades
		// for three frames, then the level rebuilds all 12 blocks, shuffles and sets the ball
		// above the paddle's x.
		Level level = openLevel(2);
		startPlay(level);
		hit(level, lowestFirst(level).get(0));
		assertEquals(11, level.blocks.size());
		dropBallBelowPaddle(level);
		frames(2);
		assertEquals(4, level.nrLives);
		assertEquals(LevelState.BALL_FADING, level.getLevelState());
		frames(3);
		assertEquals(LevelState.SHUFFLE_LEVEL, level.getLevelState());
		assertEquals(12, level.blocks.size());
		assertEquals(level.platform.getCurrentPosition().x, level.ball.getCurrentPosition().x, 0f);
		assertTrue(level.ball.getCurrentPosition().y > level.platform.getBoundRectangle().y + Platform.PADDLE_HEIGHT);

		startPlay(level);
		// On the last life a loss ends the level; the first button retries it with five lives and
		// its blocks restored.
		level.nrLives = 1;
		dropBallBelowPaddle(level);
		frames(2);
		assertEquals(LevelState.LEVEL_LOST, level.getLevelState());
		touch(6f, FIRST_BUTTON_Y);
		assertEquals(5, level.nrLives);
		assertEquals(12, level.blocks.size());
		assertEquals(LevelState.SHUFFLE_LEVEL, level.getLevelState());

		startPlay(level);
		level.nrLives = 1;
		dropBallBelowPaddle(level);
		frames(2);
		// The second button of the lost menu leads back to the chooser.
		touch(6f, SECOND_BUTTON_Y);
		assertEquals(GameState.CHOOSE_LEVEL, gameState());
	}

	@Test
	public void win() {
		// Stored best scores: 5 for level 1, which the win replaces, and 1000000 for level 2,
		// which it does not.
		prefs().putInteger(SelbeNoGame.SCORE_ATTRIBUTE + 1, 5);
		prefs().putInteger(SelbeNoGame.SCORE_ATTRIBUTE + 2, 1000000);
		Level level = openLevel(1);
		startPlay(level);
		breakAll(level);
		assertEquals(LevelState.LEVEL_WIN, level.getLevelState());
		// Winning level 1 unlocks level 2 both in the static field and in the preferences, and
		// stores the new score.
		assertEquals(2, SelbeNoGame.levelMaxReached);
		assertEquals(2, prefs().getInteger(SelbeNoGame.MAX_LEVEL_REACHED));
		assertEquals(level.score, prefs().getInteger(SelbeNoGame.SCORE_ATTRIBUTE + 1));

		// The first button of the win menu opens level 2 with the score back at zero, so its first
		// block scores 10.
		touch(6f, FIRST_BUTTON_Y);
		assertEquals(2, levelNum());
		assertEquals(LevelState.SHUFFLE_LEVEL, level.getLevelState());
		startPlay(level);
		hit(level, lowestFirst(level).get(0));
		assertEquals(10, level.score);
		breakAll(level);
		assertEquals(LevelState.LEVEL_WIN, level.getLevelState());
		assertEquals(3, prefs().getInteger(SelbeNoGame.MAX_LEVEL_REACHED));
		// A lower score leaves the stored best of level 2 untouched.
		assertEquals(1000000, prefs().getInteger(SelbeNoGame.SCORE_ATTRIBUTE + 2));

		// Winning level 1 again with three levels unlocked keeps the maximum at 3 rather than
		// lowering it.
		level = openLevel(1, 3);
		startPlay(level);
		breakAll(level);
		assertEquals(LevelState.LEVEL_WIN, level.getLevelState());
		assertEquals(3, SelbeNoGame.levelMaxReached);
	}

	@Test
	public void pause() {
		Level level = openLevel(1);
		startPlay(level);
		// The top-bar pause button opens and closes the menu; from the menu, its first button
		// resumes.
		touch(11.6f, TOP_BUTTONS_Y);
		assertEquals(LevelState.PAUSED_MENU, level.getLevelState());
		touch(11.6f, TOP_BUTTONS_Y);
		assertEquals(LevelState.RUNNING, level.getLevelState());
		touch(11.6f, TOP_BUTTONS_Y);
		touch(6f, FIRST_BUTTON_Y);
		assertEquals(LevelState.RUNNING, level.getLevelState());

		// Holding Back for two frames switches between running and the pause menu only once, and
		// leaves the win and lost menus as they are; a frame with the key up follows each case.
		LevelState[] states = { LevelState.RUNNING, LevelState.PAUSED_MENU, LevelState.LEVEL_WIN, LevelState.LEVEL_LOST };
		LevelState[] afterBack = { LevelState.PAUSED_MENU, LevelState.RUNNING, LevelState.LEVEL_WIN, LevelState.LEVEL_LOST };
		for (int i = 0; i < states.length; i++) {
			level.setLevelState(states[i]);
			when(input.isKeyPressed(Keys.BACK)).thenReturn(true);
			frames(2);
			assertEquals(afterBack[i], level.getLevelState());
			when(input.isKeyPressed(Keys.BACK)).thenReturn(false);
			frames(1);
		}

		level.setLevelState(LevelState.RUNNING);
		// The app pausing also opens the pause menu, whose second button returns to the chooser;
		// levelMaxReached set directly makes level 4, the first tile of the second row, playable
		// there.
		game.pause();
		assertEquals(LevelState.PAUSED_MENU, level.getLevelState());
		SelbeNoGame.levelMaxReached = 4;
		touch(6f, SECOND_BUTTON_Y);
		assertEquals(GameState.CHOOSE_LEVEL, gameState());
		touch(3f, 16.25f);
		assertEquals(4, levelNum());
	}

	@Test
	public void sound() {
		Level level = openLevel(1);
		startPlay(level);
		// The sound button mutes: playSounds and the stored volume become 0, and a sound plays at
		// volume 0; the next touch stores volume 1.
		touch(10.4f, TOP_BUTTONS_Y);
		assertEquals(0f, SelbeNoGame.playSounds, 0f);
		assertEquals(0f, prefs().getFloat(SelbeNoGame.VOLUME_CONFIGURATION, -1f), 0f);
		verify(sound).play(0f);
		touch(10.4f, TOP_BUTTONS_Y);
		assertEquals(1f, prefs().getFloat(SelbeNoGame.VOLUME_CONFIGURATION, -1f), 0f);
		// A third touch mutes again, so the stored 0 is what the next start reads.
		touch(10.4f, TOP_BUTTONS_Y);

		// On start the game takes the volume from the preferences over the static field.
		SelbeNoGame.playSounds = 1f;
		startGame(1);
		assertEquals(0f, SelbeNoGame.playSounds, 0f);
	}
}
