/**
 * Builds a player name of up to five capital letters with multi-tap keys and submits it to the
 * score lists. handleKey maps digits 2 to 9 to a row of keyLetters and appends that row's first
 * letter. If the same key is pressed again while multiTapActive, it cycles the last letter through
 * the row instead. tick, called each frame by the game loop in state 16, closes the multi-tap
 * window after 15 ticks (at least 1050 ms at 70 ms per frame), so the next press of the same key
 * starts a new letter.
 */
public final class TextInput {

    public GameCanvas canvas;

    public StringBuffer entry = new StringBuffer("");

    /**
     * Row of keyLetters used by the previous letter; it starts at 0, the row of key 2.
     */
    public int lastKey;

    public int letterIndex;

    public char[][] keyLetters = {
        {'A', 'B', 'C'},
        {'D', 'E', 'F'},
        {'G', 'H', 'I'},
        {'J', 'K', 'L'},
        {'M', 'N', 'O'},
        {'P', 'Q', 'R', 'S'},
        {'T', 'U', 'V'},
        {'W', 'X', 'Y', 'Z'}
    };

    public boolean multiTapActive = false;
    public int tapTimer = 0;

    public TextInput(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void tick() {
        tapTimer++;
        if (tapTimer >= 15) {
            tapTimer = 0;
            multiTapActive = false;
        }
    }

    public int pendingKey;

    public final void handleKey(int key) {
        pendingKey = -1;

        switch (key) {
            case 0: // 0
                pendingKey = -1;
                break;
            case 1: // 1
                pendingKey = -1;
                break;
            // Key 2 selects row 0 (A to C), and so on up to key 9 with row 7 (W to Z); keys 0 and
            // 1 give no letter.
            case 2: // 2
                pendingKey = 0;
                break;
            case 3: // 3
                pendingKey = 1;
                break;
            case 4: // 4
                pendingKey = 2;
                break;
            case 5: // 5
                pendingKey = 3;
                break;
            case 6: // 6
                pendingKey = 4;
                break;
            case 7: // 7
                pendingKey = 5;
                break;
            case 8: // 8
                pendingKey = 6;
                break;
            case 9: // 9
                pendingKey = 7;
                break;
            case 11: // ok button
                if (entry.length() == 0) {
                    pendingKey = -1;
                    tapTimer = 0;
                    multiTapActive = false;
                } else {
                    // Names of 3 to 5 letters are stored; a name of 1 or 2 letters is left as it
                    // is and nothing else happens.
                    if ((entry.length() >= 3) && (entry.length() <= 5)) {
                        // Mode 0 goes to list 1 and mode 1 to list environment + 2, e.g.
                        // environment 0 goes to list 2; any other mode stores nothing but still
                        // leaves the screen.
                        if (canvas.gameScene.mode == 0) {
                            canvas.midlet.state.addScore(entry.toString(), canvas.gameScene.score, 1);
                            canvas.menu.loadScores(1);
                        } else if (canvas.gameScene.mode == 1) {
                            canvas.midlet.state.addScore(entry.toString(), canvas.gameScene.score, canvas.gameScene.environment + 2);
                            canvas.menu.loadScores(canvas.gameScene.environment + 2);
                        }
                        System.out.println("IMM HERE IN LOCAL SCORE");
                        canvas.gameState = 6;
                        canvas.scorePending = true;
                        pendingKey = -1;
                    }
                }
                break;
            case 12: // delete button
                if (entry.length() == 0) {
                } else {

                    entry.deleteCharAt(entry.length() - 1);
                    pendingKey = -1;
                    tapTimer = 0;
                    multiTapActive = false;
                }
                break;
            default:
                pendingKey = -1;
        }

        // A new key appends only while the name is shorter than 5. The same key inside the window
        // replaces the last letter: key 7 tapped five times shows P, Q, R, S, then P again.
        if (pendingKey != -1) {
            if (lastKey != pendingKey) {
                if (entry.length() < 5) {
                    letterIndex = 0;
                    lastKey = pendingKey;
                    entry.append(keyLetters[pendingKey][0]);
                    multiTapActive = true;
                    tapTimer = 0;
                }
            } else {
                if (multiTapActive) {
                    letterIndex++;
                    if (letterIndex == keyLetters[pendingKey].length) {
                        letterIndex = 0;
                        entry.setCharAt(entry.length() - 1, keyLetters[pendingKey][letterIndex]);
                    } else {
                        entry.setCharAt(entry.length() - 1, keyLetters[pendingKey][letterIndex]);
                    }
                    tapTimer = 0;
                } else {
                    // The same key after the window has closed starts a new letter; this also
                    // covers the very first press of key 2, since lastKey starts at 0.
                    if (entry.length() < 5) {
                        letterIndex = 0;
                        tapTimer = 0;
                        multiTapActive = true;
                        lastKey = pendingKey;
                        entry.append(keyLetters[pendingKey][letterIndex]);
                    }
                }
            }
        }

        pendingKey = -1;
    }
}
