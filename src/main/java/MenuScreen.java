/*
 * Drives the game's front-end screens: it paints whatever screen game.gameState selects, turns key
 * codes into changes of the highlighted row or of the state, and animates a sideways slide between
 * list screens. Keys reach activate or back, which set forward, slideIn and scrolling. Each update
 * call then moves slideOffset, and once the current list has slid fully off the left edge it calls
 * advance (forward) or goToParent (back); those change gameState, and the next list slides in from
 * the right. pendingAction records which top-level choice led into the shared mode, world and help
 * lists, so later choices branch on it. The class also reads and writes fields of GameCanvas, the
 * game scene, the hero and the saved state, and loads the localised texts that every paint method
 * indexes.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;

public final class MenuScreen {

	/**
	 * Owning canvas. Its gameState field picks the screen that paint, update and handleKey act on,
	 * and most other state lives behind it.
	 */
	public GameCanvas game;
	/**
	 * Set when mode 0 is chosen in selectMode. Cleared by choosing mode 1 and by leaving the stage
	 * intro without a win.
	 */
	public boolean actionPending = false;
	/**
	 * Set true by activate and false by back. update reads it when an exit slide ends to choose
	 * between advance and goToParent.
	 */
	public boolean forward;
	public int frameCounter = 0;
	/**
	 * Highlighted row of the current list. It is a byte, so stepping below 0 gives -1, which the
	 * wrap tests in handleKey catch. The range depends on the screen: 0..5 on the options list
	 * (1..5 with no story saved), 0..2 on the help list, 0..1 on two-row screens, and
	 * 0..unlockedWorld on the world list.
	 */
	public byte selectedIndex = 0;
	/**
	 * Remembers the path taken. runMenuAction sets 1 for a new game, 2 for scores and 4 for help
	 * or quit, and openHelpPage stores the help row. selectMode and selectWorld branch on it, and
	 * back copies it into selectedIndex when moving between states 3 and 8.
	 */
	public byte pendingAction;
	/**
	 * slideOffset is the horizontal shift of the list rows in pixels. It starts at screenWidth,
	 * off the right edge, and settles at 0 once a list is in place. bgOffset is the scroll
	 * position of the tiled background.
	 */
	public int slideOffset, bgOffset = 0;
	/**
	 * Layout values that the list painters set on each frame before placing their rows.
	 */
	public int rowTop, rowSpacing;
	public Image menuBackground, lockIcon;
	/**
	 * scrolling is true while a list is moving, and keys 2 and 8 are ignored then. slideIn is true
	 * while the current list is sliding out to the left, before the screen changes.
	 */
	public boolean scrolling, slideIn;
	/**
	 * Each points at one of the four rank tables in the saved state, not at a copy. Sorting in
	 * paintHighScores therefore reorders the saved arrays themselves.
	 */
	private String scoreNames[];
	private int scoreValues[];
	public boolean fromWorldList;
	/**
	 * Indexed by game.languageIndex. The five entries line up with the five cases of
	 * loadLocalisation.
	 */
	public String languageNames[] =

	{ "ENGLISH", "ITALIANO", "ESPAÑOL", "DEUTSCH", "FRANÇAIS", };

	/**
	 * Label drawn under the highlighted language, in that language. The language menu is shown
	 * before any texts are loaded, so it cannot use GameCanvas.texts.
	 */
	public String languageActions[] =

	{ "select", "Seleziona", "Seleccionar", "Auswählen", "Sélectionner" };

	/**
	 * The first list starts one screen width to the right, so it slides in when scrolling is first
	 * set. A failed image load is ignored and leaves that field null.
	 */
	public MenuScreen(GameCanvas game) {
		this.game = game;
		slideOffset = game.screenWidth;
		try {
			menuBackground = Image.createImage("/menu/menubg.png");
			lockIcon = Image.createImage("/lock.png");
		} catch (IOException e) {
		}
	}

	// Moves the menu in or out and switches screens once it has left the view
	public final void update() {
		// State 0 is the splash. The first update holds the calling thread for one second and then
		// moves to state 20, the language menu.
		try {
			switch (game.gameState) {
			case 0:
				Thread.sleep(1000);
				game.gameState = 20;
				break;
			case 1:
				break;
			case 3:
				// While scrolling, the offset drops 15 pixels per call if gameState is 4, 10, 12
				// or 13, and 25 otherwise; when not scrolling and not leaving, the list is pinned
				// at 0. Example with screenWidth 128 and step 25: an entering list goes 128, 103,
				// 78, 53, 28, 3, -22. At -22 scrolling stops, and the next call pins it at 0.
				if (scrolling) {
					if (game.gameState == 12 || game.gameState == 4
							|| game.gameState == 13 || game.gameState == 10) {
						slideOffset -= 15;
					} else {
						slideOffset -= 25;
					}
				} else if (!slideIn) {
					slideOffset = 0;

				}
				if (slideOffset < 0 && !slideIn) {
					scrolling = false;
				} else if (slideOffset < -game.screenWidth && slideIn) {
					if (forward) {
						advance();
					} else {
						goToParent();
					}
					// Runs after advance or goToParent has changed gameState. The reset makes the
					// new screen enter from the right edge as an entry slide, not an exit.
					slideOffset = game.screenWidth;
					scrolling = true;
					slideIn = false;
				}
				break;
			// Same slide as state 3. Here gameState is 4, so each step is 15 pixels.
			case 4:
				if (scrolling) {
					if (game.gameState == 12 || game.gameState == 4
							|| game.gameState == 13 || game.gameState == 10) {
						slideOffset -= 15;
					} else {
						slideOffset -= 25;
					}
				} else if (!slideIn) {
					slideOffset = 0;
				}
				if (slideOffset < 0 && !slideIn) {
					scrolling = false;
				} else if (slideOffset < -game.screenWidth && slideIn) {
					if (forward) {
						advance();
					} else {
						goToParent();
					}

					slideOffset = game.screenWidth;
					scrolling = true;
					slideIn = false;
				}
				break;
			// Same slide as state 3, with 25-pixel steps.
			case 5:
				if (scrolling) {
					if (game.gameState == 12 || game.gameState == 4
							|| game.gameState == 13 || game.gameState == 10) {
						slideOffset -= 15;
					} else {
						slideOffset -= 25;
					}
				} else if (!slideIn) {
					slideOffset = 0;
				}
				if (slideOffset < 0 && !slideIn) {
					scrolling = false;
				} else if (slideOffset < -game.screenWidth && slideIn) {
					if (forward) {
						advance();
					} else {
						goToParent();
					}
					slideOffset = game.screenWidth;
					scrolling = true;
					slideIn = false;
				}
				break;
			// Same slide as state 3, with 25-pixel steps.
			case 6:
				if (scrolling) {
					if (game.gameState == 12 || game.gameState == 4
							|| game.gameState == 13 || game.gameState == 10) {
						slideOffset -= 15;
					} else {
						slideOffset -= 25;
					}
				} else if (!slideIn) {
					slideOffset = 0;
				}
				if (slideOffset < 0 && !slideIn) {
					scrolling = false;
				} else if (slideOffset < -game.screenWidth && slideIn) {
					if (forward) {
						advance();
					} else {
						goToParent();
					}

					slideOffset = game.screenWidth;
					scrolling = true;
					slideIn = false;
				}
				break;
			// Same slide as state 3, with 15-pixel steps.
			case 10:
				if (scrolling) {
					if (game.gameState == 12 || game.gameState == 4
							|| game.gameState == 13 || game.gameState == 10) {
						slideOffset -= 15;
					} else {
						slideOffset -= 25;
					}
				} else if (!slideIn) {
					slideOffset = 0;
				}
				if (slideOffset < 0 && !slideIn) {
					scrolling = false;
				} else if (slideOffset < -game.screenWidth && slideIn) {
					if (forward) {
						advance();
					} else {
						goToParent();
					}
					slideOffset = game.screenWidth;
					scrolling = true;
					slideIn = false;
				}
				break;
			// Same slide as state 3, with 25-pixel steps.
			case 11:
				if (scrolling) {
					if (game.gameState == 12 || game.gameState == 4
							|| game.gameState == 13 || game.gameState == 10) {
						slideOffset -= 15;
					} else {
						slideOffset -= 25;
					}
				} else if (!slideIn) {
					slideOffset = 0;
				}
				if (slideOffset < 0 && !slideIn) {
					scrolling = false;
				} else if (slideOffset < -game.screenWidth && slideIn) {
					if (forward) {
						advance();
					} else {
						goToParent();
					}
					slideOffset = game.screenWidth;
					scrolling = true;
					slideIn = false;
				}
				break;
			// Same slide as state 3, with 15-pixel steps.
			case 12:
				if (scrolling) {
					if (game.gameState == 12 || game.gameState == 4
							|| game.gameState == 13 || game.gameState == 10) {
						slideOffset -= 15;
					} else {
						slideOffset -= 25;
					}
				} else if (!slideIn) {
					slideOffset = 0;
				}
				if (slideOffset < 0 && !slideIn) {
					scrolling = false;
				} else if (slideOffset < -game.screenWidth && slideIn) {
					if (forward) {
						advance();
					} else {
						goToParent();
					}
					slideOffset = game.screenWidth;
					scrolling = true;
					slideIn = false;
				}
				break;
			// Same slide as state 3, with 15-pixel steps.
			case 13:
				if (scrolling) {
					if (game.gameState == 12 || game.gameState == 4
							|| game.gameState == 13 || game.gameState == 10) {
						slideOffset -= 15;
					} else {
						slideOffset -= 25;
					}
				} else if (!slideIn) {
					slideOffset = 0;
				}
				if (slideOffset < 0 && !slideIn) {
					scrolling = false;
				} else if (slideOffset < -game.screenWidth && slideIn) {
					if (forward) {
						advance();
					} else {
						goToParent();
					}
					slideOffset = game.screenWidth;
					scrolling = true;
					slideIn = false;
				}
				break;
			// Same slide as state 3, with 25-pixel steps.
			case 15:
				if (scrolling) {
					if (game.gameState == 12 || game.gameState == 4
							|| game.gameState == 13 || game.gameState == 10) {
						slideOffset -= 15;
					} else {
						slideOffset -= 25;
					}
				} else if (!slideIn) {
					slideOffset = 0;
				}
				if (slideOffset < 0 && !slideIn) {
					scrolling = false;
				} else if (slideOffset < -game.screenWidth && slideIn) {
					if (forward) {
						advance();
					} else {
						goToParent();
					}
					slideOffset = game.screenWidth;
					scrolling = true;
					slideIn = false;
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Handles one key code. Keys 11 and 12 act or go back, key 5 acts, keys 8 and 2 step the
	 * highlighted row forward and backward, and keys 6 and 4 change volume. The checks run in
	 * sequence, so a state changed by activate or back is the state the later switches see.
	 */
	public final void handleKey(int key) {

		try {
			// The stage intro, state 10, is left out here because key 12 has its own handling for
			// it just below.
			if (key == 11 && game.gameState != 10) {
				activate();
			} else if (key == 12 && game.gameState != 10) {
				back();
			}
			// On the stage intro, key 12 either continues after a win or reloads the environment
			// and moves to state 18. If the scene menu is open, it instead returns to state 19 for
			// a challenge or 9 otherwise.
			if (game.gameState == 10) {
				switch (key) {
				case 12:
					game.gameScene.showWin = false;
					if (!game.gameScene.menuOpen) {
						if (game.gameScene.won) {
							// With stageCount 2, the key only drops it to 1 and resets the text
							// drawer, so the intro stays on screen for another press.
							if (game.gameScene.stageCount == 2) {
								game.gameScene.stageCount = 1;
								game.sound.reset();
							} else if (!game.gameScene.showMessage) {
								if (game.gameScene.challenge) {
									game.gameScene.levelComplete = false;
								}
								if (game.gameScene.levelComplete) {
									game.gameState = 9;
								} else if (game.gameScene.challenge) {
									game.gameState = 19;
								}
								// The map appears only when the level is not a multiple of 5 and
								// mode is not 1, and then state 18 replaces the 9 or 19 set above.
								// Example: level 3 in mode 0 shows the map; level 5 keeps 9 or 19
								// and sets showMessage.
								if (game.gameScene.levelNumber % 5 != 0
										&& game.gameScene.mode != 1) {
									game.gameScene.showMap = true;
									game.gameScene.unloadImages();
									game.gameScene
											.loadEnvironment(game.gameScene.environment);
									game.gameState = 18;
								} else {
									game.gameScene.levelComplete = false;
									game.gameScene.showMessage = true;
								}
							}

							break;
						} else {
							game.gameScene
									.loadEnvironment(game.gameScene.environment);
							// volume 0 shows all volume bars empty, and music is kept stopped
							// there.
							if (game.volume == 0) {
								try {
									MusicPlayer.player.stop();
								} catch (Exception e) {
								}
							}
							game.gameState = 18;
							// Starting the level also rewinds the menu background and clears
							// actionPending.
							bgOffset = 0;
							actionPending = false;
							break;
						}

					} else {
						if (game.gameScene.challenge) {
							game.gameState = 19;
						} else {
							game.gameState = 9;
						}
						if (game.gameScene.won) {
							game.gameScene.won = false;
						}
					}
					break;
				}
			}
			// On these screens keys 2 and 8 also ask the text drawer to scroll up or down. This is
			// in addition to the row stepping further down.
			switch (game.gameState) {
			case 3:

			case 4:

			case 13:

			case 10:

			case 12:
				switch (key) {
				case 2:
					game.sound.requestScrollUp();
					break;
				case 8:
					game.sound.requestScrollDown();
					break;
				}
				break;
			}

			switch (key) {
			case 5:
				// On the language menu, key 5 loads the chosen texts and moves to the sound
				// question (state 2). On other screens it acts like key 11.
				if (game.gameState == 20) {
					loadLocalisation();
					game.gameState = 2;
					break;
				} else {
					activate();
				}
				break;
			case 6:
				// Volume keys work only while the options list has row 3 highlighted; paintOptions
				// draws the volume bars on that row.
				if (game.gameState == 3 && selectedIndex == 3) {
					volumeUp();
				}
				break;
			case 4:
				if (game.gameState == 3 && selectedIndex == 3) {
					volumeDown();
				}
				break;
			case 8:
				if (!scrolling) {
					if (game.gameState == 20) {
						// languageIndex walks the five languages, 0 to 4, wrapping both ways. It
						// must stay in step with languageNames and the cases of loadLocalisation.
						game.languageIndex++;
						if (game.languageIndex > 4) {
							game.languageIndex = 0;
						} else {
							return;
						}
					} else if (game.gameState != 15 && game.gameState != 3
							&& game.gameState != 5) {
						// Screens with two rows toggle between 0 and 1. Key 2 below also
						// increments, because with two rows stepping either way gives the same
						// result. A return and a break both end handleKey here, since nothing
						// follows this switch.
						selectedIndex++;
						if (selectedIndex > 1) {
							selectedIndex = 0;
						} else {
							return;
						}
					} else if (game.gameState == 5) {
						// The help list has three rows and wraps from 2 back to 0.
						selectedIndex++;
						if (selectedIndex > 2) {
							selectedIndex = 0;
						} else {
							return;
						}
					} else if (game.gameState == 3) {
						selectedIndex++;
						// With no story saved, row 0 of the options list is not drawn (paintOptions
						// starts at row 1), so the selection wraps over 1..5. Otherwise it wraps
						// over 0..5.
						if (game.midlet.state.continueHidden) {
							if (selectedIndex > 5) {
								selectedIndex = 1;
							} else {
								return;
							}
						} else {
							if (selectedIndex > 5) {
								selectedIndex = 0;
							} else {
								return;
							}
						}

					} else if (game.gameState == 15) {
						// Only entries 0 to unlockedWorld are selectable, and higher ones are drawn
						// with a lock. The selection wraps to 0 past the last unlocked entry.
						if (selectedIndex <= game.midlet.state.unlockedWorld) {
							// If the selection already lies beyond unlockedWorld, it is not
							// stepped and wraps straight to 0.
							selectedIndex++;
						}
						if (selectedIndex > game.midlet.state.unlockedWorld) {
							selectedIndex = 0;
						} else {
							return;
						}
					}
				}
				break;
			case 2:
				if (!scrolling) {
					if (game.gameState == 20) {
						// Wraps from the first language, 0, back to the last, 4.
						game.languageIndex--;
						if (game.languageIndex < 0) {
							game.languageIndex = 4;
						} else {
							return;
						}
					} else if (game.gameState != 15 && game.gameState != 3
							&& game.gameState != 5) {
						selectedIndex++;
						if (selectedIndex > 1) {
							selectedIndex = 0;
						} else {
							return;
						}
					} else if (game.gameState == 5) {
						// Example: from row 0, -1 wraps to 2, the last help row.
						selectedIndex--;
						if (selectedIndex < 0) {
							selectedIndex = 2;
						} else {
							return;
						}

					} else if (game.gameState == 3) {
						selectedIndex--;
						if (game.midlet.state.continueHidden) {
							if (selectedIndex < 1) {
								selectedIndex = 5;
							} else {
								return;
							}
						} else {
							if (selectedIndex < 0) {
								selectedIndex = 5;
							} else {
								return;
							}
						}
					} else if (game.gameState == 15) {
						// Example with unlockedWorld 2: from 0 the row becomes -1 and wraps to 2,
						// the last unlocked world.
						selectedIndex--;
						if (selectedIndex < 0) {
							selectedIndex = game.midlet.state.unlockedWorld;
						} else {
							return;
						}
					}
				}
				break;
			}

		} catch (Exception e) {
			// Any failure in key handling is logged and dropped. Changes made before the failure
			// stay in place.
			System.out.println("CHECKING EXCEPTION...1111");
		}
	}

	/**
	 * Confirm action for the current state. forward = true makes a finished exit slide call
	 * advance, so the highlighted row's handler runs only after the list has left the screen.
	 */
	private void activate() {
		forward = true;
		switch (game.gameState) {
		// Title to options list. The list starts on the first visible row, and scrolling starts
		// its entry slide from the right.
		case 1:
			game.gameState = 3;
			if (game.midlet.state.continueHidden) {
				// With no story saved the list starts on row 1, because row 0 is not shown then.
				selectedIndex = 1;
			} else {
				selectedIndex = 0;
			}
			game.releaseImages();
			scrolling = true;
			break;
		// Answering yes to the sound question turns sound on at volume 2, which shows two filled
		// bars, starts track 0 and goes to the title.
		case 2:
			game.gameState = 1;
			game.releaseImages();
			game.soundOn = true;
			game.volume = 2;
			game.music.play((byte) 0);
			break;
		case 15:
		case 5:
		case 3:
		case 11:
			// Row 3 never starts a slide; on the options list it is the volume row, which reacts
			// only to keys 6 and 4.
			if (selectedIndex != 3) {
				slideIn = true;
				scrolling = true;
			}
			break;
		// Confirming the question screen of state 8 ends the MIDlet by calling destroyApp and then
		// notifyDestroyed.
		case 8:
			game.midlet.destroyApp(false);
			game.midlet.notifyDestroyed();
			break;
		case 14:
			// Abandons the current run: hero, score and level are reset, and the options list
			// opens on row 1. Music restarts only if soundOn is set.
			game.gameState = 3;
			game.menu.selectedIndex = 1;
			game.gameScene.unloadImages();
			game.hero.resetState();
			game.gameScene.score = 0;
			game.gameScene.resetLevel();
			game.gameScene.environment = 0;
			game.gameScene.menuOpen = false;
			game.gameScene.levelIndex = game.gameScene.levelNumber;
			if (game.soundOn) {
				try {
					MusicPlayer.player.stop();
				} catch (MediaException ex) {
					ex.printStackTrace();
				}
				game.music.play((byte) 0);
			}
			break;
		// Same as key 5 on the language menu.
		case 20:
			loadLocalisation();
			game.gameState = 2;
			break;
		case 16:
			System.out.println("im here in user input screen");

			break;
		default:
			break;
		}
	}

	/**
	 * Back action. forward = false makes a finished exit slide call goToParent() instead of
	 * advance().
	 */
	private void back() {
		forward = false;
		switch (game.gameState) {
		// Answering no to the sound question turns sound off at volume 0 and goes to the title.
		case 2:
			game.soundOn = false;
			game.volume = 0;
			game.gameState = 1;
			game.releaseImages();
			break;
		// From the options list, back opens the question of state 8, with the row restored from
		// pendingAction.
		case 3:
			game.gameState = 8;
			selectedIndex = pendingAction;
			break;
		case 5:
		case 15:
		case 10:
		case 12:
		case 13:
		case 4:
		case 6:
		case 11:
			// Leaving the score table drops the text input object.
			if (game.gameState == 6) {
				if (game.textInput != null) {
					game.textInput = null;
				}
			}
			// These screens leave by the exit slide. goToParent picks the parent screen once the
			// list is off the left edge.
			slideIn = true;
			scrolling = true;
			game.sound.reset();
			break;
		// Backing out of the question returns to the options list with the row taken from
		// pendingAction.
		case 8:
			game.gameState = 3;
			selectedIndex = pendingAction;
			break;
		// Backing out of the abandon question reopens the in-game menu at its first entry, with
		// the hero inactive.
		case 14:
			game.gameScene.menuOpen = true;
			game.gameScene.menuIndex = 0;
			game.hero.active = false;

			if (!game.gameScene.challenge) {
				game.gameState = 9;
			} else {
				game.gameState = 19;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called by update when an exit slide ends with forward set. It hands the row highlighted on
	 * the state being left to that state's handler; other states change nothing here, so the same
	 * screen slides back in.
	 */
	private void advance() {
		switch (game.gameState) {
		case 3:
			runMenuAction(selectedIndex);
			break;
		case 5:
			openHelpPage(selectedIndex);
			break;
		case 11:
			selectMode(selectedIndex);
			break;
		case 15:
			selectWorld(selectedIndex);
			break;
		case 23:
			openLocalScore(selectedIndex);
			game.scorePending = false;
			break;
		}

	}

	/**
	 * Only row 0 is handled. It opens the score table and clears scorePending.
	 */
	private void openLocalScore(byte index) {
		switch (index) {
		case 0:
			game.gameState = 6;
			System.out.println(" i am in local Scroe");
			pendingAction = 0;
			game.scorePending = false;
			break;
		}
	}

	/**
	 * Called by update when an exit slide ends after back. It maps each screen to its parent and
	 * chooses the row the parent opens on.
	 */
	private void goToParent() {
		switch (game.gameState) {
		case 4:

		case 13:

		case 12:

		// The three help pages and the stage intro all return to the help list.
		case 10:
			game.gameState = 5;
			selectedIndex = 0;
			// openHelpPage stored the chosen row (0, 1 or 2) in pendingAction, so the help list
			// reopens on that row.
			selectedIndex = pendingAction;
			break;
		// The help list returns to the options list on row 4, the row that opens help.
		case 5:
			game.gameState = 3;
			selectedIndex = 4;
			break;
		case 6:
			System.out.println("here------");

			// With scorePending set, the state ends as 3 with row 2, the row that opens scores,
			// highlighted.
			if (game.scorePending) {
				game.gameState = 23;
				game.gameState = 3;
				selectedIndex = 2;
				break;
			}
			if (!game.scorePending) {
				// fromWorldList is set when the table was opened from the world list, so back
				// returns there rather than to state 11.
				if (fromWorldList) {
					game.gameState = 15;
					selectedIndex = 0;
					pendingAction = 2;
				} else if (!fromWorldList) {
					game.gameState = 11;
				}
				// Both paths set pendingAction to 2, so the list returned to stays in score mode
				// and a further choice opens a table again.
				selectedIndex = 0;

				pendingAction = 2;
				break;
			}
			break;
		// World list returns to the mode list.
		case 15:
			game.gameState = 11;
			selectedIndex = 0;
			break;
		// Mode list returns to the options list on row 1.
		case 11:
			game.gameState = 3;
			selectedIndex = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * With pendingAction 0 or 1, play starts in environment "world". With pendingAction 2,
	 * the score table for that world is shown.
	 */
	private void selectWorld(byte world) {
		// Starts play at level 1 of the chosen world and moves to state 9.
		if (pendingAction == 1 || pendingAction == 0) {
			game.gameScene.unloadImages();
			game.gameScene.loadEnvironment(world);
			game.gameState = 9;
			game.gameScene.resetLevel();
			game.gameScene.levelNumber = 1;
			// LevelScreen speeds are static and shared. Worlds 0 to 2 set scroll speed 7, and
			// every world sets background speed 2.
			if (world == 2 || world == 0 || world == 1) {
				LevelScreen.scrollSpeed = 7;
			}
			LevelScreen.backgroundSpeed = 2;
		} else if (pendingAction == 2) {
			game.gameState = 6;
			fromWorldList = true;
			// Worlds 0, 1 and 2 map to tables 2, 3 and 4. Table 1 is shown from option 0 in
			// selectMode.
			prepareScores(world + 2);

		}
		return;
	}

	/**
	 * Runs the highlighted row of the options list. Row 0 resumes the saved story, rows 1 and 2
	 * open the mode list for a new game or for scores, row 3 (volume) does nothing, row 4 opens
	 * help and row 5 opens the quit question.
	 */
	private void runMenuAction(byte index) {
		switch (index) {
		case 0:
			if (game.gameScene.mode == 1) {
				game.gameScene.mode = 0;
			}

			game.gameScene.levelNumber = game.midlet.state.level;
			game.gameScene.score = game.midlet.state.totalPoints;
			game.gameScene.distance = game.midlet.state.distance;
			game.gameScene.levelIndex = game.midlet.state.levelIndex;
			game.gameScene.environment = game.midlet.state.environment;
			// Saved energy above 50 is restored, and the bar width uses integer division. Example:
			// energy 80 gives 49 - (20 / 10) * 7 = 35; energy 100 gives 49; energy 55 gives 49 - 4
			// * 7 = 21. At or below 50, energy becomes 50 with width 24.
			if (game.midlet.state.energy > 50) {
				game.hero.energy = game.midlet.state.energy;
				game.gameScene.hudBarWidth = 49 - ((100 - game.hero.energy) / 10)
						* 7;
			} else if (game.midlet.state.energy <= 50) {
				game.gameScene.hudBarWidth = 24;
				game.hero.energy = 50;
			}

			game.gameScene.resetLevel();
			game.hero.frame = 0;
			game.hero.timer = 0;
			if (game.gameScene.environment == 2
					|| game.gameScene.environment == 0
					|| game.gameScene.environment == 1) {
				LevelScreen.scrollSpeed = 7;
			}
			LevelScreen.backgroundSpeed = 2;

			game.gameScene.unloadImages();
			game.gameScene.loadEnvironment(game.gameScene.environment);
			game.gameState = 9;
			// startLevel receives the saved level number restored above.
			game.gameScene.startLevel(game.gameScene.levelNumber);
			break;
		case 1:
			game.gameState = 11;
			pendingAction = 1;
			selectedIndex = 0;
			game.gameScene.resetLevel();
			game.gameScene.lockKey8 = true;
			game.gameScene.lockKey2 = true;
			game.gameScene.lockKey6 = true;
			// Clears the run counters so that the mode list starts a fresh game.
			try {
				game.gameScene.levelNumber = 1;
				game.gameScene.environment = 0;
				game.gameScene.score = 0;
				game.gameScene.combo = 0;
				game.gameScene.distance = 0;
				game.gameScene.levelIndex = 0;
			} catch (Exception e) {
			}
			break;
		case 2:
			game.gameState = 11;
			selectedIndex = 0;
			pendingAction = 2;
			break;
		case 3:
			break;
		case 4:
			game.gameState = 5;
			selectedIndex = 0;
			pendingAction = 4;
			break;
		case 5:
			game.gameState = 8;
			pendingAction = 4;
			break;
		}
	}

	/**
	 * Maps a help row to its page state: row 0 goes to state 12, row 1 to state 4 and row 2 to
	 * state 13. pendingAction keeps the row so that goToParent can reopen the list on it.
	 */
	private void openHelpPage(byte index) {
		switch (index) {
		case 0:
			game.gameState = 12;
			pendingAction = 0;
			game.sound.reset();
			break;
		case 1:
			game.gameState = 4;
			pendingAction = 1;
			game.sound.reset();
			break;
		case 2:
			game.gameState = 13;
			pendingAction = 2;
			game.sound.reset();
			break;
		}
	}

	/**
	 * Row 0 picks mode 0 and row 1 picks mode 1. In each case pendingAction decides between
	 * starting a game (1) and showing scores (2).
	 */
	private void selectMode(byte index) {
		switch (index) {
		case 0:
			game.gameScene.mode = 0;
			actionPending = true;
			// While the scene's levelComplete flag is set, choosing mode 0 only sets the mode and
			// actionPending.
			if (!game.gameScene.levelComplete) {
				// A new mode 0 game writes a fresh save at level 1 with full energy and then shows
				// the stage intro. A failed save is ignored.
				if (pendingAction == 1) {
					game.gameState = 10;
					game.sound.reset();
					game.midlet.state.level = 1;
					game.midlet.state.totalPoints = 0;
					game.midlet.state.distance = 0;
					game.midlet.state.levelIndex = 1;
					// Resuming the save reloads this as hero energy, so 100 here means
					// full energy.
					game.midlet.state.energy = 100;
					game.hero.energy = 100;
					game.midlet.state.environment = game.gameScene.environment;
					game.gameScene.hudBarWidth = 49;

					try {
						game.midlet.state.save();
					} catch (Exception e) {
					}
				} else if (pendingAction == 2) {
					game.gameState = 6;
					fromWorldList = false;
					prepareScores(1);
				}
			}
			break;
		// Mode 1 always continues to the world list. For a new game (pendingAction 1) it also
		// resets the run to level 1 with full energy and loads environment 1.
		case 1:
			if (actionPending) {
				actionPending = false;
			}
			game.gameScene.mode = 1;
			if (pendingAction == 1) {
				pendingAction = 1;
				game.gameScene.mode = 1;
				game.gameState = 15;
				selectedIndex = 0;
				game.gameScene.resetLevel();
				game.gameScene.score = 0;
				game.gameScene.combo = 0;
				game.gameScene.distance = 0;
				game.hero.energy = 100;
				game.gameScene.hudBarWidth = 49;
				game.gameScene.levelNumber = 1;
				game.gameScene.loadEnvironment((byte) 1);
			} else if (pendingAction == 2) {
				pendingAction = 2;
				game.gameScene.mode = 1;
				game.gameState = 15;
				selectedIndex = 0;
				game.gameScene.resetLevel();
			}
			break;

		}
	}

	/**
	 * Draws the background twice, side by side, shifting it 8 pixels per call. Example with image
	 * width 136: the offset runs 0, 8, ..., 128 and then returns to 0.
	 */
	private void scrollBackground(Graphics g) {
		if (bgOffset < menuBackground.getWidth() - 8) {
			bgOffset += 8;
		} else {
			bgOffset = 0;
		}
		g.drawImage(menuBackground, -bgOffset, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(menuBackground, -bgOffset + menuBackground.getWidth(), 0,
				Graphics.TOP | Graphics.LEFT);
	}

	private void paintSplash(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, game.screenWidth, game.screenHeight);
		// Logo is centred horizontally; its top sits half its height above the screen's mid-line.
		g.drawImage(game.logoImage, game.screenWidth >> 1, (game.screenHeight >> 1)
				- (game.logoImage.getHeight() >> 1), Graphics.HCENTER
				| Graphics.TOP);
	}

	private void paintTitle(Graphics g) {
		g.drawImage(game.splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		// The prompt is skipped on every third frame (counter 0, 3, 6, ...), so it blinks.
		if (frameCounter % 3 != 0) {
			game.sound.draw(new StringBuffer().append("")
					.append(GameCanvas.texts[38]).toString(), 0,
					game.screenHeight - 38, 0x2, 0, game.sound.frame, g);
		}
		frameCounter++;
	}

	private void paintSoundQuestion(Graphics g) {

		scrollBackground(g);
		// The hero is drawn 20 pixels lower. The translate is undone straight away so that the
		// text below uses the normal origin.
		g.translate(0, 20);
		game.hero.paint(g);
		g.translate(0, -20);
		paintSoundQuestionText(g);

		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[19]).toString(), 2,
				game.screenHeight - 12, 0x2, 0x1, game.sound.frame, g);
		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[20]).toString(), 2,
				game.screenHeight - 12, 0x2, 0x2, game.sound.frame, g);
	}

	private void paintOptions(Graphics g) {
		// At volume 0 the player is stopped on every frame while the options list is shown.
		if (game.volume == 0) {
			try {
				MusicPlayer.player.stop();

			} catch (Exception e) {
			}
		}
		int index, firstRow;
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, game.screenWidth, game.screenHeight);
		scrollBackground(g);
		g.translate(0, 20);
		game.hero.paint(g);
		g.translate(0, -20);

		// List rows are shifted 16 pixels down until the matching translate at the end of this
		// method.
		g.translate(0, 16);
		if (game.midlet.state.continueHidden) {
			firstRow = 1;
		} else
			firstRow = 0;
		Viewport vp = new Viewport();
		// The list starts at row 1 with no story saved, matching the selection range in handleKey.
		for (index = firstRow; index <= 5; index++) {
			vp.x = slideOffset;
			// Rows are 17 pixels apart from y 5. Example: row 3 is at 5 + 51 = 56, plus the
			// 16-pixel shift.
			vp.y = 5 + index * 17;
			// The viewport follows slideOffset and grows with it, but its width never drops below
			// 128. Example: offset 50 gives width 178 and text x -40.
			vp.width = 128 + vp.x;
			if (vp.width < 128) {
				vp.width = 128;
			}
			vp.height = 160;
			vp.scrollMode = 0;
			int icx = (game.screenWidth >> 1) - 30;
			int icy = vp.y + 6;
			// The highlighted row is drawn with style 0x0 and the others with 0x1.
			if (index == selectedIndex) {
				game.sound.draw(new StringBuffer().append("")
						.append(GameCanvas.texts[index]).toString(), 10 - vp.x,
						vp.y, 0x0, 0x2, vp, g);
				if (index == 3) {
					// volume bars
					g.setColor(0, 0, 0);
					g.drawRect(icx + 8, icy, 4, 6);
					g.drawRect(icx + 8, icy, 5, 6);
					g.drawRect(icx + 14, icy - 2, 4, 8);
					g.drawRect(icx + 14, icy - 2, 5, 8);
					g.drawRect(icx + 20, icy - 4, 4, 10);
					g.drawRect(icx + 20, icy - 4, 5, 10);

					g.setColor(0x999999);
					g.fillRect(icx + 8, icy + 1, 3, 5);
					g.fillRect(icx + 15, icy - 1, 3, 7);
					g.fillRect(icx + 21, icy - 3, 3, 9);
					// Filled bars follow volume: 1 fills the first, 2 the first two, 3 all
					// three.
					if (game.volume > 0) {
						g.setColor(0xFFFFFF);
						if (game.volume == 1) {
							g.fillRect(icx + 9, icy + 1, 3, 5);
						} else if (game.volume == 2) {
							g.fillRect(icx + 9, icy + 1, 3, 5);
							g.fillRect(icx + 15, icy - 1, 3, 7);
						} else if (game.volume == 3) {
							g.fillRect(icx + 9, icy + 1, 3, 5);
							g.fillRect(icx + 15, icy - 1, 3, 7);
							g.fillRect(icx + 21, icy - 3, 3, 9);
						}
					}
				}
			} else {
				game.sound.draw(new StringBuffer().append("")
						.append(GameCanvas.texts[index]).toString(), 10 - vp.x,
						vp.y, 0x1, 0x2, vp, g);
			}
		}
		g.translate(0, -16);
	}

	private void paintModeList(Graphics g) {
		// Title texts[6] goes at y 5. The two rows texts[7] and texts[8] go at y 49 + 17i, so row
		// 1 is at 66.
		rowTop = 48;
		rowSpacing = 20;
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, game.screenWidth, game.screenHeight);
		scrollBackground(g);
		g.translate(0, 20);
		game.hero.paint(g);
		g.translate(0, -20);

		Viewport vp = new Viewport();
		vp.x = slideOffset;
		vp.y = 5;
		vp.width = 128 + vp.x;
		if (vp.width < 128) {
			vp.width = 128;
		}
		vp.height = 160;
		vp.scrollMode = 0;

		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[6]).toString(), 10 - vp.x + 2, vp.y,
				0x0, 0x2, vp, g);

		rowSpacing = 17;
		for (int i = 0; i < 2; i++) {
			vp.x = slideOffset;
			vp.y = rowTop+1 + i * rowSpacing;
			vp.width = 128 + vp.x;
			if (vp.width < 128) {
				vp.width = 128;
			}
			vp.height = 160;
			vp.scrollMode = 0;
			if (i == selectedIndex) {
				game.sound.draw(new StringBuffer().append("")
						.append(GameCanvas.texts[7 + i]).toString(),
						10 - vp.x, vp.y, 0x0, 0x2, vp, g);
			} else {

				game.sound.draw(new StringBuffer().append("")
						.append(GameCanvas.texts[7 + i]).toString(),
						10 - vp.x, vp.y, 0x1, 0x2, vp, g);
			}
		}
		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[21]).toString(), 2,
				game.screenHeight - 12, 0x2, 0x1, game.sound.frame, g);
		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[22]).toString(), 2,
				game.screenHeight - 12, 0x2, 0x2, game.sound.frame, g);
	}

	private void paintWorldList(Graphics g) {
		// Three world rows, texts[13] to texts[15], go at y 50 + 20i under the title texts[12].
		rowTop = 40;
		rowSpacing = 20;
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, game.screenWidth, game.screenHeight);
		scrollBackground(g);
		g.translate(0, 20);
		game.hero.paint(g);
		g.translate(0, -20);

		Viewport vp = new Viewport();
		vp.x = slideOffset;
		vp.y = 10;
		vp.width = 128 + vp.x;
		if (vp.width < 128) {
			vp.width = 128;
		}
		vp.height = 160;
		vp.scrollMode = 0;
		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[12]).toString(), 10 - vp.x + 2, vp.y,
				0x0, 0x2, vp, g);

		for (int i = 0; i < 3; i++) {
			vp.x = slideOffset;
			vp.y = rowTop + 10 + i * rowSpacing;
			vp.width = 128 + vp.x;
			if (vp.width < 128) {
				vp.width = 128;
			}
			vp.height = 160;
			vp.scrollMode = 0;
			if (i == selectedIndex) {
				game.sound.draw(new StringBuffer().append("")
						.append(GameCanvas.texts[13 + i]).toString(),
						10 - vp.x, vp.y, 0x0, 0x2, vp, g);
			} else {

				game.sound.draw(new StringBuffer().append("")
						.append(GameCanvas.texts[13 + i]).toString(),
						10 - vp.x, vp.y, 0x1, 0x2, vp, g);
			}
			// locked entries get a lock icon
			if (i > game.midlet.state.unlockedWorld) {
				// The lock is anchored at its right edge and offset by slideOffset, so it slides
				// with its row.
				g.drawImage(lockIcon, slideOffset + game.screenWidth - 65,
						rowTop + i * rowSpacing + 10,
						Graphics.TOP | Graphics.RIGHT);
			}

		}

		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[21]).toString(), 2,
				game.screenHeight - 12, 0x2, 0x1, game.sound.frame, g);
		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[22]).toString(), 2,
				game.screenHeight - 12, 0x2, 0x2, game.sound.frame, g);
	}

	private void paintHelpList(Graphics g) {
		int i;
		// The help rows texts[9] to texts[11] go at y 10 + 17i.
		rowTop = 25;
		g.setColor(0xffffff);
		g.fillRect(0, 0, game.screenWidth, game.screenHeight);
		scrollBackground(g);
		g.translate(0, 20);
		game.hero.paint(g);
		g.translate(0, -20);
		Viewport vp = new Viewport();
		rowSpacing = 17;
		for (i = 0; i < 3; i++) {
			vp.x = slideOffset;
			vp.y = 10 + i * rowSpacing;
			vp.width = 128 + vp.x;
			if (vp.width < 128) {
				vp.width = 128;
			}
			vp.height = 160;
			vp.scrollMode = 0;
			if (i == selectedIndex) {
				game.sound.draw(new StringBuffer().append("")
						.append(GameCanvas.texts[9 + i]).toString(),
						10 - vp.x, vp.y, 0x0, 0x2, vp, g);
			} else {
				game.sound.draw(new StringBuffer().append("")
						.append(GameCanvas.texts[9 + i]).toString(),
						10 - vp.x, vp.y, 0x1, 0x2, vp, g);
			}

		}

		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[21]).toString(), 2,
				game.screenHeight - 12, 0x2, 0x1, game.sound.frame, g);
		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[22]).toString(), 2,
				game.screenHeight - 12, 0x2, 0x2, game.sound.frame, g);
	}

	/**
	 * Points the score arrays at rank table 1 to 4; any other gameMode leaves two new empty arrays
	 * of five. It reads game.textInput.entry, so it requires a text input, and it ends on the
	 * score table state.
	 */
	public final void loadScores(int gameMode) {
		this.scoreNames = new String[5];
		this.scoreValues = new int[5];
		if (gameMode == 1) {
			this.scoreNames = game.midlet.state.rankNames1;
			this.scoreValues = game.midlet.state.rankScores1;
		} else if (gameMode == 2) {
			this.scoreNames = game.midlet.state.rankNames2;
			this.scoreValues = game.midlet.state.rankScores2;
		} else if (gameMode == 3) {
			this.scoreNames = game.midlet.state.rankNames3;
			this.scoreValues = game.midlet.state.rankScores3;
		} else if (gameMode == 4) {
			this.scoreNames = game.midlet.state.rankNames4;
			this.scoreValues = game.midlet.state.rankScores4;
		}
		String entryName = game.textInput.entry.toString();
		int currentScore = game.gameScene.score;
		for (byte i = 0; i < 5; i++) {
			if (scoreNames[i] != null && (scoreNames[i].equals(entryName))
					&& scoreValues[i] == currentScore) {
				break;
			}
		}
		game.gameState = 6;
	}

	/**
	 * Same table choice as loadScores, without reading the text input, and it also ends on state
	 * 6.
	 */
	private void prepareScores(int gameMode) {
		this.scoreNames = new String[5];
		this.scoreValues = new int[5];
		if (gameMode == 1) {
			this.scoreNames = game.midlet.state.rankNames1;
			this.scoreValues = game.midlet.state.rankScores1;
		} else if (gameMode == 2) {
			this.scoreNames = game.midlet.state.rankNames2;
			this.scoreValues = game.midlet.state.rankScores2;
		} else if (gameMode == 3) {
			this.scoreNames = game.midlet.state.rankNames3;
			this.scoreValues = game.midlet.state.rankScores3;
		} else if (gameMode == 4) {
			this.scoreNames = game.midlet.state.rankNames4;
			this.scoreValues = game.midlet.state.rankScores4;
		}
		game.gameState = 6;

	}

	private void paintHighScores(Graphics g) {
		System.out.println(" i amin Local Score ");
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, game.screenWidth, game.screenHeight);
		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[2]).toString(), 0, 4, 0x0, 0x0,
				game.sound.frame, g);
		int row;
		// baseY is a quarter of the screen height minus 10. Example: height 160 gives 30, so the
		// rows fall at y 45, 58, 71, 84 and 97.
		int baseY = ((game.screenHeight / 2) >> 1) - 10;
		int rankX = game.screenWidth / 2;
		int count = 0;
		// Counts filled entries up to the first null, at most five.
		for (; count < 5; count++) {
			if (scoreNames[count] == null) {
				break;
			}
		}
		// sort the filled entries by score, highest first
		int outer = 0;
		// Exchange sort over the filled entries, highest first, swapping names along with scores.
		// Example: 10, 30, 20 becomes 30, 10, 20 and then 30, 20, 10.
		for (; outer < count - 1; outer++) {
			for (int inner = outer + 1; inner < count; inner++) {
				if (scoreValues[inner] > scoreValues[outer]) {
					int tmpScore = scoreValues[outer];
					scoreValues[outer] = scoreValues[inner];
					scoreValues[inner] = tmpScore;
					String tmpName = scoreNames[outer];
					scoreNames[outer] = scoreNames[inner];
					scoreNames[inner] = tmpName;
				}
			}
		}
		boolean hasScores = count > 0;
		if (hasScores) {
			for (row = 0; row < 5; ++row) {
				if (scoreNames[row] != null) {
					game.sound.draw(
							new StringBuffer().append("")
									.append(scoreNames[row]).toString(),
							15, 15 + baseY + 13 * row, 0x1, 0x1,
							game.sound.frame, g);
					game.sound.draw(":", rankX + 10, 15 + baseY + 13
							* row, 0x1, 0x1, game.sound.frame, g);
					game.sound
							.draw(
									new StringBuffer()
											.append("")
											.append(
													scoreValues[row])
											.toString(), rankX + 22,
									15 + baseY + 13 * row, 0x1, 0x1,
									game.sound.frame, g);
				}
			}
		} else {
			game.sound.draw(new StringBuffer().append("")
					.append(GameCanvas.texts[26]).toString(), 0,
					game.screenHeight / 2, 0x1, 0x0, game.sound.frame, g);
			game.sound.draw(new StringBuffer().append("")
					.append(GameCanvas.texts[22]).toString(), 2,
					game.screenHeight - 12, 0x2, 0x2, game.sound.frame, g);
		}
	}

	private void paintNameEntry(Graphics g) {
		// The entry box sits at x 31, screenWidth - 61 wide and 24 high. Example with height 160:
		// the box starts at y 68, the prompts are at 39 and 106, and the typed text is at 74.
		int baseY = game.screenHeight / 2 - 12;
		int boxWidth = game.screenWidth - 76;
		int topY = baseY - 24 - 5;
		int bottomY = baseY + 48 + 5;

		g.setColor(0xffffff);
		g.fillRect(0, 0, game.screenWidth, game.screenHeight);

		g.setColor(0x000000);
		g.drawRect(31, baseY, boxWidth + 15, 24);

		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[27]).toString(), 0, topY, 0x1, 0x0,
				game.sound.frame, g);
		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[28]).toString(), 0, bottomY - 15,
				0x1, 0x0, game.sound.frame, g);
		game.sound.draw(new StringBuffer().append("")
				.append(game.textInput.entry.toString()).toString(), 0,
				baseY + 4 + 2, 0x1, 0x0, game.sound.frame, g);
	}

	private void paintQuestion(Graphics g) {
		// Same layout as the sound question, but with texts[18] drawn in a viewport.
		scrollBackground(g);
		g.translate(0, 20);
		game.hero.paint(g);
		g.translate(0, -20);
		paintQuestionText(g);
		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[19]).toString(), 2,
				game.screenHeight - 12, 0x2, 0x1, game.sound.frame, g);
		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[20]).toString(), 2,
				game.screenHeight - 12, 0x2, 0x2, game.sound.frame, g);
	}

	/**
	 * Help page layout: the title sits at y 10 in a 160-high viewport, and the body starts at y 35
	 * in a 124-high viewport, ending at y 159.
	 */
	private void paintHowToPlay(Graphics g) {
		g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		Viewport vp = new Viewport();
		vp.x = 0;
		vp.y = 10;
		vp.width = 128;
		if (vp.width < 128) {
			vp.width = 128;
		}
		vp.height = 160;
		vp.scrollMode = 0;
		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[9]).toString(), 0, vp.y, 0x0, 0x0, vp,
				g);
		vp.x = 0;
		vp.y = 35;
		vp.width = 128;
		if (vp.width < 128) {
			vp.width = 128;
		}
		vp.height = 124;
		vp.scrollMode = 0;
		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[83]).toString(), 0, vp.y, 0x2, 0x0,
				vp, g);

	}

	/**
	 * Same layout as paintHowToPlay, with texts[10] and texts[84].
	 */
	private void paintControls(Graphics g) {
		g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		Viewport vp = new Viewport();
		vp.x = 0;
		vp.y = 10;
		vp.width = 128;
		if (vp.width < 128) {
			vp.width = 128;
		}
		vp.height = 160;
		vp.scrollMode = 0;
		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[10]).toString(), 0, vp.y, 0x0, 0x0,
				vp, g);
		vp.x = 0;
		vp.y = 35;
		vp.width = 128;
		if (vp.width < 128) {
			vp.width = 128;
		}
		vp.height = 124;
		vp.scrollMode = 0;
		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[84]).toString(), 0, vp.y, 0x2, 0x0,
				vp, g);
	}

	/**
	 * Same layout as paintHowToPlay, with texts[11] and texts[39].
	 */
	private void paintAbout(Graphics g) {
		g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
		Viewport vp = new Viewport();
		vp.x = 0;
		vp.y = 10;
		vp.width = 128;
		if (vp.width < 128) {
			vp.width = 128;
		}
		vp.height = 160;
		vp.scrollMode = 0;
		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[11]).toString(), 0, vp.y, 0x0, 0x0,
				vp, g);
		vp.x = 0;
		vp.y = 35;
		vp.width = 128;
		if (vp.width < 128) {
			vp.width = 128;
		}
		vp.height = 124;
		vp.scrollMode = 0;
		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[39]).toString(), 0, vp.y, 0x2, 0x0,
				vp, g);
	}

	private void paintLoading(Graphics g) {
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
		g.setColor(0xffffff);
		g.fillRect(0, 0, game.screenWidth, game.screenHeight);
		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[82]).toString(), 0,
				(game.screenHeight / 2), 0x0, 0x0, game.sound.frame, g);
	}

	private void paintQuestionText(Graphics g) {
		Viewport vp = new Viewport();
		// Example with a 128 by 160 screen: the viewport is x 17, y 50, 124 wide and 100 high.
		vp.x = (game.screenWidth >> 2) - 15;
		vp.y = game.screenHeight / 2 - 30;
		vp.width = game.screenWidth / 2 + 60;
		vp.height = game.screenHeight / 2 + 20;
		vp.scrollMode = 0;
		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[18]).toString(), vp.x, vp.y, 0x1,
				0x0, vp, g);

	}

	private void paintSoundQuestionText(Graphics g) {
		game.sound.draw(new StringBuffer().append("")
				.append(GameCanvas.texts[17]).toString(), 0,
				(game.screenHeight / 2) - 20, 0x1, 0x0, game.sound.frame, g);
	}

	/**
	 * Volume runs from 0 to 3. Each change sets soundOn and replays track 0.
	 */
	private void volumeUp() {
		// Example: volume 2 becomes 3 and all three bars fill. At 3 the key does nothing.
		if (game.volume < 3) {
			game.soundOn = true;
			game.volume++;
			game.music.play((byte) 0);
			if (game.volume <= 0) {
				try {
					MusicPlayer.player.stop();
				} catch (MediaException ex) {
					ex.printStackTrace();
				}
			}
		}

	}

	private void volumeDown() {
		if (game.volume > 0) {
			game.soundOn = true;
			game.volume--;
			game.music.play((byte) 0);
			// The track is replayed before this check, so stopping here leaves the music stopped
			// once volume reaches 0.
			if (game.volume == 0) {
				try {
					MusicPlayer.player.stop();
				} catch (Exception e) {
				}
			}

		}
	}

	/**
	 * GameCanvas.texts is sized by line count before it is filled. Screens index texts directly,
	 * up to 96 in the name entry screen, so each file needs at least 97 lines. A language index
	 * outside 0..4 leaves texts unchanged.
	 */
	private void loadLocalisation() {
		switch (game.languageIndex) {
		case 0:
			// The file is counted first so the array has one slot per line, then loadLines fills
			// it. texts is static, so every screen sees the new language.
			GameCanvas.texts = new String[game.sound
					.countLines("/Localisation/text_english.txt")];
			game.sound.loadLines("/Localisation/text_english.txt",
					GameCanvas.texts);
			break;
		case 1:
			GameCanvas.texts = new String[game.sound
					.countLines("/Localisation/text_italian.txt")];
			game.sound.loadLines("/Localisation/text_italian.txt",
					GameCanvas.texts);
			break;
		case 2:
			GameCanvas.texts = new String[game.sound
					.countLines("/Localisation/text_spanish.txt")];
			game.sound.loadLines("/Localisation/text_spanish.txt",
					GameCanvas.texts);
			break;
		case 3:
			GameCanvas.texts = new String[game.sound
					.countLines("/Localisation/text_german.txt")];
			game.sound.loadLines("/Localisation/text_german.txt",
					GameCanvas.texts);
			break;
		case 4:
			GameCanvas.texts = new String[game.sound
					.countLines("/Localisation/text_french.txt")];
			game.sound.loadLines("/Localisation/text_french.txt",
					GameCanvas.texts);
			break;
		}
	}

	private void paintLanguageMenu(Graphics g) {
		int i;
		// The clip is fixed to 128 by 160. The rows go at y 20, 40, ..., 100, and only the
		// highlighted language draws its action label.
		g.setClip(0, 0, 128, 160);
		g.setColor(0xdff6ff);
		g.fillRect(0, 0, game.getWidth(), game.getHeight());
		g.drawString("LANGUAGE", 10, 10, Graphics.TOP | Graphics.LEFT);
		int length = languageNames.length;
		for (i = 0; i < length; i++) {
			if (i == game.languageIndex) {
				game.sound.draw(new StringBuffer().append("")
						.append(languageNames[i]).toString(), 0, (i + 1) * 20,
						0x0, 0x0, game.sound.frame, g);
				game.sound.draw(new StringBuffer().append("")
						.append(languageActions[i]).toString(), 2,
						game.screenHeight - 12, 0x2, 0x1, game.sound.frame, g);
			} else {
				game.sound.draw(new StringBuffer().append("")
						.append(languageNames[i]).toString(), 0, (i + 1) * 20,
						0x1, 0x0, game.sound.frame, g);
			}

		}

	}

	/**
	 * Resets the clip to the full screen, then paints the screen for the current state. States
	 * without a case paint nothing here.
	 */
	public final void paint(Graphics g) {
		g.setClip(0, 0, game.screenWidth, game.screenHeight);
		switch (game.gameState) {
		case 0:
			paintSplash(g);
			break;
		case 1:
			paintTitle(g);
			break;
		case 2:
			paintSoundQuestion(g);
			break;
		case 3:
			paintOptions(g);
			// Painting the options list clears game.scorePending on every frame.
			game.scorePending = false;
			game.sound.draw(new StringBuffer().append("")
					.append(GameCanvas.texts[21]).toString(), 2,
					game.screenHeight - 12, 0x2, 0x1, game.sound.frame, g);
			game.sound.draw(new StringBuffer().append("")
					.append(GameCanvas.texts[5]).toString(), 2,
					game.screenHeight - 12, 0x2, 0x2, game.sound.frame, g);
			break;
		case 4:
			paintControls(g);
			game.sound.draw(new StringBuffer().append("")
					.append(GameCanvas.texts[22]).toString(), 2,
					game.screenHeight - 12, 0x2, 0x2, game.sound.frame, g);
			break;
		case 5:
			paintHelpList(g);
			break;
		case 6:
			paintHighScores(g);
			// The score table's softkey label shows texts[36] while scorePending is set, and
			// texts[22] otherwise.
			if (!game.scorePending) {
				game.sound.draw(new StringBuffer().append("")
						.append(GameCanvas.texts[22]).toString(), 2,
						game.screenHeight - 12, 0x2, 0x2, game.sound.frame, g);
			} else if (game.scorePending) {
				game.sound.draw(new StringBuffer().append("")
						.append(GameCanvas.texts[36]).toString(), 2,
						game.screenHeight - 12, 0x2, 0x2, game.sound.frame, g);
			}
			break;
		case 8:
		case 14:
			paintQuestion(g);
			break;
		case 10:
			// The stage intro is drawn by the game scene, not by this class.
			game.gameScene.drawStageIntro(g);
			break;
		case 11:
			paintModeList(g);
			break;
		case 12:
			paintHowToPlay(g);
			game.sound.draw(new StringBuffer().append("")
					.append(GameCanvas.texts[22]).toString(), 2,
					game.screenHeight - 12, 0x2, 0x2, game.sound.frame, g);
			break;
		case 13:
			paintAbout(g);
			game.sound.draw(new StringBuffer().append("")
					.append(GameCanvas.texts[22]).toString(), 2,
					game.screenHeight - 12, 0x2, 0x2, game.sound.frame, g);
			break;
		case 15:
			paintWorldList(g);
			break;
		case 16:
			paintNameEntry(g);
			game.sound.draw(new StringBuffer().append("")
					.append(GameCanvas.texts[95]).toString(), 2,
					game.screenHeight - 12, 0x2, 0x1, game.sound.frame, g);
			game.sound.draw(new StringBuffer().append("")
					.append(GameCanvas.texts[96]).toString(), 2,
					game.screenHeight - 12, 0x2, 0x2, game.sound.frame, g);
			break;
		case 17:
			paintLoading(g);
			break;
		case 20:
			paintLanguageMenu(g);

		}
	}
}
