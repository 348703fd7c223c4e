/*
 * Draws one object from the shared powerupImage sheet and plays a rising animation once it is
 * marked hidden. While active, paint picks a frameTable row by state, clips to that row's size and
 * draws the whole sheet shifted so only that frame shows. Setting hidden hands drawing to animate,
 * which advances timer while no menu or prompt is open and then clears active and hidden.
 * initFrames must run before paint, because every draw reads frameTable.
 */
import javax.microedition.lcdui.Graphics;

public final class Sprite {

    //Animation frames and offset dimensions
    public int[][] frameTable;
    /**
     * Per-draw vertical bob added to y in the idle and pokeball states, indexed by frameIndex, so
     * frameIndex must stay within 0..5 there. The six values sum to zero (-5-2+4+5-2+0), so
     * stepping through all six returns y to its start.
     */
    public int[] yOffsets = {-5,-2,4,5,-2,0};

    /**
     * Each row is {sheet x, sheet y, width, height, draw offset x, draw offset y} as read by paint
     * and animate. Only rows 0 to 14 exist, so frameIndex, spriteIndex and shadowIndex must stay
     * in that range wherever they index this table.
     */
    public void initFrames(){

        frameTable = new int[15][];
        frameTable[0]  = new int[]{ 0,34,13,13,0,0};
        frameTable[1]  = new int[]{25,34, 9,13,1,0};
        frameTable[2]  = new int[]{22,34, 3,13,6,0};
        frameTable[3]  = new int[]{13,34, 9,13,2,0};
        frameTable[4]  = new int[]{34,34,10,15,0,0};
        frameTable[5]  = new int[]{ 0, 0,20,25,0,0};
        frameTable[6]  = new int[]{28, 0,21,25,0,0};
        frameTable[7]  = new int[]{20,25,19, 9,0,0};
        frameTable[8]  = new int[]{ 0,47,13,16,0,0};
        frameTable[9]  = new int[]{13,47,13,10,0,0};
        frameTable[10] = new int[]{26,49,13,10,0,0};
        frameTable[11] = new int[]{ 0,25,20, 9,0,0};
        frameTable[12] = new int[]{13,57,13, 9,0,0};
        frameTable[13] = new int[]{39,49,10,10,0,0};
        frameTable[14] = new int[]{39,25, 9, 7,0,0};

    }
    //current frame
    public int frameIndex;
    // frames
    public final static int FRAME_QUESTION         = 8;
    /**
     * Fixed rows drawn regardless of frameIndex: the question and pokeball states use their own
     * row, and the rise animation uses the coin, final-timer and cloud rows.
     */
    public final static int FRAME_COIN             = 7;
    public final static int FRAME_CLOUD_1          = 5;
    public final static int FRAME_POKEBALL_FIRE    = 4;
    public final static int FRAME_FINAL_TIMER      = 11;
    //shadow frames
    public int shadowIndex;
    //identifier of sprite frame
    public int spriteIndex;
    // sprite states
    public final static byte STATE_IDLE         = 0;
    /**
     * Any other state value hits the default case in paint, and animate has no case for it, so
     * nothing is drawn.
     */
    public final static byte STATE_COIN         = 1;
    public final static byte STATE_BALL_FIRE    = 3;
    public final static byte STATE_POKEBALL     = 7;
    //sprite state
    public byte state;
    //false if finished his action
    public boolean active;
    //to hide the object or not
    public boolean hidden;
    //animation timer
    public int timer = 0;
    //position
    public int x, y;
    //owning game canvas
    public GameCanvas canvas;

    public Sprite(GameCanvas c){
        canvas = c;
    }
    /**
     * Draw sprite, manage depends of his state...
     * @param g Paint(graphics) in game display
     */
    public final void paint(Graphics g){
        
        // An inactive sprite is skipped entirely; animate clears active when its rise ends, which
        // stops all drawing.
        if(active){
            switch (state) {
                case STATE_IDLE:
                    // y moves only while no menu or prompt is open, so the object stays still
                    // behind an overlay but is still drawn.
                    if(!canvas.gameScene.menuOpen && !canvas.gameScene.leapPrompt && !canvas.gameScene.jumpPrompt && !canvas.gameScene.rollPrompt)
                        y += yOffsets[frameIndex];
                    if(!hidden){
                        // Clip to the row's size at (x+offX, y+offY), then draw the sheet moved
                        // back by the row's sheet position. For row 8 {0,47,13,16,0,0} at x=50,
                        // y=60, the clip is 13x16 at (50,60) and the sheet is drawn at (50,13).
                        g.setClip(x + frameTable[FRAME_QUESTION][4], y + frameTable[FRAME_QUESTION][5], frameTable[FRAME_QUESTION][2], frameTable[FRAME_QUESTION][3]);
                        g.drawImage(canvas.gameScene.powerupImage, x + frameTable[FRAME_QUESTION][4] - frameTable[FRAME_QUESTION][0], y + frameTable[FRAME_QUESTION][5] - frameTable[FRAME_QUESTION][1], Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                case STATE_COIN:
                    if(!hidden){
                        g.setClip(x + frameTable[spriteIndex][4], y + frameTable[spriteIndex][5], frameTable[spriteIndex][2], frameTable[spriteIndex][3]);
                        g.drawImage(canvas.gameScene.powerupImage, x + frameTable[spriteIndex][4] - frameTable[spriteIndex][0], y + frameTable[spriteIndex][5] - frameTable[spriteIndex][1], Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                case STATE_BALL_FIRE:
                    if(!hidden){
                        // The frameIndex row is drawn, then the shadowIndex row at 7 left and 11
                        // above that frame's draw position.
                        g.setClip(x + frameTable[frameIndex][4], y + frameTable[frameIndex][5], frameTable[frameIndex][2], frameTable[frameIndex][3]);
                        g.drawImage(canvas.gameScene.powerupImage, x + frameTable[frameIndex][4] - frameTable[frameIndex][0], y + frameTable[frameIndex][5] - frameTable[frameIndex][1], Graphics.TOP | Graphics.LEFT);
                        g.setClip(x + frameTable[frameIndex][4] - 7, y + frameTable[frameIndex][5] - 11, frameTable[shadowIndex][2], frameTable[shadowIndex][3]);
                        g.drawImage(canvas.gameScene.powerupImage, x + frameTable[frameIndex][4] - 7 - frameTable[shadowIndex][0], y + frameTable[frameIndex][5] - 11 - frameTable[shadowIndex][1], Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                case STATE_POKEBALL:
                    if(!canvas.gameScene.menuOpen && !canvas.gameScene.leapPrompt && !canvas.gameScene.jumpPrompt && !canvas.gameScene.rollPrompt)
                        y += yOffsets[frameIndex];
                    if(!hidden){
                        g.setClip(x + frameTable[FRAME_POKEBALL_FIRE][4], y + frameTable[FRAME_POKEBALL_FIRE][5], frameTable[FRAME_POKEBALL_FIRE][2], frameTable[FRAME_POKEBALL_FIRE][3]);
                        g.drawImage(canvas.gameScene.powerupImage, x + frameTable[FRAME_POKEBALL_FIRE][4] - frameTable[FRAME_POKEBALL_FIRE][0], y + frameTable[FRAME_POKEBALL_FIRE][5] - frameTable[FRAME_POKEBALL_FIRE][1], Graphics.TOP | Graphics.LEFT);
                        g.setClip(x + frameTable[FRAME_POKEBALL_FIRE][4] - 7, y + frameTable[FRAME_POKEBALL_FIRE][5] - 11, frameTable[shadowIndex][2], frameTable[shadowIndex][3]);
                        g.drawImage(canvas.gameScene.powerupImage, x + frameTable[FRAME_POKEBALL_FIRE][4] - 7 - frameTable[shadowIndex][0], y + frameTable[FRAME_POKEBALL_FIRE][5] - 11 - frameTable[shadowIndex][1], Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                default:
                    break;
            }
            // Runs after the switch, so a hidden sprite draws nothing there and only the animate
            // output shows; the idle and pokeball bob has already changed y.
            if(hidden){
                animate(g);
            }
        }       
    }
    /**
     * animate sprite
     * @param g Draw sprite in graphic canvas it to be animated
     */
    private void animate(Graphics g){

        // While unpaused, timer goes 1,2,3,4,5 on successive calls, and the sixth call resets it
        // to 0 and clears active and hidden, which ends drawing in paint. While paused, timer and
        // y stay unchanged.
        switch (state) {
            case STATE_IDLE:
            case STATE_COIN:
                if(!canvas.gameScene.menuOpen && !canvas.gameScene.leapPrompt && !canvas.gameScene.jumpPrompt && !canvas.gameScene.rollPrompt){
                    if(timer < 5){
                        timer ++;
                    } else{
                        timer = 0;
                        active = false;
                        hidden = false;
                     }
                }
                 // The increment runs before this test, so timer == 1 is the first animated frame,
                 // drawing the icon and the shadowIndex row 20 pixels above y. Frames with timer 2
                 // to 5 and the final 0 draw only the shadowIndex row.
                 if(timer == 1){
                    if(state == STATE_IDLE){
                        g.setClip(x + frameTable[FRAME_QUESTION][4], y + frameTable[FRAME_QUESTION][5]-20, frameTable[FRAME_QUESTION][2], frameTable[FRAME_QUESTION][3]);
                        g.drawImage(canvas.gameScene.powerupImage, x + frameTable[FRAME_QUESTION][4] - frameTable[FRAME_QUESTION][0], y + frameTable[FRAME_QUESTION][5]-20 - frameTable[FRAME_QUESTION][1], Graphics.TOP | Graphics.LEFT);
                    } else{
                        g.setClip(x + frameTable[spriteIndex][4], y + frameTable[spriteIndex][5] -20, frameTable[spriteIndex][2], frameTable[spriteIndex][3]);
                        g.drawImage(canvas.gameScene.powerupImage, x + frameTable[spriteIndex][4] - frameTable[spriteIndex][0], y + frameTable[spriteIndex][5] -20 - frameTable[spriteIndex][1], Graphics.TOP | Graphics.LEFT);
                    }
                    g.setClip(x - 6, y+3 -20, frameTable[shadowIndex][2], frameTable[shadowIndex][3]);
                    g.drawImage(canvas.gameScene.powerupImage, x - 6 - frameTable[shadowIndex][0], y+3 -20 - frameTable[shadowIndex][1], Graphics.TOP | Graphics.LEFT);
                } else{
                    g.setClip(x - 6, y+3 -20, frameTable[shadowIndex][2], frameTable[shadowIndex][3]);
                    g.drawImage(canvas.gameScene.powerupImage, x - 6 - frameTable[shadowIndex][0], y+3 -20 - frameTable[shadowIndex][1], Graphics.TOP | Graphics.LEFT);
                    // Over timer values 2, 3, 4, 5 and the final 0, this lifts y by 25 pixels in
                    // total, on top of the fixed 20-pixel drawing offset.
                    if(!canvas.gameScene.menuOpen && !canvas.gameScene.leapPrompt && !canvas.gameScene.jumpPrompt && !canvas.gameScene.rollPrompt)
                    y -=5;
                }
                
                break;
            case STATE_BALL_FIRE:
            case STATE_POKEBALL:
 
                if(!canvas.gameScene.menuOpen && !canvas.gameScene.leapPrompt && !canvas.gameScene.jumpPrompt && !canvas.gameScene.rollPrompt){
                    // Each unpaused frame with timer 0 to 4 raises y by 15, so five frames move it
                    // 75 pixels; the sixth resets without moving.
                    if(timer < 5){
                        y-=15;
                        timer ++;
                    } else{
                        timer = 0;
                        active = false;
                        hidden = false;
                     }
                }
                // Fire draws the coin row and pokeball the final-timer row, both at the already
                // raised y.
                if(state == STATE_BALL_FIRE){
                    g.setClip(x + frameTable[FRAME_COIN][4], y + frameTable[FRAME_COIN][5], frameTable[FRAME_COIN][2], frameTable[FRAME_COIN][3]);
                    g.drawImage(canvas.gameScene.powerupImage, x + frameTable[FRAME_COIN][4] - frameTable[FRAME_COIN][0], y + frameTable[FRAME_COIN][5] - frameTable[FRAME_COIN][1], Graphics.TOP | Graphics.LEFT);
                } else{
                    g.setClip(x + frameTable[FRAME_FINAL_TIMER][4], y + frameTable[FRAME_FINAL_TIMER][5], frameTable[FRAME_FINAL_TIMER][2], frameTable[FRAME_FINAL_TIMER][3]);
                    g.drawImage(canvas.gameScene.powerupImage, x + frameTable[FRAME_FINAL_TIMER][4] - frameTable[FRAME_FINAL_TIMER][0], y + frameTable[FRAME_FINAL_TIMER][5] - frameTable[FRAME_FINAL_TIMER][1], Graphics.TOP | Graphics.LEFT);
                }
                
                // One cloud sits 7 left and 11 up at timer 1; at timer 2, two clouds sit 24 up and
                // 7 right / 8 up.
                if(timer == 1){
                    g.setClip(x + frameTable[FRAME_CLOUD_1][4] - 7, y + frameTable[FRAME_CLOUD_1][5] - 11, frameTable[FRAME_CLOUD_1][2], frameTable[FRAME_CLOUD_1][3]);
                    g.drawImage(canvas.gameScene.powerupImage, x + frameTable[FRAME_CLOUD_1][4] - 7 - frameTable[FRAME_CLOUD_1][0], y + frameTable[FRAME_CLOUD_1][5] - 11 - frameTable[FRAME_CLOUD_1][1], Graphics.TOP | Graphics.LEFT);
                }

                if(timer == 2){
                    g.setClip(x + frameTable[FRAME_CLOUD_1][4], y + frameTable[FRAME_CLOUD_1][5] -24, frameTable[FRAME_CLOUD_1][2], frameTable[FRAME_CLOUD_1][3]);
                    g.drawImage(canvas.gameScene.powerupImage, x + frameTable[FRAME_CLOUD_1][4] - frameTable[FRAME_CLOUD_1][0], y + frameTable[FRAME_CLOUD_1][5] -24 - frameTable[FRAME_CLOUD_1][1], Graphics.TOP | Graphics.LEFT);
                    g.setClip(x + frameTable[FRAME_CLOUD_1][4] + 7, y + frameTable[FRAME_CLOUD_1][5] - 8, frameTable[FRAME_CLOUD_1][2], frameTable[FRAME_CLOUD_1][3]);
                    g.drawImage(canvas.gameScene.powerupImage, x + frameTable[FRAME_CLOUD_1][4] + 7 - frameTable[FRAME_CLOUD_1][0], y + frameTable[FRAME_CLOUD_1][5] - 8 - frameTable[FRAME_CLOUD_1][1], Graphics.TOP | Graphics.LEFT);
                }
                break;
        }
    }
   
}
