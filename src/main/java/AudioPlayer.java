/*
 * Renders text in three bitmap fonts onto a Graphics, wrapping it to a viewport's width and
 * showing one page of lines, with an optional box behind them and scroll arrows. A draw call
 * copies the viewport's scroll mode and box flag into fields. It then wraps the text into the
 * shared lines vector and picks the visible range from the stored scroll state and any pending
 * request. Each visible line is drawn glyph by glyph from a font or symbol strip, and the vector
 * is cleared. Scroll position survives between draws, so repeated draws of the same text page
 * through it, and reset returns to the top. It also counts and loads '#'-terminated text resources
 * line by line.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AudioPlayer {
  /**
   * Per font, where each glyph starts inside its strip image, indexed by charToIndex; fontWidths
   * gives the matching cell widths.
   */
  public final int[][] fontXOffsets;
  public final int[][] fontWidths;
  public final int[] fontHeights;
  
  /**
   * The same layout for the symbol strips, used for character codes above 126.
   */
  public final int[][] symbolXOffsets;
  public final int[][] symbolWidths;
  public final int[] symbolHeights;

  /**
   * Vertical step between wrapped lines: font height plus 3.
   */
  public final int[] lineHeights;
  
  public Image[] fontStrips;
  public Image[] symbolStrips;

  public Viewport frame;
  
  /**
   * 0 scrolls one line per request, 1 pages with one line of overlap, and 2 shows every line; draw
   * overwrites it from the viewport.
   */
  public int scrollMode;
  public int fontIndex;
  
  /**
   * Set by requestScrollUp or requestScrollDown and consumed by the next draw that actually
   * scrolls.
   */
  public boolean scrollUpRequested;
  public boolean scrollDownRequested;
  
  /**
   * Visible range of wrapped lines, with lastLine exclusive; it is kept between draws so paging
   * can continue.
   */
  private int firstLine;
  private int lastLine;
  
  private int linesPerPage;
  private int viewBottom;
  /**
   * First visible line in scroll mode 0.
   */
  private int scrollOffset;
  public int lineCount;
  
  public int spaceWidth;
  
  /**
   * Scratch list of wrapped lines, filled by wrapLines and emptied at the end of each draw.
   */
  public Vector lines;
  
  public boolean drawBackground;

  public AudioPlayer() {
	this.fontXOffsets = new int[3][];
	this.fontWidths = new int[3][];
	this.fontHeights = new int[3];
	
	this.symbolXOffsets = new int[3][];
	this.symbolWidths = new int[3][];
	this.symbolHeights = new int[3];
	
	this.lineHeights = new int[3];
	
	this.scrollMode = 2;
	this.fontIndex = 0;
	
	this.scrollUpRequested = false;
	this.scrollDownRequested = false;
	this.firstLine = 0;
	this.lastLine = 0;
	this.linesPerPage = 0;
	this.viewBottom = 0;
	this.scrollOffset = 0;
	this.lineCount = 0;

	this.spaceWidth = 5;

	this.lines = new Vector();
	
	// Font 0 table: glyph n covers fontWidths[0][n] columns starting at fontXOffsets[0][n], e.g.
	// the first glyph covers columns 0 to 5 and the second starts at 6.
	this.fontXOffsets[0] = new int[] {
			0, 6, 13, 24, 34, 48, 59, 65, 73, 81,
			88, 98, 103, 110, 115, 123, 130, 134, 144, 153,
			164, 174, 184, 194, 204, 215, 220, 224, 234, 243,
			253, 263, 276, 289, 300, 312, 323, 335, 345, 357,
			368, 373, 381, 394, 404, 417, 428, 438, 449, 459,
			470, 481, 493, 503, 514, 528, 541, 552, 566, 575,
			584, 591, 600, 609, 616, 625, 635, 646, 655, 666,
			675, 685, 694, 699, 709, 718, 726, 735, 745, 755,
			765, 775, 783, 793, 801, 810, 818, 829, 838, 846,
			855, 864, 870, 878, 887
		};
	
	this.fontWidths[0] = new int[] {
		6, 7, 11, 10, 14, 11, 6, 8, 8, 7,
		10, 5, 7, 5, 8, 7, 4, 10, 9, 10,
		10, 10, 10, 10, 11, 5, 4, 10, 9, 10, 
		10, 13, 13, 11, 12, 11, 12, 10, 12, 11, 
		5, 8, 13, 10, 13, 11, 10, 11, 10, 11, 
		11, 12, 10, 11, 14, 13, 11, 14, 9, 9, 
		7, 9, 9, 7, 9, 10, 11, 9, 11, 9, 
		10, 9, 5, 10, 9, 8, 9, 10, 10, 10,
		10, 8, 10, 8, 9, 8, 11, 9, 8, 9, 
		9, 6, 8, 9, 14
	};
	
	this.fontHeights[0] = 15;
	
	this.symbolXOffsets[0] = new int[] { 
			0, 12, 21, 30, 39, 44, 55, 71, 79, 95, 
			103, 115, 127, 139, 151, 163, 175, 193, 205, 216, 
			227, 238, 249, 256, 262, 269, 279, 290, 300, 310, 
			320, 330, 340, 350, 358, 368, 378, 388, 398, 408, 
			418, 427, 437, 446, 455, 464, 474, 484, 493, 510, 
			519, 529, 539, 549, 559, 565, 571, 579, 589, 598, 
			608, 617, 626, 635, 644, 654, 664, 673, 681, 689,
			698, 708, 725
		};
	
	this.symbolWidths[0] = new int[] { 
			12, 9, 9, 9, 5, 11, 16, 8, 16, 8, 
			12, 12, 12, 12, 12, 12, 18, 12, 11, 11, 
			11, 11, 7, 6, 7, 10, 11, 10, 10, 10,
			10, 10, 10, 8, 10, 10, 10, 10, 10, 10, 
			9, 10, 9, 9, 9, 10, 10, 9, 17, 9, 
			10, 10, 10, 10, 6, 6, 8, 10, 9, 10, 
			9, 9, 9, 9, 10, 10, 9, 8, 8, 9, 
			10, 17, 15
		};
	
	this.symbolHeights[0] = 20;
	
	// Gives 18 for font 0; fonts 1 and 2 get 14 and 15 the same way.
	this.lineHeights[0] = this.fontHeights[0] + 3;
	
	this.fontXOffsets[1] = new int[] {
			0, 4, 8, 18, 26, 38, 47, 51, 57, 63,
			68, 76, 78, 83, 86, 92, 97, 99, 107, 114,
			121, 130, 136, 143, 150, 159, 162, 164, 171, 179,
			187, 194, 204, 215, 224, 234, 243, 253, 261, 271,
			279, 283, 289, 299, 308, 318, 326, 334, 343, 351,
			359, 369, 379, 386, 393, 404, 413, 421, 432, 439,
			446, 452, 458, 466, 470, 477, 485, 492, 499, 508,
			514, 521, 527, 530, 536, 543, 548, 554, 561, 568, 
			575, 582, 588, 594, 600, 605, 611, 619, 625, 631,
			638, 644, 647, 652, 659
		};
	
	this.fontWidths[1] = new int[] {
		4, 4, 10, 8, 12, 9, 4, 6, 6, 5,
		8, 2, 5, 3, 6, 5, 2, 8, 7, 7,
		9, 6, 7, 7, 9, 3, 2, 7, 8, 8,
		7, 10, 11, 9, 10, 9, 10, 8, 10, 8,
		4, 6, 10, 9, 10, 8, 8, 9, 8, 8, 
		10, 10, 7, 7, 11, 9, 8, 11, 7, 7, 
		6, 6, 8, 4, 7, 8, 7, 7, 9, 6, 
		7, 6, 3, 6, 7, 5, 6, 7, 7, 7,
		7, 6, 6, 6, 5, 6, 8, 6, 6, 7, 
		6, 3, 5, 7, 10
	};

	this.fontHeights[1] = 11;
	
	this.symbolXOffsets[1] = new int[] { 
		0, 10, 15, 20, 25, 29, 38, 50, 55, 67,
		74, 82, 90, 98, 106, 114, 122, 134, 143, 151,
		159, 167, 175, 180, 183, 188, 193, 200, 206, 213, 
		220, 227, 234, 241, 246, 253, 260, 267, 274, 281, 
		288, 294, 301, 307, 313, 319, 326, 332, 338, 349,
		356, 363, 370, 377, 384, 388, 391, 395, 400, 406,
		412, 418, 424, 430, 436, 442, 448, 455, 460, 465,
		470, 475, 489
	};
	
	this.symbolWidths[1] = new int[] {
		10, 5, 5, 5, 4, 9, 12, 5, 12, 7, 
		8, 8, 8, 8, 8, 8, 12, 9, 8, 8, 
		8, 8, 5, 3, 5, 5, 7, 6, 7, 7, 
		7, 7, 7, 5, 7, 7, 7, 7, 7, 7, 
		6, 7, 6, 6, 6, 7, 6, 6, 11, 7, 
		7, 7, 7, 7, 4, 3, 4, 5, 6, 6,
		6, 6, 6, 6, 6, 6, 7, 5, 5, 5,
		5, 14, 11
	};

	this.symbolHeights[1] = 15;

	this.lineHeights[1] = this.fontHeights[1] + 3;

	this.fontXOffsets[2] = new int[] { 
		0, 3, 8, 18, 25, 35, 42, 45, 50, 55,
		62, 69, 72, 77, 80, 86, 92, 97, 103, 109, 
		116, 122, 128, 135, 141, 147, 150, 153, 158, 163, 
		168, 174, 183, 190, 196, 202, 209, 216, 222, 230,
		238, 243, 250, 257, 263, 272, 280, 288, 294, 303,
		310, 317, 324, 331, 338, 349, 357, 364, 372, 376,
		382, 386, 393, 401, 404, 410, 416, 422, 428, 434, 
		440, 446, 452, 455, 460, 466, 469, 476, 482, 488,
		494, 500, 505, 510, 515, 521, 526, 533, 540, 547,
		553, 558, 561, 566, 575
	};

	this.fontWidths[2] = new int[] { 
		3, 5, 10, 7, 10, 7, 3, 5, 5, 7,
		7, 3, 5, 3, 6, 6, 5, 6, 6, 7,
		6, 6, 7, 6, 6, 3, 3, 5, 5, 5,
		6, 9, 7, 6, 6, 7, 7, 6, 8, 8,
		5, 7, 7, 6, 9, 8, 8, 6, 9, 7,
		7, 7, 7, 7, 11, 8, 7, 8, 4, 6,
		4, 7, 8, 3, 6, 6, 6, 6, 6, 6,
		6, 6, 3, 5, 6, 3, 7, 6, 6, 6,
		6, 5, 5, 5, 6, 5, 7, 7, 7, 6,
		5, 3, 5, 9, 14
	};
	
	this.fontHeights[2] = 12;

	this.symbolXOffsets[2] = new int[] { 
		0, 8, 14, 19, 24, 27, 35, 43, 49, 57,  
		63, 70, 77, 84, 91, 98, 105, 116, 122, 129, 
		136, 143, 150, 155, 160, 165, 170, 178, 186, 194, 
		202, 210, 218, 226, 231, 239, 246, 253, 260, 267,
		274, 280, 286, 292, 298, 304, 310, 316, 322, 331,
		337, 343, 349, 355, 361, 365, 369, 374, 379, 385,
		391, 397, 403, 409, 415, 421, 426, 432, 438, 444, 
		450, 456, 467
	};

	this.symbolWidths[2] = new int[] { 
		8, 6, 5, 5, 3, 8, 8, 6, 8, 6, 
		7, 7, 7, 7, 7, 7, 11, 6, 7, 7, 
		7, 7, 5, 5, 5, 5, 8, 8, 8, 8, 
		8, 8, 8, 5, 8, 7, 7, 7, 7, 7, 
		6, 6, 6, 6, 6, 6, 6, 6, 9, 6, 
		6, 6, 6, 6, 4, 4, 5, 5, 6, 6,
		6, 6, 6, 6, 6, 5, 6, 6, 6, 6,
		6, 11, 9
	};

	this.symbolHeights[2] = 12;

	this.lineHeights[2] = this.fontHeights[2] + 3;

	// If an image fails to load, the exception is printed and the strips after it, and frame, stay
	// null.
	try {
	  this.fontStrips = new Image[3];
	  this.symbolStrips = new Image[3];
	  
	  this.fontStrips[0] = Image.createImage("/Localisation/Menu_HUDWhite_FontStrip_Opd.png");
	  this.symbolStrips[0] = Image.createImage("/Localisation/Menu_HUDWhite_SymStrip_Opd.png");
	  this.fontStrips[1] = Image.createImage("/Localisation/Menu_HUDBlack_FontStrip_Opd.png");
	  this.symbolStrips[1] = Image.createImage("/Localisation/Menu_HUDBlack_SymStrip_Opd.png");
	  this.fontStrips[2] = Image.createImage("/Localisation/small_font_White_Opd.png");
	  this.symbolStrips[2] = Image.createImage("/Localisation/small_sym_White_Opd.png");

	  this.frame = new Viewport();
	} catch (Exception ex) {
	  System.out.println("Exception :" + ex);
	}
  }
	
  /**
   * Codes up to 126 shift down by 33, so '!' gives 0 and '~' gives 93 in the font tables. Larger
   * codes map into the symbol tables, either to a fixed index or by subtracting a constant. Codes
   * below 33 come out negative, and callers treat that as the end of the text.
   */
  private static int charToIndex(int unicode) {
	int index = 0;

	if (unicode <= 126) index = unicode - 33;
	else if (unicode == 128) index = 0;
	else if (unicode == 132) index = 1;
	else if (unicode == 147) index = 2;
	else if (unicode == 148) index = 3;
	else if (unicode == 161) index = 4;
	else if (unicode == 163) index = 5;
	else if (unicode == 171) index = 6;
	else if (unicode == 176) index = 7;
	else if (unicode == 187) index = 8;
	else if (unicode >= 338) index = unicode - 267;
	else index = unicode - 182;

	return index;
  }
  
  /**
   * Each glyph is drawn by clipping to its cell and drawing the whole strip shifted left by the
   * glyph's offset, so only that glyph shows. The clip is left set to the last glyph.
   */
  private void drawText(String text, int x, int y, Graphics graphics) {
	// A space keeps the previous index, and starting at 0 lets a leading space pass the negative
	// check.
	int index = 0;
	int offsetX = x;
	int offsetY = y;

	for (int i = 0; i < text.length(); i++) {
	  char character;
	  
	  if ((character = text.charAt(i)) != ' ') index = charToIndex(character);

	  // A control character such as '\n' (code 10 gives -23) stops drawing the rest of the string.
	  if (index < 0) return;
		
	  // '~' is a line break for wrapLines and is never drawn.
	  if (character == '~') continue;
		
	  if (character <= '~') {
		if (character != ' ') {
		  graphics.setClip(offsetX, offsetY, this.fontWidths[this.fontIndex][index], this.fontHeights[this.fontIndex]);
		  graphics.drawImage(this.fontStrips[this.fontIndex], offsetX - this.fontXOffsets[this.fontIndex][index], offsetY, Graphics.TOP | Graphics.LEFT);
		  offsetX += this.fontWidths[this.fontIndex][index];
		} else {
		  offsetX += this.spaceWidth;
		}
	  } else {
		// Symbols are drawn higher than letters: 7 pixels up for font 0 and 2 for fonts 1 and 2.
		// Any other font index draws nothing but still advances.
		if (this.fontIndex == 1) {
		  graphics.setClip(offsetX, offsetY - 2, this.symbolWidths[this.fontIndex][index], this.symbolHeights[this.fontIndex]);
		  graphics.drawImage(this.symbolStrips[this.fontIndex], offsetX - this.symbolXOffsets[this.fontIndex][index], offsetY - 2, Graphics.TOP | Graphics.LEFT);
		} 
		if (this.fontIndex == 0) {
		  graphics.setClip(offsetX, offsetY - 7, this.symbolWidths[this.fontIndex][index], this.symbolHeights[this.fontIndex]);
		  graphics.drawImage(this.symbolStrips[this.fontIndex], offsetX - this.symbolXOffsets[this.fontIndex][index], offsetY - 7, Graphics.TOP | Graphics.LEFT);
		} else if (this.fontIndex == 2) {
		  graphics.setClip(offsetX, offsetY - 2, this.symbolWidths[this.fontIndex][index], this.symbolHeights[this.fontIndex]);
		  graphics.drawImage(this.symbolStrips[this.fontIndex], offsetX - this.symbolXOffsets[this.fontIndex][index], offsetY - 2, Graphics.TOP | Graphics.LEFT);
		} 
		offsetX += this.symbolWidths[this.fontIndex][index];
	  } 
	}
  }
  
  public final void draw(String text, int x, int y, int fontIndex, int align, Viewport viewport, Graphics graphics) {
	// A y of exactly 148 is drawn 2 pixels higher.
	if (y == 148) y -= 2;

	// Clears the clip that drawText leaves on its last glyph.
	graphics.setClip(0, 0, 128, 160);
	
	// Per-call settings go into fields so the helpers can read them without extra parameters.
	this.scrollMode = viewport.scrollMode;
	this.fontIndex = fontIndex;
	this.drawBackground = viewport.boxed;
	
	// Only 0 (centred), 1 (left) and 2 (right) draw; any other value draws nothing and leaves
	// lines untouched.
	switch (align) {
		case 0:
			drawCentered(text, x, y, viewport, graphics);
			break;
		case 1:
			drawLeftAligned(text, x, y, viewport, graphics);
			break;
		case 2:
			drawRightAligned(text, x, y, viewport, graphics);
			break;
	}
  }
  
  /**
   * Centres each visible line between x and the viewport's right edge, measured by the same rules
   * drawText uses; with width 128, x 0 and a 40-pixel line, it starts at 44.
   */
  private void drawCentered(String text, int x, int y, Viewport viewport, Graphics graphics) {
	updateWindow(text, x, y, viewport);

	drawBackground(x, y, viewport, graphics);
	
	for (int i = this.firstLine; i < this.lastLine; i++) {
	  String line = (String)this.lines.elementAt(i);
	  int lineWidth = 0;
	  int index = 0;
	  
	  for (int j = 0; j < line.length(); j++) {
		char character;
		
		if ((character = line.charAt(j)) != ' ') index = charToIndex(character);
		
		// Stops measuring at a control character, just as drawText stops drawing there.
		if (index < 0) break; 
		
		if (character == ' ') {
		  lineWidth += this.spaceWidth;
		} else if (character <= '~') {
		  lineWidth += this.fontWidths[this.fontIndex][index];
		} else {
		  lineWidth += this.symbolWidths[this.fontIndex][index];
		} 
	  } 
	  
	  drawText(line, (viewport.width - x - lineWidth) / 2 + x, y, graphics);
	  y += this.lineHeights[this.fontIndex];
	} 
	
	drawScrollArrows(x, y, viewport, graphics);
	
	// wrapLines only appends, so without this the next draw would also show these lines.
	this.lines.removeAllElements();
  }
  
  /**
   * Wraps against the full width (x passed as 0) and ends each line x pixels from the right edge;
   * with width 128, x 4 and a 40-pixel line, it starts at 84. The box still uses the given x.
   */
  private void drawRightAligned(String text, int x, int y, Viewport viewport, Graphics graphics) {
	updateWindow(text, 0, y, viewport);
	
	drawBackground(x, y, viewport, graphics);
	
	for (int i = this.firstLine; i < this.lastLine; i++) {
	  String line = (String)this.lines.elementAt(i);
	  int lineWidth = 0;
	  int index = 0;
	  
	  for (int j = 0; j < line.length(); j++) {
		char character;
		
		if ((character = line.charAt(j)) != ' ') index = charToIndex(character);
		
		if (index < 0) break; 
		
		if (character == ' ') {
		  lineWidth += this.spaceWidth;
		} else if (character <= '~') {
		  lineWidth += this.fontWidths[this.fontIndex][index];
		} else {
		  lineWidth += this.symbolWidths[this.fontIndex][index];
		} 
	  } 
	  
	  drawText(line, viewport.width - lineWidth - x, y, graphics);
	  y += this.lineHeights[this.fontIndex];
	} 
	
	drawScrollArrows(x, y, viewport, graphics);
	
	this.lines.removeAllElements();
  }
  
  private void drawLeftAligned(String text, int x, int y, Viewport viewport, Graphics graphics) {
	updateWindow(text, x, y, viewport);
	
	drawBackground(x, y, viewport, graphics);
	
	for (int i = this.firstLine; i < this.lastLine; i++) {
	  String line = (String)this.lines.elementAt(i);
	  
	  drawText(line, x, y, graphics);
	  y += this.lineHeights[this.fontIndex];
	} 
	
	drawScrollArrows(x, y, viewport, graphics);

	this.lines.removeAllElements();
  }
  
  /**
   * Wraps the text and picks the visible range firstLine up to, but not including, lastLine. With
   * viewport height 160, y 40 and font 0, a page holds (160 - 40) / 18 = 6 lines. scrollMode 2, or
   * text that fits, shows every line.
   */
  private void updateWindow(String text, int x, int y, Viewport viewport) {
	this.viewBottom = viewport.height;
	this.lineCount = wrapLines(text, x, y, viewport);
	
	this.linesPerPage = (this.viewBottom - y) / this.lineHeights[this.fontIndex];
	
	if (this.scrollMode == 2 || this.lineCount <= this.linesPerPage) {
	  this.firstLine = 0;
	  this.lastLine = this.lineCount;
	  
	  return;
	} 
	
	// Mode 0 moves scrollOffset by one line and stops where the last page is full: with 10 lines
	// and 6 per page it stops at 4.
	if (this.scrollDownRequested) {
	  if (this.scrollMode == 0) {
		if (this.scrollOffset + this.linesPerPage >= this.lineCount) {
		  this.scrollOffset = this.lineCount - this.linesPerPage;
		} else {
		  this.scrollOffset++;
		} 
	  } else if (this.scrollMode == 1 && this.lastLine != this.lineCount) {
		if (this.lastLine + this.linesPerPage >= this.lineCount) {
		  this.firstLine = this.lastLine - 1;
		  this.lastLine = this.lineCount;
		} else {
		  this.firstLine = this.lastLine - 1;
		  this.lastLine = this.firstLine + this.linesPerPage;
		} 
	  } 
	  
	  // A request made while all text fits is not cleared, because the early return skips this.
	  this.scrollDownRequested = false;
	} else if (this.scrollUpRequested) {
	  if (this.scrollMode == 0) {
		if (this.scrollOffset <= 0) {
		  this.scrollOffset = 0;
		} else {
		  this.scrollOffset--;
		} 
	  } else if (this.scrollMode == 1 && this.firstLine != 0) {
		// Paging back mirrors this: from a first line of 10 to 5-10, then from 5 to the top page
		// 0-5.
		if (this.firstLine - this.linesPerPage <= 0) {
		  this.firstLine = 0;
		  this.lastLine = this.firstLine + this.linesPerPage;
		} else {
		  this.lastLine = this.firstLine + 1;
		  this.firstLine = this.firstLine - this.linesPerPage + 1;
		} 
	  } 
	  
	  this.scrollUpRequested = false;
	}
	
	if (this.scrollMode == 0) {
	  this.firstLine = this.scrollOffset;
	  this.lastLine = this.firstLine + this.linesPerPage;
	  
	  return;
	} 
	
	// Sets up the first page in mode 1, including the first draw after reset, when lastLine is 0.
	if (this.firstLine == 0) {
	  this.lastLine = this.firstLine + this.linesPerPage;
	}
  }
  
  /**
   * Returns the view to the top line on the next draw and drops a pending scroll-down request.
   */
  public final void reset() {
	this.firstLine = 0;
	this.lastLine = 0;
	this.scrollOffset = 0;
	this.scrollDownRequested = false;
  }
  
  /**
   * Splits text into lines whose width, counted from x, stays under viewport.width - 10, appends
   * them to lines and returns how many it added. word gathers the characters since the last space,
   * that space included; lineBuffer holds the words already committed to the current line. '~'
   * forces a break, and a code below 33 ends wrapping and drops the rest.
   */
  private int wrapLines(String text, int x, int y, Viewport viewport) {
	int lineWidth = 0;
	int index = 0;
	int lastSpaceIndex = 0;
	int lineBufferIndex = 0;

	String word = "";
	String lineBuffer = "";
	// isFirstChar records that a character has fitted since the last break; isNewWord records that
	// this line has seen a space.
	boolean isFirstChar = false;
	boolean isNewWord = false;
	int lineCount = 0;

	for (int i = 0; i < text.length(); i++) {
	  char character;
	  
	  if ((character = text.charAt(i)) != ' ') index = charToIndex(character);
	  
	  if (index < 0) {
		break;
	  }

	  
	  if (character == ' ') {
		lineWidth += this.spaceWidth;
	  } else {
		if (character == '~') {
		  lineBuffer = lineBuffer + word;

		  this.lines.addElement(lineBuffer);

		  lineBuffer = "";
		  word = "";
		  isFirstChar = false;
		  isNewWord = false;

		  lineWidth = 0;
		  lineCount++;

		  continue;
		}  
		// '~' never reaches this point, so ASCII glyphs always take the font table here.
		if (character < '~') {
		  lineWidth += this.fontWidths[this.fontIndex][index];
		} else {
		  lineWidth += this.symbolWidths[this.fontIndex][index];
		} 
	  } 
	  

	  if (character == ' ') {
		// The word before the space always fits, so it is kept even when the space crosses.
		if (x + lineWidth - this.spaceWidth < viewport.width - 10) {
		  lineBufferIndex = i;
		  lineBuffer = lineBuffer + word;
		} 

		word = "";

		isNewWord = true;
	  } 

	  if (x + lineWidth < viewport.width - 10) {
		word = word + character;
		isFirstChar = true;
	  } else if (!isNewWord) {
		lineBuffer = lineBuffer + word;

		this.lines.addElement(lineBuffer);

		lineBuffer = "";
		word = "" + character;
		isFirstChar = false;
		isNewWord = false;

		lineWidth = 0;
		lineCount++;
	  } else {
		this.lines.addElement(lineBuffer);
		
		lineBuffer = "";
		word = "";
		isFirstChar = false;
		isNewWord = false;
		
		lineWidth = 0;
		// Resumes just after the last space that ended a fitting word (the loop adds one), so an
		// overflowing word is measured again on the new line.
		i = lineBufferIndex;
		lineCount++;
	  } 
	} 
	
	// A last line is added only if a character fitted after the last break, so text ending in '~'
	// gives no empty trailing line.
	lineBuffer = lineBuffer + word;

	if (isFirstChar == true) {
	  this.lines.addElement(lineBuffer);
	  lineCount++;
	} 
	
	return lineCount;
  }
  
  /**
   * Takes effect on the next draw and cancels a pending scroll-up.
   */
  public final void requestScrollDown() {
	this.scrollDownRequested = true;
	this.scrollUpRequested = false;
  }
  
  public final void requestScrollUp() {
	this.scrollDownRequested = false;
	this.scrollUpRequested = true;
  }
  
  /**
   * Counts '\n' and '~' bytes before the first '#', so each line end and each forced break adds
   * one. A missing resource (getResourceAsStream returns null) or a read error returns the count
   * so far.
   */
  public final int countLines(String path) {
	int count = 0;
	int byteValue = 0;
	
	InputStream stream = getClass().getResourceAsStream(path);
	
	try {
	  for (byteValue = stream.read(); (char)byteValue != '#'; byteValue = stream.read()) {
		if ((char)byteValue == '\n' || (char)byteValue == '~') count++;
		
	  } 
	  stream.close();
	} catch (Exception exception) {}
	
	return count ;
  }
  
  /**
   * Stores each '\n'-ended line before the '#' terminator into entries, starting at 0, so the
   * array must have a slot for every line. Read errors leave the entries filled so far.
   */
  public final void loadLines(String path, String[] entries) {
	int byteValue = 0;
	int index = 0;

	InputStream stream = getClass().getResourceAsStream(path);

	try {
	  byteValue = stream.read();
	  
	  while ((char)byteValue != '#') {
		entries[index] = "";
		
		// Only '\n' ends an entry, so '~' bytes stay inside it for wrapLines to break on.
		while ((char)byteValue != '\n' || (char)byteValue == '~') {
		  // Each byte becomes one char, so the file is read as single-byte text.
		  entries[index] = entries[index] + (char)byteValue;
		  byteValue = stream.read();
		} 
		
		// Skips the '\n' before the next entry starts.
		byteValue = stream.read();
		index++;
	  } 
	  
	  stream.close();
	} catch (Exception exception) {}

	System.gc();
  }
  
  /**
   * Draws small black triangles just below the last drawn line, around a centre between x and the
   * viewport edge (64 for width 128 and x 0). An upward one sits left of centre when lines are
   * hidden above, and a downward one sits right of centre when lines remain below.
   */
  private void drawScrollArrows(int x, int y, Viewport viewport, Graphics graphics) {
	graphics.setClip(0, 0, 128, 160);
	graphics.setColor(0, 0, 0);
	
	int centerX = (viewport.width - x) / 2 + x;

	if (this.firstLine != 0) {
	  graphics.fillRect(centerX - 4, y + 4, 1, 2);
	  graphics.fillRect(centerX - 5, y + 6, 3, 2);
	  graphics.fillRect(centerX - 6, y + 8, 5, 2);
	} 
	
	if (this.lastLine != this.lineCount) {
	  graphics.fillRect(centerX + 3, y + 8, 1, 2);
	  graphics.fillRect(centerX + 2, y + 6, 3, 2);
	  graphics.fillRect(centerX + 1, y + 4, 5, 2);
	} 
  }
  
  /**
   * For a boxed viewport, fills a light box behind the visible lines, then draws a black border
   * and a grey frame 3 pixels further up and down. The height is visible lines times line height
   * plus 5, so 3 lines of font 0 give 59. It reads firstLine and lastLine, so it must run after
   * updateWindow.
   */
  private void drawBackground(int x, int y, Viewport viewport, Graphics graphics) {
	if (this.drawBackground) {
	  graphics.setClip(0, 0, 128, 160);
	  graphics.setColor(223, 246, 255);

	  // At x 0 the box starts at column 1 and runs to the viewport's right edge; otherwise it
	  // starts 5 pixels left of x and ends 2 pixels past the edge.
	  if (x == 0) {
		graphics.fillRect(x + 1, y - 5, viewport.width - x - 1, (this.lastLine - this.firstLine) * this.lineHeights[this.fontIndex] + 5);
	  } else {
		graphics.fillRect(x - 5, y - 5, viewport.width - x + 7, (this.lastLine - this.firstLine) * this.lineHeights[this.fontIndex] + 5);
	  } 

	  graphics.setColor(0, 0, 0);

	  if (x == 0) {
		graphics.drawRect(x + 1, y - 5, viewport.width - x - 1, (this.lastLine - this.firstLine) * this.lineHeights[this.fontIndex] + 5);
	  } else {
		graphics.drawRect(x - 5, y - 5, viewport.width - x + 7, (this.lastLine - this.firstLine) * this.lineHeights[this.fontIndex] + 5);
	  } 

	  graphics.setColor(127, 127, 127);
	  
	  if (x == 0) {
		graphics.drawRect(x + 1, y - 8, viewport.width - x - 1, (this.lastLine - this.firstLine) * this.lineHeights[this.fontIndex] + 11);
	  } else {
		graphics.drawRect(x - 8, y - 8, viewport.width - x + 13, (this.lastLine - this.firstLine) * this.lineHeights[this.fontIndex] + 11);
	  } 
	} 
  }
}
