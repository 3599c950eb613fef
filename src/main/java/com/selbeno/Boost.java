package com.selbeno;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.Random;

/**
 * A falling power-up that moves straight down at a constant speed until the caller removes it.
 */
public class Boost {

    /**
     * A single shared generator for all boosts.
     */
    private static Random random = new Random();

    // Types of boost allowed
    public enum BoostType {
        LIFE, UNSTOPPABLE, EXTEND, GLUE, NO_BOOST
    }

    // Coordinates of the boost
    Vector2 currentPosition;
    // Size of boost via width and height
    private float width;
    private float height;
    // Type of boost
    BoostType type;
    // Bounds of the boost, used to detect collision with the paddle
    private Rectangle boundRectangle;
    // Texture of the boost
    private TextureRegion texture;

    //Velocity constant
    float velocityY = -8f;

    public Boost(float x, float y, BoostType type) {
        currentPosition = new Vector2(x, y);
        this.type = type;
        texture = Assets.getBoostTexture(type);
        // Width and height of the texture differ depending on the boost type
        if (type == BoostType.EXTEND || type == BoostType.GLUE) {
            width = 1.2f;
            height = 0.5f;
        }
        else {
            width = 0.5f;
            height = 0.5f;
        }
        boundRectangle = new Rectangle(x, y, width, height);
    }
    public BoostType getType() {
        return type;
    }

    // Updates the position of the boost
    public void updatePosition(float deltaTime) {
        currentPosition.y += deltaTime * velocityY;
        // The rectangle is rebuilt from the position on every update so that paddle collisions
        // track the fall.
        boundRectangle.set(currentPosition.x, currentPosition.y, width, height);
    }

    public Vector2 getCurrentPosition() { return currentPosition; }

    public Rectangle getBoundRectangle() {
        return boundRectangle;
    }

    // Method used to draw a boost texture scaled depending on its type
    public void drawBoost(SpriteBatch batch) {
        batch.draw(texture, currentPosition.x, currentPosition.y, width, height);
    }

    //four percent chance for each boost, remaining percentage corresponds to no boost
    public static BoostType generateBoost() {
        // nextInt(25) + 1 gives 1 to 25, so each of the four boosts has a 1 in 25 (4%) chance and
        // NO_BOOST has 21 in 25 (84%).
        int randNum = random.nextInt(25) + 1;
        return (randNum == 1 ? BoostType.LIFE :
                randNum == 2 ? BoostType.UNSTOPPABLE :
                        randNum == 3 ? BoostType.EXTEND :
                                randNum == 4 ? BoostType.GLUE :
                                        BoostType.NO_BOOST);
    }

}
