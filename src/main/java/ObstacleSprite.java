/*
 * Holds one obstacle on the track, plus the tables and sprite sheets that every obstacle of a
 * level shares through static fields. loadData fills the poof table and the environment's static
 * and animation tables, and loadImages loads the matching sheets; both must run before update or
 * render touch them. setPlacement places the obstacle as a single frame or as an upper and lower
 * pair. Each tick, update classifies the obstacle, raises at most one roll, leap or jump prompt on
 * the scene when the hero is near, and advances the poof animation. render draws the frames and
 * their looping or clamped animations, and renderPoof draws the current poof frame.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ObstacleSprite {
    public GameCanvas game;
    public static Image obstacleImage;
    public static Image animationImage;
    public static Image poofImage;
    /**
     * Per row as read here: [0],[1] source offset in the sheet, [2],[3] width and height, [4]
     * screen y, [5] offset into animData, [6] animation step count (0 means none), [7] tick
     * threshold (0 also means the animation wraps).
     */
    public static short[][] frameData;
    /**
     * Per row: [0],[1] source offset in animationImage, [2],[3] size, [4],[5] position relative to
     * the obstacle's x and frame y.
     */
    public static short[][] animData;
    /**
     * Per row: [0],[1] source offset in poofImage, [2],[3] size, [4],[5] anchor subtracted from
     * the obstacle position.
     */
    public static short[][] poofData;
    public boolean struck;
    /**
     * Set by setPlacement and cleared when the poof ends; prompts are raised only while it is
     * true.
     */
    public boolean active;
    public boolean paired;
    /**
     * While true, update steps poofFrame once per call and, after the last row, ends the poof and
     * deactivates the obstacle.
     */
    public boolean playing;
    public int frameA;
    public int frameB;
    public int frameIndex = 0;
    public int posX;
    /**
     * Separate step and tick counters for the upper, lower and single frame, so the two frames of
     * a pair animate independently.
     */
    public int animStepA = 0;
    public int animStepB = 0;
    public int animStepC = 0;
    public int tickA = 0;
    public int tickB = 0;
    public int tickC = 0;
    public byte mode = 0;
    public byte layer = 1;
    /**
     * -1 for a pair, else 0, 1 or 2 from frameData[frameIndex][4] being 0, 123 or anything else;
     * picks which prompt can fire.
     */
    public byte animState = -1;
    public byte poofFrame = 0;

    /**
     * Clears the shared images and frame tables (poofData is kept), so loadData and loadImages
     * must run again after any obstacle is built.
     */
    public ObstacleSprite(GameCanvas game) {
        this.game = game;
        obstacleImage = null;
        animationImage = null;
        poofImage = null;
        frameData = null;
        animData = null;
    }

    /**
     * Each table starts with a row count, followed by the rows in row-major order; environment 0,
     * 1 and 2 select the city, forest and water tables.
     */
    public static void loadData(Class owner, int environment) {
        InputStream animStream = null;
        InputStream staticStream = owner.getResourceAsStream("/poof.dat");
        DataInputStream poofStream = new DataInputStream(staticStream);
        int count = DataReader.readShort(poofStream);
        poofData = new short[count][6];

        int i;
        int j;
        for(i = 0; i < count; ++i) {
            for(j = 0; j < 6; ++j) {
                poofData[i][j] = DataReader.readShort(poofStream);
            }
        }
        try { poofStream.close(); } catch (Exception ex) { }

        switch(environment) {
            case 0:
                staticStream = owner.getResourceAsStream("/city_static.dat");
                animStream = owner.getResourceAsStream("/city_anim.dat");
                break;
            case 1:
                staticStream = owner.getResourceAsStream("/forest_static.dat");
                animStream = owner.getResourceAsStream("/forest_anim.dat");
                break;
            case 2:
                staticStream = owner.getResourceAsStream("/water_static.dat");
                animStream = owner.getResourceAsStream("/water_anim.dat");
                break;
            default:
                break;
        }

        DataInputStream staticData = new DataInputStream(staticStream);
        count = DataReader.readShort(staticData);
        frameData = new short[count][9];

        for(i = 0; i < count; ++i) {
            for(j = 0; j < 9; ++j) {
                frameData[i][j] = DataReader.readShort(staticData);
            }
        }
        try { staticData.close(); } catch (Exception ex) { }

        DataInputStream animInput = new DataInputStream(animStream);
        count = DataReader.readShort(animInput);
        animData = new short[count][7];

        for(i = 0; i < count; ++i) {
            for(j = 0; j < 7; ++j) {
                animData[i][j] = DataReader.readShort(animInput);
            }
        }
        try { animInput.close(); } catch (Exception ex) { }

    }

    /**
     * An exception stops the remaining loads and is only logged; an environment outside 0 to 2
     * still loads the poof sheet.
     */
    public static void loadImages(byte environment) {
        try {
            switch(environment) {
                case 0:
                    obstacleImage = Image.createImage("/city/city_obstacles.png");
                    animationImage = Image.createImage("/city/animation_image.png");
                    break;
                case 1:
                    obstacleImage = Image.createImage("/forest/forest_obstacles.png");
                    animationImage = Image.createImage("/forest/animation_image.png");
                    break;
                case 2:
                    obstacleImage = Image.createImage("/water/water_obstacles.png");
                    animationImage = Image.createImage("/water/animation_image.png");
            }

            poofImage = Image.createImage("/poof.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unloadImages() {
        obstacleImage = null;
        animationImage = null;
        poofImage = null;
    }

    /**
     * In a pair, idxB becomes the upper frame (frameA) and idxA the lower one; frameIndex keeps
     * its old value, and no animation counters are reset.
     */
    public void setPlacement(int xPos, int idxA, int idxB, boolean usePair) {
        posX = xPos;
        active = true;
        if (usePair) {
            paired = true;
        } else if (!usePair) {
            paired = false;
        }

        if (paired) {
            frameA = idxB;
            frameB = idxA;
        } else if (!paired) {
            frameIndex = idxA;
        }

    }

    public void update(int index) {
        game.gameScene.updateVehicle(index);
        if (paired) {
            animState = -1;
        } else if (frameData[frameIndex][4] == 0) {
            animState = 0;
        } else if (frameData[frameIndex][4] == 123) {
            animState = 1;
        } else {
            animState = 2;
        }

        if (active) {
            // Only one prompt fires per call, with roll checked first. The gap may be negative, so
            // an obstacle at or behind the hero also passes; clearing the lock flag stops the same
            // prompt from firing again until the flag is set once more.
            if (posX - game.hero.x < 32 && game.hero.state == FidoPlayer.STATE_IDLE && game.gameScene.lockKey6 && paired) {
                game.gameScene.rollPrompt = true;
                game.gameScene.lockKey6 = false;
            } else if (posX - game.hero.x < 34 && game.hero.state == FidoPlayer.STATE_IDLE && game.gameScene.lockKey8 && animState == 0) {
                game.gameScene.leapPrompt = true;
                game.gameScene.lockKey8 = false;
            } else if (posX - game.hero.x < 43 && game.hero.state == FidoPlayer.STATE_IDLE && game.gameScene.lockKey2 && (animState == 1 || animState == 2)) {
                game.gameScene.jumpPrompt = true;
                game.gameScene.lockKey2 = false;
            }
        }

        if (playing) {
            if (poofFrame < poofData.length - 1) {
                ++poofFrame;
            } else {
                poofFrame = 0;
                playing = false;
                active = false;
            }
        }

    }

    /**
     * Each draw clips to the frame rectangle and then blits the whole sheet shifted. Example: a
     * frame at sheet (40,10), 20x30, y 100 and posX 50 gives clip (50,100,20,30) and draws the
     * sheet at (10,90), so sheet pixel (40,10) lands at (50,100).
     */
    public void render(Graphics g) {
        if (paired) {
            // The upper frame of a pair is drawn 22 pixels above its stored y.
            g.setClip(posX, frameData[frameA][4] - 22, frameData[frameA][2], frameData[frameA][3]);
            g.drawImage(obstacleImage, posX - frameData[frameA][0], frameData[frameA][4] - frameData[frameA][1] - 22, Graphics.TOP | Graphics.LEFT);
            g.setClip(posX, frameData[frameB][4], frameData[frameB][2], frameData[frameB][3]);
            g.drawImage(obstacleImage, posX - frameData[frameB][0], frameData[frameB][4] - frameData[frameB][1], Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(posX, frameData[frameIndex][4], frameData[frameIndex][2], frameData[frameIndex][3]);
            g.drawImage(obstacleImage, posX - frameData[frameIndex][0], frameData[frameIndex][4] - frameData[frameIndex][1], Graphics.TOP | Graphics.LEFT);
        }

        int idx;
        if (paired) {
            if (frameData[frameA][6] != 0) {
                // Animation freezes while the menu or any prompt is showing, but the current step
                // is still drawn.
                if (!game.gameScene.menuOpen && !game.gameScene.leapPrompt && !game.gameScene.jumpPrompt && !game.gameScene.rollPrompt) {
                    // A step advances once tick exceeds [7], so it changes every [7]+2 calls; with
                    // [7]=0 it advances every second call.
                    if (tickA > frameData[frameA][7]) {
                        ++animStepA;
                        tickA = 0;
                    } else {
                        ++tickA;
                    }

                    // With [7]=0 and 4 steps the sequence wraps from 3 back to 0; with any other
                    // [7] it stops on step 3.
                    if (animStepA >= frameData[frameA][6] && frameData[frameA][7] == 0) {
                        animStepA = 0;
                    } else if (animStepA >= frameData[frameA][6]) {
                        animStepA = frameData[frameA][6] - 1;
                    }
                }

                // The animData row is the frame's own row index plus its [5] offset plus the
                // current step.
                idx = frameA + frameData[frameA][5] + animStepA;
                g.setClip(posX + animData[idx][4], frameData[frameA][4] + animData[idx][5] - 22, animData[idx][2], animData[idx][3]);
                g.drawImage(animationImage, posX + animData[idx][4] - animData[idx][0], frameData[frameA][4] + animData[idx][5] - animData[frameA + frameData[frameA][5] + animStepA][1] - 22, Graphics.TOP | Graphics.LEFT);
            }

            if (frameData[frameB][6] != 0) {
                if (!game.gameScene.menuOpen && !game.gameScene.leapPrompt && !game.gameScene.jumpPrompt && !game.gameScene.rollPrompt) {
                    if (tickB > frameData[frameB][7]) {
                        ++animStepB;
                        tickB = 0;
                    } else {
                        ++tickB;
                    }

                    if (animStepB >= frameData[frameB][6] && frameData[frameB][7] == 0) {
                        animStepB = 0;
                    } else if (animStepB >= frameData[frameB][6]) {
                        animStepB = frameData[frameB][6] - 1;
                    }
                }

                idx = frameB + frameData[frameB][5] + animStepB;
                g.setClip(posX + animData[idx][4], frameData[frameB][4] + animData[idx][5], animData[idx][2], animData[idx][3]);
                g.drawImage(animationImage, posX + animData[idx][4] - animData[idx][0], frameData[frameB][4] + animData[idx][5] - animData[frameB + frameData[frameB][5] + animStepB][1], Graphics.TOP | Graphics.LEFT);
            }
        } else if (frameData[frameIndex][6] != 0) {
            if (!game.gameScene.menuOpen && !game.gameScene.leapPrompt && !game.gameScene.jumpPrompt && !game.gameScene.rollPrompt) {
                if (tickC > frameData[frameIndex][7]) {
                    ++animStepC;
                    tickC = 0;
                } else {
                    ++tickC;
                }

                if (animStepC >= frameData[frameIndex][6] && frameData[frameIndex][7] == 0) {
                    animStepC = 0;
                } else if (animStepC >= frameData[frameIndex][6]) {
                    animStepC = frameData[frameIndex][6] - 1;
                }
            }

            idx = frameIndex + frameData[frameIndex][5] + animStepC;
            g.setClip(posX + animData[idx][4], frameData[frameIndex][4] + animData[idx][5], animData[idx][2], animData[idx][3]);
            g.drawImage(animationImage, posX + animData[idx][4] - animData[idx][0], frameData[frameIndex][4] + animData[idx][5] - animData[frameIndex + frameData[frameIndex][5] + animStepC][1], Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Resets the clip to the whole screen before narrowing it; the poof is placed from frameIndex
     * even for a pair, and 100 pixels lower when animState is 0.
     */
    public void renderPoof(Graphics g) {
        g.setClip(0, 0, game.screenWidth, game.screenHeight);
        if (animState == 0) {
            g.setClip(posX - poofData[poofFrame][4], frameData[frameIndex][4] - poofData[poofFrame][5] + 100, poofData[poofFrame][2], poofData[poofFrame][3]);
            g.drawImage(poofImage, posX - poofData[poofFrame][4] - poofData[poofFrame][0], frameData[frameIndex][4] - poofData[poofFrame][5] + 100 - poofData[poofFrame][1], Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(posX - poofData[poofFrame][4], frameData[frameIndex][4] - poofData[poofFrame][5], poofData[poofFrame][2], poofData[poofFrame][3]);
            g.drawImage(poofImage, posX - poofData[poofFrame][4] - poofData[poofFrame][0], frameData[frameIndex][4] - poofData[poofFrame][5] - poofData[poofFrame][1], Graphics.TOP | Graphics.LEFT);
        }

    }
}
