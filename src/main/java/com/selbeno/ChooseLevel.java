/*
 * Level selection screen laying out 15 levels per page in a 3 by 5 grid, with arrows to move
 * between pages 0 and lastPage. updateChooseLevel reads touches and returns the chosen level
 * number, or -1 when nothing is chosen; render draws the current page. The two share state,
 * currentPage and iteration: an arrow press switches to a page change state, each later update
 * call advances iteration while render fades the grid by it, and the page number only changes once
 * iteration reaches 4. The hit areas in getNumLevel must stay in step with the positions computed
 * in the two render helpers.
 */
package com.selbeno;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

public class ChooseLevel {

    private final int LEVELS_PER_PAGE = 15;      // Num of levels per page
    private final float MARGIN_SIZE = 1.5f;      // Margin size, also the width of the arrows
    private final float MARGIN_SIZE_LEFT = 1.75f;
    private final float HEIGHT = 3f;
    private final float WIDTH = 2.5f;
    private final float WIDTH_BETWEEN = 0.75f;
    private final float HEIGHT_BETWEEN = 1.25f;
    private int currentPage = 0;                // Current page being loaded on canvas
    private int iteration = 0;

    private int maxLevelReached;

    private OrthographicCamera camera;
    private SpriteBatch batch;

    private int lastPage;

    private ChooseLevelState state;



    public ChooseLevel(OrthographicCamera camera, SpriteBatch batch, int maxLevelReached) {
        // x per y : 3 x 5
        this.maxLevelReached = maxLevelReached;
        this.camera = camera;
        this.batch = batch;
        // Pages are 0 and 1, so only levels 1 to 30 can be reached.
        lastPage = 1;
        this.state = ChooseLevelState.NORMAL_STATE;
    }


    enum ChooseLevelState {
        NORMAL_STATE, INCREASE_STATE, DECREASE_STATE
    }

    public int updateChooseLevel() {  // Handle input and go to the correct level
        Vector3 touchCoordinates;
        if (state == ChooseLevelState.INCREASE_STATE || state == ChooseLevelState.DECREASE_STATE) {
            // Page change animation in progress
            try {
                // The sleep blocks the calling thread for 100 ms on each call, and an interruption
                // is ignored.
                Thread.sleep(100);
            } catch (InterruptedException e) { }
            iteration++;
            // An arrow press sets iteration to 1, so three more calls reach 4 and only then does
            // the page change and input resume.
            if (iteration == 4) {
                if (state == ChooseLevelState.DECREASE_STATE)
                    currentPage--;
                else
                    currentPage++;
                state = ChooseLevelState.NORMAL_STATE;
            }
            return -1;
        }
        if (Gdx.input.justTouched()) {
            touchCoordinates = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
            // unproject turns screen pixels into camera world units, in which the grid and arrows
            // are laid out.
            camera.unproject(touchCoordinates);

            float verticalLine = 10.5f;
            int levelTouched = getNumLevel(touchCoordinates.x, touchCoordinates.y);

            // The left arrow box spans x 0.35 to 1.85 (0.35 plus MARGIN_SIZE) and y 10.5 to 13,
            // the same rectangle the arrow is drawn in; on page 0 the press is ignored.
            if (touchCoordinates.x > 0.35f && touchCoordinates.x < 1.85f && touchCoordinates.y < verticalLine + WIDTH && touchCoordinates.y > verticalLine) {
                // Pressing backward
                if (currentPage != 0) {
                    state = ChooseLevelState.DECREASE_STATE;
                    iteration = 1;
                    Assets.changePageSound.play(SelbeNoGame.playSounds);
                }
            }
            else if (touchCoordinates.x > 10.799999f && touchCoordinates.x < 12.299999f && touchCoordinates.y < verticalLine + WIDTH && touchCoordinates.y > verticalLine) {
                // Pressing forward
                if (currentPage != lastPage) {
                    state = ChooseLevelState.INCREASE_STATE;
                    iteration = 1;
                    Assets.changePageSound.play(SelbeNoGame.playSounds);
                }
            }
            else {
                // The lower bound rejects the -1 from getNumLevel and the upper bound keeps locked
                // levels from being chosen.
                if (levelTouched > 0 && levelTouched <= maxLevelReached) {
                    Assets.changePageSound.play(SelbeNoGame.playSounds);
                    return levelTouched;
                }
            }
        }
        return -1;
    }

    // Returns the level under the given coordinates, -1 if none
    private int getNumLevel(float x, float y) {

        int i = -1;
        int j;
        // Columns cover x 1.75 to 4.25, 5 to 7.5 and 8.25 to 10.75; touches in the gaps between
        // them return -1.
        if (x <= (MARGIN_SIZE_LEFT + WIDTH) && x >= MARGIN_SIZE_LEFT)
            j = 0;
        else if (x <= (MARGIN_SIZE_LEFT + 2 * WIDTH + WIDTH_BETWEEN) && x >= (MARGIN_SIZE_LEFT + WIDTH + WIDTH_BETWEEN))
            j = 1;
        else if (x <= (MARGIN_SIZE_LEFT + 3 * WIDTH + 2 * WIDTH_BETWEEN) && x >= (MARGIN_SIZE_LEFT + 2 * WIDTH + 2 * WIDTH_BETWEEN))
            j = 2;
        else
            return -1;

        // Row bands are 3 tall and 4.25 apart, HEIGHT plus HEIGHT_BETWEEN, matching the y formula
        // in the render helpers.
        if (y >= 19f && y <= 22f)
            i = 0;
        else if (y >= 14.75f && y <= 17.75f)
            i = 1;
        else if (y >= 10.5f && y <= 13.5f)
            i = 2;
        else if (y >= 6.25f && y <= 9.25f)
            i = 3;
        else if (y >= 2f && y <= 5f)
            i = 4;
        else
            return -1;

        // Example: page 1, row 2, column 1 gives 2*3 + 1 + 1 + 15 = 23.
        return (i * 3 + j + 1) + currentPage * LEVELS_PER_PAGE;
    }

    public void render() {

        Gdx.gl.glClearColor(0,0,0,0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.setProjectionMatrix(camera.combined);
        batch.begin();

        int numRow = -1;

        // Draw background
        batch.draw(Assets.backgroundonly, 0, 0, SelbeNoGame.LEVEL_WIDTH, SelbeNoGame.LEVEL_HEIGHT);

        // Draw left wall
        batch.draw(Assets.wallleft, 0f, 0f, SelbeNoGame.BORDER_THICKNESS, SelbeNoGame.LEVEL_HEIGHT);
        // Draw right wall
        batch.draw(Assets.wallright, 12.25f, 0f, SelbeNoGame.BORDER_THICKNESS, SelbeNoGame.LEVEL_HEIGHT);
        // Draw top wall
        batch.draw(Assets.walltop, SelbeNoGame.BORDER_THICKNESS, 23.25f, 12f, SelbeNoGame.BORDER_THICKNESS);
        // Draw bottom wall
        batch.draw(Assets.walltop, SelbeNoGame.BORDER_THICKNESS, 0, 12f, SelbeNoGame.BORDER_THICKNESS);

        // Fade the levels while changing page
        if (state != ChooseLevelState.NORMAL_STATE)
            batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, 1 - (0.25f * iteration));

        // i % 3 is the column and numRow rises every third tile, giving rows 0 to 4 from top to
        // bottom.
        for (int i = 0; i < LEVELS_PER_PAGE; i++) {
            // Page 0 shows levels 1 to 15, page 1 shows 16 to 30.
            int levelToRender = currentPage * LEVELS_PER_PAGE  + 1 + i;
            if (i % 3 == 0)
                numRow++;
            if (levelToRender > maxLevelReached)
                renderLockedLevel(numRow, (i % 3));
            else
                renderUnlockedLevel(levelToRender,numRow,(i % 3));
        }

        // The batch keeps its colour across calls, so alpha is restored before the arrows and the
        // next frame are drawn.
        if (state != ChooseLevelState.NORMAL_STATE)
            batch.setColor(batch.getColor().r, batch.getColor().g, batch.getColor().b, 1f);

       // Draw arrows
        if (currentPage != 0)
            batch.draw(Assets.leftArrow, 0.35f, 10.5f, MARGIN_SIZE, WIDTH);
        if (currentPage != lastPage)
            batch.draw(Assets.rightArrow, 10.799999f, 10.5f, MARGIN_SIZE, WIDTH);

       batch.end();
    }

    private void renderLockedLevel(int row, int column) {
        float x = MARGIN_SIZE_LEFT + (WIDTH + WIDTH_BETWEEN) * column;
        // Row 0 sits MARGIN_SIZE plus HEIGHT below the top and each later row 4.25 lower.
        float y = SelbeNoGame.LEVEL_HEIGHT - (MARGIN_SIZE + HEIGHT + (HEIGHT + HEIGHT_BETWEEN) * row);
        batch.draw(Assets.chooseLevelLocked, x, y, WIDTH, HEIGHT);
    }

    private void renderUnlockedLevel(int level, int row, int column) {
        float x = MARGIN_SIZE_LEFT + (WIDTH + WIDTH_BETWEEN) * column;
        float y = SelbeNoGame.LEVEL_HEIGHT - (MARGIN_SIZE + HEIGHT + (HEIGHT + HEIGHT_BETWEEN) * row);
        batch.draw(Assets.chooseLevelUnlocked, x, y, WIDTH, HEIGHT);
        // The number sits a sixth of the tile in from its lower left corner.
        Assets.printNumber(batch, level, x + (WIDTH/6) , y + (HEIGHT/6), 1.6675f, 2.001f);
    }

    /**
     * Lets the caller unlock more levels without rebuilding the screen; render and touch checks
     * read the new value at once.
     */
    public void setMaxLevelReached(int maxLevel) {
        maxLevelReached = maxLevel;
    }

}
