/*
 * Loads every texture region from one atlas and every sound effect into static fields, then offers
 * lookups that map block types, boost types and digits to those regions, plus a routine that draws
 * a whole number digit by digit. loadAssets must run once before any field is read or any lookup
 * or draw is called, since all fields start out null and the lookups simply return whatever is
 * stored in them. The number drawing path goes printNumber to printDigit to getNumericTexture, so
 * it depends on the ten num fields being loaded.
 */
package com.selbeno;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.LinkedList;

public class Assets {

    /*
    Assets class, contains the static textures (global variables) used in the game.   This class provided methods to
    load the assets, to return a texture based on a specific enum type and printing function.
     */

    private static TextureAtlas textureAtlas = null;

    // Static object drawn on screen
    public static TextureRegion glasspaddle;
    /**
     * The wall regions are also used by the level selection screen, and walltop doubles as both
     * the bottom wall there and the GLUE boost picture in getBoostTexture.
     */
    public static TextureRegion walltop;
    public static TextureRegion wallright;
    public static TextureRegion wallleft;
    public static TextureRegion backgroundonly;
    /**
     * Used as the picture for both the UNSTOPPABLE boost and the ball while that boost is active,
     * through getBoostTexture.
     */
    public static TextureRegion balltransparent;
    public static TextureRegion ballblue;

    // Blocks
    public static TextureRegion blockyellow;
    public static TextureRegion blockred;
    public static TextureRegion blockpurple;
    public static TextureRegion blockgreen;
    public static TextureRegion blockblue;
    public static TextureRegion blockorange;
    public static TextureRegion blockpink;
    public static TextureRegion blockgrey;

    // Buttons
    public static TextureRegion buttonPause;
    public static TextureRegion buttonChooseLevel;
    public static TextureRegion buttonNextLevel;
    public static TextureRegion buttonContinue;
    public static TextureRegion buttonRetry;
    public static TextureRegion buttonSoundOn;
    public static TextureRegion buttonSoundOff;

    // Choose Level Items
    public static TextureRegion chooseLevelUnlocked;
    public static TextureRegion chooseLevelLocked;
    public static TextureRegion leftArrow;
    public static TextureRegion rightArrow;

    // Strings and other textures
    public static TextureRegion stringFailed;
    public static TextureRegion stringShuffling;
    public static TextureRegion stringWin;
    public static TextureRegion stringPaused;
    public static TextureRegion greenCheck;

    // Numbers
    public static TextureRegion num0;
    public static TextureRegion num1;
    public static TextureRegion num2;
    public static TextureRegion num3;
    public static TextureRegion num4;
    public static TextureRegion num5;
    public static TextureRegion num6;
    public static TextureRegion num7;
    public static TextureRegion num8;
    public static TextureRegion num9;

    // Sounds
    public static Sound normalBlockSound;
    public static Sound looseLifeSound;
    public static Sound paddleSound;
    public static Sound powerupSound;
    public static Sound shufflingSound;
    public static Sound winningSound;
    public static Sound changePageSound;

    /* Loading the Textures from the atlas */
    public static void loadAssets() {
        // Gdx.files.internal resolves the path inside the application's internal assets; the atlas
        // keeps the backing textures, so every region below is only valid while this atlas is
        // alive.
        textureAtlas = new TextureAtlas(Gdx.files.internal("brickbreaker.atlas"));

        // findRegion returns null for a name the atlas does not contain, so a misspelt region name
        // shows up later as a null draw rather than here.
        ballblue = textureAtlas.findRegion("ballblue");

        balltransparent = textureAtlas.findRegion("balltransparent");
        backgroundonly = textureAtlas.findRegion("backgroundonly");
        wallright = textureAtlas.findRegion("wallright");
        wallleft = textureAtlas.findRegion("wallleft");
        walltop = textureAtlas.findRegion("walltop");
        glasspaddle = textureAtlas.findRegion("glasspaddle");

        blockyellow = textureAtlas.findRegion("blockyellow");
        blockred = textureAtlas.findRegion("blockred");
        blockpurple = textureAtlas.findRegion("blockpurple");
        blockpink = textureAtlas.findRegion("blockpink");
        blockorange = textureAtlas.findRegion("blockorange");
        blockgrey = textureAtlas.findRegion("blockgrey");
        blockgreen = textureAtlas.findRegion("blockgreen");
        blockblue = textureAtlas.findRegion("blockblue");

        num0 = textureAtlas.findRegion("num0");
        num1 = textureAtlas.findRegion("num1");
        num2 = textureAtlas.findRegion("num2");
        num3 = textureAtlas.findRegion("num3");
        num4 = textureAtlas.findRegion("num4");
        num5 = textureAtlas.findRegion("num5");
        num6 = textureAtlas.findRegion("num6");
        num7 = textureAtlas.findRegion("num7");
        num8 = textureAtlas.findRegion("num8");
        num9 = textureAtlas.findRegion("num9");

        // Several atlas names differ from the field names (levelUnlocked, arrowleft, pause), so a
        // renamed field does not change the lookup but a renamed atlas entry must be matched here.
        chooseLevelUnlocked = textureAtlas.findRegion("levelUnlocked");
        chooseLevelLocked = textureAtlas.findRegion("levelLocked");
        leftArrow = textureAtlas.findRegion("arrowleft");
        rightArrow = textureAtlas.findRegion("arrowright");

        buttonPause = textureAtlas.findRegion("pause");
        buttonContinue = textureAtlas.findRegion("buttoncontinue");
        buttonChooseLevel = textureAtlas.findRegion("buttonchooselevel");
        buttonNextLevel = textureAtlas.findRegion("buttonnextlevel");
        buttonRetry = textureAtlas.findRegion("buttonretry");
        stringFailed = textureAtlas.findRegion("stringfailed");
        stringPaused = textureAtlas.findRegion("stringpaused");
        stringWin = textureAtlas.findRegion("stringwin");
        greenCheck = textureAtlas.findRegion("greencheck");
        stringShuffling = textureAtlas.findRegion("stringshuffling");

        // Each Sound is loaded from its own file under sounds/; the other classes call play with a
        // volume taken from a game flag.
        normalBlockSound = Gdx.audio.newSound(Gdx.files.internal("sounds/normal_block.wav"));
        looseLifeSound = Gdx.audio.newSound(Gdx.files.internal("sounds/loose_life.wav"));
        paddleSound = Gdx.audio.newSound(Gdx.files.internal("sounds/paddle.wav"));
        powerupSound = Gdx.audio.newSound(Gdx.files.internal("sounds/powerup.wav"));
        shufflingSound = Gdx.audio.newSound(Gdx.files.internal("sounds/shuffling.wav"));
        winningSound = Gdx.audio.newSound(Gdx.files.internal("sounds/win_level.wav"));
        changePageSound = Gdx.audio.newSound(Gdx.files.internal("sounds/change_page.wav"));

        // Region lookups do not depend on each other, so loading these after the sounds changes
        // nothing.
        buttonSoundOn = textureAtlas.findRegion("volumeon");
        buttonSoundOff = textureAtlas.findRegion("volumeoff");
    }

    /* Return the texture of a specified brick */
    public static TextureRegion getBlockTexture(Block.BlockType type) {
        // The chain compares with ==, so BYellow, any type not listed and a null type all fall
        // through to the yellow block, and BIndestructible is drawn with the grey region.
        return (type == Block.BlockType.BBlue ? Assets.blockblue :
                type == Block.BlockType.BRed ? Assets.blockred :
                        type == Block.BlockType.BPurple ? Assets.blockpurple :
                                type == Block.BlockType.BGreen ? Assets.blockgreen :
                                        type == Block.BlockType.BIndestructible ? Assets.blockgrey :
                                                type == Block.BlockType.BPink ? Assets.blockpink :
                                                        type == Block.BlockType.BOrange ? Assets.blockorange :
                                                                Assets.blockyellow);
    }

    /* Return the texture of a specified boost */
    public static TextureRegion getBoostTexture(Boost.BoostType boostType) {
        // UNSTOPPABLE, NO_BOOST and null all get balltransparent, the last branch; the other three
        // boosts reuse regions of the ball, paddle and top wall.
        return (boostType == Boost.BoostType.LIFE ? ballblue :
                boostType == Boost.BoostType.EXTEND ? glasspaddle :
                        boostType == Boost.BoostType.GLUE ? walltop :
                                balltransparent);
    }

    /* Return the texture of a specified digit between 1 and 9, the zero texture for any other number */
    public static TextureRegion getNumericTexture(int number) {
        // Only 1 to 9 get their own region; 0, negatives and any value of 10 or more all return
        // num0, which printNumber relies on for the digit 0.
        return (number == 1 ? num1 :
                number == 2 ? num2 :
                        number == 3 ? num3 :
                                number == 4 ? num4 :
                                        number == 5 ? num5 :
                                                number == 6 ? num6 :
                                                        number == 7 ? num7 :
                                                                number == 8 ? num8 :
                                                                        number == 9 ? num9 :
                                                                                num0 );

    }


    /* Prints a generic number in the location specified with the specified size */
    public static void printNumber(SpriteBatch batch, int number, float x, float y, float width, float height) {
        float startPoint;

        // Values below 10, including 0 and negatives, are drawn as one digit at x; a negative
        // value therefore prints as 0.
        if (number < 10)
            printDigit(batch, number, x, y, width, height);
        else {
            // Multi-digit numbers start a third of a width to the left so the group sits closer to
            // where a single digit would be centred.
            startPoint = x - width / 3;
            LinkedList<Integer> digits = new LinkedList<Integer>();
            // Digits are split off lowest first and push adds each at the head, so for 123 the
            // list becomes 1,2,3 and pop yields the most significant digit first.
            while(number > 0) {
                digits.push(number % 10);
                number = number / 10;
            }
            while(!digits.isEmpty()) {
                printDigit(batch, digits.pop(), startPoint, y, width, height);
                // Each digit advances by 0.6 of its width, so neighbours overlap; with width
                // 1.6675 the step is about 1.0005.
                startPoint += 0.6f * width;
            }
        }

    }

    /* Prints a single digit */
    private static void printDigit(SpriteBatch batch, int digit, float x, float y, float width, float height) {
        // The digit goes through getNumericTexture, so any value outside 1 to 9 draws as 0.
        batch.draw(Assets.getNumericTexture(digit), x , y,width, height);
    }
}
