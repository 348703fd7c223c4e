/*
 * Runs one playing screen of a side-scrolling runner: it loads the images and level rows for an
 * environment, advances scrolling, obstacles and coins on each update, routes key presses, and
 * paints the map, play, challenge, game-over and win screens according to game.gameState.
 * loadEnvironment loads the assets and then calls startLevel, which sets the speeds and calls
 * loadLevelData. update then uses the levelData rows in order through rowIndex as tick rises.
 * Flags such as tick, levelComplete, challenge, running, won and showMessage are written by
 * update, handleKey and the progress panel drawn from paint, so the same flags steer both the
 * logic and the drawing. Progress is written to game.midlet.state at checkpoints.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds two obstacle sprites and four coin sprites that are reused rather than reallocated: a
 * spawn claims a slot only when that slot's active flag is false.
 */
public final class LevelScreen {

    /**
     * Canvas that supplies screen size, game state, hero, text drawing, sound and saved state to
     * nearly every method here.
     */
    public GameCanvas game;
    public byte mode; // behaviour mode for gameplay (story or endless)
    public byte environment;
    /**
     * score and distance both rise by the progress-panel and attack bonuses, while dodges in
     * checkNearMiss add to score alone; drawResults prints score minus distance as a separate
     * figure.
     */
    public int score;
    public int distance;
    /**
     * Together these two flags form a 2-bit counter that picks the next coin slot in spawnCoin:
     * false/false gives slot 0, true/false slot 1, false/true slot 2, true/true slot 3, and then
     * the counter returns to false/false.
     */
    public boolean leftSpawned, rightSpawned;
    public boolean levelComplete;
    public boolean running;
    public boolean menuOpen;
    public boolean challenge;
    public byte soundIndex;
    /**
     * Coarse progress counter, kept equal to progressTicks / 128. In play, spawning runs through
     * tick 43 and tick 44 ends the run. A challenge ends at tick 30.
     */
    public int tick = 0;
    public Sprite[] coins;
    public boolean flashing;
    /**
     * Text line height in pixels. drawPrompt places its text two lines above the hero, and
     * drawMenuPanel spaces its rows lineHeight + 8 = 19 apart.
     */
    public int lineHeight = 11;
    /**
     * One row per progress-panel slot: {frameTable index of the slot icon, icon x, marker x}.
     * drawProgressPanel cycles frame from 0 to 4 over these rows.
     */
    public int[][] coinSlots = {{12, 6, 12}, {7, 27, 39}, {11, 56, 62}, {7, 81, 87}, {12, 106, 112}};
    /**
     * Slot of coinSlots that is currently selected in the progress panel. It advances on each
     * panel paint while not sliding and freezes once sliding starts.
     */
    public int frame;
    /**
     * Counts panel paints up to 10; the panel's hint text is drawn only once it reaches 10.
     */
    public int counter;
    /**
     * y of the icon that rises after a slot is chosen. It starts at 136 and is reset to
     * screenHeight - 24 after each award.
     */
    public int yPos = 136;
    public boolean sliding;
    public boolean won;

    public ObstacleSprite[] vehicles;
    /**
     * Pixels moved per update by the road, the coins and the near-miss window. It is static, so
     * all instances share it; startLevel sets it to 7 or 9 and the challenge sets it to 9.
     */
    public static byte scrollSpeed;
    /**
     * Pixels moved per update by the scenery layer. startLevel sets it only for the 7-speed
     * levels, so other levels keep whatever value it had before.
     */
    public static byte backgroundSpeed;
    public Image roadImage;    // scrolling road
    public Image sceneImage;
    public Image backgroundImage;
    public Image mapImage;
    public Image powerupImage;
    public Image hudImage;
    public Image hudBarImage;

    /**
     * Visible width of the energy bar in pixels and the clip width used in drawStatusBar. It is 49
     * at full energy.
     */
    public int hudBarWidth;
    // scrolling background
    public short scrollB = 128;
    public short scrollD = 128;
    /**
     * Accumulates scrollSpeed on each moving update, and tick is derived from it. At speed 7, tick
     * 44 needs 44 × 128 = 5632, reached after 805 updates; at speed 9 it takes 626.
     */
    public int progressTicks = 0;

    // tutorial prompts
    public boolean leapPrompt;
    public boolean jumpPrompt;
    public boolean rollPrompt;

    // block keys on load
    public boolean lockKey8 = true;
    public boolean lockKey2 = true;
    public boolean lockKey6 = true;

    public int combo;
    // popup effect
    public int floatY;
    public int floatTick;
    // menu
    public byte menuIndex;

    /**
     * One line segment {x1, y1, x2, y2} per step between map nodes, 15 in all. drawPath draws the
     * first levelIndex - 1 of them.
     */
    public int[][] pathPoints = {{36, 102, 38, 95}, {36, 89, 28, 84}, {26, 79, 22, 72}, {20, 66, 20, 55}, {21, 50, 29, 43},
    {33, 40, 42, 36}, {47, 36, 55, 42}, {56, 46, 55, 56}, {54, 60, 57, 69}, {60, 72, 69, 72}, {75, 72, 83, 72},
    {86, 66, 87, 60}, {88, 54, 89, 47}, {91, 45, 99, 44}, {103, 45, 108, 51}};
    /**
     * Sixteen map node rectangles {x, y, width, height} indexed by levelIndex. Visited nodes get
     * the icon from iconRects[3], and the current node blinks between iconRects[1] and
     * iconRects[2] with a 2-pixel margin.
     */
    public int[][] nodeRects = {{31, 102, 9, 8}, {33, 88, 9, 8}, {22, 78, 9, 8}, {15, 65, 9, 8},
    {16, 49, 9, 8}, {25, 37, 9, 8}, {39, 32, 9, 8}, {51, 40, 9, 8},
    {49, 54, 9, 8}, {53, 67, 9, 8}, {67, 69, 9, 8}, {80, 65, 9, 8},
    {83, 53, 9, 8}, {84, 41, 9, 8}, {96, 39, 9, 8}, {105, 50, 9, 8}};
    /**
     * Source rectangles {x, y, width, height} inside mapImage: entry 0 is the whole map, entries 1
     * and 2 are the two blink frames of the current node, and entry 3 is the visited-node mark.
     */
    public int[][] iconRects = {{0, 0, 115, 105}, {0, 105, 13, 12}, {13, 105, 13, 12}, {26, 109, 9, 8},
    {36, 104, 14, 14},};

    // obstacle and coin placement rows of the current level
    public short[][] levelData;
    /**
     * Story level from 1 up to 15. Multiples of 5 end in a challenge instead of completing
     * directly, and the level after one (6, 11) switches environment.
     */
    public byte levelNumber = 1;
    /**
     * Index into nodeRects of the current map node. The map update advances it once each time
     * ready is set again.
     */
    public byte levelIndex = 0;
    public boolean showMap = true;
    public boolean showMessage;

    /**
     * True until the map marker has advanced for the current visit. update on the map screen
     * clears it when it increments levelIndex, and key 5 on the map acts only once it is false.
     */
    public boolean ready = true;
    /**
     * Endless-mode data stage: 0 runs the data loaded by startLevel, 1 runs L2 and 2 runs L4,
     * after which the run ends.
     */
    public byte subState;
    /**
     * Chooses which vehicle slot receives the next obstacle row. It flips after each placement, so
     * rows go to vehicles 0 and 1 in turn.
     */
    public boolean alternate;
    public boolean pairedRow;
    /**
     * Next levelData row to handle. The guarded increments stop at the last row instead of running
     * past the end.
     */
    public int rowIndex = 0;
    // coin data
    public byte blink;
    /**
     * coinRoll is the challenge's random roll that unblocks a spawn and picks the coin state;
     * laneIndex is the coin slot claimed by the current spawn.
     */
    public int coinRoll, laneIndex;
    /**
     * Set once a coin slot is claimed. In play, spawnCoin clears it again on every call; in a
     * challenge it stays set until a roll of 0 or 2.
     */
    public boolean spawnBlocked = true;
    public boolean showWin = false;

    /**
     * Four coins share the frame table built by coins[0].initFrames(), so it is built once. Energy
     * 100 matches the full bar width of 49.
     */
    public LevelScreen(GameCanvas canvas) {
        game = canvas;
        vehicles = new ObstacleSprite[2];
        for (int i = 0; i < 2; i++) {
            vehicles[i] = new ObstacleSprite(canvas);
        }
        coins = new Sprite[4];
        for (int i = 0; i < 4; i++) {
            coins[i] = new Sprite(canvas);
        }
        coins[0].initFrames();
        coins[1].frameTable = coins[2].frameTable = coins[3].frameTable = coins[0].frameTable;
        hudBarWidth = 49;
        canvas.hero.energy = 100;

    }

    /**
     * Loads the three images for environment 0, 1 or 2 only where the field is still null, so
     * another environment's images load only after unloadImages has cleared them. The screen
     * switches to state 17 with a repaint request while loading and returns to the previous state
     * at the end. Any exception is swallowed, so startLevel still runs if loading fails.
     */
    public final void loadEnvironment(byte value) {
        environment = value;

        byte previousState = game.gameState;
        game.gameState = 17; // loading screen
        game.repaint();

        try {
            switch (environment) {
                case 0:
                    if (roadImage == null) {
                        roadImage = Image.createImage("/city/road1.png");
                    }
                    if (sceneImage == null) {
                        sceneImage = Image.createImage("/city/building1.png");
                    }
                    if (backgroundImage == null) {
                        backgroundImage = Image.createImage("/city/bg.png");
                    }
                    // Each environment selects its own track number (1, 2 or 3), which is played
                    // below and again by volume changes.
                    soundIndex = 1;
                    break;

                case 1:
                    System.out.println("sound----" + game.volume);
                    if (roadImage == null) {
                        roadImage = Image.createImage("/forest/forest_road1.png");
                    }
                    if (sceneImage == null) {
                        sceneImage = Image.createImage("/forest/forest_trees1.png");
                    }
                    if (backgroundImage == null) {
                        backgroundImage = Image.createImage("/forest/bg.png");
                    }
                    soundIndex = 2;
                    System.out.println("sound----22222" + game.volume);
                    break;
                case 2:
                    if (roadImage == null) {
                        roadImage = Image.createImage("/water/water_bed1.png");
                    }
                    if (sceneImage == null) {
                        sceneImage = Image.createImage("/water/water_plants1.png");
                    }
                    if (backgroundImage == null) {
                        backgroundImage = Image.createImage("/water/bg.png");
                    }
                    soundIndex = 3;
                    break;
            }

            // Obstacle and hero images are requested on every call, outside the per-field null
            // checks.
            ObstacleSprite.loadImages(environment);
            game.hero.loadImages();

            // These images do not depend on the environment, so the null checks keep them across
            // environment changes.
            if (mapImage == null) {
                mapImage = Image.createImage("/map.png");
            }
            if (powerupImage == null) {
                powerupImage = Image.createImage("/powerup.png");
            }
            if (hudImage == null) {
                hudImage = Image.createImage("/hud.png");
            }
            if (hudBarImage == null) {
                hudBarImage = Image.createImage("/hud_bar.png");
            }
            // With volume 0 music is stopped. Otherwise the environment's track selected by
            // soundIndex is started.
            if (game.soundOn) {
                System.out.println("here in sound");
                if (game.volume == 0) {
                    // A failure to stop is ignored here on its own, while a failure in the other
                    // branch falls to the outer catch and skips nothing but the remaining music
                    // steps.
                    try {
                        MusicPlayer.player.stop();
                    } catch (Exception ex) {
                    }
                } else {

                    MusicPlayer.player.stop();
                    game.music.play(soundIndex);

                }

            }
        } catch (Exception e) {
        }
        // Placed after the try so the level is set up even when an image failed to load.
        startLevel(levelNumber);

        // Restores the state that was current before the loading screen, so callers decide which
        // state play resumes in.
        game.gameState = previousState;
    }

    /**
     * Resets the row cursor and tick counters, picks speeds from the level number, loads that
     * level's rows, and parks both vehicles just off the right edge. Levels 4, 5, 9, 10, 14 and 15
     * run at 9 pixels per update; the other listed levels run at 7 with scenery at 2. Level values
     * outside 0 to 15 leave both speeds unchanged.
     */
    public final void startLevel(byte level) {
        menuOpen = false;
        rowIndex = 0;
        tick = 0;
        progressTicks = 0;


        switch (level) {

            case 0:
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 11:
            case 12:
            case 13:
                // The check passes for environments 0, 1 and 2, the only values loadEnvironment
                // loads images for; any other value keeps the previous scrollSpeed.
                if (environment == 2 || environment == 0 || environment == 1) {
                    scrollSpeed = 7;
                }
                backgroundSpeed = 2;
                break;

            case 4:
            case 5:
            case 9:
            case 10:
            case 14:
            case 15:
                scrollSpeed = 9;
                break;
        }

        // Replaces levelData; rowIndex and tick were already reset above, so the new rows are read
        // from the start.
        loadLevelData(level);

        for (int i = 0; i < 2; i++) {
            // At screenWidth + 2 the vehicles sit beyond the right edge until setPlacement
            // positions them.
            vehicles[i].posX = game.screenWidth + 2;
        }
    }

    /**
     * Maps the level to one of five data files, so levels 1, 6 and 11 share L1, 2, 7 and 12 share
     * L2, and so on; level 0 and unlisted values fall back to L1 through the default. It reads a
     * short row count and then count rows of five shorts, so a count of 3 reads 15 more shorts.
     * levelData is replaced, but rowIndex is left for callers to reset.
     */
    public final void loadLevelData(int level) {
        int dataChoice = 0;
        switch (level) {
            case 1:
            case 6:
            case 11:
                dataChoice = 1;
                break;

            case 2:
            case 7:
            case 12:
                dataChoice = 2;
                break;

            case 3:
            case 8:
            case 13:
                dataChoice = 3;
                break;

            case 4:
            case 9:
            case 14:
                dataChoice = 4;
                break;

            case 5:
            case 10:
            case 15:
                dataChoice = 5;
                break;
        }

        // Obstacle data for the current environment is reloaded each time level data is loaded,
        // including the endless-mode reloads.
        ObstacleSprite.loadData(this.getClass(), environment);

        String path;

        switch (dataChoice) {
            case 2:
                path = "/L2.dat";
                break;
            case 3:
                path = "/L3.dat";
                break;
            case 4:
                path = "/L4.dat";
                break;
            case 5:
                path = "/L5.dat";
                break;
            default:
                path = "/L1.dat";
                break;
        }

        InputStream inputFile = this.getClass().getResourceAsStream(path);
        DataInputStream reader = new DataInputStream(inputFile);

        // The count read here sets the number of rows; the file must hold at least count × 5
        // further shorts after it.
        short count = DataReader.readShort(reader);
        levelData = new short[count][5];

        for (int r = 0; r < count; r++) {
            for (int c = 0; c < 5; c++) {
                levelData[r][c] = DataReader.readShort(reader);
            }
        }
        // A failure while closing is ignored because the rows are already in memory.
        try { reader.close(); } catch (Exception ex) { }
    }

    /**
     * Handles the current row only. An obstacle row is placed when tick equals its column 0 and
     * the vehicle slot whose turn it is (alternate) is free; if that slot is busy the row waits
     * and is retried on later calls while tick still matches. The x is screenWidth + 2 + column 1,
     * so a width of 128 and an offset of 30 place it at 160.
     */
    private void spawnVehicles() {
        // A non-negative column 2 marks an obstacle row, and column 3 above -1 turns it into a
        // paired placement.
        if (levelData[rowIndex][2] > -1) {
            if (levelData[rowIndex][3] > -1) {
                pairedRow = true;
            } else {
                pairedRow = false;
            }
            if (tick == levelData[rowIndex][0]) {
                if (!alternate) {
                    if (!vehicles[0].active) {
                        vehicles[0].setPlacement(game.screenWidth + 2 + levelData[rowIndex][1], levelData[rowIndex][2], levelData[rowIndex][3], pairedRow);
                        alternate = true;
                        // The increment is guarded, so on the last row rowIndex stays put.
                        if (rowIndex < levelData.length - 1) {
                            rowIndex++;
                        }
                    }
                } else {
                    if (!vehicles[1].active) {
                        vehicles[1].setPlacement(game.screenWidth + 2 + levelData[rowIndex][1], levelData[rowIndex][2], levelData[rowIndex][3], pairedRow);
                        alternate = false;
                        if (rowIndex < levelData.length - 1) {
                            rowIndex++;
                        }
                    }
                }
            }
        }

        // This check runs after any placement above, so if rowIndex just advanced, a coin row due
        // at the same tick is handled in the same call.
        if (mode == 0) {
            // In story mode a coin attempt is made whenever the current row is a coin row and its
            // tick matches, up to tick 42. An obstacle row waiting for its slot stays for the retry.
            if (tick == levelData[rowIndex][0] && levelData[rowIndex][2] < 0 && tick < 43) {
                spawnCoin();
            }
        } else if (mode == 1) {
            // In endless mode, coin rows with -1 or -2 spawn nothing and are stepped over without
            // waiting for their tick; only -3 and -4 rows spawn coins, and only before tick 45.
            if (tick == levelData[rowIndex][0] && levelData[rowIndex][2] < 0 && levelData[rowIndex][2] != -1 && levelData[rowIndex][2] != -2 && tick < 45) {
                spawnCoin();
            } else {
                if (levelData[rowIndex][2] == -1 || levelData[rowIndex][2] == -2) {
                    rowIndex++;
                }
            }
        }

    }

    /**
     * Moves an active vehicle left by scrollSpeed and frees it once posX is below minus column 2
     * of its frame in frameData. For a paired vehicle either of its two frames passing that test
     * frees it and clears paired in the same step.
     */
    public final void updateVehicle(int i) {
        if (vehicles[i].active) {
            if (vehicles[i].paired) {
                if (vehicles[i].posX < -ObstacleSprite.frameData[vehicles[i].frameA][2] || vehicles[i].posX < -ObstacleSprite.frameData[vehicles[i].frameB][2]) {
                    vehicles[i].active = false;
                    vehicles[i].paired = false;
                    return;
                } else {
                    vehicles[i].posX -= scrollSpeed;
                }
            } else if (!vehicles[i].paired) {
                if (vehicles[i].posX < -ObstacleSprite.frameData[vehicles[i].frameIndex][2]) {
                    vehicles[i].active = false;
                } else {
                    vehicles[i].posX -= scrollSpeed;
                }
            }
        }
    }

    /**
     * For each active coin, advances the animation by state, toggles the shadow frame between 5
     * and 6, scrolls it left unless hidden, and frees the slot once x is below -40. State 1 flips
     * sprite 9 and 10, state 3 cycles frames 0 to 3, and states 0 and 7 cycle frames 0 to 5; other
     * states keep their frame.
     */
    private void updateCoins() {
        for (int i = 0; i < 4; i++) {

            if (coins[i].active) {


                switch (coins[i].state) {

                    case 1:
                        if (coins[i].spriteIndex == 9) {
                            coins[i].spriteIndex = 10;
                        } else {
                            coins[i].spriteIndex = 9;
                        }
                        break;

                    case 3:
                        if (coins[i].frameIndex < 3) {
                            coins[i].frameIndex++;
                        } else {
                            coins[i].frameIndex = 0;
                        }
                        break;

                    case 0:
                    case 7:
                        if (coins[i].frameIndex < 5) {
                            coins[i].frameIndex++;
                        } else {
                            coins[i].frameIndex = 0;
                        }
                        break;

                }

                if (coins[i].shadowIndex == 5) {
                    coins[i].shadowIndex = 6;
                } else {
                    coins[i].shadowIndex = 5;
                }


                if (coins[i].x < -40) {
                    coins[i].active = false;
                } else if (!coins[i].hidden) {
                    coins[i].x -= scrollSpeed;
                }
            }
        }
    }

    /**
     * Claims the next coin slot in round-robin order. If that slot is still active nothing is
     * placed and the lane flags stay as they were, so the same slot is tried on the next call. A
     * challenge spawns until tick 30 with random height and random state; play spawns until tick
     * 43 with position and state taken from the current row.
     */
    private void spawnCoin() {

        // coins are spawned up to this tick
        int limit;
        // In a challenge, spawnBlocked stays set from the previous spawn until a roll of 0 or 2,
        // so coins appear only on those rolls, with state 3 for 0 and state 7 for 2.
        if (game.gameState == 19) {
            coinRoll = game.randomByte(40);
            if (coinRoll == 0 || coinRoll == 2) {
                spawnBlocked = false;
            }
            limit = 30;
        } else {
            limit = 43;
            spawnBlocked = false;
        }

        if (tick <= limit && !spawnBlocked) {

            // Each branch below claims its slot only if it is free, then steps the lane counter
            // and sets spawnBlocked to mark the claim.
            if ((!leftSpawned && !rightSpawned) && !spawnBlocked) {
                if (!coins[0].active) {
                    laneIndex = 0;
                    leftSpawned = true;
                    rightSpawned = false;
                    spawnBlocked = true;
                }

            } else if ((leftSpawned && !rightSpawned) && !spawnBlocked) {
                if (!coins[1].active) {
                    laneIndex = 1;
                    leftSpawned = false;
                    rightSpawned = true;
                    spawnBlocked = true;
                }
            } else if ((!leftSpawned && rightSpawned) && !spawnBlocked) {
                if (!coins[2].active) {
                    laneIndex = 2;
                    leftSpawned = true;
                    rightSpawned = true;
                    spawnBlocked = true;
                }
            } else if ((leftSpawned && rightSpawned) && !spawnBlocked) {
                if (!coins[3].active) {
                    laneIndex = 3;

                    leftSpawned = false;
                    rightSpawned = false;
                    spawnBlocked = true;
                }
            }

            // spawnBlocked is set here only when a branch above claimed laneIndex during this
            // call, because the outer test required it to be clear on entry.
            if (spawnBlocked) {


                if (game.gameState == 19) {
                    byte offset = game.randomByte(50);

                    // Height is 45 plus the random offset, so coins start somewhere below y 45 and
                    // just past the right edge.
                    coins[laneIndex].y = offset + 45;
                    coins[laneIndex].x = game.screenWidth + 2;
                    coins[laneIndex].active = true;
                    switch (coinRoll) {
                        case 0:
                            coins[laneIndex].state = 3;
                            System.out.println("coins generated1111111111111");
                            break;
                        case 2:
                            coins[laneIndex].state = 7;
                            System.out.println("coins genera222222222222222222222");

                    }

                } else if (game.gameState == 9) {
                    // While the hero is powered up no coin is placed, but the row is still
                    // consumed below, so coin rows passed during the power-up are skipped.
                    if (game.hero.state != FidoPlayer.STATE_POWERUP) {
                        coins[laneIndex].x = game.screenWidth + 2 + levelData[rowIndex][1];
                        coins[laneIndex].y = levelData[rowIndex][4];
                        coins[laneIndex].active = true;

                        switch (levelData[rowIndex][2]) {
                            case -1:
                                coins[laneIndex].state = 1;
                                break;
                            case -2:
                                coins[laneIndex].state = 0;
                                break;
                            case -3:
                                coins[laneIndex].state = 3;
                                break;
                            case -4:
                                coins[laneIndex].state = 7;
                                break;
                        }
                    }

                    // The row advances after a coin attempt whether or not a coin was placed,
                    // which moves spawnVehicles on to the next row.
                    if (rowIndex < levelData.length - 1) {
                        rowIndex++;
                    }
                }
            }


        }

    }

    /**
     * Advances the screen named by game.gameState: map (18), challenge (19) or play (9). Other
     * states are left unchanged here.
     */
    public final void update() {

        // map screen
        if (game.gameState == 18) {
            // blink counts from 0 to 21 and then resets, so a reset comes once every 22 updates.
            // The first reset after ready is set advances levelIndex and clears ready, except on
            // level 15.
            if (blink > 20) {
                blink = 0;
                if (ready) {
                    if (levelNumber != 15) {
                        ready = false;
                        levelIndex++;
                    }
                }
            } else {
                blink++;
            }
        } // challenge
        else if (game.gameState == 19) {
            // The challenge runs at speed 9 whatever the level chose.
            scrollSpeed = 9;

            // Reaching tick 30 ends the challenge. At levels 3, 5, 8, 10 and 13 a checkpoint
            // stores level + 1, levelIndex + 1, score, distance and energy, and moves to the next
            // environment when the level is a multiple of 5. For example, level 5 in environment 0
            // saves level 6 in environment 1.
            if (tick == 30) {
                levelComplete = true;
                if (levelNumber == 3 || levelNumber == 5 || levelNumber == 8 || levelNumber == 10 || levelNumber == 13) {
                    game.midlet.state.level = (byte) (levelNumber + 1);
                    game.midlet.state.totalPoints = score;
                    game.midlet.state.distance = distance;
                    game.midlet.state.levelIndex = (byte) (levelIndex + 1);
                    game.midlet.state.energy = game.hero.energy;
                    if (levelNumber % 5 == 0) {
                        game.midlet.state.environment = (byte) (game.gameScene.environment + 1);
                    } else {
                        game.midlet.state.environment = game.gameScene.environment;
                    }


                    try {
                        game.midlet.state.save();
                    } catch (Exception ex) {
                    }
                }


                ready = true;
                // All coins are cleared so none remain on screen behind the end message.
                for (int i = 0; i < 4; i++) {
                    coins[i].active = false;
                }
            } else {
                // spawnCoin is called once for each inactive slot, so up to four attempts can
                // happen in one update.
                if (tick < 30) {
                    for (int i = 0; i < 4; i++) {
                        if (!coins[i].active && tick < 30) {
                            spawnCoin();
                        }
                    }
                }
            }
            // Coins keep moving during a hit only for its first 6 frames and then freeze until the
            // hit ends.
            if (tick <= 30 && (!(game.hero.state == FidoPlayer.STATE_HIT) || (game.hero.state == FidoPlayer.STATE_HIT && game.hero.frame < 6))) {
                updateCoins();

            }

            // In a challenge scrolling and tick stop for the whole hit, whereas play keeps
            // scrolling through the first 6 hit frames.
            if (!(game.hero.state == FidoPlayer.STATE_HIT)) {
                // The two road offsets stay 128 apart and leapfrog. Starting from C = 0 and D =
                // 128 at speed 7, the first update gives C = 7 and D = -121. When C reaches 126,
                // the next update sets C = -2 + 7 - 128 = -123 and D = 5, so the copy that would
                // pass 128 jumps behind the other.
                if (scrollC + scrollSpeed > 128) {
                    scrollC = (short) (scrollD + scrollSpeed - 128);
                } else {
                    scrollC += scrollSpeed;
                }
                if (scrollD + scrollSpeed > 128) {
                    scrollD = (short) (scrollC - 128);
                } else {
                    scrollD += scrollSpeed;
                }
                progressTicks += scrollSpeed;
                // Integer division makes tick rise by one for every 128 pixels scrolled.
                tick = progressTicks / 128;

                // The scenery pair leapfrogs in the same way using backgroundSpeed.
                if (scrollA + backgroundSpeed > 128) {
                    scrollA = (short) (scrollB + backgroundSpeed - 128);
                } else {
                    scrollA += backgroundSpeed;
                }

                if (scrollB + backgroundSpeed > 128) {
                    scrollB = (short) (scrollA - 128);
                } else {
                    scrollB += backgroundSpeed;
                }

            }

        } // game play
        else if (game.gameState == 9) {
            // spawnVehicles is called once for each free vehicle, so a row can be tried twice in
            // one update.
            if (!levelComplete) {
                for (int i = 0; i < 2; i++) {
                    if (!vehicles[i].active && tick < 43) {
                        spawnVehicles();
                    }
                }
            }

            // Zero energy ends the run at once. endingIndex picks the game-over text shown by
            // drawGameOver, and the return skips the rest of the update.
            if (game.hero.energy == 0) {
                endingIndex = game.randomByte(3);
                game.gameState = 22; // game over
                return;
            }

            // Vehicles are updated through tick 43; at tick 44 they are deactivated below.
            if (tick <= 43) {
                for (int i = 0; i < 2; i++) {
                    vehicles[i].update(i);
                }
            }
            if (!(game.hero.state == FidoPlayer.STATE_HIT) || (game.hero.state == FidoPlayer.STATE_HIT && game.hero.frame < 6)) {
                game.gameScene.updateCoins();

            }

            if (tick == 44 && game.gameState == 9) {
                // In story mode tick 44 starts the progress panel (running), ends any power-up,
                // and turns an attack that is still going into a 100-point bonus on both score and
                // distance.
                if (game.gameScene.mode == 0) {
                    running = true;
                    if (game.hero.state == FidoPlayer.STATE_POWERUP) {
                        game.hero.timer = 0L;
                        game.hero.state = FidoPlayer.STATE_IDLE;
                    }
                    ready = true;
                    if (game.hero.attacking) {
                        game.hero.attacking = false;
                        score += 100;
                        game.gameScene.distance += 100;

                    }
                } else if (game.gameScene.mode == 1) { // endless race: load the next data set
                    // In endless mode three data sets run in sequence, each restarting tick from
                    // 0: the one from startLevel, then L2, then L4. After the third the run ends
                    // and the next world is unlocked, 1 after environment 0 and 2 after
                    // environment 1.
                    rowIndex = 0;
                    if (subState == 0) {
                        loadLevelData(2);
                        subState = 1;
                        tick = 0;
                        progressTicks = 0;
                    } else if (subState == 1) {
                        loadLevelData(4);
                        subState = 2;
                        tick = 0;
                        progressTicks = 0;
                    } else if (subState == 2) {
                        running = true;
                        ready = true;

                        try {
                            // The saved state is loaded first so that the other stored fields are
                            // written back unchanged with the new unlock.
                            game.midlet.state.load();
                        } catch (Exception ex) {
                        }
                        if (environment == 0) {
                            game.midlet.state.unlockedWorld = 1;
                        } else if (environment == 1) {
                            game.midlet.state.unlockedWorld = 2;
                        }

                        try {
                            game.midlet.state.save();
                        } catch (Exception ex) {
                        }
                        if (game.hero.attacking) {
                            game.hero.attacking = false;
                            score += 100;
                            game.gameScene.distance += 100;

                        }

                    }
                }

                // Both vehicles are cleared on each update that sees tick 44.
                for (int i = 0; i < 2; i++) {
                    vehicles[i].active = false;
                }


            } else if (tick <= 43) {
                // Dodges are scored only while obstacles still run, through tick 43.
                checkNearMiss();
            }



            // Play keeps scrolling for the first 6 frames of a hit, matching the coin freeze
            // above.
            if (!(game.hero.state == FidoPlayer.STATE_HIT) || (game.hero.state == FidoPlayer.STATE_HIT && game.hero.frame < 6)) {
                if (scrollC + scrollSpeed > 128) {
                    scrollC = (short) (scrollD + scrollSpeed - 128);
                } else {
                    scrollC += scrollSpeed;
                }
                if (scrollD + scrollSpeed > 128) {
                    scrollD = (short) (scrollC - 128);
                } else {
                    scrollD += scrollSpeed;
                }



                progressTicks += scrollSpeed;
                tick = progressTicks / 128;

                if (scrollA + backgroundSpeed > 128) {
                    scrollA = (short) (scrollB + backgroundSpeed - 128);
                } else {
                    scrollA += backgroundSpeed;
                }

                if (scrollB + backgroundSpeed > 128) {
                    scrollB = (short) (scrollA - 128);
                } else {
                    scrollB += backgroundSpeed;
                }
            }

        }
    }

    /**
     * Scores each vehicle as it passes the hero's left reference point. A vehicle counts when posX
     * falls in the window from playerLeft - scrollSpeed up to just below playerLeft; the window is
     * one step wide, so an object moving scrollSpeed per update lands in it on one update. For a
     * paired vehicle the reference offset comes from frameB.
     */
    private void checkNearMiss() {
        int playerLeft;
        int frameIdx;

        for (int i = 0; i < 2; i++) {
            frameIdx = vehicles[i].paired ? vehicles[i].frameB : vehicles[i].frameIndex;
            // Column 8 of the vehicle's frame data is subtracted from the hero's x to give the
            // crossing point.
            playerLeft = game.hero.x - ObstacleSprite.frameData[frameIdx][8];

            if (vehicles[i].posX < playerLeft && vehicles[i].posX >= playerLeft - scrollSpeed) {
                // A vehicle passed while not struck counts as a dodge. The first three add 10
                // combo and 2 points each; after that each dodge is worth 2 × (n - 2), so the 5th
                // is worth 6, and the popup is shown.
                if (!vehicles[i].struck && vehicles[i].active) {
                    game.hero.dodgeCount++;
                    if (game.hero.dodgeCount <= 3) {
                        game.gameScene.combo += 10;
                        score += 2;

                    } else {
                        game.hero.showPopup = true;
                        score += 2 * (game.hero.dodgeCount - 2);
                        game.gameScene.combo = game.gameScene.combo + (2 * (game.hero.dodgeCount - 2));
                    }
                } else {
                    // Passing a struck vehicle resets the dodge streak.
                    game.hero.dodgeCount = 0;
                    vehicles[i].struck = false;
                    game.hero.showPopup = false;
                }
            }
        }
    }
    public byte endingIndex;

    /**
     * Filters the key through prompts, locks, the progress panel and message states, then handles
     * the end screens, the pause menu, the map and play moves in that order. Finally it clears the
     * prompt that the key answered. Any exception is swallowed so a key can't stop the game.
     */
    public final void handleKey(int key) {
        try {
            // While the leap prompt shows only 8 passes, while the progress panel runs only 5
            // passes, and during play with a challenge or message pending only 5 passes.
            if ((leapPrompt && key != 8)
                    || (running && key != 5)
                    || ((lockKey8 && key == 8) && !menuOpen)
                    || ((game.gameState == 9)
                    && ((challenge || showMessage) && key != 5))) {
                return;
            }

            // Because && binds tighter than ||, this reads (jumpPrompt && key != 2) || (lockKey2
            // && key == 2 && !menuOpen), so the jump prompt blocks every other key even with the
            // menu open. The roll test below follows the same pattern.
            if ((jumpPrompt && key != 2) || (lockKey2 && key == 2) && !menuOpen) {
                return;
            }

            if ((rollPrompt && key != 6) || (lockKey6 && key == 6) && !menuOpen) {
                return;
            }

            // With a message showing only 5 is accepted, except on the state 21 screen, which
            // takes 11 below.
            if (showMessage && key != 5 && game.gameState != 21) {
                return;
            }

            // game won
            if (game.gameState == 21 && key == 11) {
                if (game.textInput == null) {
                    game.textInput = new TextInput(game);
                }


                game.gameState = 16; // name input screen

                unloadImages();
                game.hero.resetState();
                resetLevel();
                environment = 0;

                game.midlet.state.continueHidden = true;
                try {
                    game.midlet.state.save();
                } catch (Exception ex) {
                }

            }


            // game over
            if (game.gameState == 22) {
                // On game over key 12 goes to name entry without changing the saved continue flag.
                if (key == 12) {
                    if (game.textInput == null) {
                        game.textInput = new TextInput(game);
                    }


                    game.gameState = 16;

                    unloadImages();
                    game.hero.resetState();
                    resetLevel();

                }
                // On game over key 11 retries. Story mode restores the last checkpoint and returns
                // to the map; endless mode restarts at once with zero score and full energy.
                if (key == 11) {
                    if (mode == 0) {
                        game.gameScene.levelNumber = game.midlet.state.level;
                        game.gameScene.score = game.midlet.state.totalPoints;
                        game.gameScene.distance = game.midlet.state.distance;
                        // levelIndex is restored one lower because resetLevel sets ready, and the
                        // map's first blink cycle then adds one back.
                        game.gameScene.levelIndex = (byte) (game.midlet.state.levelIndex - 1);
                        game.gameScene.environment = game.midlet.state.environment;
                        if (game.midlet.state.energy > 50) {
                            game.hero.energy = game.midlet.state.energy;
                            // The bar loses 7 pixels per full 10 energy missing. For example,
                            // energy 73 gives (27 / 10) × 7 = 14, so the width is 35.
                            game.gameScene.hudBarWidth = 49 - ((100 - game.hero.energy) / 10) * 7;
                        } else if (game.midlet.state.energy <= 50) {
                            // A checkpoint at 50 energy or less restores to exactly 50 with a
                            // half-width bar.
                            game.gameScene.hudBarWidth = game.gameScene.hudBarImage.getWidth() / 2;
                            game.hero.energy = 50;
                        }


                        game.gameScene.resetLevel();
                        game.hero.state = FidoPlayer.STATE_IDLE;
                        game.hero.frame = 0;
                        game.gameState = 18;
                    } else if (mode == 1) {
                        game.gameScene.mode = 1;
                        game.gameState = 9;
                        game.menu.selectedIndex = 0;
                        game.gameScene.resetLevel();
                        game.gameScene.score = 0;
                        game.gameScene.distance = 0;
                        game.gameScene.combo = 0;
                        game.hero.energy = 100;
                        game.gameScene.hudBarWidth = 49;
                        // Returning here keeps key 11 from reaching toggleMenu below, which would
                        // otherwise open the menu in the restarted run.
                        return;
                    }
                }

            }

            // Key 11 opens the menu or confirms an item; key 5 confirms only while the menu is
            // open and no leap prompt shows. toggleMenu acts only in states 9 and 19.
            if ((key == 11) || (menuOpen && (key == 5) && !leapPrompt)) {
                toggleMenu();
            }

            if (menuOpen) {
                // While a prompt shows, its move still starts with the menu open; keys 2 and 8
                // also move the menu selection in the switch below.
                if (leapPrompt || jumpPrompt || rollPrompt) {
                    switch (key) {
                        case 2:
                            if (!game.hero.active && !levelComplete) {
                                game.hero.state = FidoPlayer.STATE_JUMP;
                                game.hero.frame = 0;
                                game.hero.active = true;
                            }
                            break;

                        case 8:
                            if (!game.hero.active && !levelComplete) {
                                game.hero.state = FidoPlayer.STATE_LEAP;
                                game.hero.frame = 12;
                                game.hero.active = true;
                            }
                            break;

                        case 6:
                            if (!game.hero.active && !levelComplete) {
                                game.hero.state = FidoPlayer.STATE_ROLL;
                                game.hero.frame = 0;
                                game.hero.active = true;
                            }
                            break;
                    }
                }

                // Keys 2 and 8 wrap the selection through 0 to 3. Keys 6 and 4 change volume only
                // on item 1.
                switch (key) {
                    case 6:
                        if (menuIndex == 1) {
                            volumeUp();
                        }
                        break;

                    case 4:
                        if (menuIndex == 1) {
                            volumeDown();
                        }
                        break;

                    case 2:
                        menuIndex--;
                        if (menuIndex < 0) {
                            menuIndex = 3;
                        }
                        break;

                    case 8:
                        menuIndex++;
                        if (menuIndex > 3) {
                            menuIndex = 0;
                        }
                        break;
                }
            } else {
                // On the map, key 5 acts once the marker has advanced (ready cleared) and starts
                // or continues play.
                if (game.gameState == 18) {
                    if (key == 5 && !ready) {
                        showMap = false;
                        blink = 0;
                        game.menu.actionPending = false;

                        // Levels 0 and 1 start play directly and save the story start. Other levels
                        // that aren't every fifth level also start directly. A completed or
                        // challenge stage instead moves on to the next level.
                        if ((!levelComplete) && (levelNumber == 1 || levelNumber == 0)) {
                            game.midlet.state.continueHidden = false;

                            try {
                                game.midlet.state.save();
                            } catch (Exception ex) {
                            }


                            game.gameState = 9;
                            tick = 0;
                            progressTicks = 0;
                        } else if ((!levelComplete) && ((levelNumber >= 1) && (levelNumber % 5) != 0)) {
                            game.gameState = 9;
                            tick = 0;
                            progressTicks = 0;
                        } else if ((levelComplete || challenge) && mode == 0) {

                            for (int i = 0; i < 4; i++) {
                                coins[i].active = false;
                            }
                            levelComplete = false;
                            challenge = false;
                            tick = 0;
                            progressTicks = 0;
                            showMessage = false;
                            game.gameState = 9;
                            game.hero.state = FidoPlayer.STATE_IDLE;
                            game.hero.frame = 0;
                            won = false;
                            game.hero.dodgeCount = 0;
                            // On a story advance past levels 5 and 10, the new level (6 or 11)
                            // moves to the next environment, capped at 2. The images must be
                            // unloaded first because loadEnvironment loads only null fields, and
                            // state 9 is set again because loadEnvironment restores the state from
                            // before its call.
                            if (levelNumber < 15) {

                                if (mode == 0) {
                                    levelNumber++;
                                }
                                if ((levelNumber % 5) == 1) {
                                    if (environment < 2) {
                                        environment++;
                                    }
                                    unloadImages();
                                    loadEnvironment(environment);
                                    game.gameState = 9;
                                }
                                resetLevel();
                            }

                        }

                    }
                } else if ((game.gameState == 9 || game.gameState == 19)) {
                    // Moves are ignored during a power-up, and a move starts only while the hero
                    // is not already in one and the level is not complete.
                    if (game.hero.state != FidoPlayer.STATE_POWERUP) {
                        switch (key) {
                            case 6:
                                if (!game.hero.active && !levelComplete) {
                                    game.hero.state = FidoPlayer.STATE_ROLL;
                                    game.hero.frame = 0;
                                    game.hero.active = true;
                                }
                                break;

                            case 8:
                                if (!game.hero.active && !levelComplete) {
                                    game.hero.state = FidoPlayer.STATE_LEAP;
                                    // A leap starts at frame 12, while jump and roll start at
                                    // frame 0.
                                    game.hero.frame = 12;
                                    game.hero.active = true;
                                }
                                break;

                            case 2:
                                if (!game.hero.active && !levelComplete) {
                                    game.hero.state = FidoPlayer.STATE_JUMP;
                                    game.hero.frame = 0;
                                    game.hero.active = true;
                                }
                                break;


                            case 5:
                                if (game.gameState == 9) {
                                    // Once the run has ended (tick above 43), key 5 during the
                                    // progress panel starts the slide that picks a bonus slot.
                                    if (running) {
                                        if (tick > 43) {
                                            sliding = true;
                                        }
                                    } else if (levelComplete) {
                                        if (tick > 43) {
                                            if (!won) {
                                                won = true;
                                                stageCount++;
                                                game.gameState = 10; // stage intro
                                                game.sound.reset();

                                                return;
                                            } else {
                                                if (showMessage) {
                                                    if (mode == 0) {
                                                        won = false;
                                                        showMessage = false;
                                                        game.gameState = 18;
                                                        showMap = true;
                                                    }
                                                }
                                            }
                                        }
                                    } else if ((!levelComplete && !challenge)) {
                                        if (tick > 43) {
                                            if (mode == 0) {

                                                // On a multiple-of-5 level the first press shows the
                                                // results and the next one returns to the map.
                                                if (!showMessage && (levelNumber % 5) == 0) {
                                                    showMessage = true;
                                                } else {
                                                    showMessage = false;
                                                    game.gameState = 18;
                                                    showMap = true;
                                                }
                                            } else if (mode == 1) {
                                                if (game.textInput == null) {
                                                    game.textInput = new TextInput(game);
                                                }


                                                game.gameState = 16;

                                                unloadImages();
                                                game.hero.resetState();
                                                resetLevel();

                                            }
                                        }
                                    } else if (challenge) {
                                        // Starts the challenge screen with fresh counters once the
                                        // run is over.
                                        if (tick > 43) {
                                            tick = 0;
                                            progressTicks = 0;
                                            game.gameState = 19;
                                        }
                                    }
                                } else if (game.gameState == 19) {
                                    // After a finished challenge the first press shows the stage
                                    // intro. A later press returns to the map before level 15, and
                                    // from level 15 on it picks an ending and shows the win
                                    // screen.
                                    if (tick >= 30) {
                                        if (!won) {
                                            won = true;
                                            stageCount++;
                                            game.gameState = 10;
                                            game.sound.reset();
                                            return;
                                        } else {
                                            if (showMessage && levelNumber < 15) {
                                                showMessage = false;
                                                game.gameState = 18;
                                                showMap = true;
                                            } else if (levelNumber >= 15) {
                                                endingIndex = game.randomByte(4);
                                                game.gameState = 21;
                                            }

                                        }
                                    }
                                }
                                break;
                        }
                    }
                }
            }


            // The prompt is cleared only after the key has been handled, so the move it asked for
            // has already started.
            if (leapPrompt && key == 8) {
                leapPrompt = false;
            } else if (jumpPrompt && key == 2) {
                jumpPrompt = false;
            } else if (rollPrompt && key == 6) {
                rollPrompt = false;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * In play or a challenge, a closed menu opens with item 0 selected unless the level is
     * complete; an open menu carries out the selected item.
     */
    private void toggleMenu() {
        if (game.gameState == 9 || game.gameState == 19) {
            if (menuOpen) {
                handleMenuAction(menuIndex);
            } else if (!levelComplete) {
                menuOpen = true;
                menuIndex = 0;
            }
        }
    }

    /**
     * Clears the run state, frees both vehicles and all four coins, and sets the hero to idle.
     * Score, distance, levelNumber, levelIndex, environment and levelData are kept. Setting ready
     * lets the map marker advance once on the next map visit.
     */
    public final void resetLevel() {
        rowIndex = 0;
        tick = 0;
        progressTicks = 0;
        showMap = true;
        ready = true;

        game.hero.dodgeCount = 0;
        running = false;
        flashing = false;
        menuOpen = false;
        levelComplete = false;
        challenge = false;
        won = false;
        for (int i = 0; i < 2; i++) {
            vehicles[i].active = false;
        }

        game.hero.showPopup = false;
        for (int i = 0; i < 4; i++) {
            coins[i].active = false;
        }

        showMessage = false;
        subState = 0;
        game.hero.state = FidoPlayer.STATE_IDLE;
        game.hero.frame = 0;
    }

    /**
     * Item 0 closes the menu. Item 1 does nothing on confirm because its volume changes through
     * keys 6 and 4. Item 2 opens the controls screen. Item 3 sets won and showWin and switches to
     * state 10, where drawStageIntro shows its showWin layout.
     */
    private void handleMenuAction(int action) {
        switch (action) {
            case 0:
                menuOpen = false;
                break;
            case 1:
                break;
            case 2:
                game.gameState = 14; // controls screen
                game.hero.state = FidoPlayer.STATE_IDLE;
                game.hero.frame = 0;
                break;
            case 3:
                won = true;
                showWin = true;
                game.gameState = 10;
                game.sound.reset();
                break;
        }
    }

    /**
     * Draws the end-of-run bonus panel and also advances its state, so it changes the score while
     * painting. frame cycles through the five slots until key 5 sets sliding, and then the chosen
     * icon rises 10 pixels per paint. From yPos 136 it takes 12 steps to reach 16, and the next
     * paint awards the bonus.
     */
    private void drawProgressPanel(Graphics g) {
        g.setClip(0, 0, game.screenWidth, game.screenHeight);

        g.setColor(0x660000);

        // A 20-pixel dark red outline near the bottom, filled black one pixel inside.
        g.drawRect(0, game.screenHeight - 27, game.screenWidth, 20);
        g.setColor(0x000000);

        g.fillRect(0, game.screenHeight - 26, game.screenWidth, 18);
        g.setClip(0, 0, game.screenWidth, game.screenHeight);
        // The selection stops cycling while the menu is open or once the slide has started.
        if (!menuOpen && !sliding) {
            if (frame < 4) {
                frame++;
            } else {
                frame = 0;
            }
            if (counter == 10) {
                game.sound.draw("" + GameCanvas.texts[100], 2, game.screenHeight / 2, 2, 0, game.sound.frame, g);
            } else {
                counter++;
            }
        }

        // Each slot icon is drawn by clipping to its frame's width and height and shifting
        // powerupImage so that frame lands at the slot x.
        for (int i = 0; i < 5; i++) {
            // Slot icons
            g.setClip(coinSlots[i][1], game.screenHeight - 24, coins[0].frameTable[coinSlots[i][0]][2], coins[0].frameTable[coinSlots[i][0]][3]);
            g.drawImage(coins[0].canvas.gameScene.powerupImage, coinSlots[i][1] - coins[0].frameTable[coinSlots[i][0]][0], game.screenHeight - 24 - coins[0].frameTable[coinSlots[i][0]][1], Graphics.TOP | Graphics.LEFT);
        }
        // marker under the current slot
        g.setClip(coinSlots[frame][2], game.screenHeight - 13, coins[0].frameTable[14][2], coins[0].frameTable[14][3]);
        g.drawImage(coins[0].canvas.gameScene.powerupImage, coinSlots[frame][2] - coins[0].frameTable[14][0], game.screenHeight - 13 - coins[0].frameTable[14][1], Graphics.TOP | Graphics.LEFT);

        if (sliding) {
            g.setClip(coinSlots[frame][1], yPos, coins[0].frameTable[coinSlots[frame][0]][2], coins[0].frameTable[coinSlots[frame][0]][3]);
            g.drawImage(coins[0].canvas.gameScene.powerupImage, coinSlots[frame][1] - coins[0].frameTable[coinSlots[frame][0]][0], yPos - coins[0].frameTable[coinSlots[frame][0]][1], Graphics.TOP | Graphics.LEFT);
            // The slide pauses while the menu is open.
            if (!menuOpen) {
                if (yPos > 20) {
                    yPos -= 10;
                } else {
                    // The bonus depends on the slot chosen: the outer slots give 5, the next ones
                    // 10 and the centre 20, each added to both distance and score.
                    switch (frame) {
                        case 0:
                        case 4:
                            distance += 5;
                            score += 5;
                            break;
                        case 1:
                        case 3:
                            distance += 10;
                            score += 10;
                            break;
                        case 2:
                            distance += 20;

                            score += 20;

                            break;
                    }
                    sliding = false;
                    // The icon restarts from the row the slot icons are drawn on, ready for the
                    // next panel.
                    yPos = game.screenHeight - 24;
                    game.hero.state = FidoPlayer.STATE_ROLL;
                    // In story mode a level that is not a multiple of 5 is completed, with a
                    // checkpoint saved at levels 3, 8 and 13. Levels 5, 10 and 15 instead set
                    // challenge, and levels 5 and 10 save when the challenge ends.
                    if (mode == 0) {
                        if (levelNumber <= 15 && (levelNumber % 5 != 0)) {
                            levelComplete = true;
                            if (levelNumber == 3 || levelNumber == 5 || levelNumber == 8 || levelNumber == 10 || levelNumber == 13) {
                                game.midlet.state.level = (byte) (levelNumber + 1);
                                game.midlet.state.totalPoints = score;
                                game.midlet.state.distance = distance;
                                game.midlet.state.levelIndex = (byte) (levelIndex + 1);
                                game.midlet.state.energy = game.hero.energy;
                                if (levelNumber % 5 == 0) {
                                    game.midlet.state.environment = (byte) (game.gameScene.environment + 1);
                                } else {
                                    game.midlet.state.environment = game.gameScene.environment;
                                }



                                try {
                                    game.midlet.state.save();
                                } catch (Exception ex) {
                                }
                            }
                        } else if (levelNumber <= 15 && (levelNumber % 5 == 0)) {
                            challenge = true;
                        }

                    } else if (mode == 1) {
                        // In endless mode the slide completes the run and picks the ending text
                        // shown by drawLevelMessage.
                        game.sound.reset();
                        levelComplete = true;
                        endingIndex = game.randomByte(4);

                    }
                    // Clearing running stops paint from drawing the panel, and handleKey stops
                    // limiting keys to 5.
                    running = false;
                }
            }
        }
    }
    /**
     * Counts completed stages, starting at 1 and increased on each win; drawStageIntro has layouts
     * for values 1 and 2.
     */
    public int stageCount = 1;

    /**
     * Paints the screen for play (9), map (18), challenge (19), game over (22) or win (21); other
     * states draw nothing here.
     */
    public final void paint(Graphics g) {
        switch (game.gameState) {
            case 9:
                drawBackground(g);

                // small marker above the bottom edge
                int tempY = game.screenHeight - 12;
                // A small black mark made of rows 5, 3 and 1 pixels wide, narrowing downward near
                // the bottom left.
                g.setColor(0x000000);
                g.fillRect(7, tempY + 8, 1, 2);
                g.fillRect(6, tempY + 6, 3, 2);
                g.fillRect(5, tempY + 4, 5, 2);

                // The playfield is drawn 16 pixels lower, and the shift is undone before the HUD.
                g.translate(0, 16);

                for (int i = 0; i < 2; i++) {
                    if (vehicles[i].active) {
                        if (vehicles[i].playing) {
                            vehicles[i].renderPoof(g);
                        } else {
                            vehicles[i].render(g);
                        }
                    }
                }


                if (leapPrompt || jumpPrompt || rollPrompt) {
                    drawPrompt(g);
                }

                game.hero.paint(g);


                for (int i = 0; i < 4; i++) {
                    if (coins[i].active) {
                        coins[i].paint(g);
                    }
                }

                if (game.hero.showPopup) {
                    drawPointsPopup(g);
                }

                if (flashing) {
                    // The flashing timer is advanced from paint, once per repaint.
                    updatePopup();
                }

                g.translate(0, -16);

                drawStatusBar(g);

                if (running) {
                    drawProgressPanel(g);
                }


                // success-fail message
                if (levelComplete || challenge) {
                    if (!menuOpen) {
                        drawLevelMessage(g);
                    }
                }

                if (menuOpen) {
                    drawMenuPanel(g, game.screenWidth / 2, game.screenHeight / 2, (byte) 4, true);
                }

                if (showMessage) {
                    drawResults(g);
                }
                break;

            case 18:
                // With volume 0 the music is stopped on each map repaint.
                if (game.volume == 0) {

                    try {
                        MusicPlayer.player.stop();
                    } catch (Exception ex) {
                    }
                }
                System.out.println("here in map screen" + game.volume);

                g.setColor(0xffffff);
                g.fillRect(0, 0, game.screenWidth, game.screenHeight);
                g.drawImage(game.menu.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

                drawMap(g);
                if (showMap) {
                    drawMapPrompt(g);
                }

                break;

            case 19:
                drawBackground(g);

                // In a challenge the hero is drawn 20 pixels lower, while coins use the same
                // 16-pixel shift as play.
                g.translate(0, 20);
                game.hero.paint(g);
                g.translate(0, -20);
                drawStatusBar(g);
                g.translate(0, 16);
                g.setColor(0x000000);
                tempY = game.screenHeight - 12;
                g.fillRect(7, tempY + 8, 1, 2);
                g.fillRect(6, tempY + 6, 3, 2);
                g.fillRect(5, tempY + 4, 5, 2);

                for (int i = 0; i < 4; i++) {
                    if (coins[i].active) {
                        coins[i].paint(g);
                    }
                }

                if (menuOpen) {
                    drawMenuPanel(g, game.screenWidth / 2, game.screenHeight / 2, (byte) 4, true);
                }
                g.translate(0, -16);
                if (levelComplete && !menuOpen) {
                    drawLevelMessage(g);
                }
                if (showMessage) {
                    drawResults(g);
                }

                break;
            case 22:
                drawGameOver(g);
                break;
            case 21:
                drawWinScreen(g);
                break;
        }

    }

    /**
     * Draws three outlines: light grey 5 pixels outside the box, darker grey 1 pixel outside, and
     * light blue on the box edge.
     */
    private static void drawFrame(Graphics g, int x, int y, int width, int height) {
        g.setColor(0x999999);
        g.drawRect(x - 5, y - 5, width + 10, height + 10);

        g.setColor(0x666666);
        g.drawRect(x - 1, y - 1, width + 2, height + 2);

        g.setColor(0xDFF6FF);
        g.drawRect(x, y, width, height);
    }

    /**
     * endingIndex picks one of the texts from index 75 on for the game-over story. Footer texts
     * 101 and 24 are drawn with two different alignment values at the same height.
     */
    private void drawGameOver(Graphics g) {
        g.setClip(0, 0, game.screenWidth, game.screenHeight);
        g.drawImage(game.storyImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(game.actionImage, 0, 160, Graphics.BOTTOM | Graphics.LEFT);

        Viewport stepViewport = new Viewport();
        stepViewport.x = 10;
        stepViewport.y = 10;
        stepViewport.width = 119;
        stepViewport.height = 100;

        g.setClip(0, 0, game.screenWidth, game.screenHeight);

        game.sound.draw("" + GameCanvas.texts[75 + endingIndex], stepViewport.x, stepViewport.y, 2, 0, stepViewport, g);
        game.sound.draw("" + GameCanvas.texts[101], 2, game.screenHeight - 12, 2, 1, game.sound.frame, g);
        game.sound.draw("" + GameCanvas.texts[24], 2, game.screenHeight - 12, 2, 2, game.sound.frame, g);
        g.setClip(0, 0, game.screenWidth, game.screenHeight);
    }

    /**
     * Shows the win story from texts 71 + endingIndex over the story and effect images.
     */
    private void drawWinScreen(Graphics g) {
        System.out.println("in yuoooooooooooo win");
        g.setClip(0, 0, game.screenWidth, game.screenHeight);
        g.drawImage(game.storyImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(game.effectImage, 0, 160, Graphics.BOTTOM | Graphics.LEFT);

        Viewport stepViewport = new Viewport();
        stepViewport.x = 10;
        stepViewport.y = 22;
        stepViewport.width = 122;
        stepViewport.height = 100;

        g.setClip(0, 0, game.screenWidth, game.screenHeight);

        game.sound.draw("" + GameCanvas.texts[71 + endingIndex], stepViewport.x, stepViewport.y, 2, 0, stepViewport, g);
        game.sound.draw("" + GameCanvas.texts[24], 2, game.screenHeight - 12, 2, 1, game.sound.frame, g);
        g.setClip(0, 0, game.screenWidth, game.screenHeight);
    }

    /**
     * Chooses one layout: a pending menu action, the showWin screen, or the intro for stageCount 2
     * or 1. Any other stageCount draws only the background. Stage 2 shows text 40 + levelNumber
     * and stage 1 shows text 54 + levelNumber.
     */
    public final void drawStageIntro(Graphics g) {
        g.drawImage(game.menu.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
        Viewport stepViewport = new Viewport();
        g.setClip(0, 0, game.screenWidth, game.screenHeight);

        if (game.menu.actionPending) {
            g.drawImage(game.storyImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(game.actionImage, 0, 160, Graphics.BOTTOM | Graphics.LEFT);

            stepViewport.x = 10;
            stepViewport.y = 10;
            stepViewport.width = 119;
            stepViewport.height = 100;
            stepViewport.scrollMode = 0;
            game.sound.draw("" + GameCanvas.texts[70], stepViewport.x, stepViewport.y, 2, 0, stepViewport, g);
            game.sound.draw("" + GameCanvas.texts[23], 2, game.screenHeight - 12, 2, 2, game.sound.frame, g);
        } else {
            if (showWin) {
                stepViewport.x = 0;
                stepViewport.y = 10;
                stepViewport.width = 128;

                if (stepViewport.width < 128) {
                    stepViewport.width = 128;
                }

                stepViewport.height = 160;
                stepViewport.scrollMode = 0;

                game.sound.draw("" + GameCanvas.texts[9], 0, stepViewport.y, 0, 0, stepViewport, g);

                stepViewport.x = 10;
                stepViewport.y = 30;
                stepViewport.width = 119;
                stepViewport.height = 125;
                stepViewport.scrollMode = 0;

                game.sound.draw("" + GameCanvas.texts[83], 10, stepViewport.y, 2, 0, stepViewport, g);
                game.sound.draw("" + GameCanvas.texts[22], 2, game.screenHeight - 12, 2, 2, game.sound.frame, g);
            } else {
                if (stageCount == 2) {
                    g.drawImage(game.storyImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(game.actionImage, 0, 160, Graphics.BOTTOM | Graphics.LEFT);

                    stepViewport.x = 0;
                    stepViewport.y = 10;
                    stepViewport.width = 128;

                    if (stepViewport.width < 128) {
                        stepViewport.width = 128;
                    }

                    stepViewport.height = 160;
                    stepViewport.scrollMode = 0;

                    game.sound.draw("" + GameCanvas.texts[102], 0, stepViewport.y, 0, 0, stepViewport, g);

                    stepViewport.x = 10;
                    stepViewport.y = 28;
                    stepViewport.width = 115;
                    stepViewport.height = 100;
                    stepViewport.scrollMode = 0;

                    game.sound.draw("" + GameCanvas.texts[40 + levelNumber], stepViewport.x, stepViewport.y, 2, 0, stepViewport, g);
                    game.sound.draw("" + GameCanvas.texts[23], 2, game.screenHeight - 12, 2, 2, game.sound.frame, g);
                } else if (stageCount == 1) {
                    g.drawImage(game.storyImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(game.effectImage, 0, 160, Graphics.BOTTOM | Graphics.LEFT);

                    stepViewport.x = 0;
                    stepViewport.y = 10;
                    stepViewport.width = 128;

                    if (stepViewport.width < 128) {
                        stepViewport.width = 128;
                    }

                    stepViewport.height = 160;
                    stepViewport.scrollMode = 0;

                    game.sound.draw("" + GameCanvas.texts[103], 0, stepViewport.y, 0, 0, stepViewport, g);

                    stepViewport.x = 10;
                    stepViewport.y = 28;
                    stepViewport.width = 117;
                    stepViewport.height = 100;
                    stepViewport.scrollMode = 0;

                    game.sound.draw("" + GameCanvas.texts[54 + levelNumber], 7, stepViewport.y, 2, 0, stepViewport, g);
                    game.sound.draw("" + GameCanvas.texts[23], 2, game.screenHeight - 12, 2, 2, game.sound.frame, g);
                }
            }
        }

    }

    /**
     * Drops the image references so loadEnvironment's null checks reload them, and releases
     * obstacle and hero images. System.gc only asks the runtime to collect.
     */
    public final void unloadImages() {

        roadImage = null;
        sceneImage = null;
        backgroundImage = null;
        ObstacleSprite.unloadImages();
        game.hero.releaseImages();

        mapImage = null;
        powerupImage = null;
        hudImage = null;
        hudBarImage = null;

        System.gc();
    }
    /**
     * First copies of the scenery and road; see scrollB and scrollD for the second copies.
     */
    public short scrollA = 0;
    public short scrollC = 0;

    /**
     * Puts the road's bottom at y 160 with the scenery directly above it. Each road copy is tiled
     * four times to the right of its offset.
     */
    private void drawBackground(Graphics g) {
        g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(sceneImage, -scrollB, 160 - roadImage.getHeight() - sceneImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawImage(sceneImage, -scrollA, 160 - roadImage.getHeight() - sceneImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < 4; i++) {
            g.drawImage(roadImage, -scrollD + (i * roadImage.getWidth()), 160 - roadImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            g.drawImage(roadImage, -scrollC + (i * roadImage.getWidth()), 160 - roadImage.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * A grey box the size of the bar image is the empty bar, and the clip shows only the first
     * hudBarWidth pixels of the image over it. The HUD frame and score are drawn on top after the
     * clip is reset.
     */
    private void drawStatusBar(Graphics g) {
        // energy bar, clipped to the current energy width
        g.setColor(0xcccccc);
        g.fillRect(18, 5, hudBarImage.getWidth(), hudBarImage.getHeight());
        g.setClip(18, 5, hudBarWidth, hudBarImage.getHeight());

        g.drawImage(hudBarImage, 18, 5, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, game.screenWidth, game.screenHeight);
        g.drawImage(hudImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        game.sound.draw("" + score, 80, 6, 2, 1, game.sound.frame, g);


    }

    /**
     * The popup shows the last dodge bonus, 2 × (dodgeCount - 2), and rises 8 pixels a frame for 4
     * frames before it is hidden.
     */
    private void drawPointsPopup(Graphics g) {
        game.sound.draw("+" + (2 * (game.hero.dodgeCount - 2)), game.hero.x, game.hero.y - floatY, 0, 1, game.sound.frame, g);
        if (floatY < 32) {
            floatY += 8;
        } else {
            game.hero.showPopup = false;
            floatY = 0;
        }
    }

    /**
     * floatTick rises 8 per call, so flashing clears on the ninth call, after 8 steps to 64.
     */
    private void updatePopup() {
        if (floatTick < 64) {
            floatTick += 8;
        } else {
            flashing = false;
            floatTick = 0;
        }
    }

    /**
     * The prompt text sits two line heights plus 10 above the hero (hero.y - 32 at lineHeight 11).
     * The leap, jump and roll prompts use texts 31, 30 and 32.
     */
    private void drawPrompt(Graphics g) {
        g.setClip(0, 0, game.screenWidth, game.screenHeight);
        g.setColor(0xDFF6FF);

        Viewport viewport = new Viewport();
        viewport.x = 10;
        viewport.y = game.hero.y - (lineHeight * 2) - 10;
        viewport.width = 120;
        viewport.height = 60;
        viewport.boxed = true;
        g.setClip(0, 0, game.screenWidth, game.screenHeight);
        for (byte i = 0; i < 2; i++) {
            if (leapPrompt) {
                game.sound.draw("" + GameCanvas.texts[31], viewport.x, viewport.y, 1, 0, viewport, g);
            } else if (jumpPrompt) {
                game.sound.draw("" + GameCanvas.texts[30], viewport.x, game.hero.y - (lineHeight * 2) - 10, 1, 0, viewport, g);
            } else if (rollPrompt) {
                game.sound.draw("" + GameCanvas.texts[32], viewport.x, game.hero.y - (lineHeight * 2) - 10, 1, 0, viewport, g);
            }
        }
    }

    /**
     * volume is the volume step, clamped from 0 to 3. Changing it restarts the environment's
     * track, and reaching 0 stops the music.
     */
    private void volumeUp() {
        if (game.volume < 3) {
            // Raising the volume also turns sound on.
            game.soundOn = true;

            game.volume++;
            game.music.play(soundIndex);
        }

    }

    /**
     * Lowers the volume one step and restarts the track. At 0 it stops the music right after the
     * restart, so the track ends up silent.
     */
    private void volumeDown() {
        if (game.volume > 0) {
            game.soundOn = true;
            game.volume--;
            game.music.play(soundIndex);

            if (game.volume == 0) {
                try {
                    MusicPlayer.player.stop();
                } catch (Exception ex) {
                }

            }
        }
    }

    /**
     * A completed story level shows boxed text 93. A completed endless run shows the ending text
     * 71 + endingIndex over the story images. A challenge shows boxed text 25. Text 91 is drawn at
     * the bottom in each case.
     */
    private void drawLevelMessage(Graphics g) {
        Viewport viewport = new Viewport();
        viewport.x = 8;
        viewport.y = 52;
        viewport.width = 122;
        viewport.height = 90;
        if (levelComplete) {

            if (game.gameScene.mode == 0) {
                viewport.boxed = true;
                game.sound.draw("" + GameCanvas.texts[93], viewport.x, viewport.y, 0, 0, viewport, g);
            } else if (game.gameScene.mode == 1) {
                g.setClip(0, 0, game.screenWidth, game.screenHeight);
                g.drawImage(game.storyImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(game.effectImage, 0, 160, Graphics.BOTTOM | Graphics.LEFT);

                viewport.x = 8;
                viewport.y = 10;
                viewport.width = 119;
                viewport.height = 70;

                game.sound.draw("" + GameCanvas.texts[71 + endingIndex], viewport.x, viewport.y, 2, 0, viewport, g);

            }
        } else if (challenge) {
            viewport.boxed = true;
            game.sound.draw("" + GameCanvas.texts[25], viewport.x, viewport.y, 0, 0, viewport, g);
        }

        game.sound.draw("" + GameCanvas.texts[91], 0, game.screenHeight - 35, 2, 0, game.sound.frame, g);
    }

    /**
     * The map is drawn 10 pixels lower at (3, 20) from iconRects[0]. Nodes 0 through levelIndex
     * inclusive get the visited mark.
     */
    private void drawMap(Graphics g) {
        g.translate(0, 10);

        g.setClip(3, 20, iconRects[0][2], iconRects[0][3]);
        g.drawImage(mapImage, 3 - iconRects[0][0], 20 - iconRects[0][1], Graphics.TOP | Graphics.LEFT);

        drawPath(g);
        // The loop runs up to and including levelIndex, so it needs levelIndex below 16, the size
        // of nodeRects.
        for (byte i = 0; i <= levelIndex; i++) {
            g.setClip(nodeRects[i][0], nodeRects[i][1], nodeRects[i][2], nodeRects[i][3]);
            g.drawImage(mapImage, nodeRects[i][0] - iconRects[3][0], nodeRects[i][1] - iconRects[3][1], Graphics.TOP | Graphics.LEFT);
        }
        g.translate(0, -10);
    }

    private void drawMapPrompt(Graphics g) {

        String captionText = "";
        if (ready) {
            captionText += GameCanvas.texts[94];
        } else {
            captionText += GameCanvas.texts[24];
            game.sound.draw("" + GameCanvas.texts[91], 0, game.screenHeight - 20, 2, 0, game.sound.frame, g);
        }

        g.setClip(0, 0, game.screenWidth, game.screenHeight);
        g.translate(0, 10);
        // The current node alternates between two icons on each blink step, drawn in a rectangle 2
        // pixels larger on each side.
        if (blink % 2 == 0) {
            g.setClip(nodeRects[levelIndex][0] - 2, nodeRects[levelIndex][1] - 2, nodeRects[levelIndex][2] + 4, nodeRects[levelIndex][3] + 4);
            g.drawImage(mapImage, nodeRects[levelIndex][0] - iconRects[1][0] - 2, nodeRects[levelIndex][1] - iconRects[1][1] - 2, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setClip(nodeRects[levelIndex][0] - 2, nodeRects[levelIndex][1] - 2, nodeRects[levelIndex][2] + 4, nodeRects[levelIndex][3] + 4);
            g.drawImage(mapImage, nodeRects[levelIndex][0] - iconRects[2][0] - 2, nodeRects[levelIndex][1] - iconRects[2][1] - 2, Graphics.TOP | Graphics.LEFT);
        }
        g.translate(0, -10);
        if (ready) {
            game.sound.draw("" + GameCanvas.texts[94], 0, 4, 0, 0, game.sound.frame, g);
        } else {
            game.sound.draw("" + GameCanvas.texts[24], 0, 4, 0, 0, game.sound.frame, g);
        }
    }

    /**
     * Draws levelIndex - 1 path segments; levelIndex 3 draws segments 0 and 1, and levelIndex 1 or
     * less draws none.
     */
    private void drawPath(Graphics g) {
        g.setClip(0, 0, game.screenWidth, game.screenHeight);
        g.setColor(0x000000);
        for (byte i = 0; i < levelIndex - 1; i++) {
            g.drawLine(pathPoints[i][0], pathPoints[i][1], pathPoints[i][2], pathPoints[i][3]);
        }
    }
    /**
     * Panel geometry computed and stored on each drawMenuPanel call.
     */
    public int panelX;
    public int panelY;
    public int panelW;
    public int panelH;
    public int rowHeight;
    /**
     * Anchor of the volume bars drawn beside the menu.
     */
    public int menuX = 79;
    public int menuY = 78;
    public int textX;
    public int textY;

    /**
     * Three rows at y 45, 62 and 79 (28 + 17 × n). The values column is 80 pixels to the right of
     * the labels.
     */
    private void drawResults(Graphics g) {
        textX = 11;
        textY = 28;
        rowHeight = 17;

        g.setColor(0xDFF6FF);
        g.fillRect(4, 28, 121, 78);
        drawFrame(g, 4, 28, 121, 78);

        game.sound.draw("" + GameCanvas.texts[87] + score, textX + 1, textY + (rowHeight * 1), 1, 1, game.sound.frame, g);
        game.sound.draw("" + (score - distance), textX + 80, textY + (rowHeight * 1), 1, 1, game.sound.frame, g);
        game.sound.draw("" + GameCanvas.texts[88], textX + 1, textY + (rowHeight * 2), 1, 1, game.sound.frame, g);
        game.sound.draw("" + distance, textX + 80, textY + (rowHeight * 2), 1, 1, game.sound.frame, g);
        game.sound.draw("" + GameCanvas.texts[90] + game.hero.energy, textX + 1, textY + (rowHeight * 3), 1, 1, game.sound.frame, g);
        game.sound.draw("" + score, textX + 80, textY + (rowHeight * 3) - 2, 1, 1, game.sound.frame, g);


        game.sound.draw("" + GameCanvas.texts[91], 0, game.screenHeight - 35, 2, 0, game.sound.frame, g);
    }

    /**
     * The panel is centred on (cX, cY). With cX 64 and cY 80: startY = 80 - (4 × 11) / 2 = 58,
     * rowHeight = 19, panelX = -26, panelY = 58 - 9 = 49 and panelH = 76 + 9 - 2 = 83. The items
     * are drawn at y 53, 72, 91 and 110.
     */
    private void drawMenuPanel(Graphics g, int cX, int cY, byte itemCount, boolean showFrame) {
        g.setClip(0, 0, game.screenWidth, game.screenHeight);

        rowHeight = game.gameScene.lineHeight + 8;
        int startX = cX;
        int startY = cY - ((itemCount * game.gameScene.lineHeight) / 2);

        if (showFrame) {
            panelX = startX - 90;
            panelY = startY - (rowHeight / 2);
            panelW = 180;
            panelH = (rowHeight * itemCount) + rowHeight / 2 - 2;
            g.setColor(0xDFF6FF);
            g.fillRect(panelX, panelY - 6, panelW, panelH + 6);
            g.setColor(0x7B7B7B);

            drawFrame(g,
                    panelX + 8,
                    panelY,
                    panelW - 16,
                    panelH - 6);
        }

        // Text entries 34 to 37 are the four menu items. Volume bars are drawn while item 1 is
        // selected, filling as many bars as volume (0 to 3).
        for (byte item = 34; item <= 37; item++) {
            // volume bars for the sound entry
            if (menuIndex == 1) {
                // Three outlined bars of rising height, filled grey first and then white for as
                // many bars as the volume: 1 fills the short bar, 3 fills all three.
                g.setColor(0x000000);
                g.drawRect(menuX + 10 + 8, menuY - 1 - 1, 4, 8);
                g.drawRect(menuX + 10 + 8, menuY - 1 - 1, 5, 8);
                g.drawRect(menuX + 16 + 8, menuY - 1 - 3, 4, 10);
                g.drawRect(menuX + 16 + 8, menuY - 1 - 3, 5, 10);
                g.drawRect(menuX + 22 + 8, menuY - 1 - 5, 4, 12);
                g.drawRect(menuX + 22 + 8, menuY - 1 - 5, 5, 12);

                g.setColor(0x999999);
                g.fillRect(menuX + 10 + 9, menuY - 1, 3, 7);
                g.fillRect(menuX + 16 + 9, menuY - 3, 3, 9);
                g.fillRect(menuX + 22 + 9, menuY - 5, 3, 11);

                if (game.volume > 0) {
                    g.setColor(0xffffff);
                    if (game.volume == 1) {
                        g.fillRect(menuX + 10 + 9, menuY - 1, 3, 7);
                    } else if (game.volume == 2) {
                        g.fillRect(menuX + 10 + 9, menuY - 1, 3, 7);
                        g.fillRect(menuX + 16 + 9, menuY - 3, 3, 9);
                    } else if (game.volume == 3) {
                        g.fillRect(menuX + 10 + 9, menuY - 1, 3, 7);
                        g.fillRect(menuX + 16 + 9, menuY - 3, 3, 9);
                        g.fillRect(menuX + 22 + 9, menuY - 5, 3, 11);
                    }

                }
            }
            // The selected item is drawn with the third argument 0 and the others with 1.
            if (menuIndex == item - 34) {
                game.sound.draw("" + GameCanvas.texts[item], 0, (startY + ((item - 34) * (rowHeight))) - 5, 0, 0, game.sound.frame, g);
            } else {
                game.sound.draw("" + GameCanvas.texts[item], 0, (startY + ((item - 34) * (rowHeight)) - 5), 1, 0, game.sound.frame, g);
            }
        }
        // Footer text 21 at the bottom of the menu.
        game.sound.draw("" + GameCanvas.texts[21], 2, game.screenHeight - 12, 2, 1, game.sound.frame, g);

    }


}
