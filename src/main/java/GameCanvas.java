/**
 * Drives the game as a full-screen canvas. A background thread started by the constructor loops
 * forever: it updates the hero, then the level scene, the name-entry input or the menu according
 * to gameState, sleeps 70 or 80 ms and requests a repaint. paint and keyPressed send drawing and
 * key presses to those same objects by gameState, so that byte is the shared switch other classes
 * change to move between screens. hideNotify and showNotify stop the music, open the in-level
 * menu, and schedule a delayed repaint and a music restart when the screen returns.
 */
public final class GameCanvas extends com.nokia.mid.ui.FullCanvas  implements Runnable {
  public GameMidlet midlet;


  public MenuScreen menu;

  public LevelScreen gameScene;

  public FidoPlayer hero;

  public String message = "";

  public TextInput textInput;

  public boolean scorePending;

  public Thread gameThread;

  public java.util.Random random = new java.util.Random();

  public javax.microedition.lcdui.Image logoImage;
  public javax.microedition.lcdui.Image splashImage;

  public AudioPlayer sound;

  public static String[] texts;

  public int languageIndex = 0;

  public javax.microedition.lcdui.Image actionImage;

  public javax.microedition.lcdui.Image effectImage;

  public javax.microedition.lcdui.Image storyImage;

  public MusicPlayer music;

  // Set once the player answers the sound question with yes, or changes the volume
  public boolean soundOn = false;

  /**
   * Checked together with soundOn in showNotify; music restarts only when it is above zero.
   */
  public int volume;

  /**
   * Running sum of charAdvances, filled by the static block: entry i is the total of entries 0 to
   * i-1.
   */
  public static int[] widthOffsets;
  public static int[] charAdvances = new int[]{3,4,9,5,7,7,2,4,4,5,6,4,5,2,6,6,6,6,5,5,5,6,6,5,6,2,4,5,6,5,6,9,6,6,6,7,7,6,7,7,4,5,5,6,11,8,7,6,8,5,5,6,7,6,10,6,7,6,4,6,5,5,9,2,6,6,6,7,7,6,7,7,4,5,5,6,11,8,7,6,8,5,5,6,7,6,10,6,7,6,5,5,2,8,9};
  public static int[] charWidths;
  public static int[] charWidthOffsets;


  static {


    // The offsets array has one entry per width, so both tables keep the same length; with the
    // first widths 3, 4, 9 the offsets start 0, 3, 7.
    widthOffsets = new int[charAdvances.length];
    int sum = 0;


    for (int i = 0; i < widthOffsets.length; i++) {
          // Both branches add the current width after storing the sum; the first entry simply gets
          // 0, the value sum already holds.
          if (i > 0) {
              widthOffsets[i] = sum;
              sum += charAdvances[i];
          } else {
              widthOffsets[i] = 0;
              sum += charAdvances[i];
          }
     }





      // Second width table; charWidthOffsets holds its running sum in the same way, e.g. 0, 8, 18.
      charWidths = new int[]{8, 10, 16, 14, 19, 14, 7, 11, 10, 10, 14, 7, 11, 7, 11, 11, 7, 14, 13, 14, 14, 11, 13, 12, 15,
      7, 7, 14, 13, 14, 12, 17, 17, 15, 16, 14, 16, 15, 16, 14, 9, 13, 16, 14, 17, 14, 14, 15, 14, 14, 16, 16, 13, 13, 18, 16, 14, 17, 12, 12, 11, 11, 14, 7, 13, 14, 13,
      12, 15, 12, 13, 11, 8, 12, 13, 11, 11, 13, 12, 12, 13, 11, 13, 11, 12, 11, 15, 10, 11, 12, 12, 8, 10, 13};


      charWidthOffsets = new int[charWidths.length];
      int sum2 = 0;
      for (int j = 0; j < charWidthOffsets.length; j++) {
          if (j > 0) {
              charWidthOffsets[j] = sum2;
              sum2 += charWidths[j];
          } else {
              charWidthOffsets[j] = 0;
              sum2 += charWidths[j];
          }
      }
  }



  /**
   * Set to a fixed 128 by 160 in the constructor rather than read from the canvas.
   */
  public int screenWidth;


  public int screenHeight;


  /**
   * Screen code tested by run, paint and keyPressed. Each method picks its own set for the level
   * scene: 17 is updated and painted by the scene but its keys go to the menu, and 21 and 22 take
   * keys and paint through the scene but are updated by the menu. A new scene state must therefore
   * be added to each test.
   */
  public byte gameState;

  /**
   * Set by hideNotify; showNotify acts on a return only when it is set, and run clears it after
   * the delayed repaint.
   */
  public boolean wasHidden = false;

  /**
   * When set, the next loop pass repaints and then pauses 500 ms before the usual update.
   */
  public boolean needsRepaint;

  /**
   * The hero is created before loadImages because that method reads and fills hero fields, and the
   * thread starts last so run finds every screen object already built.
   */
  public GameCanvas(GameMidlet midlet) {
    this.midlet = midlet;
    this.screenWidth = 128;
    this.screenHeight = 160;
    this.hero = new FidoPlayer(this);
    loadImages();
    this.menu = new MenuScreen(this);
    this.gameScene = new LevelScreen(this);
    this.music = new MusicPlayer(this);

    // A missing image is ignored and leaves its field null.
    try {
      this.actionImage = javax.microedition.lcdui.Image.createImage("/menu/image_action.png");
      this.effectImage = javax.microedition.lcdui.Image.createImage("/menu/image_effect.png");
      this.storyImage = javax.microedition.lcdui.Image.createImage("/menu/story_image.png");
    } catch (Exception ex) {
    }
    this.sound = new AudioPlayer();
    this.gameThread = new Thread(this);
    this.gameThread.start();
    this.gameState = 0;
  }

  /**
   * Loads only images whose field is still null; a failure is ignored and leaves that field null.
   */
  private void loadImages() {
    try {
      if (this.hero.runImage == null) {
            this.hero.idleImage = javax.microedition.lcdui.Image.createImage("/fido/without_mask/run.png");
      }
      if (this.logoImage == null) {
            this.logoImage = javax.microedition.lcdui.Image.createImage("/jumplogo.png");
      }
      if (this.splashImage == null) {
            this.splashImage = javax.microedition.lcdui.Image.createImage("/splash.png");
      }
    } catch (Exception ex) {
    }
  }

  /**
   * Clears the logo reference in state 1 and the splash reference in state 3; in any other state
   * nothing changes.
   */
  public final void releaseImages() {
    switch (this.gameState) {
      case 1:
        this.logoImage = null;
        break;
      case 3:
        this.splashImage = null;
        break;
      default:
        break;
    }
  }

  /**
   * Each pass runs an optional delayed repaint, the hero update, the screen update chosen by
   * state, a frame sleep, and then a repaint unless paint is still running.
   */
  public final void run() {
    while (true) {
      try {
        if (this.needsRepaint) {
          repaint();
          Thread.sleep(500L);
          this.needsRepaint = false;
          this.wasHidden = false;
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      // In state 14 the hero keeps updating even while a prompt or the menu flag is set.
      if ((this.gameScene.leapPrompt || this.gameScene.jumpPrompt || this.gameScene.rollPrompt || this.gameScene.menuOpen) && this.gameState != 14) {
        // No updates while a prompt or the menu is open
      } else {
        this.hero.update();
      }

      // While a prompt or the menu is open the scene is not updated, and the menu object is not
      // updated in its place either.
      if ((this.gameState == 9) || (this.gameState == 18) || (this.gameState == 19) || (this.gameState == 17)) {
        if ((this.gameScene.leapPrompt) || (this.gameScene.jumpPrompt) || (this.gameScene.rollPrompt) || (this.gameScene.menuOpen)) {
        } else {
          this.gameScene.update();
        }
      } else if (this.gameState == 16) {
        // textInput must be assigned before gameState becomes 16, since this line calls it every
        // frame; the tick drives the multi-tap timeout.
        this.textInput.tick();
      } else {
        this.menu.update();
      }

      try {
        // Levels 0 and 1 sleep 70 ms per frame and later levels 80 ms, so from level 2 on each
        // frame takes at least 10 ms longer.
        if ((this.gameScene.levelNumber == 1) || (this.gameScene.levelNumber == 0)) {
          Thread.sleep(70L);
        } else {
          Thread.sleep(80L);
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      // Skips queuing a repaint while paint is still drawing on the event thread.
      if (!this.painting) {
        repaint();
      }
    }
  }

  /**
   * Opens the level menu at its first entry only in state 9, and only when none of the scene's
   * running, complete, challenge, message or prompt flags is set; music stops in every state.
   */
  public final void hideNotify() {
    this.wasHidden = true;

    if ((this.gameState == 9)

            && (!this.gameScene.running) && (!this.gameScene.levelComplete) && (!this.gameScene.challenge) && (!this.gameScene.showMessage) && (!this.gameScene.leapPrompt) && (!this.gameScene.jumpPrompt) && (!this.gameScene.rollPrompt)) {
      this.gameScene.menuOpen = true;
      this.gameScene.menuIndex = 0;
    }

    this.music.stop();
  }

  // Starts the music that fits the game state
  private void updateMusic() {

    // States 9, 10, 16, 18, 19, 21 and 22 play the level's soundIndex track; every other state
    // plays track 0.
    if ((this.gameState == 9) ||
                (this.gameState == 10) ||

                 (this.gameState == 18) ||

                  (this.gameState == 19) ||

                 (this.gameState == 22) ||
                   (this.gameState == 21) ||
                  (this.gameState == 16) ) {

             music.play(gameScene.soundIndex);

      return;
    }
    music.play((byte) 0);
  }

  /**
   * Does nothing at all while MusicPlayer has no player, not even the repaint. After a hide it
   * asks run for a repaint and restarts the music only if sound is on and the volume is above
   * zero.
   */
  public final void showNotify() {
    if (MusicPlayer.player == null) {
      return;
    }
    try {
      if (this.wasHidden) {
        this.needsRepaint = true;
        if ((this.soundOn) && (this.volume > 0)) {
          updateMusic();
        }
      }
    } catch (Exception ex) {
    }
  }

  public final void keyPressed(int keyCode) {
    // Map the key code first, else the game action
    int action = mapKey(keyCode);
    // 100 means mapKey did not know the code, so the game action is passed through the same table;
    // a key whose game action is UP yields 2. If both lookups fail, the handler still receives
    // 100.
    if (action == 100) {
      action = mapKey(getGameAction(keyCode));
    }

    if ((this.gameState == 9) || (this.gameState == 18) || (this.gameState == 19) || (this.gameState == 21)
            || (this.gameState == 22)) {

      this.gameScene.handleKey(action);
    } else if (this.gameState == 16) {
      this.textInput.handleKey(action);
    } else {
      this.menu.handleKey(action);
    }
  }

  public final void keyReleased(int keyCode) {
    // Released keys are not handled
    int action = mapKey(keyCode);
    if (action == 100) {
      action = getGameAction(keyCode);
    }
  }

  /**
   * Maps key codes and game action codes.
   */
  private static int mapKey(int code) {
    // Digits map to their own value, arrow game actions to the matching digit of 2, 4, 6, 8, and
    // FIRE to 5. Pound and star keep their MIDP codes 35 and 42, codes -6 and -7 become 11 and 12
    // (ok and delete in TextInput), and anything else becomes 100.
    switch (code) {
      case KEY_NUM2:
      case javax.microedition.lcdui.Canvas.UP:
        return 2;
      case KEY_NUM8:
      case javax.microedition.lcdui.Canvas.DOWN:
        return 8;
      case KEY_NUM4:
      case javax.microedition.lcdui.Canvas.LEFT:
        return 4;
      case KEY_NUM6:
      case javax.microedition.lcdui.Canvas.RIGHT:
        return 6;
      case KEY_NUM5:
      case javax.microedition.lcdui.Canvas.FIRE:
        return 5;
      case KEY_POUND:
        return KEY_POUND;
      case KEY_STAR:
        return KEY_STAR;
      case KEY_NUM0:
        return 0;
      case KEY_NUM1:
        return 1;
      case KEY_NUM3:
        return 3;
      case KEY_NUM7:
        return 7;
      case KEY_NUM9:
        return 9;
      case -7:
        return 12;
      case -6:
        return 11;
      default:
        return 100;
    }
  }

  /**
   * The remainder of nextInt lies between -(range-1) and range-1; it is cut to a byte and made
   * positive. For example, range 10 with nextInt -37 gives -7 and then 7, so the result is 0 to
   * range-1 while range is at most 128.
   */
  public final byte randomByte(int range) {
    return (byte) Math.abs((byte) (this.random.nextInt() % range));
  }

  public boolean painting;

  /**
   * Draws the level scene in states 9, 17, 18, 19, 21 and 22 and the menu otherwise, with painting
   * set for the duration so run holds back its own repaint.
   */
  public final void paint(javax.microedition.lcdui.Graphics g) {

          this.painting = true;

    if (this.painting) {
      if ((this.gameState == 9) || (this.gameState == 18) || (this.gameState == 19) || (this.gameState == 21)
              || (this.gameState == 22) || (this.gameState == 17)) {
        this.gameScene.paint(g);
      } else {
        this.menu.paint(g);
      }
    }
    this.painting = false;
  }

  /**
   * Integer division truncates, e.g. percent(128, 15) is 1920 / 100 = 19.
   */
  public static int percent(int value, int percent) {
    // Percentage as a whole number
    return value * percent / 100;
  }
}
