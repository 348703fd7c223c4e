/*
 * Animates and collision-checks the player character of a side-scrolling game on a J2ME Graphics
 * canvas, reading vehicles, coins, score and HUD state from the shared GameCanvas and its
 * gameScene. Frame tables are loaded once from .dat resources in the constructor, while sprite
 * sheets come from loadImages, which needs game.gameScene to be set because the image set depends
 * on its environment. Each game tick calls update, which in gameState 9 or 19 first runs
 * checkCollisions, then advances frame within the current state, then moves x. paint draws the
 * cell that matches the state and frame left by update. Collisions can switch state to hit or
 * power-up, push vehicles back, hide coins, change energy and the HUD bar, and add score.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frame table rows are used as {sheetX, sheetY, width, height, anchorX, anchorY, ...}: columns 4
 * and 5 place the cell's top-left at (x - anchorX, y - anchorY), and columns 0 and 1 locate the
 * cell in the sheet.
 */
public final class FidoPlayer {
    /**
     * Shared game object; the player reads gameState, screen size and gameScene through it and
     * writes the scene's vehicles, coins, score and hudBarWidth.
     */
    public GameCanvas game;
    /**
     * Anchor point for every frame: x is reset to 17 on most ticks and y stays 65 from the
     * constructor.
     */
    public int x = 6, y;
    static final byte STATE_IDLE = 0, STATE_JUMP = 1, STATE_LEAP = 2, STATE_ROLL = 3, STATE_HIT = 4,
            STATE_POWERUP = 6;
    /**
     * state picks the frame table and the transition rule in update; frame is the row index into
     * that table, so each state's frame range must stay within its table's length.
     */
    public byte state, frame;
    /**
     * Kept between 0 and 100 when coins add energy; each finished hit subtracts from it while it
     * is still above 0.
     */
    public int energy = 100;
    /**
     * Filled by loadFrameTables: runFrames rows have 9 columns, bubbleFrames rows 4, and every
     * other table 6.
     */
    public short[][] runFrames, jumpFrames, leapFrames, powerupFrames, fallFrames, supermanFrames, bubbleFrames;
    /**
     * Set true when a jump-like or hit state starts and false whenever a state runs out and
     * returns to idle.
     */
    public boolean active;
    /**
     * Power-up countdown: set to 85 by a type 1 coin and decreased once per update while powered
     * up.
     */
    public long timer;
    public Image runImage, jumpImage, leapImage, fallImage, bubblesImage,idleImage;
    public Image bang1Image, bang2Image,currentImage;
    /**
     * Toggled on each paint call while the hit animation is at frame 6 or later, so the fall cell
     * alternates between rows 13 and 14 at the paint rate, not the update rate.
     */
    public boolean flip = true;
    /**
     * enemyIndex is the last active vehicle checked in checkCollisions; targetId holds that
     * vehicle's mode when its animState is 0, and its layer otherwise, and paint compares them to
     * place the impact image.
     */
    public int targetId = 0, enemyIndex = 0;
    /**
     * Player hitbox from the latest checkCollisions run, plus the size of the coin being tested.
     */
    public int hitX, hitY, hitW, hitH, coinW, coinH;
    public int dodgeCount;
    public boolean showPopup;
    public boolean attacking;
    /**
     * Index (0 or 1) of the vehicle that started the current hit; the other vehicle is found as -1
     * * (hitIndex - 1), so 0 maps to 1 and 1 maps to 0.
     */
    public int hitIndex;
    /**
     * X of the other vehicle, recorded at hit frame 0 so the push-back offsets in later frames are
     * measured from a fixed start.
     */
    public int savedEnemyX;

    /**
     * Frame tables are loaded before resetState, and the shared impact images are loaded here
     * once; an IOException is only printed, so a missing image leaves its field null.
     */
    public FidoPlayer(GameCanvas g) {
        this.game = g;
        y = 65;
        // Reads the .dat resources synchronously; sprite sheets are left to loadImages because
        // they depend on the scene environment.
        loadFrameTables();
        resetState();
        try {
            bang2Image = Image.createImage("/bang2.png");
            bang1Image = Image.createImage("/bang1.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Puts the player back at idle frame 0 without touching position, energy, timer or images.
     */
    public final void resetState() {
        state = STATE_IDLE;
        frame = 0;
    }

    /**
     * Each resource holds a row count read as a short, followed by rows of shorts in row-major
     * order; the column counts (9, 6 or 4) are fixed here, so a file with a different row width
     * would shift every later value.
     */
    private void loadFrameTables() {
        DataInputStream in = null;
        in = new DataInputStream(getClass().getResourceAsStream("/fido_run.dat"));
        // n rows; run rows carry the bubble overlay offset in columns 6 and 7 and a bubbleFrames
        // row index in column 8.
        int n = DataReader.readShort(in);
        runFrames = new short[n][9];

        for (int i = 0; i < n; i++) {
            for (int j = 0; j < 9; j++) {
                runFrames[i][j] = DataReader.readShort(in);
            }
        }
        // Close failures are ignored, because the table has already been fully read.
        try { in.close(); } catch (Exception ex) { }
        // jump frames
        in = new DataInputStream(getClass().getResourceAsStream("/fido_jump.dat"));
        n = DataReader.readShort(in);
        jumpFrames = new short[n][6];

        for (int i = 0; i < n; i++) {
            for (int j = 0; j < 6; j++) {
                jumpFrames[i][j] = DataReader.readShort(in);
            }
        }
        try { in.close(); } catch (Exception ex) { }
        // leap frames
        in = new DataInputStream(getClass().getResourceAsStream("/fido_leaproll.dat"));
        n = DataReader.readShort(in);
        leapFrames = new short[n][6];

        for (int i = 0; i < n; i++) {
            for (int j = 0; j < 6; j++) {
                leapFrames[i][j] = DataReader.readShort(in);
            }
        }
        try { in.close(); } catch (Exception ex) { }
        // powerup
        in = new DataInputStream(getClass().getResourceAsStream("/fido_powerup.dat"));
        n = DataReader.readShort(in);
        powerupFrames = new short[n][6];

        for (int i = 0; i < n; i++) {
            for (int j = 0; j < 6; j++) {
                powerupFrames[i][j] = DataReader.readShort(in);
            }
        }
        try { in.close(); } catch (Exception ex) { }
        // fall
        in = new DataInputStream(getClass().getResourceAsStream("/fido_fall.dat"));
        n = DataReader.readShort(in);
        fallFrames = new short[n][6];

        for (int i = 0; i < n; i++) {
            for (int j = 0; j < 6; j++) {
                fallFrames[i][j] = DataReader.readShort(in);
            }
        }
        try { in.close(); } catch (Exception ex) { }
        // superman
        in = new DataInputStream(getClass().getResourceAsStream("/fido_superman.dat"));
        n = DataReader.readShort(in);
        supermanFrames = new short[n][6];

        for (int i = 0; i < n; i++) {
            for (int j = 0; j < 6; j++) {
                supermanFrames[i][j] = DataReader.readShort(in);
            }
        }
        try { in.close(); } catch (Exception ex) { }

        // bubble
        in = new DataInputStream(getClass().getResourceAsStream("/fido_bubble.dat"));
        n = DataReader.readShort(in);
        // bubbleFrames rows hold only the sheet position and size of a bubble cell; their
        // placement comes from runFrames columns 6 to 8.
        bubbleFrames = new short[n][4];

        for (int i = 0; i < n; i++) {
            for (int j = 0; j < 4; j++) {
                bubbleFrames[i][j] = DataReader.readShort(in);
            }
        }
        try { in.close(); } catch (Exception ex) { }
    }

    /**
     * Environment 2 loads the masked sheets plus the bubble sheet that paint needs for the idle
     * overlay; environments 0 and 1 load the plain sheets, and any other value leaves the current
     * images unchanged.
     */
    public final void loadImages() {
        try {
                if (game.gameScene.environment == 2) {
                    runImage = Image.createImage("/fido/with_mask/run.png");
                    bubblesImage = Image.createImage("/fido/fido_bubbles.png");
                    jumpImage = Image.createImage("/fido/with_mask/jump.png");
                    leapImage = Image.createImage("/fido/with_mask/leap.png");
                    fallImage = Image.createImage("/fido/with_mask/fall.png");
                } else if (game.gameScene.environment == 0||game.gameScene.environment == 1) {
                    runImage = Image.createImage("/fido/without_mask/run.png");
                    jumpImage = Image.createImage("/fido/without_mask/jump.png");
                    leapImage = Image.createImage("/fido/without_mask/leap.png");
                    fallImage = Image.createImage("/fido/without_mask/fall.png");
                }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * runImage is kept, but the jump, leap, fall and bubble sheets become null, so loadImages must
     * run again before any state that draws them is painted.
     */
    public final void releaseImages() {
        jumpImage = leapImage = fallImage = bubblesImage = null;
    }

    /**
     * Collision checks happen before the frame advances, so a collision that changes state has its
     * new frame advanced in the same tick; for example, power-up frame -1 becomes 4 before any
     * paint.
     */
    public final void update() {
        if (game.gameState == 9 || game.gameState == 19)
            checkCollisions();

        switch(state)
        {
            
            // The idle/run cycle uses frames 0 to 7 and wraps, so runFrames needs at least 8 rows.
            case STATE_IDLE:
            if (frame < 7)
            {
                frame++;
            }
            else
            {
                frame = 0;}
            
            break;

            // Jump and leap run once through their full tables, then return to idle and clear
            // active.
            case STATE_JUMP:
                 if (frame < jumpFrames.length - 1)
                {
                    frame++;}
                else{
                 frame = 0; state = STATE_IDLE;active = false;}
                break;

            case STATE_LEAP:
                if (frame < leapFrames.length - 1)
                {
                    frame++;}
                else{
                frame = 0; state = STATE_IDLE;active = false;}
                break;

            case STATE_ROLL:
                // The roll lasts frames 0 to 11 and is drawn from leapFrames, so leapFrames needs
                // at least 12 rows.
                if (frame < 11)
                {
                    frame++;
                } else {
                    frame = 0;
                    state = STATE_IDLE;
                    active = false;
                }
                break;

            // The hit lasts frames 0 to 10 (11 updates); on frame 11 it ends and costs energy.
            // Frame 0 records the other vehicle's start X, frames 1 to 5 push the vehicles back
            // step by step, and frames 6 to 10 hold them at the full offset.
            case STATE_HIT:
                if (frame < 11)
                 {
                    // push the hit vehicle back, and the other one along with it
                if(frame==0)
                if(game.gameScene.vehicles[-1 * (this.hitIndex - 1)].active){
                 savedEnemyX = game.gameScene.vehicles[-1 * (this.hitIndex - 1)].posX;
            
                }
                if (frame > 0 && frame < 6) {
                if(game.gameScene.vehicles[this.hitIndex].active)
                {
                 // For a paired vehicle the push distance uses the larger column 2 value of frameA
                 // and frameB; an unpaired vehicle uses its frameIndex row.
                 if (game.gameScene.vehicles[ this.hitIndex].paired) {

                    if (ObstacleSprite.frameData[game.gameScene.vehicles[this.hitIndex].frameB][2] > ObstacleSprite.frameData[game.gameScene.vehicles[this.hitIndex].frameA][2]) {

                            // Offset grows linearly with frame: with a column value of 40, frame 1
                            // puts the vehicle at x - 10 and frame 5 at x - 42 (x - 40 - 2).
                            game.gameScene.vehicles[this.hitIndex].posX = x - (frame * ObstacleSprite.frameData[game.gameScene.vehicles[this.hitIndex].frameB][2]) / 5 - 2;
                        } else {
                            game.gameScene.vehicles[this.hitIndex].posX = x - (frame * ObstacleSprite.frameData[game.gameScene.vehicles[this.hitIndex].frameA][2]) / 5 - 2;
                        }
                    } else {
                        game.gameScene.vehicles[this.hitIndex].posX = x - (frame * ObstacleSprite.frameData[game.gameScene.vehicles[this.hitIndex].frameIndex][2]) / 5 - 2;
                    }
                 
                }
                    // The other vehicle is shifted by the same distance, but from its own saved X
                    // instead of the player's x, so the gap between the two vehicles is kept.
                    if (game.gameScene.vehicles[-1 * (this.hitIndex - 1)].active) {
                        if (game.gameScene.vehicles[this.hitIndex].paired) {

                            if (ObstacleSprite.frameData[game.gameScene.vehicles[this.hitIndex].frameB][2] > ObstacleSprite.frameData[game.gameScene.vehicles[this.hitIndex].frameA][2]) {
                                game.gameScene.vehicles[-1 * (this.hitIndex - 1)].posX = savedEnemyX - (frame * ObstacleSprite.frameData[game.gameScene.vehicles[this.hitIndex].frameB][2]) / 5 - 2;
                            } else {
                                game.gameScene.vehicles[-1 * (this.hitIndex - 1)].posX = savedEnemyX - (frame * ObstacleSprite.frameData[game.gameScene.vehicles[this.hitIndex].frameA][2]) / 5 - 2;
                            }
                        } else {
                            game.gameScene.vehicles[-1 * (this.hitIndex - 1)].posX = savedEnemyX - (frame * ObstacleSprite.frameData[game.gameScene.vehicles[this.hitIndex].frameIndex][2]) / 5 - 2;
                        }
                    }

                } else if (frame > 5) {
                    // 5 * w / 5 always equals w in integer arithmetic, so frames 6 to 10 pin both
                    // vehicles at the full offset reached at frame 5.
                    if(game.gameScene.vehicles[this.hitIndex].active)
                    {
                if (game.gameScene.vehicles[this.hitIndex].paired) {

                            if (ObstacleSprite.frameData[game.gameScene.vehicles[this.hitIndex].frameB][2] > ObstacleSprite.frameData[game.gameScene.vehicles[this.hitIndex].frameA][2]) {

                                game.gameScene.vehicles[this.hitIndex].posX = x - (5 * ObstacleSprite.frameData[game.gameScene.vehicles[this.hitIndex].frameB][2]) / 5 - 2;
                            } else {
                                game.gameScene.vehicles[this.hitIndex].posX = x - (5 * ObstacleSprite.frameData[game.gameScene.vehicles[this.hitIndex].frameA][2]) / 5 - 2;
                            }
                        } else {
                            game.gameScene.vehicles[this.hitIndex].posX = x - (5 * ObstacleSprite.frameData[game.gameScene.vehicles[this.hitIndex].frameIndex][2]) / 5 - 2;
                        }
                    }
                    if (game.gameScene.vehicles[-1 * (this.hitIndex - 1)].active) {
                        if (game.gameScene.vehicles[ this.hitIndex].paired) {

                            if (ObstacleSprite.frameData[game.gameScene.vehicles[ this.hitIndex].frameB][2] > ObstacleSprite.frameData[game.gameScene.vehicles[this.hitIndex].frameA][2]) {
                                game.gameScene.vehicles[-1 * (this.hitIndex - 1)].posX = savedEnemyX - (5 * ObstacleSprite.frameData[game.gameScene.vehicles[this.hitIndex].frameB][2]) / 5 - 2;
                            } else {
                                game.gameScene.vehicles[-1 * (this.hitIndex - 1)].posX = savedEnemyX - (5 * ObstacleSprite.frameData[game.gameScene.vehicles[this.hitIndex].frameA][2]) / 5 - 2;
                            }
                        } else {
                            game.gameScene.vehicles[-1 * (this.hitIndex - 1)].posX = savedEnemyX - (5 * ObstacleSprite.frameData[game.gameScene.vehicles[this.hitIndex].frameIndex][2]) / 5 - 2;
                        }
                    }
                }

                // Incremented only while frame < 11, so the else branch below runs exactly once,
                // when frame reaches 11.
                frame++;
                break;
            
        } else {
                frame = 0;
                state = STATE_IDLE;
                active = false;
                // Energy and the HUD bar are reduced together by the same 10 percent share, so the
                // bar width tracks energy as a fraction of hudBarImage's width.
                if (energy > 0) {
                    energy = energy - GameCanvas.percent(10, 100);
                    game.gameScene.hudBarWidth = game.gameScene.hudBarWidth - GameCanvas.percent(10, game.gameScene.hudBarImage.getWidth());
                }
            }
            break;
            
            case STATE_POWERUP:
                // The timer drops by one per update, starting from 85.
                timer--;
                // In the last stretch of the timer, if either vehicle is more than 20 pixels ahead
                // of game.hero.x, the timer is zeroed so the power-up ends early.
                if (timer < 10)
                {
                    for (int i = 0; i < 2; i++) {
                        if (game.gameScene.vehicles[i].posX - game.hero.x > 20)
                        {
                            timer = 0L;
                        }
                    }
                }
                // While the timer runs, frame alternates between 4 and 5; any value outside 4..5,
                // including the -1 set on pickup, snaps to 4.
                if ((timer > 0)) {
                    if (frame < 5 && frame >= 4) {
                        frame++;
                    } else {
                        frame = 4;

                    }
                    if (frame < 4) {
                        frame++;

                    }
                } else if (timer <= 0 && frame != 13) {
                    // Once the timer is out, frames step from their current value up to 13, one
                    // per update, which plays the wind-down.
                    if (frame < 13) {
                        frame++;
                    }
                } else {
                    // Leaving the power-up takes one extra update at frame 13, so powerupFrames
                    // needs at least 14 rows.
                    if (frame == 13) {
                        frame = 0;
                        state = STATE_IDLE;
                        active = false;
                    }
                }
                break;
        }
        // In gameStates 4, 10, 12 and 13 the player slides 15 pixels left each update; in every
        // other state x is forced back to 17.
        switch (game.gameState) {
            case 4:
            case 10:
            case 12:
            case 13:
                x -= 15;

                break;
            default:
                x = 17;
                break;
        }
    }

    /**
     * Each cell is drawn by clipping to the cell's screen rectangle, then drawing the whole sheet
     * shifted by the cell's sheet offset.
     */
    public final void paint(Graphics g) {

        // Every branch changes the clip, and the clip is reset to the full screen after each
        // multi-part draw and at the end, so later painting is not cut off.
        switch (state) {
            case STATE_IDLE: {
                Image imgRun;
                 // The run sheet is used only in gameState 9 or 19, the same states in which
                 // collisions are checked; otherwise the idle sheet is used with the same
                 // runFrames cell geometry.
                 if (game.gameState == 9 || game.gameState == 19) {
                    imgRun = runImage;
                } else {
                    imgRun = idleImage;
                }
               
                        // Worked example: a row {20, 0, 30, 40, 15, 40} at x=17, y=65 clips to (2,
                        // 25, 30, 40) and draws the sheet at (-18, 25), so only the sheet region
                        // starting at (20, 0) shows.
                        g.setClip(x - runFrames[frame][4], y - runFrames[frame][5], runFrames[frame][2], runFrames[frame][3]);
                        g.drawImage(imgRun,
                                x - runFrames[frame][4] - runFrames[frame][0],
                                y - runFrames[frame][5] - runFrames[frame][1], Graphics.TOP | Graphics.LEFT);
                         // The bubble overlay sits at offset (column 6, column 7) from the run
                         // cell's top-left, and its size and sheet position come from the
                         // bubbleFrames row named in column 8.
                         if (game.gameScene.environment == 2){
                                if (game.gameState == 9 || game.gameState == 19) {
                                   g.setClip(x - runFrames[frame][4] + runFrames[frame][6], y - runFrames[frame][5] + runFrames[frame][7], bubbleFrames[runFrames[frame][8]][2], bubbleFrames[runFrames[frame][8]][3]);
                            g.drawImage(bubblesImage, x - runFrames[frame][4] + runFrames[frame][6] - bubbleFrames[runFrames[frame][8]][0], y - runFrames[frame][5] + runFrames[frame][7] - bubbleFrames[runFrames[frame][8]][1], Graphics.TOP | Graphics.LEFT); 
                                }
                       
                            }
       
                break;
            }
            case STATE_JUMP:
                // Jump, leap and roll use the same clip-and-shift drawing; roll reuses leapFrames
                // and leapImage, so roll frames 0 to 11 need leapFrames rows 0 to 11.
                g.setClip(x - jumpFrames[frame][4], y - jumpFrames[frame][5], jumpFrames[frame][2], jumpFrames[frame][3]);
                g.drawImage(jumpImage,
                        x - jumpFrames[frame][4] - jumpFrames[frame][0],
                        y - jumpFrames[frame][5] - jumpFrames[frame][1], Graphics.TOP | Graphics.LEFT);
                break;
            case STATE_LEAP:
                g.setClip(x - leapFrames[frame][4], y - leapFrames[frame][5], leapFrames[frame][2], leapFrames[frame][3]);
                g.drawImage(leapImage,
                        x - leapFrames[frame][4] - leapFrames[frame][0],
                        y - leapFrames[frame][5] - leapFrames[frame][1], Graphics.TOP | Graphics.LEFT);
                break;
            case STATE_ROLL:
                 g.setClip(x - leapFrames[frame][4], y - leapFrames[frame][5], leapFrames[frame][2], leapFrames[frame][3]);
                g.drawImage(leapImage,
                        x - leapFrames[frame][4] - leapFrames[frame][0],
                        y - leapFrames[frame][5] - leapFrames[frame][1], Graphics.TOP | Graphics.LEFT);
                break;
            case STATE_HIT:
               

                // Hit frames 2 to 5 take their cell from the leap sheet, and the other frames from
                // the fall sheet, but the geometry always comes from fallFrames[frame], so
                // fallFrames rows must match both sheets.
                if (frame < 6 && frame >= 2) {
                    currentImage = leapImage;
                } else {
                    currentImage = fallImage;
                }
                // Hit frames run 0 to 10 and rows 13 to 15 are also used below, so fallFrames
                // needs at least 16 rows.
                g.setClip(x - fallFrames[frame][4], y - fallFrames[frame][5], fallFrames[frame][2], fallFrames[frame][3]);
                g.drawImage(currentImage,
                        x - fallFrames[frame][4] - fallFrames[frame][0],
                        y - fallFrames[frame][5] - fallFrames[frame][1], Graphics.TOP | Graphics.LEFT);

                g.setClip(0, 0, game.screenWidth, game.screenHeight);
              
               // At frame 5 an extra fall cell (row 15) is drawn over the main cell.
               if (frame == 5) {
                    g.setClip(x - fallFrames[15][4], y - fallFrames[15][5], fallFrames[15][2], fallFrames[15][3]);
                    g.drawImage(fallImage,
                            x - fallFrames[15][4] - fallFrames[15][0],
                            y - fallFrames[15][5] - fallFrames[15][1], Graphics.TOP | Graphics.LEFT);

                }
                g.setClip(0, 0, game.screenWidth, game.screenHeight);
                // From frame 6 on, the overlay alternates between fall rows 13 and 14 on each
                // paint.
                if (frame >= 6) {
                    if (flip) {
                        g.setClip(x - fallFrames[13][4], y - fallFrames[13][5], fallFrames[13][2], fallFrames[13][3]);
                        g.drawImage(fallImage,
                                x - fallFrames[13][4] - fallFrames[13][0],
                                y - fallFrames[13][5] - fallFrames[13][1], Graphics.TOP | Graphics.LEFT);
                        flip = false;
                    } else {
                        g.setClip(x - fallFrames[14][4], y - fallFrames[14][5], fallFrames[14][2], fallFrames[14][3]);
                        g.drawImage(fallImage,
                                x - fallFrames[14][4] - fallFrames[14][0],
                                y - fallFrames[14][5] - fallFrames[14][1], Graphics.TOP | Graphics.LEFT);
                        flip = true;
                    }

                }
               g.setClip(0, 0, game.screenWidth, game.screenHeight);
               // Frames 0 to 2 show bang1 and frames 3 to 5 show bang2 near the vehicle at
               // enemyIndex; when targetId matches mode, the image goes at the vehicle's X, 35
               // above the sum of its frameData columns 4 and 3, and when it matches layer, 10 to
               // the right and 20 above column 4. If neither matches, no impact image is drawn.
               if (frame < 3)
               {
                   if(targetId==game.gameScene.vehicles[enemyIndex].mode)
                    g.drawImage(bang1Image, game.gameScene.vehicles[enemyIndex].posX, ObstacleSprite.frameData[game.gameScene.vehicles[enemyIndex].frameIndex][4] + ObstacleSprite.frameData[game.gameScene.vehicles[enemyIndex].frameIndex][3] - 35, Graphics.TOP | Graphics.HCENTER);
                    else if(targetId==game.gameScene.vehicles[enemyIndex].layer)
                   {
                    g.drawImage(bang1Image, game.gameScene.vehicles[enemyIndex].posX+10, ObstacleSprite.frameData[game.gameScene.vehicles[enemyIndex].frameIndex][4] - 20, Graphics.TOP | Graphics.HCENTER); 
                   }
               } else if (frame < 6 && frame >= 3) {
                   if(targetId==game.gameScene.vehicles[enemyIndex].mode)
                   g.drawImage(bang2Image, game.gameScene.vehicles[enemyIndex].posX, ObstacleSprite.frameData[game.gameScene.vehicles[enemyIndex].frameIndex][4] + ObstacleSprite.frameData[game.gameScene.vehicles[enemyIndex].frameIndex][3] - 35, Graphics.TOP | Graphics.HCENTER); 
                   else if(targetId==game.gameScene.vehicles[enemyIndex].layer)
                   {
                    g.drawImage(bang2Image, game.gameScene.vehicles[enemyIndex].posX+10, ObstacleSprite.frameData[game.gameScene.vehicles[enemyIndex].frameIndex][4] - 20, Graphics.TOP | Graphics.HCENTER); 
                   }
               }

                break;
            case STATE_POWERUP:
                // Both the body and the overlay come from leapImage, with placement from
                // powerupFrames.
                g.setClip(x - powerupFrames[frame][4], y - powerupFrames[frame][5], powerupFrames[frame][2], powerupFrames[frame][3]);
                g.drawImage(leapImage,
                        x - powerupFrames[frame][4] - powerupFrames[frame][0],
                        y - powerupFrames[frame][5] - powerupFrames[frame][1], Graphics.TOP | Graphics.LEFT);
               // The extra cell is drawn only on frames 1 to 5, which covers the 4/5 loop while
               // the timer runs; its position is the body's top-left plus supermanFrames columns 4
               // and 5, not minus.
               if (frame < 6&&frame>0) {
                    g.setClip(x - powerupFrames[frame][4] + supermanFrames[frame][4], y - powerupFrames[frame][5] + supermanFrames[frame][5], supermanFrames[frame][2], supermanFrames[frame][3]);
                    g.drawImage(leapImage,
                            x - powerupFrames[frame][4] + supermanFrames[frame][4] - supermanFrames[frame][0],
                            y - powerupFrames[frame][5] + supermanFrames[frame][5] - supermanFrames[frame][1], Graphics.TOP | Graphics.LEFT);

                }
                break;
        }
        // Final reset so whatever paints after the player is not clipped to the last cell.
        g.setClip(0, 0, game.screenWidth, game.screenHeight);

    }

    /**
     * Computes a hitbox from the current state's frame, then tests it against the two vehicles and
     * the four coins; it is called only from update, before the frame advances.
     */
    private void checkCollisions() {
        // check fido hitbox for current animation
        switch (state) {
            case STATE_IDLE:
                // Each state shrinks or shifts its cell by fixed margins; for example, an idle
                // cell 30 wide and 40 high gives a 10 by 25 box starting 10 pixels in from the
                // cell's left and top.
                hitX = x - runFrames[frame][4] + 10;
                hitY = y - runFrames[frame][5] + 10;
                hitW = runFrames[frame][2] - 20;
                hitH = runFrames[frame][3] - 15;
                break;
            case STATE_JUMP:
                hitX = x - jumpFrames[frame][4] + 15;
                hitY = y - jumpFrames[frame][5] + 10;
                hitW = jumpFrames[frame][2] - 30;
                hitH = jumpFrames[frame][3] - 20;
                break;
            case STATE_LEAP:
                hitX = x - leapFrames[frame][4] + 10;
                hitY = y - leapFrames[frame][5] + 5;
                hitW = leapFrames[frame][2] - 20;
                hitH = leapFrames[frame][3] - 10;
                break;
            case STATE_ROLL:
                hitX = x - leapFrames[frame][4] + 10;
                hitY = y - leapFrames[frame][5] + 5;
                hitW = leapFrames[frame][2] - 20;
                hitH = leapFrames[frame][3] - 15;
                break;
            case STATE_HIT:
                if (frame < 8) {
                    // During a hit on frames 0 to 7 the box is the full run cell for that frame;
                    // on frames 8 to 10 the box from the previous call is kept.
                    hitX = x - runFrames[frame][4];
                    hitY = y - runFrames[frame][5];
                    hitW = runFrames[frame][2];
                    hitH = runFrames[frame][3];
                }
                break;
            case STATE_POWERUP:
                // The power-up box starts 30 pixels above the cell and is 500 pixels taller than
                // it, so its bottom lies 470 below the cell; vertical position hardly limits
                // power-up collisions.
                hitX = x - powerupFrames[frame][4] + 10;
                hitY = y - powerupFrames[frame][5] - 30;
                hitW = powerupFrames[frame][2] - 20;
                // Vehicles are slots 0 and 1 only, matching the 0/1 swap used for hitIndex in
                // update.
                hitH = powerupFrames[frame][3] + 500;
                break;
        }
        for (int i = 0; i < 2; i++) {
            // Once a vehicle causes a hit, the other slot is skipped in the same call, and no new
            // hit can start until the hit animation ends.
            if (state != STATE_HIT) {

                if (game.gameScene.vehicles[i].active) {

                    // The vehicle box used here is at (posX, frameData column 4) with width three
                    // quarters of column 8, made from two integer divisions (e.g. 42 gives 21 + 10
                    // = 31), and height from column 3.
                    if ((state == STATE_ROLL) || (state == STATE_POWERUP)) {
                        if (game.gameScene.vehicles[i].animState == 0 || game.gameScene.vehicles[i].animState == 1) {
                            // For vehicles in animState 0 or 1, an overlap during a roll starts a
                            // hit, while during a power-up it only sets the vehicle's playing flag
                            // and leaves the player state alone.
                            if (hitTest(hitX, hitY, hitW, hitH, game.gameScene.vehicles[i].posX, ObstacleSprite.frameData[game.gameScene.vehicles[i].frameIndex][4],
                                    (ObstacleSprite.frameData[game.gameScene.vehicles[i].frameIndex][8] / 2) + (ObstacleSprite.frameData[game.gameScene.vehicles[i].frameIndex][8] / 4),
                                    ObstacleSprite.frameData[game.gameScene.vehicles[i].frameIndex][3]) != 0) {

                                switch (state) {
                                    case STATE_ROLL:
                                        state = STATE_HIT;
                                        frame = 0;
                                        active = true;
                                        game.gameScene.vehicles[i].struck = true;
                                        attacking = true;
                                        hitIndex = i;
                                        break;
                                    case STATE_POWERUP:
                                        game.gameScene.vehicles[i].playing = true;
                                        break;
                                }

                            }

                        } else {
                            // For other vehicle animStates a roll becomes a hit only on frames 7
                            // to 11, when the boxes overlap and the gap to the vehicle is not
                            // strictly between 15 and 35.
                            if (!(((game.gameScene.vehicles[i].posX - (hitX + hitW) < 35 && game.gameScene.vehicles[i].posX - (hitX + hitW) > 15))||(frame < 7) || (frame > 11) || ((hitTest(hitX, hitY, hitW, hitH, game.gameScene.vehicles[i].posX, ObstacleSprite.frameData[game.gameScene.vehicles[i].frameIndex][4],
                                    (ObstacleSprite.frameData[game.gameScene.vehicles[i].frameIndex][8] / 2) + (ObstacleSprite.frameData[game.gameScene.vehicles[i].frameIndex][8] / 4),
                                    ObstacleSprite.frameData[game.gameScene.vehicles[i].frameIndex][3]) == 0)))) {
                                // The same rule applies in the power-up state: with the vehicle at
                                // posX 120 and the hitbox's right edge at 100, the gap is 20, so
                                // no hit; at a gap of 40, on roll frame 8, with the boxes
                                // overlapping, the hit starts.
                                state = STATE_HIT;
                                frame = 0;
                                active = true;
                                game.gameScene.vehicles[i].struck = true;
                                attacking = true;
                                hitIndex = i;
                            }
                        }

                    } else {
                        // any part of the vehicle counts; the paired parts only when paired
                        if ((hitTest(hitX, hitY, hitW, hitH, game.gameScene.vehicles[i].posX, ObstacleSprite.frameData[game.gameScene.vehicles[i].frameIndex][4],
                                (ObstacleSprite.frameData[game.gameScene.vehicles[i].frameIndex][8] / 2) + (ObstacleSprite.frameData[game.gameScene.vehicles[i].frameIndex][8] / 4),
                                ObstacleSprite.frameData[game.gameScene.vehicles[i].frameIndex][3]) != 0) || (hitTest(hitX, hitY, hitW, hitH, game.gameScene.vehicles[i].posX, ObstacleSprite.frameData[game.gameScene.vehicles[i].frameB][4],
                                (ObstacleSprite.frameData[game.gameScene.vehicles[i].frameB][8] / 2) + (ObstacleSprite.frameData[game.gameScene.vehicles[i].frameB][8] / 4),
                                ObstacleSprite.frameData[game.gameScene.vehicles[i].frameB][3]) != 0 && game.gameScene.vehicles[i].paired) || (hitTest(hitX, hitY, hitW, hitH, game.gameScene.vehicles[i].posX, ObstacleSprite.frameData[game.gameScene.vehicles[i].frameA][4],
                                (ObstacleSprite.frameData[game.gameScene.vehicles[i].frameA][8] / 2) + (ObstacleSprite.frameData[game.gameScene.vehicles[i].frameA][8] / 4),
                                ObstacleSprite.frameData[game.gameScene.vehicles[i].frameA][3]) != 0 && game.gameScene.vehicles[i].paired)) {

                            // In idle, jump and leap, the frameA and frameB boxes are tested only
                            // for paired vehicles, while frameIndex is always tested; all three
                            // share posX.
                            state = STATE_HIT;
                            frame = 0;
                            active = true;
                            game.gameScene.vehicles[i].struck = true;
                            attacking = true;
                            hitIndex = i;
                        }
                    }

                    // These are updated for every active vehicle checked, hit or not, so paint's
                    // impact image follows the last vehicle examined.
                    enemyIndex = i;
                    if (game.gameScene.vehicles[i].animState == 0) {
                        targetId = game.gameScene.vehicles[i].mode;

                    } else {
                        targetId = game.gameScene.vehicles[i].layer;
                    }
                }
            }


        }
        // check collision with coins
        for (int i = 0; i < 4; i++) {
            // Coin size depends on the coin's state; any other state keeps the size set for the
            // previous coin checked.
            if (game.gameScene.coins[i].active) {
                switch (game.gameScene.coins[i].state) {
                    case 0:
                        coinW = 13;
                        coinH = 16;
                        break;
                    case 1:
                        coinW = 13;
                        coinH = 10;
                        break;
                    case 3:
                        coinW = 13;
                        coinH = 13;
                        break;
                    case 7:
                        coinW = 10;
                        coinH = 15;
                        break;
                }
                // A touched coin is hidden in any gameState, but energy, score and power-up
                // effects apply only in gameState 9, and score only in gameState 19.
                if (hitTest(hitX, hitY, hitW, hitH, game.gameScene.coins[i].x, game.gameScene.coins[i].y, coinW, coinH) != 0) {
                    // coin picked up
                    game.gameScene.coins[i].hidden = true;
                    if (game.gameState == 9) {

                        switch (game.gameScene.coins[i].state) {
                            case 0:
                                // A type 0 coin at full energy gives score and distance instead,
                                // and returns at once, so coins in later slots are not checked
                                // until the next update.
                                if (energy == 100) {
                                    game.gameScene.score += 10;
                                    game.gameScene.distance += 10;
                                    return;
                                } else {
                                    if (energy < 100) {
                                        // The HUD bar grows in step with energy, then both are
                                        // clamped to full (energy 100, bar width equal to the
                                        // image width) if the gain went past it.
                                        energy = energy + GameCanvas.percent(40, 100);
                                        game.gameScene.hudBarWidth = game.gameScene.hudBarWidth + GameCanvas.percent(40, game.gameScene.hudBarImage.getWidth());

                                    }
                                    if (energy > 100) {
                                        energy = 100;
                                        game.gameScene.hudBarWidth = game.gameScene.hudBarImage.getWidth();
                                    }
                                }
                                break;
                            case 1:
                                // Starts a power-up even if the player is mid-hit or mid-roll;
                                // frame -1 is fixed to 4 by update's switch in the same tick.
                                state = STATE_POWERUP;
                                frame = -1;
                                active = true;
                                // 85 updates of power-up, unless update ends it early when the
                                // timer drops below 10.
                                timer = 85;

                                break;
                            case 3:
                                game.gameScene.score += 10;
                                game.gameScene.distance += 10;
                                break;
                            case 7:
                                game.gameScene.score += 20;
                                game.gameScene.distance += 10;
                                break;
                        }
                    } else if (game.gameState == 19) {

                        // In gameState 19 only coin types 3 and 7 score, and type 7 adds 20
                        // distance here instead of the 10 it adds in gameState 9.
                        switch (game.gameScene.coins[i].state) {
                            case 3:
                                game.gameScene.score += 10;
                                game.gameScene.distance += 10;
                                break;
                            case 7:
                                game.gameScene.score += 20;
                                game.gameScene.distance += 20;
                                break;
                        }
                    }
                }

            }
        }

    }

    // returns 0 when the boxes don't overlap, otherwise a code for how they overlap
    private static int hitTest(int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
        int left1 = x,
                left2 = x2;
        int top1 = y,
                top2 = y2;
        int right1 = x + w,
                right2 = x2 + w2;
        int bottom1 = y + h,
                bottom2 = y2 + h2;

        // The boxes count as touching when they overlap on both axes, with the edges inclusive,
        // so a box wholly inside the other counts too.
        if ((left1 <= right2) && (right1 >= left2) && (top1 <= bottom2) && (bottom1 >= top2)) {
            // Codes 1 to 4 describe a second box that sticks out past the first on one side and
            // vertically: 1 is right and above, 2 is left and above, 3 is lower with its right
            // edge inside, and 4 is lower with its left edge to the right. For example, box1
            // (0,0,10,10) and box2 (5,-3,10,10) give 1.
            if ((right2 > right1) && (bottom2 < bottom1) && (top2 < top1)) {
                return 1;
            } else if ((left2 < left1) && (bottom2 < bottom1) && (top2 < top1)) {
                return 2;
            } else if ((right2 < right1) && (bottom2 > bottom1) && (top2 > top1)) {
                return 3;
            } else if ((left2 > left1) && (bottom2 > bottom1) && (top2 > top1)) {
                return 4;
            } else if (left2 > left1) {
                return 7;
            } else if (right2 < right1) {
                return 8;
            } else if (top2 > top1) {
                return 5;
            } else if (top2 < top1) {
                return 6;
            }

        }
        // Also reached for overlapping boxes that match none of the cases above.
        return 0;
    }
}
