package com.selbeno;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;

/**
 * Runs the game on libGDX's headless backend: real files, atlas and preferences (kept under
 * target/), a mocked GL, and a mocked screen of 400 x 752 pixels, 32 pixels to a level unit.
 */
public abstract class GameTestBase {
	static final int SCREEN_WIDTH = 400;
	static final int SCREEN_HEIGHT = 752;
	static final float PIXELS_PER_UNIT = 32f;
	private static HeadlessApplication application;

	Input input;
	Graphics graphics;
	Sound sound;
	SelbeNoGame game;

	@Before
	public void setUpBackend() {
		// The application is static and made once. Gdx.app, files and preferences are shared by
		// every test, while GL, graphics, input and audio are replaced before each one.
		if (application == null) {
			HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
			// preferences are external files, relative to the home folder
			config.preferencesDirectory = Paths.get(System.getProperty("user.home")).toAbsolutePath()
					.relativize(Paths.get("target", "test-prefs").toAbsolutePath()).toString();
			// The adapter does nothing; tests drive SelbeNoGame by calling create and render
			// themselves.
			application = new HeadlessApplication(new ApplicationAdapter() {}, config);
		}
		// Shaders and programs get handle 1 and report success, so building a shader program on
		// create passes. Active attribute and uniform counts are 0, so none are enumerated.
		GL20 gl = mock(GL20.class);
		when(gl.glCreateShader(anyInt())).thenReturn(1);
		when(gl.glCreateProgram()).thenReturn(1);
		doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
		doAnswer(call -> {
			int parameter = call.getArgument(1);
			boolean count = parameter == GL20.GL_ACTIVE_ATTRIBUTES || parameter == GL20.GL_ACTIVE_UNIFORMS;
			return ((IntBuffer) call.getArgument(2)).put(0, count ? 0 : 1);
		}).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
		Gdx.gl = gl;
		Gdx.gl20 = gl;
		graphics = mock(Graphics.class);
		when(graphics.getWidth()).thenReturn(SCREEN_WIDTH);
		when(graphics.getHeight()).thenReturn(SCREEN_HEIGHT);
		when(graphics.getDensity()).thenReturn(1f);
		when(graphics.getDeltaTime()).thenReturn(1 / 60f);
		Gdx.graphics = graphics;
		input = mock(Input.class);
		Gdx.input = input;
		sound = mock(Sound.class);
		Audio audio = mock(Audio.class);
		// reading the file makes a missing sound fail as it would on a device
		when(audio.newSound(any())).thenAnswer(call -> ((FileHandle) call.getArgument(0)).readBytes().length > 0 ? sound : null);
		Gdx.audio = audio;
		// Preferences and the static fields outlive a test, so each test starts with nothing
		// stored, level 1 reached and sound on.
		Gdx.app.getPreferences(SelbeNoGame.PREFS_NAME).clear();
		Gdx.app.getPreferences(SelbeNoGame.PREFS_NAME).flush();
		SelbeNoGame.levelMaxReached = 1;
		SelbeNoGame.playSounds = 1f;
	}

	/** Starts the game as the backend does, with this many levels already unlocked. */
	SelbeNoGame startGame(int maxLevelStored) {
		// With 0 nothing is stored, and the game is left to write its own starting value.
		if (maxLevelStored > 0)
			Gdx.app.getPreferences(SelbeNoGame.PREFS_NAME).putInteger(SelbeNoGame.MAX_LEVEL_REACHED, maxLevelStored);
		game = new SelbeNoGame();
		// The same calls the backend makes: create, then one frame.
		game.create();
		game.render();
		return game;
	}

	/** Starts the game with levelNum unlocked and opens that level from the chooser's first page. */
	Level openLevel(int levelNum) {
		return openLevel(levelNum, levelNum);
	}

	Level openLevel(int levelNum, int maxLevelStored) {
		startGame(maxLevelStored);
		int tile = levelNum - 1;
		// First-page tiles: 3 columns 3.25 apart from x 3, and rows 4.25 apart down from y 20.5.
		// For example, level 4 is at (3, 16.25). Level 16 starts the next page.
		touch(3f + 3.25f * (tile % 3), 20.5f - 4.25f * (tile / 3));
		return level();
	}

	/** Lets the shuffle of a colour level run out, then starts play with a touch. */
	void startPlay(Level level) {
		while (level.getLevelState() == Level.LevelState.SHUFFLE_LEVEL)
			frames(1);
		touch(5f, 4f);
		assertEquals(Level.LevelState.RUNNING, level.getLevelState());
	}

	/** A touch at a point of the level, in level units, seen by the next frame. */
	void touch(float x, float y) {
		// Screen y counts down from the top: y 20.5 becomes 752 - 656 = 96.
		touchPixels(Math.round(x * PIXELS_PER_UNIT), Math.round(SCREEN_HEIGHT - y * PIXELS_PER_UNIT));
	}

	void touchPixels(int screenX, int screenY) {
		when(input.getX()).thenReturn(screenX);
		when(input.getY()).thenReturn(screenY);
		// justTouched is true for exactly one frame.
		when(input.justTouched()).thenReturn(true);
		game.render();
		when(input.justTouched()).thenReturn(false);
	}

	void frames(int count) {
		for (int i = 0; i < count; i++)
			game.render();
	}

	Level level() {
		return (Level) field(game, "currentLevel");
	}

	SelbeNoGame.GameState gameState() {
		return (SelbeNoGame.GameState) field(game, "gameState");
	}

	static Object field(Object owner, String name) {
		try {
			// getDeclaredField looks only at the runtime class, not its superclasses.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The level's breakable blocks, the lowest first: hit in this order, none hides another. */
	static List<Block> lowestFirst(Level level) {
		List<Block> breakable = new ArrayList<Block>();
		for (Block block : level.blocks)
			if (block.getBlockType() != Block.BlockType.BIndestructible)
				breakable.add(block);
		breakable.sort((a, b) -> Float.compare(a.getBlockPosition().y, b.getBlockPosition().y));
		return breakable;
	}

	/** Hits the breakable blocks from the lowest up, one a frame, until the level stops running. */
	void breakAll(Level level) {
		for (Block block : lowestFirst(level))
			if (level.getLevelState() == Level.LevelState.RUNNING)
				hit(level, block);
	}

	void hit(Level level, Block block) {
		aimAt(level, block);
		game.render();
	}

	/** Puts the ball just below a block, moving straight up into it. */
	static void aimAt(Level level, Block block) {
		// The ball starts 0.45 below the block's position and 0.495 to the right of it, moving
		// straight up.
		level.ball.setCurrentPosition(block.getBlockPosition().x + 0.495f, block.getBlockPosition().y - 0.45f);
		level.ball.setCurrentVelocity(0f, Ball.VELOCITY_NORM);
	}
}
