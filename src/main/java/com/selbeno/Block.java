package com.selbeno;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

/**
 * A square brick of side 0.99 whose position is its bottom-left corner; the 0.01 gap keeps
 * adjacent bricks from touching.
 */
public class Block {
    /*
    Block class, represents a single brick in the game.
    Data associated with a block are its position (x,y) on the screen and its type (grey, green, red, blue, yellow,
    orange, purple, pink).
     */
    // Texture of the brick (used top draw it)
    TextureRegion texture;
    // Type of this block
    BlockType blockType;
    // Coordinates of the block
    Vector2 blockPosition;
    // Bounds of the block
    Rectangle boundRectangle;
    // Width of a block (height is the same)
    private final float BLOCK_WIDTH = 0.99F;

    //Types of block allowed
    enum BlockType {
        /**
         * BIndestructible uses the grey texture; see Assets.getBlockTexture.
         */
        BIndestructible, BGreen, BRed, BBlue, BYellow, BOrange, BPurple, BPink};

    // Constructor saves into boundRectangle the coordinates x and y with width Block_width and height Block_width
    // Type specifies the type of the block.
    public Block(BlockType blockType, float x, float y) {
        texture = Assets.getBlockTexture(blockType);
        this.blockType = blockType;
        blockPosition = new Vector2(x, y);
        boundRectangle = new Rectangle(x, y, BLOCK_WIDTH, BLOCK_WIDTH);
    }

    public BlockType getBlockType() {
        return this.blockType;
    }

    // Resets the type to green, updating the texture
    public void resetBlockType() {
        // Changes the type and swaps the texture together, so the drawn colour always matches
        // blockType.
        this.blockType = BlockType.BGreen;
        this.texture = Assets.getBlockTexture(this.blockType);
    }

    // Automatically updates texture
    public void setBlockType(BlockType type) {
        this.blockType = type;
        this.texture = Assets.getBlockTexture(this.blockType);
    }

    //Get the bounds rectangle of specific block
    public Rectangle getBoundRectangle() { return boundRectangle; }

    //Method used to draw a single block on screen using its bound rectangle
    public void drawBlock(SpriteBatch batch) {
        // Drawn from blockPosition, which is fixed at construction; boundRectangle is never moved
        // after that.
        batch.draw(texture, blockPosition.x, blockPosition.y, BLOCK_WIDTH, BLOCK_WIDTH);
    }

    // Get the coordinates of the block
    public Vector2 getBlockPosition() { return blockPosition; }

}
