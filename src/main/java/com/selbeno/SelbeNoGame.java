package com.selbeno;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.input.GestureDetector;

/**
 * Owns the top-level state machine, switching each frame between the level chooser and the running
 * level.
 */
public class SelbeNoGame extends ApplicationAdapter {
	public static final int NUM_LEVELS_GAME = 30;

	//width and height of the level on units
	public static final float LEVEL_WIDTH = 12.5f;
	public static final float LEVEL_HEIGHT = 23.5f;
	//level border thickness in units
	public static final float BORDER_THICKNESS = 0.25f;
	//MAX Level of the game tha player has already reached
    public static int levelMaxReached = 1;
    //sound volume
    public static float playSounds = 1.0f;
    SpriteBatch batch;					//to draw background and stuff
	OrthographicCamera camera;			//to draw on the local left corner
	OrthographicCamera uiCamera;		//to draw score and mission on top of the screen
	BitmapFont font;

	private GameState gameState = GameState.CHOOSE_LEVEL;
	private Level currentLevel;
	private ChooseLevel chooseLevel;
	
	private GameGestureListener gameGestureListener;
	private int numLevelPlaying;
	
	//preferences that will be used in the game 
	public static final String MAX_LEVEL_REACHED = "SelbeNo.Maxlevel";
	public static final String VOLUME_CONFIGURATION = "SelbeNo.VolumeOn";
	public static final String SCORE_ATTRIBUTE = "SelbeNo.Level";
	public static final String PREFS_NAME = "GlassBrickBreackerPREFS";
	public static Preferences prefs;

	//running, the game is running
	//choose level, the screen that allows level choosing
	//game over, when the player lose all lives and all high score is shown
	public enum GameState{
		LEVEL_RUNNING, CHOOSE_LEVEL, GAME_OVER
	}
	
	@Override
	public void create () {
		//creates all the elements we will use on the program execution
		
		batch = new SpriteBatch();
		font = new BitmapFont();

		// The UI camera works in screen pixels. Centering it at half the viewport puts the origin
		// at the bottom-left corner.
		uiCamera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		uiCamera.position.set(uiCamera.viewportWidth/2, uiCamera.viewportHeight/2, 0);
		uiCamera.update();

		//creates the camera with standard level size
		camera = new OrthographicCamera(LEVEL_WIDTH, LEVEL_HEIGHT);
		camera.position.set(camera.viewportWidth/2, camera.viewportHeight/2, 0);
		camera.update();
		batch.setProjectionMatrix(camera.combined);
		
		Assets.loadAssets();
		
		currentLevel = null;
		gameGestureListener = new GameGestureListener();
		
		prefs = Gdx.app.getPreferences(PREFS_NAME);
		
		playSounds = prefs.getFloat(VOLUME_CONFIGURATION, 1.0f);
		
		// -1 marks a missing entry. Because levelMaxReached starts at 1, a first run stores 1
		// instead of loading the stored value.
		int storedMaxLevel = prefs.getInteger(MAX_LEVEL_REACHED,-1);
		
		//First Time app is running
		if(storedMaxLevel<levelMaxReached){//salvar o maior score
			prefs.putInteger(MAX_LEVEL_REACHED, levelMaxReached);
			prefs.flush();
		}else
			levelMaxReached = storedMaxLevel;
		
		chooseLevel = new ChooseLevel(camera,batch,levelMaxReached);
        
        // Scales the font with screen height. A 1920 px tall screen gets an extra 1.2, and a 960
        // px screen gets 0.6.
        font.getData().scale(Gdx.graphics.getHeight()*1.2f/1920.0f);
        // Catches the Android back key so it does not close the app directly.
        Gdx.input.setCatchBackKey(true);
	}

	@Override
	public void render () {

		if(gameState == GameState.LEVEL_RUNNING){		
			// The update runs before rendering, so a level that asks to leave is not drawn again
			// in that frame.
			Level.LevelState levelState = currentLevel.updateLevel(Gdx.graphics.getDeltaTime());
			if (levelState == Level.LevelState.CHANGE_TO_CHOOSE_LEVEL){//goes back to choose level screen
				gameState=GameState.CHOOSE_LEVEL;
				// Passes the progress reached during play to the chooser so it can show newly
				// reached levels.
				chooseLevel.setMaxLevelReached(levelMaxReached);
			}
			else{
				currentLevel.renderLevel();
			}
		}else{
			if(gameState == GameState.CHOOSE_LEVEL){
				numLevelPlaying = chooseLevel.updateChooseLevel();
				if(numLevelPlaying!=-1){//if one level is chosen
					currentLevel = new Level(camera, batch, font, uiCamera, numLevelPlaying);
					gameState = GameState.LEVEL_RUNNING;
					gameGestureListener.setLevel(currentLevel);
					gameGestureListener.setGameState(gameState);

					// A new multiplexer is built each time a level starts. It replaces any earlier
					// input processor, so the listener always points at the current level.
					InputMultiplexer im = new InputMultiplexer();
			        // The tap area is scaled by screen density. The other arguments are the tap
			        // interval of 0.4 s, long press of 1.1 s and fling delay of 0.15 s.
			        im.addProcessor(new GestureDetector(1.0f * Gdx.graphics.getDensity(), 0.4f, 1.1f, 0.15f, gameGestureListener));
			        im.addProcessor(new InputProcessor() {
						
						@Override
						public boolean touchUp(int screenX, int screenY, int pointer, int button) {
							// Lifting a finger launches a glued ball. This works only while a
							// level is running.
							if(gameState == GameState.LEVEL_RUNNING && currentLevel.getLevelState() == Level.LevelState.BALL_GLUED){
			    	   			currentLevel.setLevelState(Level.LevelState.RUNNING);
			    	   		}
							// Returning false lets other processors still receive the event.
							return false;
						}
						
						@Override
						public boolean touchDragged(int screenX, int screenY, int pointer) {
							return false;
						}
						
						@Override
						public boolean touchDown(int screenX, int screenY, int pointer, int button) {
							return false;
						}
						
						@Override
						public boolean scrolled(float amountX, float amountY) {
							return false;
						}
						
						@Override
						public boolean mouseMoved(int screenX, int screenY) {
							return false;
						}
						
						@Override
						public boolean keyUp(int keycode) {
							return false;
						}
						
						@Override
						public boolean keyTyped(char character) {
							return false;
						}
						
						@Override
						public boolean keyDown(int keycode) {
							return false;
						}
					});
					
			        Gdx.input.setInputProcessor(im);
				}else{
					chooseLevel.render();
				}
			}
		}

	}
	
	@Override
	public void dispose () {
		//libera os recursos de todos esses elementos
		batch.dispose();
		font.dispose();
	}
	
	@Override
	public void resize(int width, int height) {
        camera.update();

    }
	
	@Override
	public void pause(){
		// Going to the background while playing opens the pause menu, so play does not continue
		// unseen.
		if(gameState == GameState.LEVEL_RUNNING){
			currentLevel.setLevelState(Level.LevelState.PAUSED_MENU);
		}
    }

    @Override
    public void resume() {
    }
}
