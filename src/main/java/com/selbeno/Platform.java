/*
 * Moves the paddle sideways toward a touch target at a fixed speed, keeps it inside the walls, and
 * runs its extend and glue boosts. changeTargetPosition sets the target; updatePosition, called
 * each frame, steps toward it, lets the boost timers run, restores the normal width once the
 * extend boost has ended and rebuilds the collision rectangle. activateExtend widens the paddle
 * and recomputes the travel limits, while the glue boost only changes the drawn texture and what
 * isGlueActive reports.
 */
package com.selbeno;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public class Platform {
	public static final float PADDLE_WIDTH_NORMAL = 2.75f;
	public static final float PADDLE_WIDTH_EXTENDED = 4.0f;
	public static final float PADDLE_HEIGHT = 0.75f;
	public static final float PADDLE_Y_POSITION = 1.5f;
	/**
	 * This width changes while an extend boost is active. xMinPosition and xMaxPosition must
	 * be recomputed whenever it changes.
	 */
	public float paddleWidth = PADDLE_WIDTH_NORMAL;

	Vector2 currentPosition = new Vector2(5.0f, 1.875f);
	
	Vector2 targetPosition = new Vector2(5.0f, 1.875f);
	private final float velocityX = 20.0f;
	/**
	 * Limits for the paddle centre so its edges stay inside the border: at width 2.75, xMin = 0.25
	 * + 1.375 = 1.625 and xMax = 12.5 - 0.25 - 1.375 = 10.875.
	 */
	private float xMinPosition = SelbeNoGame.BORDER_THICKNESS + paddleWidth / 2;
	private float xMaxPosition = SelbeNoGame.LEVEL_WIDTH - SelbeNoGame.BORDER_THICKNESS - paddleWidth / 2;

	TextureRegion texture;
	Rectangle boundRectangle;

	private BoostActive extendBoost;
	private BoostActive glueBoost;
	
	public Platform(TextureRegion texture) {
		this.texture = texture;
		boundRectangle = new Rectangle(currentPosition.x - paddleWidth / 2, currentPosition.y - PADDLE_HEIGHT / 2, paddleWidth, PADDLE_HEIGHT);
		extendBoost = new BoostActive();
		glueBoost = new BoostActive();
	}

	public Vector2 getCurrentPosition() {
		return currentPosition;
	}
	
	public Rectangle getBoundRectangle() {
		return boundRectangle;
	}
	
	public void changeTargetPosition(float x,float y) {
		
		if(y<= 7.5f){ //only touches in the lower part of the level move the paddle
			this.targetPosition.x = x;
		}
	}
	
	//returns the distance of how much the platform shifted in one update
	public float updatePosition(float deltaTime) {
		float distanceShifted = 0;
		// At 20 units per second, a 1/60 s frame gives a step of about 0.33 units.
		float step = velocityX * deltaTime;
		if(currentPosition.x < targetPosition.x) {
			// The move is the smaller of a full step and the distance to the target; if that would
			// reach or pass xMax, the paddle stops at xMax, so a target beyond the wall is kept
			// but never reached.
			if(Math.min(currentPosition.x + step, targetPosition.x) < xMaxPosition) {
				if(currentPosition.x + step > targetPosition.x) {
					distanceShifted = targetPosition.x - currentPosition.x;
					currentPosition.x = targetPosition.x;
				}else {
					distanceShifted = step;
					currentPosition.x += step;
				}
			}else {
				distanceShifted = xMaxPosition - currentPosition.x;
				currentPosition.x = xMaxPosition;
			}
		}else {
			if(currentPosition.x > targetPosition.x) {
				if(Math.max(currentPosition.x - step, targetPosition.x) > xMinPosition) {
					if(currentPosition.x - step < targetPosition.x) {
						distanceShifted = targetPosition.x - currentPosition.x;
						currentPosition.x = targetPosition.x;
					}else {
						distanceShifted = -step;
						currentPosition.x -= step;
					}
				}else {
					distanceShifted = xMinPosition - currentPosition.x;
					currentPosition.x = xMinPosition;
				}
			}
		}
		
		extendBoost.update(deltaTime);
		glueBoost.update(deltaTime);
		// Width and limits are reset every frame while the extend boost is inactive, which undoes
		// activateExtend once its timer runs out.
		if(!extendBoost.getIsActive()){
			paddleWidth = PADDLE_WIDTH_NORMAL;
			xMinPosition = SelbeNoGame.BORDER_THICKNESS + paddleWidth / 2;
			xMaxPosition = SelbeNoGame.LEVEL_WIDTH - SelbeNoGame.BORDER_THICKNESS - paddleWidth / 2;
		}
		// Rebuilt after moving and resizing so collision checks see this frame's position and
		// width.
		boundRectangle.set(currentPosition.x - paddleWidth / 2, currentPosition.y - PADDLE_HEIGHT / 2, paddleWidth, PADDLE_HEIGHT);
		return distanceShifted;
	}

	public void drawPlatform(SpriteBatch batch){
		if(!glueBoost.getIsActive())
			batch.draw(texture, currentPosition.x - paddleWidth/2, currentPosition.y - PADDLE_HEIGHT/2, paddleWidth, PADDLE_HEIGHT);
		else
			batch.draw(Assets.getBoostTexture(Boost.BoostType.GLUE), currentPosition.x - paddleWidth/2, currentPosition.y - PADDLE_HEIGHT/2, paddleWidth, PADDLE_HEIGHT);

	}
	
	public void activateExtend() {
		paddleWidth = PADDLE_WIDTH_EXTENDED;
		xMinPosition = SelbeNoGame.BORDER_THICKNESS + paddleWidth / 2;
		xMaxPosition = SelbeNoGame.LEVEL_WIDTH - SelbeNoGame.BORDER_THICKNESS - paddleWidth / 2;
		//if platform is near the border
		if(currentPosition.x<xMinPosition){
			currentPosition.x = xMinPosition;
			targetPosition.x = xMinPosition;
		}else if(currentPosition.x>xMaxPosition){
			currentPosition.x = xMaxPosition;
			targetPosition.x = xMaxPosition;
		}
		extendBoost.activate();
	}
	
	public void activateGlue() {
		glueBoost.activate();
	}
	
	public boolean isGlueActive(){
		return glueBoost.getIsActive();
	}
	
	public void resetBoosts(){
		extendBoost.resetBoost();
		glueBoost.resetBoost();
	}

}
