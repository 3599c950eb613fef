package com.selbeno;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.selbeno.Block.BlockType;
import com.selbeno.Boost.BoostType;
import com.selbeno.Mission.MissionType;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Level {
	
	public enum Direction { UP, DOWN, LEFT, RIGHT }
	public enum LevelState { RUNNING,PAUSE,LOOSE_LIFE,LEVEL_WIN,LEVEL_LOST, SHUFFLE_LEVEL,CHANGE_TO_CHOOSE_LEVEL, BALL_GLUED,PAUSED_MENU,BALL_FADING }

	private static final float BUTTON1_MENU_Y_COORD = 8.0f; // coordinates for buttons on menus
	private static final float BUTTON2_MENU_Y_COORD = 5.0f;
	private static final float BUTTON_MENU_X_COORD = 3.5f;
	private static final float BUTTON_MENU_HEIGHT = 2.0f;
	private static final float BUTTON_MENU_WIDTH = 5.0f;
	
	private static final int MIN_DEGREE_VEL = 25;
	private static final int MAX_DEGREE_VEL = 155;
	
	private static final Vector2 compass[] = new Vector2[] {
			new Vector2(0.0f, 1.0f),	// up
			new Vector2(1.0f, 0.0f),	// right
			new Vector2(0.0f, -1.0f),	// down
			new Vector2(-1.0f, 0.0f)   //left
	};
	
	final int BLOCKS_HORIZONTAL = 12;
	final int BLOCKS_VERTICAL = 23;
	
	OrthographicCamera camera;
	SpriteBatch batch;
	Platform platform;
	Ball ball;
	
	Vector2 velocityAux;
	
	private int numHits = 0;
	private final float PAUSE_X_COORD = 11.2f;
	private final float PAUSE_Y_COORD = 21.85f;
	private final float PAUSE_WIDTH = 0.8f;
	private final float VOLUME_X_COORD = 10.0f;
	private final float VOLUME_WIDTH = 0.8f;
	
	private final int SCORE_INC_STEP = 10;
	private int score_increment = SCORE_INC_STEP;
	private final int SCORE_BOOST_INCREMENT = 50;
	private final int MAX_SHUFFLE_ITERATIONS = 5;
	
	private boolean isRandomLevel = false;
	private MissionType levelType;
	
	private final int NUM_LIVES_INITIAL = 5;
	int nrLives = NUM_LIVES_INITIAL;
	/**
	 * Static, so the shuffle count is shared by all Level instances; it is reset to 0 before each
	 * shuffle sequence.
	 */
	private static int nrShuffleIterations = 0;
	
	int score = 0;
	
	List<Boost> boosts = new ArrayList<Boost>();
	List<Block> blocks = new ArrayList<Block>();
	List<Block> eliminatedBlocks = new ArrayList<Block>();
	
	// bound points and displacement vector for collisions with blocks
	Vector2 leftBot = new Vector2();
	Vector2 leftTop = new Vector2();
	Vector2 rightTop = new Vector2();
	Vector2 rightBot = new Vector2();
	Vector2 displacement = new Vector2();
	Vector2 maxDisplacement = new Vector2();
	Vector2 centerCirc = new Vector2();
	
	private int iteration_fading = 0;
	
	private List<Mission> missions = new ArrayList<Mission>();
	private final BlockType arrBlockTypes[] = new BlockType[] { BlockType.BIndestructible, BlockType.BGreen, 
			BlockType.BRed, BlockType.BBlue,BlockType.BYellow, BlockType.BOrange, BlockType.BPurple, BlockType.BPink };
	
	BitmapFont font;
	OrthographicCamera uiCamera;
	
	private Vector3 touchCoordinates;
	private boolean backKeyPressedAnt = false;
	private int levelNum;
	private LevelState levelState;
	

	public LevelState getLevelState(){
		return levelState;
	}
	
	public void setLevelState(LevelState s)
	{
		levelState = s;
	}
	
	public Level(OrthographicCamera camera, SpriteBatch batch, BitmapFont font, OrthographicCamera uiCamera,int levelNum) {
		this.levelNum = levelNum;
		levelState = LevelState.PAUSE;
		this.camera = camera;
		this.batch = batch;
		this.font = font;
		this.font.setColor(Color.BLACK);
		this.uiCamera = uiCamera;
		loadLevel();
	}
	
	
	/**
	 * 
	 * @return True in case the level is completed
	 */
	private boolean checkWin()
	{
		for(Mission m: missions)
			if(m.isComplete() == false)
				return false;
		return true;	
	}
	
	/**
	 * Change the platform's command to move to the finger
	 * location
	 * @param x	x screen position
	 * @param y	y screen position
	 */
	public void dragPlatform(float x, float y)
	{
		touchCoordinates = new Vector3(x, y, 0.0f);
		camera.unproject(touchCoordinates);
		platform.changeTargetPosition(touchCoordinates.x, touchCoordinates.y);
	}
	
	
	private void treatBoost(Boost b)
	{
		score += SCORE_BOOST_INCREMENT;
		Assets.powerupSound.play(SelbeNoGame.playSounds);
		if(b.getType() == BoostType.LIFE)
			nrLives++;
		else if(b.getType() == BoostType.EXTEND)
			platform.activateExtend();
		else if(b.getType() == BoostType.GLUE)
			platform.activateGlue();
		else if(b.getType() == BoostType.UNSTOPPABLE)
			ball.getUnstoppable().activate();
	}
	
	
	/**
	 * Updates the level's logic 
	 * @param deltaTime Time elapsed from previous frame
	 * @return current level state
	 */
	public LevelState updateLevel(float deltaTime)
	{
		boolean backKeyPressed = Gdx.input.isKeyPressed(Keys.BACK);
		// Only the press edge of BACK is acted on, so holding the key does not keep toggling the
		// menu.
		if(backKeyPressed == true && backKeyPressedAnt == false)
		{
			if(levelState == LevelState.PAUSED_MENU)
				levelState = LevelState.RUNNING;
			else
			{
				if(levelState == LevelState.SHUFFLE_LEVEL)
					Assets.shufflingSound.stop();
				// Back does nothing on the win and lose screens, so their menus stay up, nor while
				// the ball fades after a lost life, as Continue would resume with the ball below.
				if(levelState != LevelState.LEVEL_WIN && levelState != LevelState.LEVEL_LOST
						&& levelState != LevelState.BALL_FADING)
					levelState = LevelState.PAUSED_MENU;
			}
		}
		backKeyPressedAnt = backKeyPressed;
			
		if(levelState == LevelState.RUNNING)
		{
			if(Gdx.input.justTouched())
			{
				touchCoordinates = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0.0f);
				camera.unproject(touchCoordinates);
				platform.changeTargetPosition(touchCoordinates.x, touchCoordinates.y);
				checkPauseButtonHit(touchCoordinates);
				checkSoundButtonHit(touchCoordinates);
			}
			platform.updatePosition(deltaTime);
			ball.updatePosition(deltaTime);
			doCollisions();
			// A removed boost is removed once, and i steps back so the boost shifted into i is not
			// skipped.
			for(int i = 0; i < boosts.size(); ++i)
			{
				Boost b = boosts.get(i);
				b.updatePosition(deltaTime);
				if(b.getBoundRectangle().overlaps(platform.getBoundRectangle()))
				{
					treatBoost(b);
					boosts.remove(i--);
				}
				else if(b.getCurrentPosition().y < 1.0f)
					boosts.remove(i--);
			}
			
			if(checkWin() == true)
			{
				levelState = LevelState.LEVEL_WIN;
				Assets.winningSound.play(SelbeNoGame.playSounds);
				saveScore();
				if(levelNum == SelbeNoGame.levelMaxReached && SelbeNoGame.levelMaxReached < SelbeNoGame.NUM_LEVELS_GAME)
				{
					// update the new level that the player completed
					SelbeNoGame.levelMaxReached++;
					SelbeNoGame.prefs.putInteger(SelbeNoGame.MAX_LEVEL_REACHED, SelbeNoGame.levelMaxReached);
					SelbeNoGame.prefs.flush();
				}
			}
			
			// ball fell below the platform: lose life
			if(ball.getCurrentPosition().y <= Ball.LOWER_HEIGHT)
				levelState = LevelState.LOOSE_LIFE;
		
		}
		else if(levelState == LevelState.PAUSE)
		{
			if(Gdx.input.justTouched())
			{
				levelState = LevelState.RUNNING;
				touchCoordinates = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0.0f);
				camera.unproject(touchCoordinates);
				checkPauseButtonHit(touchCoordinates);
			}
		}
		else if(levelState == LevelState.LOOSE_LIFE)
		{
			// remove active boost effects
			boosts.clear();
			platform.resetBoosts();
			ball.getUnstoppable().resetBoost();
			Assets.looseLifeSound.play(SelbeNoGame.playSounds);
			nrLives--;
			score_increment = SCORE_INC_STEP;
			if(nrLives > 0)
			{
				levelState = LevelState.BALL_FADING;
				iteration_fading = 1;
			}
			else
				// Lost game
				levelState = LevelState.LEVEL_LOST;
		}
		else if (levelState == LevelState.BALL_FADING)
		{
			try {
				// Fading sleeps 75 ms per update on the render thread; iteration_fading goes 1, 2,
				// 3, 4, so the fade lasts three updates (about 225 ms) before the ball is reset.
				Thread.sleep(75);
			} catch (InterruptedException e) { }
			iteration_fading++;
			// At 4 the render alpha would be 1 - 0.25 * 4 = 0, so the ball is reset exactly when
			// it has become invisible.
			if(iteration_fading == 4)
			{
				ball.resetBallState(platform.getCurrentPosition().x);
				if(isRandomLevel == true)
				{
					// On random levels the blocks destroyed so far are put back and reshuffled, so
					// a lost life restores the whole board while mission progress is kept.
					for(int i = 0; i < eliminatedBlocks.size(); ++i)
						blocks.add(eliminatedBlocks.get(i));
					eliminatedBlocks.clear();
					nrShuffleIterations = 0;
					levelState = LevelState.SHUFFLE_LEVEL;
					Assets.shufflingSound.loop(SelbeNoGame.playSounds);
				}
				else
					levelState = LevelState.PAUSE;
			}
			
		}
		else if (levelState == LevelState.LEVEL_LOST)
		{
			if(Gdx.input.justTouched())
			{
				touchCoordinates = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0.0f);
				camera.unproject(touchCoordinates);
				handleLooseMenu(touchCoordinates);
			}
		}
		else if (levelState == LevelState.SHUFFLE_LEVEL)
		{
			// The first shuffle step runs without delay so the board changes at once; later steps
			// sleep 125 ms, blocking the render thread, so MAX_SHUFFLE_ITERATIONS 5 gives six
			// shuffles and about 625 ms of blocked frames.
			if(nrShuffleIterations != 0) // first iteration no delay
			{
				try {
					Thread.sleep(125);
				} catch (InterruptedException e){ }
			}
			nrShuffleIterations++;
			shuffleBlocks();
			if(nrShuffleIterations > MAX_SHUFFLE_ITERATIONS)
			{
				levelState = LevelState.PAUSE;
				nrShuffleIterations = 0;
				Assets.shufflingSound.stop();
			}
		}
		else if (levelState == LevelState.LEVEL_WIN)
		{
			if(Gdx.input.justTouched())
			{
				touchCoordinates = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0.0f);
				camera.unproject(touchCoordinates);
				handleWinMenu(touchCoordinates);
			}
		}
		else if (levelState == LevelState.BALL_GLUED)
		{
			float distanceShifted = platform.updatePosition(deltaTime);
			// While glued the ball moves by the distance the platform moved, so it stays stuck at
			// the same point on the platform.
			ball.setCurrentPosition(ball.getCurrentPosition().x+distanceShifted, ball.getCurrentPosition().y);
			for(int i = 0; i < boosts.size(); ++i)
			{
				Boost b = boosts.get(i);
				b.updatePosition(deltaTime);
				if(b.getBoundRectangle().overlaps(platform.getBoundRectangle()))
				{
					treatBoost(b);
					boosts.remove(i--);
				}
				else if(b.getCurrentPosition().y < 1.0f)
					boosts.remove(i--);
			}
		}
		else if(levelState == LevelState.PAUSED_MENU)
		{
			if(Gdx.input.justTouched())
			{
				touchCoordinates = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0.0f);
				camera.unproject(touchCoordinates);
				handlePausedMenu(touchCoordinates);
			}
		}
		
		return levelState;
	}
	
	/**
	 * Shuffle block types
	 */
	private void shuffleBlocks()
	{
		Random rand = new Random();
		for(int i = 0; i < blocks.size(); ++i)
		{
			// Each block swaps type with a random block; indestructible blocks take part on
			// neither side, so their positions stay fixed.
			int randomPosition = rand.nextInt(blocks.size());
			Block b1 = blocks.get(i);
			BlockType t = b1.getBlockType();
			Block b2 = blocks.get(randomPosition);
			
			// indestructible blocks are never swapped
			if(t != BlockType.BIndestructible && b2.getBlockType() != BlockType.BIndestructible)
			{
				b1.setBlockType(b2.getBlockType());
				b2.setBlockType(t);
			}
		}
	}
	
	/**
	 * Get horizontal and vertical directions of the ball
	 */
	private Direction[] getDirections()
	{
		Direction[] dir =new Direction[2];
		if(ball.getCurrentVelocity().x < 0.0f)
			dir[0] = Direction.LEFT;
		else
			dir[0] = Direction.RIGHT;
		
		if(ball.getCurrentVelocity().y < 0.0f)
			dir[1] = Direction.DOWN;
		else		
			dir[1] = Direction.UP;
		return dir;
	}
	
	/**
	 * Handle collisions between a block and the ball
	 * @param block Block
	 * @param ball Ball
	 * @return The collision direction
	 */
	private Direction handleCollision(Block block, Ball ball)
	{	
		// The bound points
		leftBot.x = block.getBoundRectangle().getX();
		leftBot.y = block.getBoundRectangle().getY();
		leftTop.x = leftBot.x;
		leftTop.y = leftBot.y + block.getBoundRectangle().getHeight();
		
		rightBot.x = leftBot.x + block.getBoundRectangle().getWidth();
		rightBot.y = leftBot.y;
		
		rightTop.x = rightBot.x;
		rightTop.y = leftTop.y;
		
		centerCirc.x = ball.getBoundCircle().x;
		centerCirc.y = ball.getBoundCircle().y;
		
		float maxdistance = 0.0f;
		Direction dir = Direction.LEFT;
		maxDisplacement.x = 0.0f;
		maxDisplacement.y = 0.0f;
		
		final Direction[] ballDir = getDirections();
		
		// Left side
		float displacementDistance = intersectSegmentCircleDisplace(leftBot, leftTop, centerCirc, ball.getBoundCircle().radius, displacement);
		// A side is counted only when the ball moves towards it, so the left face only when the
		// ball moves right. The deepest qualifying side wins.
		if( displacementDistance != Float.POSITIVE_INFINITY
			&& ballDir[0] == Direction.RIGHT
			&& Math.abs(displacementDistance) > Math.abs(maxdistance))
		{
			maxdistance = displacementDistance;
			maxDisplacement.x = displacement.x;
			maxDisplacement.y = displacement.y;
			dir = Direction.LEFT;
		}
		
		// right side
		displacementDistance = intersectSegmentCircleDisplace(rightBot, rightTop, centerCirc, ball.getBoundCircle().radius, displacement);
		if( displacementDistance != Float.POSITIVE_INFINITY
			&& ballDir[0] == Direction.LEFT 
			&&Math.abs(displacementDistance) > Math.abs(maxdistance) )
		{
			maxdistance = displacementDistance;
			maxDisplacement.x = displacement.x;
			maxDisplacement.y = displacement.y;
			dir = Direction.RIGHT;
		}
		
		
		// Top side
		displacementDistance = intersectSegmentCircleDisplace(leftTop, rightTop, centerCirc, ball.getBoundCircle().radius, displacement);
		if( displacementDistance != Float.POSITIVE_INFINITY
			&& ballDir[1] == Direction.DOWN
			&& Math.abs(displacementDistance) > Math.abs(maxdistance))
		{
			maxdistance = displacementDistance;
			maxDisplacement.x = displacement.x;
			maxDisplacement.y = displacement.y;
			dir = Direction.UP;
		}
		
		// Bottom side
		displacementDistance = intersectSegmentCircleDisplace(leftBot, rightBot, centerCirc, ball.getBoundCircle().radius, displacement);
		if( displacementDistance != Float.POSITIVE_INFINITY
			&& ballDir[1] == Direction.UP
			&& Math.abs(displacementDistance) > Math.abs(maxdistance))
		{
			maxdistance = displacementDistance;
			maxDisplacement.x = displacement.x;
			maxDisplacement.y = displacement.y;
			dir = Direction.DOWN;
		}
		// remove the block's overlap with the ball 
		repositionBall(maxdistance);
		return dir;
	}
	
	/**
	 * Distance from point to the segment start-end when it is below radius, with displacement set
	 * to the unit vector from the segment's closest point towards point
	 * @return that distance, or Float.POSITIVE_INFINITY when the segment is not that close
	 */
	private static float intersectSegmentCircleDisplace(Vector2 start, Vector2 end, Vector2 point, float radius, Vector2 displacement)
	{
		Vector2 closest = Intersector.nearestSegmentPoint(start, end, point, new Vector2());
		float distance = closest.dst(point);
		if(distance >= radius)
			return Float.POSITIVE_INFINITY;
		displacement.set(point).sub(closest).nor();
		return distance;
	}
	
	/**
	 * Reposition the ball after collision
	 * @param maxDistance distance to correct the ball position
	 */
	private void repositionBall(float maxDistance)
	{
		ball.setCurrentPosition(ball.getCurrentPosition().x + maxDisplacement.x * maxDistance,
				ball.getCurrentPosition().y + maxDisplacement.y * maxDistance);	
	}
	
	private float clamp(float value, float min, float max)
	{
		return Math.max(min, Math.min(max, value));
	}
	
	/**
	 * Handles a ball/block collision by reflecting the ball on the closest side
	 * @param block Block
	 * @param ball Ball
	 */
	private void handleCollisionImproved(Block block, Ball ball)
	{
		// get center point circle first 
	    Vector2 center = ball.currentPosition;
	    // calculate AABB info (center, half-extents)
	    Vector2 aabb_half_extents = new Vector2(0.495f, 0.495f);
	    Vector2 aabb_center = new Vector2(block.getBlockPosition().x + 0.495f,
	    								  block.getBlockPosition().y + 0.495f);
	    
	    // get difference vector between both centers
	    Vector2 difference = new Vector2(center.x - aabb_center.x, center.y - aabb_center.y);
	    Vector2 clamped = new Vector2(clamp(difference.x, -aabb_half_extents.x, aabb_half_extents.x),
	    															 clamp(difference.y,  -aabb_half_extents.y, aabb_half_extents.y));

	    // add clamped value to AABB_center and we get the value of box closest to circle
	    Vector2 closest = new Vector2(aabb_center.x + clamped.x, aabb_center.y + clamped.y);
	    // retrieve vector between center circle and closest point AABB and check if length < radius
	    difference.x = closest.x - center.x;
	    difference.y = closest.y - center.y;

	    // 0.35 is the radius used for the ball here; the closest point on the block must lie
	    // inside it for the collision to count.
	    if (difference.len() < 0.35f)
	    { 
	    	Vector2 target = new Vector2(difference);
	    	target.nor();
	    	float maxDotProduct = 0.0f;
	    	int bestMatch = 0;

	        // The compass direction with the largest positive dot product is the side that was
	        // hit. If every dot product is at most 0, for example when the centre is inside the
	        // block and difference is zero, bestMatch stays 0, meaning up.
	        for (int i = 0; i < 4; i++)
	        {
	            float dotProduct = compass[i].dot(target);
	            if (dotProduct > maxDotProduct)
	            {
	                maxDotProduct = dotProduct;
	                bestMatch = i;
	            }
	        }
	        // Up or down
	        if(bestMatch == 0 || bestMatch == 2)
	        {
	        	this.ball.setCurrentVelocity(ball.getCurrentVelocity().x, -ball.getCurrentVelocity().y);
	        	// Overlap depth is 0.35 minus the distance on that axis; the ball is moved back
	        	// out by that amount, away from the hit side.
	        	difference.y = 0.35f - Math.abs(difference.y);
	        	if(bestMatch == 0)
	        		 ball.setCurrentPosition(ball.getCurrentPosition().x, ball.getCurrentPosition().y - difference.y);
	        	else
	        		ball.setCurrentPosition(ball.getCurrentPosition().x, ball.getCurrentPosition().y + difference.y);
	        }
	        else{ // left or right
	        	this.ball.setCurrentVelocity(-ball.getCurrentVelocity().x, ball.getCurrentVelocity().y);
	        	difference.x = 0.35f - Math.abs(difference.x);
	        	if(bestMatch == 1)
	        		ball.setCurrentPosition(ball.getCurrentPosition().x - difference.x, ball.getCurrentPosition().y);
	        	else
	        		ball.setCurrentPosition(ball.getCurrentPosition().x + difference.x, ball.getCurrentPosition().y);
	        }
	    }
	}
	
	/**
	 * Handles a collision with only 1 block
	 * @param b block hit by the ball
	 * @param index index of the block in the blocks list
	 */
	private void handleSingleColision(Block b, int index)
	{
		Assets.normalBlockSound.play(SelbeNoGame.playSounds);
		// With Unstoppable active the ball is not reflected and goes through normal blocks, but it
		// still bounces off indestructible ones.
		if(ball.getUnstoppable().getIsActive() == false || b.getBlockType() == BlockType.BIndestructible)
			handleCollisionImproved(b, ball);

		if(b.getBlockType() != BlockType.BIndestructible)
		{	
			if(levelType == MissionType.DESTROY_ALL )
			{
				// decreaseBlock returning false marks the end of the DESTROY_ALL count, so the
				// level is won here without waiting for checkWin.
				if(missions.get(0).decreaseBlock() == false) // logic to increase current missions progress
				{
					levelState = LevelState.LEVEL_WIN;
					Assets.winningSound.play(SelbeNoGame.playSounds);
					saveScore();
					// levelMaxReached only advances when the player clears the furthest unlocked
					// level, and it stops at 30, the last level.
					if(levelNum == SelbeNoGame.levelMaxReached && SelbeNoGame.levelMaxReached < SelbeNoGame.NUM_LEVELS_GAME)
					{
						// update the new level that the player completed
						SelbeNoGame.levelMaxReached++;
						SelbeNoGame.prefs.putInteger(SelbeNoGame.MAX_LEVEL_REACHED, SelbeNoGame.levelMaxReached);
						SelbeNoGame.prefs.flush();
					}
				}
			}
			else
			{  
				// A destroyed block counts towards at most one mission; the loop stops at the
				// first mission that accepts its type.
				for(int j = 0; j < missions.size(); ++j)
					if(missions.get(j).decreaseBlock(b.getBlockType()) == true) // logic to increase current missions progress
						break;
				if(isRandomLevel == true)
				{
					// reset blocktype for later use
					b.resetBlockType();
					eliminatedBlocks.add(b);
				}
			}
			// update score
			score += score_increment;
			score_increment += SCORE_INC_STEP;
			
			// add boost
			BoostType boostType = Boost.generateBoost();
			if(boostType != BoostType.NO_BOOST)
				boosts.add(new Boost(b.getBlockPosition().x, b.getBlockPosition().y, boostType));
			// removing block
			blocks.remove(index);
		}
	}
	
	/**
	 * Calculates best match between Ball and Block
	 * @param b block
	 * @param ball ball
	 * @return index in compass of the side closest to the ball
	 */
	private int calculateBestMatch(Block b, Ball ball)
	{
	    Vector2 center = ball.currentPosition;
	    // calculate AABB info (center, half-extents)
	    Vector2 aabb_half_extents = new Vector2(0.495f, 0.495f);
	    Vector2 aabb_center = new Vector2(b.getBlockPosition().x + 0.495f,
	    								  b.getBlockPosition().y + 0.495f);
	    
	    // get difference vector between both centers
	    Vector2 difference = new Vector2(center.x - aabb_center.x, center.y - aabb_center.y);
	    Vector2 clamped = new Vector2(clamp(difference.x, -aabb_half_extents.x, aabb_half_extents.x),
	    		clamp(difference.y,  -aabb_half_extents.y, aabb_half_extents.y));

	    // add clamped value to AABB_center and we get the value of box closest to circle
	    Vector2 closest = new Vector2(aabb_center.x + clamped.x, aabb_center.y + clamped.y);
	    // retrieve vector between center circle and closest point AABB
	    difference.x = (closest.x - center.x);
	    difference.y = (closest.y - center.y);
	    
	    Vector2 target = new Vector2(difference);
	    target.nor();
    	float maxDotProduct = 0.0f;
    	int bestMatch = 0;

        for (int i = 0; i < 4; i++)
        {
            float dotProduct = compass[i].dot(target);
            if (dotProduct > maxDotProduct)
            {
                maxDotProduct = dotProduct;
                bestMatch = i;
            }
        }
		return bestMatch;
	}
	
	/**
	 * Handle collisions with 2 blocks
	 * @param blocksColision blocks hit by the ball
	 * @param indexes indexes of the blocks in the blocks list
	 */
	private void handleDoubleColision(Block[] blocksColision, int[] indexes)
	{
		boolean horizontalBlocks = true;
		Vector2 ballVelocity = ball.getCurrentVelocity();
		// verify if two blocks are in horizontal or vertical position
		if(blocksColision[0].getBlockPosition().x == blocksColision[1].getBlockPosition().x)
			horizontalBlocks = false;
		int correctBestMatch;
		// correctBestMatch is a compass index: 0 up, 1 right, 2 down, 3 left. A ball moving up
		// into a horizontal pair should touch the bottom face, where the vector from ball centre
		// to closest point points up.
		if(horizontalBlocks == true)
		{
			if(ballVelocity.y > 0.0f)
				correctBestMatch = 0;
			else
				correctBestMatch = 2;
		}
		else
		{
			if(ballVelocity.x > 0.0f)
				correctBestMatch = 1;
			else
				correctBestMatch = 3;
		}
		
	    int bestmatch1 = calculateBestMatch(blocksColision[0], ball);
	    int bestmatch2 = calculateBestMatch(blocksColision[1], ball);
	    
	    // The block whose closest side matches the expected one is hit; if neither matches, the
	    // first block is used so that one block is always handled.
	    if(bestmatch1 == correctBestMatch)
	    	handleSingleColision(blocksColision[0], indexes[0]);
	    else if(bestmatch2 == correctBestMatch)
	    	handleSingleColision(blocksColision[1], indexes[1]);
	    else // default
	    	handleSingleColision(blocksColision[0], indexes[0]);
	}
	
	
	/**
	 * Deals with the ball with blocks and platform collisions
	 */
	private void doCollisions()
	{
		numHits = 0;
		// Arrays hold at most three overlapping blocks; further overlaps in the same frame are not
		// stored. Only the first two are used when there is more than one hit.
		Block[] colisionEnvolved = new Block[3];
		int[] indexEnvolved = new int[3];
		
		for(int i = 0; i < blocks.size(); ++i)
		{
			Block b = blocks.get(i);
			boolean intersects = Intersector.overlaps(ball.getBoundCircle(), b.getBoundRectangle());
			if(intersects == true && numHits < colisionEnvolved.length)
			{
				// Indexes are stored before any removal; only one block is removed per frame, so
				// the stored index stays valid for that single remove.
				colisionEnvolved[numHits] = b;
				indexEnvolved[numHits] =  i;
				numHits++;
			}
		}
		
		if(numHits == 1)
			handleSingleColision(colisionEnvolved[0], indexEnvolved[0]);
		else if(numHits > 1)
			handleDoubleColision(colisionEnvolved, indexEnvolved);
		
		// deal with platform collision
		boolean intersects = Intersector.overlaps(ball.getBoundCircle(), platform.getBoundRectangle());
		if(intersects)
		{
			Assets.paddleSound.play(SelbeNoGame.playSounds);
		    // Hit offset from the platform's x position including the ball radius; percentage is
		    // that offset over half of paddleWidth, so hits further along give a larger x speed
		    // before normalising.
		    float distance = ball.getCurrentPosition().x + ball.getBoundCircle().radius -  platform.getCurrentPosition().x;
		    float percentage = distance / (platform.paddleWidth / 2.0f);

		    // getCurrentVelocity is written through directly, so velocityAux is the ball's own
		    // vector and the setCurrentVelocity call below rescales it to Ball.VELOCITY_NORM.
		    velocityAux = ball.getCurrentVelocity();
		    velocityAux.x = 10.0f * percentage * 2.0f;
		    // The y speed is forced upward, so a ball that touches the platform is always sent up,
		    // even if it hit from the side.
		    velocityAux.y = Math.abs(velocityAux.y);

		    velocityAux.nor();
		    // Limit the reflect angle
		    if(velocityAux.angle() < MIN_DEGREE_VEL)
		    	velocityAux.setAngle(MIN_DEGREE_VEL);
		    else if(velocityAux.angle() > MAX_DEGREE_VEL)
		    	velocityAux.setAngle(MAX_DEGREE_VEL);
		    ball.setCurrentVelocity(velocityAux.x * Ball.VELOCITY_NORM, velocityAux.y * Ball.VELOCITY_NORM);
		    
		    // if GLue is active the state of the level changes
		    if(platform.isGlueActive() == true)
		    	levelState = LevelState.BALL_GLUED;
		}
			
	}
	
	
	public void renderLevel()
	{
		Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
        batch.setProjectionMatrix(camera.combined);
        
        batch.begin();
        // draw background and walls
        batch.draw(Assets.backgroundonly,0.0f,0.0f,SelbeNoGame.LEVEL_WIDTH,SelbeNoGame.LEVEL_HEIGHT);
        batch.draw(Assets.wallleft,0.0f,0.0f,SelbeNoGame.BORDER_THICKNESS,SelbeNoGame.LEVEL_HEIGHT);
        batch.draw(Assets.wallright,12.25f,0.0f,SelbeNoGame.BORDER_THICKNESS,SelbeNoGame.LEVEL_HEIGHT);
        batch.draw(Assets.walltop,SelbeNoGame.BORDER_THICKNESS,23.25f,12.0f,SelbeNoGame.BORDER_THICKNESS);
        // A second top wall at 21.25 separates the play field from the HUD strip above it.
        batch.draw(Assets.walltop,SelbeNoGame.BORDER_THICKNESS,21.25f,12.0f,SelbeNoGame.BORDER_THICKNESS);
        
        batch.draw(Assets.buttonPause,PAUSE_X_COORD,PAUSE_Y_COORD,PAUSE_WIDTH,PAUSE_WIDTH);
        if(SelbeNoGame.playSounds != 0.0f)
        	batch.draw(Assets.buttonSoundOn,VOLUME_X_COORD,PAUSE_Y_COORD,VOLUME_WIDTH,VOLUME_WIDTH);
        else
        	batch.draw(Assets.buttonSoundOff,VOLUME_X_COORD,PAUSE_Y_COORD,VOLUME_WIDTH,VOLUME_WIDTH);
        // draw blocks
        for(Block b: blocks)
            b.drawBlock(batch);
        
        if(levelState == LevelState.BALL_FADING)
        {	
        	// Ball alpha falls by 0.25 per fading step, 0.75, 0.5, 0.25, and is set back to opaque
        	// so later draws are not affected.
        	batch.setColor(batch.getColor().r, batch.getColor().g,
        			batch.getColor().b, 1.0f - 0.25f * iteration_fading);
        	ball.drawBall(batch);
        	batch.setColor(batch.getColor().r, batch.getColor().g, 
        			batch.getColor().b, 1.0f);
        }
        else
        	ball.drawBall(batch);
        // draw platform
        platform.drawPlatform(batch);
        
        for(int i = 0; i < missions.size(); ++i)
        	missions.get(i).renderMissionBlocks(batch,  i);
        
        // draw boosts
        for(Boost b: boosts)
        	b.drawBoost(batch);
        
        if(levelState == LevelState.PAUSED_MENU)
        {
            batch.draw(Assets.stringPaused,2.5f, 16.0f, 7.0f, 3.0f );
            batch.draw(Assets.buttonContinue,BUTTON_MENU_X_COORD, BUTTON1_MENU_Y_COORD, BUTTON_MENU_WIDTH, BUTTON_MENU_HEIGHT);
            batch.draw(Assets.buttonChooseLevel,BUTTON_MENU_X_COORD, BUTTON2_MENU_Y_COORD, BUTTON_MENU_WIDTH, BUTTON_MENU_HEIGHT);
        }
        else if(levelState == LevelState.LEVEL_WIN)
        {
        	batch.draw(Assets.stringWin,2.5f, 16.0f, 7.0f, 3.0f);
        	if(levelNum < SelbeNoGame.NUM_LEVELS_GAME)
        		batch.draw(Assets.buttonNextLevel,BUTTON_MENU_X_COORD, BUTTON1_MENU_Y_COORD, BUTTON_MENU_WIDTH, BUTTON_MENU_HEIGHT);
        	batch.draw(Assets.buttonChooseLevel,BUTTON_MENU_X_COORD, BUTTON2_MENU_Y_COORD, BUTTON_MENU_WIDTH, BUTTON_MENU_HEIGHT);
        }
        else if(levelState == LevelState.LEVEL_LOST)
        {
        	batch.draw(Assets.stringFailed, 2.5f, 16.0f, 7.0f, 3.0f);
        	batch.draw(Assets.buttonRetry,BUTTON_MENU_X_COORD, BUTTON1_MENU_Y_COORD, BUTTON_MENU_WIDTH, BUTTON_MENU_HEIGHT);
        	batch.draw(Assets.buttonChooseLevel,BUTTON_MENU_X_COORD, BUTTON2_MENU_Y_COORD, BUTTON_MENU_WIDTH, BUTTON_MENU_HEIGHT);

        }
        else if(levelState == LevelState.SHUFFLE_LEVEL)
        	batch.draw(Assets.stringShuffling, 2.5f, 16.0f, 7.0f, 3.0f);
        
        batch.end();
        
        
        // Draw ui
        
        batch.setProjectionMatrix(uiCamera.combined);
        batch.begin();
        
        for(int i = 0; i < missions.size(); ++i)
        	missions.get(i).renderMissionFonts(batch, font, i);
        
        printScoreAndLives();

        batch.end();
	}
	
	/**
	 * Prints nr lives and game score
	 */
	private void printScoreAndLives(){
		// HUD text is placed as a fraction of screen pixels through uiCamera, so it stays anchored
		// at any resolution.
		font.draw(batch, "Score: " + score, Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.9734f);
		font.draw(batch, "Lives: " + nrLives, Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.95f);
	}
	
	/**
	 * Saves score in case of improvement
	 */
	public void saveScore()
	{
		// -1 is the default when no score is stored, so any score of 0 or more gets saved on the
		// first win.
		int scoreOld = SelbeNoGame.prefs.getInteger(SelbeNoGame.SCORE_ATTRIBUTE + levelNum, -1);
		if(scoreOld < score)
		{
			SelbeNoGame.prefs.putInteger(SelbeNoGame.SCORE_ATTRIBUTE + levelNum, score);
			SelbeNoGame.prefs.flush();
		}
	}
	
	
	/**
	 * Loads level number and initializes Platform and ball
	 */
	private void loadLevel()
	{
		// Create players
		platform = new Platform(Assets.glasspaddle);
		ball = new Ball(Assets.ballblue);
		
		// Reset game
		missions.clear();
		blocks.clear();
		boosts.clear();
		eliminatedBlocks.clear();
		score = 0;
		score_increment = SCORE_INC_STEP;
		nrLives = NUM_LIVES_INITIAL;
		
		// Read file
		FileHandle file = Gdx.files.internal("levels/" + levelNum + ".txt");
        BufferedReader br;
        int aux;
		try {
			br = new BufferedReader(file.reader());
			// The first line gives the type: 1 is DESTROY_ALL with the block count on the next
			// line; 2 or 3 is a colour mission level with three mission lines and a shuffle on
			// start.
			aux = Integer.parseInt(br.readLine());
			if(aux == 1)
			{
				levelType =  MissionType.DESTROY_ALL;
				aux = Integer.parseInt(br.readLine());
				missions.add(new Mission(aux));
				isRandomLevel = false;
			}
			else if(aux == 2 || aux == 3)
			{
				levelType = MissionType.BLOCK_COLOR;
				isRandomLevel = true;
				levelState = LevelState.SHUFFLE_LEVEL;
				nrShuffleIterations = 0;
				Assets.shufflingSound.loop(SelbeNoGame.playSounds);
				for(int i = 0; i < 3; ++i)
				{
					// Mission lines are "typeIndex count"; a line with any other number of fields
					// adds no mission.
					String[] splits = br.readLine().split("\\s+");
					if(splits.length == 2)
						missions.add(new Mission(Integer.parseInt(splits[1]),arrBlockTypes[Integer.parseInt(splits[0])]));
				}
			}
			// read level blocks
			for(int i = 0; i < BLOCKS_VERTICAL; ++i)
			{
				String[] splits = br.readLine().split("\\s+");
				for(int j = 0; j < splits.length; ++j)
				{
					aux = Integer.parseInt(splits[j]);
					if(aux != 9)
						blocks.add(new Block(arrBlockTypes[aux], SelbeNoGame.BORDER_THICKNESS + j, 
								 SelbeNoGame.LEVEL_HEIGHT - (3.25f + i)));	
				}
			}
			br.close();	
		} catch (IOException e) { }
	}
	
	
	// ----------------- Wrappers -------------------------
	// Methods used to check if the player pressed a button
	
	/**
	 * Checks if pause button was pressed and changes to pause menu
	 */
	private void checkPauseButtonHit(Vector3 touchCoordinates)
	{
 		// The bounds are exclusive, so touches exactly on a button edge do nothing.
 		if(touchCoordinates.x > PAUSE_X_COORD && touchCoordinates.x < PAUSE_X_COORD + PAUSE_WIDTH
				&& touchCoordinates.y > PAUSE_Y_COORD && touchCoordinates.y < PAUSE_Y_COORD + PAUSE_WIDTH)
		{
			Assets.changePageSound.play(SelbeNoGame.playSounds);
			if(levelState == LevelState.SHUFFLE_LEVEL)
				Assets.shufflingSound.stop();
			// Toggling here also lets a second tap on pause, made from PAUSED_MENU, resume play.
			if(levelState != LevelState.PAUSED_MENU)
				levelState = LevelState.PAUSED_MENU;
			else
				levelState = LevelState.RUNNING;
		}
	}
	
	/**
	 * Checks if sound button was pressed
	 * @param touchCoordinates Touch coordinates
	 */
	private void checkSoundButtonHit(Vector3 touchCoordinates)
	{
 		if(touchCoordinates.x > VOLUME_X_COORD && touchCoordinates.x < VOLUME_X_COORD + VOLUME_WIDTH
				&& touchCoordinates.y > PAUSE_Y_COORD && touchCoordinates.y < PAUSE_Y_COORD + PAUSE_WIDTH)
		{
 			// playSounds is used as the volume for every play call: 0 is mute and 1 is full. The
 			// choice is saved to preferences at once.
 			if(SelbeNoGame.playSounds != 0.0f)
 				SelbeNoGame.playSounds = 0.0f;
 			else
 				SelbeNoGame.playSounds = 1.0f;
 			
 			SelbeNoGame.prefs.putFloat(SelbeNoGame.VOLUME_CONFIGURATION, SelbeNoGame.playSounds);
	        SelbeNoGame.prefs.flush();
	        
			Assets.changePageSound.play(SelbeNoGame.playSounds);
		}
		
	}
	
	/**
	 * Help function to detect if the player touched a button/option on a menu
	 * @param touchCoordinates Touch coordinates
	 * @return nr of button/option that was pressed or -1 in case no option was selected
	 */
	private int buttonPressed(Vector3 touchCoordinates)
	{
		if(touchCoordinates.x > BUTTON_MENU_X_COORD 
			&& touchCoordinates.x < BUTTON_MENU_X_COORD + BUTTON_MENU_WIDTH
			&& touchCoordinates.y > BUTTON1_MENU_Y_COORD 
				&& touchCoordinates.y < BUTTON1_MENU_Y_COORD + BUTTON_MENU_HEIGHT)
			return 1;
		else if(touchCoordinates.x > BUTTON_MENU_X_COORD 
				&& touchCoordinates.x < BUTTON_MENU_X_COORD + BUTTON_MENU_WIDTH
				&& touchCoordinates.y > BUTTON2_MENU_Y_COORD 
					&& touchCoordinates.y < BUTTON2_MENU_Y_COORD + BUTTON_MENU_HEIGHT)
			return 2;
		return -1;
	}
	
	private void handlePausedMenu(Vector3 touchCoordinates)
	{
		final int button = buttonPressed(touchCoordinates);
		if(button == 1)
		{
			Assets.changePageSound.play(SelbeNoGame.playSounds);
			 levelState = LevelState.RUNNING;
		}
		else if(button == 2)
		{
			Assets.changePageSound.play(SelbeNoGame.playSounds);
			levelState = LevelState.CHANGE_TO_CHOOSE_LEVEL;
		}
		else // test pressed in case the player pressed the pause or the sound button
		{
			checkPauseButtonHit(touchCoordinates);
			checkSoundButtonHit(touchCoordinates);
		}
	}
	
	private void handleWinMenu(Vector3 touchCoordinates)
	{
		final int button = buttonPressed(touchCoordinates);
		if(button == 1 && levelNum < SelbeNoGame.NUM_LEVELS_GAME)
		{
			Assets.changePageSound.play(SelbeNoGame.playSounds);
			levelState = LevelState.PAUSE;
			levelNum++;
			loadLevel();
		}
		else if(button == 2)
		{
			Assets.changePageSound.play(SelbeNoGame.playSounds);
			levelState = LevelState.CHANGE_TO_CHOOSE_LEVEL;
		}
	}
	
	private void handleLooseMenu(Vector3 touchCoordinates)
	{
		final int button = buttonPressed(touchCoordinates);
		if(button == 1)
		{
			Assets.changePageSound.play(SelbeNoGame.playSounds);
			levelState = LevelState.PAUSE;
			loadLevel(); // Resets game values
		}
		else if(button == 2)
		{
			Assets.changePageSound.play(SelbeNoGame.playSounds);
			levelState = LevelState.CHANGE_TO_CHOOSE_LEVEL;
		}
	}
}
