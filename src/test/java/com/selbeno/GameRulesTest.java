/*
 * Checks the rules under the features at their limits: where chooser tiles and arrows begin, where
 * the paddle stops at each wall at both widths, the 25 to 155 degree range of paddle rebounds, the
 * faces of a block, a ball touching two blocks, mission counting, and the missions of every level
 * file. Tests run through the same headless game as GameTestBase, or on a bare Platform or Mission
 * where no game is needed.
 */
package com.selbeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selbeno.Block.BlockType;
import com.selbeno.SelbeNoGame.GameState;
import java.util.List;
import org.junit.Test;

/** The rules that the features rest on, at their edges. */
public class GameRulesTest extends GameTestBase {

	@Test
	public void chooserTilesAndArrowsAtTheirEdges() {
		// Pixels just outside level 1's tile on each side, and just left of the right arrow, must
		// change neither the game state nor the page.
		startGame(16);
		// level 1's tile spans x 1.75 to 4.25 (pixels 56 to 136) and y 19 to 22 (pixels 144 to 48)
		int[][] justOutside = { { 55, 96 }, { 137, 96 }, { 60, 47 }, { 60, 145 }, { 345, 376 } };
		for (int[] pixel : justOutside) {
			touchPixels(pixel[0], pixel[1]);
			frames(3);
			assertEquals(GameState.CHOOSE_LEVEL, gameState());
			assertEquals(0, field(field(game, "chooseLevel"), "currentPage"));
		}
		// the right arrow starts at x 10.8, pixel 345.6
		touchPixels(346, 376);
		frames(3);
		assertEquals(1, field(field(game, "chooseLevel"), "currentPage"));
		// The touch at (57, 49) falls just inside the tile's top left corner, which on the second
		// page is level 16.
		touchPixels(57, 49);
		assertEquals(16, field(level(), "levelNum"));
	}

	@Test
	public void paddleStopsAtBothWallsAtNormalAndExtendedWidth() {
		// Sixty updates of 1/60 s move a Platform built with null toward targets past each wall,
		// and it stops with its x at 1.625 and 10.875.
		Platform platform = new Platform(null);
		float[][] targetsAndLimits = { { 0f, 1.625f }, { 20f, 10.875f } };
		for (float[] targetAndLimit : targetsAndLimits) {
			platform.changeTargetPosition(targetAndLimit[0], 1f);
			for (int i = 0; i < 60; i++)
				platform.updatePosition(1 / 60f);
			assertEquals(targetAndLimit[1], platform.getCurrentPosition().x, 0.001f);
		}
		// Extending at x 10.875 pulls the paddle in to 10.25 at once; at the left wall it stops at
		// 2.25 with its bounds starting at 0.25, so it reaches 2 either side of its x, which also
		// puts its right edge at 12.25.
		platform.activateExtend();
		assertEquals(10.25f, platform.getCurrentPosition().x, 0.001f);
		platform.changeTargetPosition(0f, 1f);
		for (int i = 0; i < 60; i++)
			platform.updatePosition(1 / 60f);
		assertEquals(2.25f, platform.getCurrentPosition().x, 0.001f);
		assertEquals(0.25f, platform.getBoundRectangle().x, 0.001f);
	}

	@Test
	public void paddleAngleIsKeptBetween25And155Degrees() {
		Level level = openLevel(1);
		startPlay(level);
		// Hits far to the right and far to the left of the paddle come back at 25 and 155 degrees,
		// the ends of the allowed range.
		float[] hitOffsets = { 1.3f, -1.5f };
		float[] angles = { 25f, 155f };
		for (int i = 0; i < hitOffsets.length; i++) {
			level.ball.setCurrentPosition(level.platform.getCurrentPosition().x + hitOffsets[i], 2.5f);
			level.ball.setCurrentVelocity(0f, -2f);
			frames(1);
			assertEquals(angles[i], level.ball.getCurrentVelocity().angleDeg(), 0.01f);
		}
	}

	@Test
	public void ballBouncesOffEachSideOfABlock() {
		Level level = openLevel(1);
		startPlay(level);
		level.blocks.clear();
		Block block = new Block(BlockType.BIndestructible, 5.25f, 12f);
		level.blocks.add(block);
		// start position, velocity, and where the ball must end: against the side it came from
		float[][] cases = {
				{ 5.745f, 11.55f, 0f, 14f, 5.745f, 11.65f },
				{ 5.745f, 13.44f, 0f, -14f, 5.745f, 13.34f },
				{ 4.8f, 12.495f, 14f, 0f, 4.9f, 12.495f },
				{ 6.69f, 12.495f, -14f, 0f, 6.59f, 12.495f } };
		// At 14 units a second a frame moves the ball about 0.233: from below, 11.55 would reach
		// about 11.78, but the ball stops at 11.65 with its velocity reversed; it likewise stops
		// 0.35 short of the left face and 0.34 past the top and right faces.
		for (float[] c : cases) {
			level.ball.setCurrentPosition(c[0], c[1]);
			level.ball.setCurrentVelocity(c[2], c[3]);
			frames(1);
			assertEquals(c[4], level.ball.getCurrentPosition().x, 0.001f);
			assertEquals(c[5], level.ball.getCurrentPosition().y, 0.001f);
			assertEquals(-c[2], level.ball.getCurrentVelocity().x, 0.001f);
			assertEquals(-c[3], level.ball.getCurrentVelocity().y, 0.001f);
		}
	}

	@Test
	public void ballHittingTwoBlocksBreaksTheOneItMeetsFaceOn() {
		Level level = openLevel(1);
		startPlay(level);
		// a pair side by side hit from below and a pair one above the other hit from the left;
		// each time the ball grazes the corner of the first block and meets the second face on
		float[][] cases = { { 6.25f, 12f, 6.48f, 11.564f, 0f, 14.14f }, { 5.25f, 13f, 4.814f, 13.2f, 14.14f, 0f } };
		for (float[] c : cases) {
			level.blocks.clear();
			Block grazed = new Block(BlockType.BRed, 5.25f, 12f);
			level.blocks.add(grazed);
			level.blocks.add(new Block(BlockType.BRed, c[0], c[1]));
			level.ball.setCurrentPosition(c[2], c[3]);
			level.ball.setCurrentVelocity(c[4], c[5]);
			frames(1);
			// Only the block met face on is broken, and the ball reverses along the axis it moved
			// on.
			assertEquals(1, level.blocks.size());
			assertTrue(level.blocks.contains(grazed));
			assertEquals(-c[4], level.ball.getCurrentVelocity().x, 0.001f);
			assertEquals(-c[5], level.ball.getCurrentVelocity().y, 0.001f);
		}
	}

	@Test
	public void missionsCountOnlyTheirOwnBlocks() {
		// A colour mission ignores other colours and calls without a colour; once complete, hits
		// of its colour still return true while the count stays at 0.
		Mission red = new Mission(2, BlockType.BRed);
		assertFalse(red.decreaseBlock(BlockType.BBlue));
		assertFalse(red.decreaseBlock());
		assertTrue(red.decreaseBlock(BlockType.BRed));
		assertTrue(red.decreaseBlock(BlockType.BRed));
		assertTrue(red.isComplete());
		assertTrue(red.decreaseBlock(BlockType.BRed));
		assertEquals(0, red.numBlocos);

		// A destroy-all mission counts calls without a colour and returns false once complete.
		Mission all = new Mission(1);
		assertTrue(all.decreaseBlock());
		assertTrue(all.isComplete());
		assertFalse(all.decreaseBlock());
		assertTrue(all.isComplete());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void everyShippedLevelOpensAndItsMissionsCanBeCompleted() {
		startGame(1);
		for (int levelNum = 1; levelNum <= SelbeNoGame.NUM_LEVELS_GAME; levelNum++) {
			// Builds each level straight from its file with the started game's camera, batch, font
			// and UI camera.
			Level level = new Level(game.camera, game.batch, game.font, game.uiCamera, levelNum);
			List<Mission> missions = (List<Mission>) field(level, "missions");
			// A destroy-all level must have one mission asking for exactly its non-grey blocks; a
			// colour level must have three missions, each needing no more blocks of its colour
			// than the level holds.
			boolean destroyAll = missions.get(0).missionType == Mission.MissionType.DESTROY_ALL;
			assertEquals("level " + levelNum, destroyAll ? 1 : 3, missions.size());
			for (Mission mission : missions) {
				int blocks = 0;
				for (Block block : level.blocks)
					if (destroyAll ? block.getBlockType() != BlockType.BIndestructible : block.getBlockType() == mission.blockType)
						blocks++;
				assertTrue("level " + levelNum, destroyAll ? blocks == mission.numBlocos : blocks >= mission.numBlocos);
			}
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void levelFileMissionLineWithOtherThanTwoFieldsAddsNoMission() {
		startGame(1);
		// levels/31.txt, a test file: missions "1 1", "2" and "3 1 5", then one green block
		Level level = new Level(game.camera, game.batch, game.font, game.uiCamera, 31);
		List<Mission> missions = (List<Mission>) field(level, "missions");
		// Only the two-field line becomes a mission, and the block after the mission lines is
		// still read.
		assertEquals(1, missions.size());
		assertEquals(BlockType.BGreen, missions.get(0).blockType);
		assertEquals(1, level.blocks.size());
	}
}
