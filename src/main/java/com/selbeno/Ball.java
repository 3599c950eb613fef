package com.selbeno;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Vector2;

/**
 * Coordinates are in world units of the 12.5 x 23.5 playfield; the ball position is its centre,
 * and boundCircle must be kept in step with it.
 */
public class Ball {

    /*
    Ball class, represents the ball in the game. It has a position (x,y), a velocity (x,y), a texture, a bound circle and
    an unstoppable boost active.
 */

    // Texture (to draw on screen) of the ball
    TextureRegion texture;
    // Current position
    Vector2 currentPosition;
    // Bounds (circle) for the ball
    Circle boundCircle;
    // Current velocity
    Vector2 currentVelocity;
    // Unstoppable boost active
    BoostActive unstoppableBoost;

    // Constants
    private static final float BALL_RADIUS = 0.35f;
    public static final float INITIAL_VELOCITY = 10f;
    /**
     * The speed of the 45 degree starting velocity: sqrt(10² + 10²) ≈ 14.14 units per second.
     */
    public static final float VELOCITY_NORM = (float)Math.sqrt(INITIAL_VELOCITY * INITIAL_VELOCITY + INITIAL_VELOCITY * INITIAL_VELOCITY);
    public static final float LOWER_HEIGHT = 1.85f;

    /* Constructor sets position (just above the paddle) and velocity (inititialized
       to a 45 degree angle .
       @param: texture: texture of the ball */
    public Ball(TextureRegion texture) {
        this.texture = texture;
        // Starts 0.75 above LOWER_HEIGHT, at x = 5.
        currentPosition = new Vector2(5f, LOWER_HEIGHT + 0.75f);
        boundCircle = new Circle(currentPosition.x, currentPosition.y, BALL_RADIUS);
        currentVelocity = new Vector2(INITIAL_VELOCITY,INITIAL_VELOCITY);
        unstoppableBoost = new BoostActive();
    }

    // Resets ball above the paddle at the given horizontal coordinate
    public void resetBallState(float xCoord) {
        // Replaces the vectors instead of mutating them, so any Vector2 returned earlier by a
        // getter no longer tracks the ball; the unstoppable boost is left as it was.
        currentPosition = new Vector2(xCoord, LOWER_HEIGHT + 0.75f);
        boundCircle = new Circle(currentPosition.x, currentPosition.y, BALL_RADIUS);
        currentVelocity = new Vector2(INITIAL_VELOCITY,INITIAL_VELOCITY);
    }

    // Returns current position
    public Vector2 getCurrentPosition() {
        // Returns the live vector, not a copy; changing it moves the ball without updating
        // boundCircle.
        return currentPosition;
    }
    // Returns current velocity
    public Vector2 getCurrentVelocity() {
        return currentVelocity;
    }
    // sets current position, also the circle coordinate
    public void setCurrentPosition(float x, float y) {
        currentPosition.x = x;
        currentPosition.y = y;
        // The circle is moved together with the position so that collision checks see the new
        // location.
        boundCircle.set(currentPosition.x, currentPosition.y, BALL_RADIUS);
    }
    // sets current velocity
    public void setCurrentVelocity(float x, float y) {
        currentVelocity.x = x;
        currentVelocity.y = y;
    }
    // returns the bound Circle
    public  Circle getBoundCircle() {
        return boundCircle;
    }
    // updates the position and checks the collisions with walls and ceiling
    public void updatePosition(float deltaTime) {
        float step;
        // Each axis is moved and bounced on its own, so a corner hit reverses both components in
        // the same frame.
        step = deltaTime * currentVelocity.x;
        // Right wall limit
        if (currentPosition.x + step >= 11.9f) {
            // When the step would cross a wall, the ball is clamped onto the limit rather than
            // advanced, and its velocity is reversed.
            currentPosition.x = 11.9f;
            currentVelocity.x *= -1;
        }
        // Left wall limit
        else if (currentPosition.x + step <= 0.6f) {
            currentPosition.x = 0.6f;
            currentVelocity.x *= -1;
        }
        else
            currentPosition.x += step;
        // There is no floor check, so a ball moving down keeps falling below the paddle; the
        // caller has to detect that.
        step = deltaTime * currentVelocity.y;
        // Ceiling limit
        if (currentPosition.y + step >= 20.9f) {
            currentPosition.y = 20.9f;
            currentVelocity.y *= -1;
        }
        else
            currentPosition.y += step;

        boundCircle.set(currentPosition.x, currentPosition.y, BALL_RADIUS);
        // The boost timer runs only while the ball is updated, so a paused game does not use up
        // boost time.
        unstoppableBoost.update(deltaTime);
    }

    /* Draws the Ball or the unstoppable Ball */
    public void drawBall(SpriteBatch batch) {
        // While unstoppable, the ball's own texture is replaced by the boost texture; both are
        // drawn centred on boundCircle.
        if (unstoppableBoost.getIsActive())
            batch.draw(Assets.getBoostTexture(Boost.BoostType.UNSTOPPABLE), boundCircle.x - BALL_RADIUS, boundCircle.y - BALL_RADIUS, BALL_RADIUS * 2, BALL_RADIUS * 2);
        else
            batch.draw(texture, boundCircle.x - BALL_RADIUS, boundCircle.y - BALL_RADIUS, BALL_RADIUS * 2, BALL_RADIUS * 2);
    }

    // Return the unstoppable boost active
    public BoostActive getUnstoppable() {
        return unstoppableBoost;
    }


}
