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
	 * This width changes while an extend boost is active. X_MIN_POSITION and X_MAX_POSITION must
	 * be recomputed whenever it changes.
	 */
	public float PADDLE_WIDTH = PADDLE_WIDTH_NORMAL;

	Vector2 currentPosition = new Vector2(5.0f, 1.875f);
	
	Vector2 targetPosition = new Vector2(5.0f, 1.875f);
	private final float velocityX = 20.0f;
	/**
	 * These limits keep the paddle's edges inside the borders. At normal width the range is 1.625
	 * to 10.875.
	 */
	private float X_MIN_POSITION = SelbeNoGame.BORDER_THICKNESS + PADDLE_WIDTH / 2;
	private float X_MAX_POSITION = SelbeNoGame.LEVEL_WIDTH - SelbeNoGame.BORDER_THICKNESS - PADDLE_WIDTH / 2;

	TextureRegion texture;
	Rectangle boundRectangle;

	private BoostActive extendBoost;
	private BoostActive glueBoost;
	
	public Platform(TextureRegion texture) {
		this.texture = texture;
		boundRectangle = new Rectangle(currentPosition.x - PADDLE_WIDTH / 2, currentPosition.y - PADDLE_HEIGHT / 2, PADDLE_WIDTH, PADDLE_HEIGHT);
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
		
		// The 7.5 limit is in level units. Touches above it leave the target unchanged.
		if(y<= 7.5f){ //only touches in the lower part of the level move the paddle
			this.targetPosition.x = x;
		}
	}
	
	//returns the distance of how much the platform shifted in one update
	public float updatePosition(float deltaTime) {
		float distanceShifted = 0;
		float aux = velocityX * deltaTime;
		if(currentPosition.x < targetPosition.x) {
			if(Math.min(currentPosition.x + aux, targetPosition.x) < X_MAX_POSITION) {
				if(currentPosition.x + aux > targetPosition.x) {
					distanceShifted = targetPosition.x - currentPosition.x;
					currentPosition.x = targetPosition.x;
				}else {
					distanceShifted = aux;
					currentPosition.x += aux;
				}
			}else {
				distanceShifted = X_MAX_POSITION - currentPosition.x;
				currentPosition.x = X_MAX_POSITION;
			}
		}else {
			if(currentPosition.x > targetPosition.x) {
				if(Math.max(currentPosition.x - aux, targetPosition.x) > X_MIN_POSITION) {
					if(currentPosition.x - aux < targetPosition.x) {
						distanceShifted = targetPosition.x - currentPosition.x;
						currentPosition.x = targetPosition.x;
					}else {
						distanceShifted = -aux;
						currentPosition.x -= aux;
					}
				}else {
					distanceShifted = X_MIN_POSITION - currentPosition.x;
					currentPosition.x = X_MIN_POSITION;
				}
			}
		}
		
		extendBoost.update(deltaTime);
		glueBoost.update(deltaTime);
		// Once the extend boost expires, the normal width and limits are restored on every update.
		if(!extendBoost.getIsActive()){
			PADDLE_WIDTH = PADDLE_WIDTH_NORMAL;
			X_MIN_POSITION = SelbeNoGame.BORDER_THICKNESS + PADDLE_WIDTH / 2;
			X_MAX_POSITION = SelbeNoGame.LEVEL_WIDTH - SelbeNoGame.BORDER_THICKNESS - PADDLE_WIDTH / 2;
		}
		// Keeps the collision rectangle in step with the new position and width.
		boundRectangle.set(currentPosition.x - PADDLE_WIDTH / 2, currentPosition.y - PADDLE_HEIGHT / 2, PADDLE_WIDTH, PADDLE_HEIGHT);
		return distanceShifted;
	}

	public void drawPlatform(SpriteBatch batch){
		if(!glueBoost.getIsActive())
			batch.draw(texture, currentPosition.x - PADDLE_WIDTH/2, currentPosition.y - PADDLE_HEIGHT/2, PADDLE_WIDTH, PADDLE_HEIGHT);
		else
			batch.draw(Assets.getBoostTexture(Boost.BoostType.GLUE), currentPosition.x - PADDLE_WIDTH/2, currentPosition.y - PADDLE_HEIGHT/2, PADDLE_WIDTH, PADDLE_HEIGHT);

	}
	
	/**
	 * The extended width narrows the allowed range to 2.25 to 10.25. A paddle near a wall is
	 * pushed inward, and the target is moved too so it does not drift back out.
	 */
	public void activateExtend() {
		PADDLE_WIDTH = PADDLE_WIDTH_EXTENDED;
		X_MIN_POSITION = SelbeNoGame.BORDER_THICKNESS + PADDLE_WIDTH / 2;
		X_MAX_POSITION = SelbeNoGame.LEVEL_WIDTH - SelbeNoGame.BORDER_THICKNESS - PADDLE_WIDTH / 2;
		//if platform is near the border
		if(currentPosition.x<X_MIN_POSITION){
			currentPosition.x = X_MIN_POSITION;
			targetPosition.x = X_MIN_POSITION;
		}else if(currentPosition.x>X_MAX_POSITION){
			currentPosition.x = X_MAX_POSITION;
			targetPosition.x = X_MAX_POSITION;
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
