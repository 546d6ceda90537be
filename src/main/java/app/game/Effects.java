/*
 * Draws frame-by-frame screen effects on a Polish lcdui Graphics: rising sparkles, snowfall,
 * falling leaves, drifting clouds, a stepped fade, two-bar wipes, a tiled four-quadrant reveal,
 * letterbox curtains and corner banners. Each effect keeps its state in static fields that are
 * built lazily on its first call and advanced a little on every later call, so a caller invokes
 * one method per frame until it reports completion. The quadrant reveal differs: animateCorners
 * drives four instances held in static fields, and each one's animateCorner and spreadTiles calls
 * work on its own tile grid and frontier. The curtain and the corner banners signal their end by
 * dispatching events through PacketSender. reset() drops the quadrant instances so the next reveal
 * starts fresh.
 */
package app.game;

import app.event.Event;
import app.ui2.ImageUtil;
import app.ui2.UiUtils;
import com.game.GameCanvas;
import com.game.GameConfig;
import de.enough.polish.android.lcdui.Image;
import java.util.Random;
import java.util.Vector;

/**
 * Instance state serves only the tile reveal and drawCorners; every other effect is a static
 * method working on static state.
 */
public final class Effects {
	/**
	 * Read from GameConfig once when the class initializes; drawFade and the bottom banners in
	 * drawCorners use these copies, while other positions come from GameConfig on each call.
	 */
	public static int screenWidth = GameConfig.screenWidth;
	public static int screenHeight = GameConfig.screenHeight;

	/**
	 * Shared by all effects; the pattern Math.abs(random.nextInt() % n) used throughout gives 0 to
	 * n-1 and throws ArithmeticException when n is 0.
	 */
	public static Random random = new Random();
	public static int tick = 0;
	public static int speed = 4;

	public static boolean visible = false;
	/**
	 * Set by drawFade when a run ends: true after reaching the last fadeAlphas entry, false after
	 * returning to entry 0.
	 */
	public static boolean fadeIn = true;
	public boolean finished;

	public int stepSize = 5;

	/**
	 * Set true when drawWipeBars or an inward animateCorners completes and while
	 * drawWipeBarsReverse runs; cleared when that reverse wipe or an outward animateCorners
	 * completes, at the start of drawWipeBars, and by reset().
	 */
	public static boolean wipeDone;
	public int variant;
	/**
	 * drawCorners counts its calls in step and sets finished once step reaches maxFrames.
	 */
	int maxFrames = 7;
	int step = 0;

	
	static Image cornerImage;
	static int cornerWidth;
	static int cornerHeight;

	static int phase = 0;

	static int scrollX = 0;
	static int scrollY = 0;
	static int scrollZ = 0;

	static int leafLimit = 5;
	static int minLeafY = 12;

	static de.enough.polish.android.lcdui.Image bannerImage;
	static int bannerWidth;
	static int bannerHeight;

	static int[][] snowflakes;
	static Image snowImage;

	static de.enough.polish.android.lcdui.Image leafImage;
	static int[][] leaves;
	static int leafCount;
	static int leafTick;
	static int leafWidth;
	static int leafHeight;

	static Image cloudImage;
	static int cloudWidth;
	static int cloudHeight;
	static int[][] clouds;

	static int sparkHalfWidth;
	static int sparkHeight;
	static Image sparkImage;
	static int[][] sparkles;

	static boolean fadeEnded;
	static long lastFadeTime;
	/**
	 * Values handed to ImageUtil.createFilled by drawFade, indexed by fadeIndex from 0 to 14;
	 * entries 0 to 5 are all 0, so the first five steps out of 0 draw the same fill.
	 */
	public static final int[] fadeAlphas = new int[] {
		0, 0, 0, 0, 0,
		0, 855638016, 855638016, 1140850688, 1140850688,
		1426063360, 1426063360, 1711276032, 1996488704, -2013265920
	};

	public static int fadeIndex;
	public static Image fadeImage;
	/**
	 * Two rows of {x, y, width, height} used as fillRect arguments; null means the next wipe call
	 * starts a new run.
	 */
	static int[][] wipeBars;
	/**
	 * Next frontier being built by spreadTiles; being static, it is shared by all four quadrant
	 * instances and cleared by whichever one finishes.
	 */
	static Vector pending;
	/**
	 * The four quadrant animators used by animateCorners; created on demand and dropped by
	 * reset().
	 */
	static Effects topLeft;
	static Effects bottomLeft;
	static Effects topRight;
	static Effects bottomRight;
	/**
	 * Height in pixels of each letterbox bar, kept between 0 and 54 by drawCurtain, followed by
	 * the event type it sends on reaching either limit.
	 */
	static int curtainHeight;
	static int curtainEventType;

	static int tileSize = 16;

	public Effects() {

	}

	public Effects(int variant) {
		this.variant = variant;
	}

	/**
	 * Dropping the instances discards any half-built tile grids, so the next animateCorners call
	 * starts every quadrant from its seed tile.
	 */
	public static void reset() {
		topLeft = null;
		bottomLeft = null;
		topRight = null;
		bottomRight = null;
		wipeDone = false;
	}

	/**
	 * Each of the 24 sparkles is a row {kind, x, y, counter, drift}: rows 0-14 are kind 0 and rise
	 * 1 px per call, rows 15-23 are kind 1 and rise 2. Positions are seeded from the first call's
	 * box only, and width and height must be nonzero. A sparkle that leaves the box or passes
	 * startY - height respawns at y = startY with a new random x.
	 */
	public static void drawSparkles(de.enough.polish.android.lcdui.Graphics g, int startX, int startY, int width, int height) {
		int i;
		g.setColor(0xffffff);
		if (sparkImage == null) {
			sparkImage = ImageUtil.loadImage("ui_adian");
			sparkHalfWidth = sparkImage.getWidth() / 2;
			sparkHeight = sparkImage.getHeight();
		}
		if (sparkles == null) {
			// Starting y lies between startY - height + 1 and startY, so sparkles begin spread
			// across the box rather than all on its bottom edge.
			sparkles = new int[24][5];
			for (i = 0; i < 24; ++i) {
				if (i < 15) {
					sparkles[i][0] = 0;
				} else {
					sparkles[i][0] = 1;
				}
				sparkles[i][1] = startX + Math.abs(random.nextInt() % width);
				sparkles[i][2] = startY - Math.abs(random.nextInt() % height);
			}
		}
		for (i = 0; i < 24; ++i) {
			if (sparkles[i][0] == 0) {
				if (sparkles[i][3] % 4 == 0) {
					// the random draw is discarded; the drift stays zero
					Math.abs(random.nextInt() % 2);
					sparkles[i][4] = 0;
				}
				sparkles[i][1] = sparkles[i][1] + sparkles[i][4];
				sparkles[i][2] = sparkles[i][2] - 1;
			} else {
				if (sparkles[i][3] % 8 == 0) {
					Math.abs(random.nextInt() % 2);
					sparkles[i][4] = 0;
				}
				sparkles[i][1] = sparkles[i][1] + sparkles[i][4];
				sparkles[i][2] = sparkles[i][2] - 2;
			}
			sparkles[i][3] = sparkles[i][3] + 1;
			// The counter cycles through 0-7 for kind 0 and 0-15 for kind 1, which is what the % 4
			// and % 8 checks above sample.
			if (sparkles[i][0] == 0 && sparkles[i][3] == 8 || sparkles[i][0] == 1 && sparkles[i][3] == 16) {
				sparkles[i][3] = 0;
			}
			if (sparkles[i][1] < startX || sparkles[i][1] > startX + width || sparkles[i][2] < startY - height) {
				sparkles[i][1] = startX + Math.abs(random.nextInt() % width);
				sparkles[i][2] = startY;
			}
		}
		// Drawing runs after all movement, so the positions set by this call are the ones shown;
		// the two kinds differ only in drawClipped's seventh argument.
		for (i = 0; i < 24; ++i) {
			if (sparkles[i][0] == 0) {
				ImageUtil.drawClipped(g, sparkImage, sparkles[i][1], sparkles[i][2], 2, 1, 1, 0);
				continue;
			}
			ImageUtil.drawClipped(g, sparkImage, sparkles[i][1], sparkles[i][2], 2, 1, 0, 0);
		}
	}
	/**
	 * Per-tile rows {index, x, y, width, height, marked, framesDrawn}; index always equals the
	 * row's position in the array.
	 */
	int[][] tiles;
	/**
	 * Tile indices, held as decimal strings, whose neighbours spreadTiles expands next in
	 * shrinking mode.
	 */
	Vector frontier;
	int tileCount;
	int columns;
	int rows;
	/**
	 * Growing mode only: lineIndex is the distance in rows or columns from the seed corner now
	 * being marked, and lastMarked is the last tile marked, whose first drawn frame lets lineIndex
	 * advance.
	 */
	int lineIndex;
	int lastMarked;

	/**
	 * Advances the animation front one step. While growing, lineIndex moves one line further once the
	 * last marked tile has drawn a frame, and every unmarked tile on that row or column is marked.
	 * Otherwise each frontier tile that has drawn at least one frame marks and queues its
	 * horizontal, vertical and diagonal neighbour away from the seed corner. A frontier tile that
	 * has not yet drawn makes the old frontier stay in place for the next frame.
	 */
	private void spreadTiles(Vector frontier, int columns, int rows, int type, boolean growing) {
		int i;

		if (growing) {
			if (this.tiles[this.lastMarked][6] > 0) {
				if (this.lineIndex < columns) {
					++this.lineIndex;
				}
			}
			if (this.tiles[this.lastMarked][6] > 0 || this.lineIndex == 0) {
				for (i = 0; i < this.tileCount; ++i) {
					if (this.tiles[i][5] == 1) {
						continue;
					}
					// The four types differ only in the corner lines are counted from: 5 top-left,
					// 6 bottom-left, 7 top-right, 8 bottom-right.
					switch (type) {
						case 5: {
							if (this.tiles[i][0] / columns != this.lineIndex && this.tiles[i][0] % columns != this.lineIndex) {
								break;
							}
							this.tiles[i][5] = 1;
							this.lastMarked = i;
							break;
						}
						case 6: {
							if (this.tiles[i][0] % columns != this.lineIndex && this.tiles[i][0] / columns != rows - 1 - this.lineIndex) {
								break;
							}
							this.tiles[i][5] = 1;
							this.lastMarked = i;
							break;
						}
						case 7: {
							if (this.tiles[i][0] / columns != this.lineIndex && this.tiles[i][0] % columns != columns - 1 - this.lineIndex) {
								break;
							}
							this.tiles[i][5] = 1;
							this.lastMarked = i;
							break;
						}
						case 8: {
							if (this.tiles[i][0] / columns != rows - 1 - this.lineIndex && this.tiles[i][0] % columns != columns - 1 - this.lineIndex) {
								break;
							}
							this.tiles[i][5] = 1;
							this.lastMarked = i;
							break;
						}
					}
				}
				return;
			}
		} else {
			if (frontier == null) {
				return;
			}
			// A fresh vector per call; tiles found this call are collected here and become the
			// frontier for the next call.
			pending = new Vector();
			int diagonal = 0;
			int vertical = 0;
			int horizontal = 0;
			int index = 0;
			while (index < frontier.size()) {
				int tile = UiUtils.parseIntOr((String)frontier.elementAt(index), -1);
				// Neighbour offsets point away from the seed corner: type 5 right and down, 6
				// right and up, 7 left and down, 8 left and up, plus the diagonal between the two.
				switch (type) {
					case 5: {
						horizontal = tile + 1;
						vertical = tile + columns;
						diagonal = vertical + 1;
						break;
					}
					case 6: {
						horizontal = tile + 1;
						vertical = tile - columns;
						diagonal = horizontal - columns;
						break;
					}
					case 7: {
						horizontal = tile - 1;
						vertical = tile + columns;
						diagonal = horizontal + columns;
						break;
					}
					case 8: {
						horizontal = tile - 1;
						vertical = tile - columns;
						diagonal = vertical - 1;
						break;
					}
				}
				if (this.tiles[tile][6] > 0) {
					// A neighbour is queued only while unmarked and is marked right after, so no
					// tile enters the frontier twice, even when two frontier tiles share it;
					// indices outside 0 to tileCount - 1 are skipped.
					if (horizontal < this.tileCount && horizontal >= 0 && this.tiles[horizontal][5] != 1) {
						pending.addElement("" + horizontal);
					}
					if (vertical < this.tileCount && vertical >= 0 && this.tiles[vertical][5] != 1) {
						pending.addElement("" + vertical);
					}
					if (diagonal < this.tileCount && diagonal >= 0 && this.tiles[diagonal][5] != 1) {
						pending.addElement("" + diagonal);
					}
					if (horizontal >= 0 && horizontal < this.tileCount) {
						this.tiles[horizontal][5] = 1;
					}
					if (vertical >= 0 && vertical < this.tileCount) {
						this.tiles[vertical][5] = 1;
					}
					if (diagonal >= 0 && diagonal < this.tileCount) {
						this.tiles[diagonal][5] = 1;
					}
				} else {
					pending = frontier;
				}
				++index;
			}
			this.frontier = pending;
		}
	}

	/**
	 * Steps through fadeAlphas at most once every 25 ms. direction 1 runs toward the last entry; any
	 * other value runs toward 0. A full pass over the 15 entries takes at least 14 steps, over 350
	 * ms. The screen is drawn as five bands, each screenHeight / 5 tall. Exceptions are printed
	 * and the call returns false.
	 */
	public static boolean drawFade(de.enough.polish.android.lcdui.Graphics g, int direction) {
		boolean value = false;
		try {
			if (direction == 1) {
				if (fadeIndex < fadeAlphas.length - 1) {
					// The clock check allows at most one entry per 25 ms; calls closer together
					// redraw the same entry.
					if (System.currentTimeMillis() - lastFadeTime > 25) {
						lastFadeTime = System.currentTimeMillis();
						++fadeIndex;
					}
				} else {
					// At the last entry the index stays put, so every further call with direction
					// 1 returns true and redraws the final fill.
					fadeEnded = true;
					fadeIn = true;
				}
			} else if (fadeIndex > 0) {
				if (System.currentTimeMillis() - lastFadeTime > 25) {
					lastFadeTime = System.currentTimeMillis();
					--fadeIndex;
				}
			} else {
				fadeEnded = true;
				fadeIn = false;
			}
			de.enough.polish.android.lcdui.Image band = ImageUtil.createFilled(screenWidth, screenHeight / 5, fadeAlphas[fadeIndex]);
			int y = 0;
			for (int i = 0; i < 5; ++i) {
				g.drawImage(band, 0, y);
				y += screenHeight / 5;
			}
			fadeImage = null;
			value = fadeEnded;
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		return value;
	}

	/**
	 * Shares wipeBars with drawWipeBarsReverse, so starting one while the other is mid-run
	 * continues the other's state. Both end conditions trigger on the same call: with barHeight 100,
	 * after 21 calls bar 0 reaches 105 and bar 1 reaches top + 95. The array is then dropped,
	 * so the next call restarts.
	 */
	public static boolean drawWipeBars(de.enough.polish.android.lcdui.Graphics g, int top, int width, int barHeight) {
		boolean value = false;
		g.setColor(0);
		if (wipeBars == null) {
			wipeBars = new int[2][4];
			wipeBars[0][0] = 0;
			wipeBars[0][1] = top;
			wipeBars[0][2] = width;
			wipeBars[0][3] = 0;
			wipeBars[1][0] = 0;
			// Bar 1 starts with zero height at top + 2 * barHeight and moves up 5 as it grows 5,
			// so its bottom edge stays fixed while bar 0 grows down from top; the two meet at top
			// + barHeight.
			wipeBars[1][1] = top + barHeight * 2;
			wipeBars[1][2] = width;
			wipeBars[1][3] = 0;
			wipeDone = false;
		}
		// Drawing comes before growth, so the first call of a run draws two zero-height bars.
		for (int i = 0; i < 2; ++i) {
			g.fillRect(wipeBars[i][0], wipeBars[i][1], wipeBars[i][2], wipeBars[i][3]);
		}
		wipeBars[0][3] = wipeBars[0][3] + 5;
		wipeBars[1][3] = wipeBars[1][3] + 5;
		wipeBars[1][1] = wipeBars[1][1] - 5;
		if (wipeBars[0][3] > barHeight || wipeBars[1][1] < top + barHeight) {
			wipeBars[0][3] = barHeight;
			wipeBars[1][3] = barHeight;
			wipeBars[1][1] = top + barHeight;
			value = true;
			wipeDone = true;
			wipeBars = null;
		}
		return value;
	}

	/**
	 * Covers one coverWidth by coverHeight area with a grid of 20 px tiles spreading from a seed
	 * corner, stepping once per call and returning true on the call that finds the tile opposite
	 * the seed finished. The grid is built from the first call's arguments only and freed on
	 * completion, so the call after that starts over. Shrinking tiles start at 20 by 20 and spread
	 * through the frontier; growing tiles start at size 0 and are marked line by line.
	 */
	private boolean animateCorner(de.enough.polish.android.lcdui.Graphics g, int startX, int startY, int coverWidth, int coverHeight, int type, boolean growing) {
		if (this.tiles == null) {
			// Rounds up so a partial tile still covers the edge: a 50 px side gives 50 / 20 + 1 =
			// 3 tiles, and a 60 px side gives exactly 3.
			this.columns = coverWidth % 20 == 0 ? coverWidth / 20 : coverWidth / 20 + 1;
			this.rows = coverHeight % 20 == 0 ? coverHeight / 20 : coverHeight / 20 + 1;
			this.tileCount = this.columns * this.rows;
			this.tiles = new int[this.tileCount][7];
			for (int i = 0; i < this.tileCount; ++i) {
				this.tiles[i][0] = i;
				this.tiles[i][1] = i % this.columns * 20 + startX;
				this.tiles[i][2] = i / this.columns * 20 + startY;
				// Growing tiles start at size 0 in the corner of their cell nearest the seed
				// (top-left for 5, bottom-left for 6, top-right for 7, bottom-right for 8), so
				// they widen out from there.
				if (growing) {
					if (type == 6) {
						this.tiles[i][1] = i % this.columns * 20 + startX;
						this.tiles[i][2] = i / this.columns * 20 + startY + 20;
					}
					if (type == 7) {
						this.tiles[i][1] = i % this.columns * 20 + startX + 20;
						this.tiles[i][2] = i / this.columns * 20 + startY;
					} else if (type == 8) {
						this.tiles[i][1] = i % this.columns * 20 + startX + 20;
						this.tiles[i][2] = i / this.columns * 20 + startY + 20;
					}
					this.tiles[i][3] = 0;
					this.tiles[i][4] = 0;
				} else {
					this.tiles[i][3] = 20;
					this.tiles[i][4] = 20;
				}
				this.tiles[i][5] = 0;
				this.tiles[i][6] = 0;
			}
			// The seed is the tile in the type's corner; it starts marked and is the only frontier
			// entry.
			switch (type) {
				case 5: {
					this.tiles[0][5] = 1;
					this.frontier = new Vector(1);
					this.frontier.addElement(String.valueOf(0));
					break;
				}
				case 6: {
					this.tiles[this.tileCount - this.columns][5] = 1;
					this.frontier = new Vector(1);
					this.frontier.addElement(String.valueOf(this.tileCount - this.columns));
					break;
				}
				case 7: {
					this.tiles[this.columns - 1][5] = 1;
					this.frontier = new Vector(1);
					this.frontier.addElement(String.valueOf(this.columns - 1));
					break;
				}
				case 8: {
					this.tiles[this.tileCount - 1][5] = 1;
					this.frontier = new Vector(1);
					this.frontier.addElement(String.valueOf(this.tileCount - 1));
					break;
				}
			}
		}
		// Spreading stops once the tile diagonally opposite the seed is marked, and the run
		// completes when that tile reaches width 0 when shrinking or 20 when growing.
		switch (type) {
			case 5: {
				if (this.tiles[this.tileCount - 1][5] != 1) {
					this.spreadTiles(this.frontier, this.columns, this.rows, type, growing);
				}
				if (!growing && this.tiles[this.tileCount - 1][3] == 0 || growing && this.tiles[this.tileCount - 1][3] == 20) {
					this.clearTiles();
					return true;
				}
				break;
			}
			case 6: {
				if (this.tiles[this.columns - 1][5] != 1) {
					this.spreadTiles(this.frontier, this.columns, this.rows, type, growing);
				}
				if (!growing && this.tiles[this.columns - 1][3] == 0 || growing && this.tiles[this.columns - 1][3] == 20) {
					this.clearTiles();
					return true;
				}
				break;
			}
			case 7: {
				if (this.tiles[this.tileCount - this.columns][5] != 1) {
					this.spreadTiles(this.frontier, this.columns, this.rows, type, growing);
				}
				if (!growing && this.tiles[this.tileCount - this.columns][3] == 0 || growing && this.tiles[this.tileCount - this.columns][3] == 20) {
					this.clearTiles();
					return true;
				}
				break;
			}
			case 8: {
				if (this.tiles[0][5] != 1) {
					this.spreadTiles(this.frontier, this.columns, this.rows, type, growing);
				}
				if (!growing && this.tiles[0][3] == 0 || growing && this.tiles[0][3] == 20) {
					this.clearTiles();
					return true;
				}
				break;
			}
		}
		// Every tile is drawn at its current size before being stepped, so unmarked shrinking
		// tiles stay full, and tiles of size 0 draw nothing.
		for (int i = 0; i < this.tileCount; ++i) {
			g.fillRect(this.tiles[i][1], this.tiles[i][2], this.tiles[i][3], this.tiles[i][4]);
			// Only a started tile that can still change is stepped: shrinking tiles until their
			// size reaches 0, growing tiles until it reaches 20. Sizes move by 2 from 0 or 20, so
			// the exact `== 0` and `== 20` completion checks above depend on the step dividing 20.
			if (this.tiles[i][5] != 1 || !(!growing && this.tiles[i][3] > 0) && (!growing || this.tiles[i][3] >= 20)) continue;
			// The position shifts keep one corner of each tile fixed: shrinking tiles pull in
			// toward the corner away from the seed, and growing tiles extend back from the corner
			// they were placed at. For type 5 shrinking, x and y rise by 2 as width and height
			// fall by 2, so the bottom-right corner stays put.
			switch (type) {
				case 5: {
					if (growing) break;
					this.tiles[i][1] = this.tiles[i][1] + 2;
					this.tiles[i][2] = this.tiles[i][2] + 2;
					break;
				}
				case 6: {
					if (growing) {
						this.tiles[i][2] = this.tiles[i][2] - 2;
						break;
					}
					this.tiles[i][1] = this.tiles[i][1] + 2;
					break;
				}
				case 7: {
					if (growing) {
						this.tiles[i][1] = this.tiles[i][1] - 2;
						break;
					}
					this.tiles[i][2] = this.tiles[i][2] + 2;
					break;
				}
				case 8: {
					if (!growing) break;
					this.tiles[i][1] = this.tiles[i][1] - 2;
					this.tiles[i][2] = this.tiles[i][2] - 2;
					break;
				}
			}
			if (growing) {
				this.tiles[i][3] = this.tiles[i][3] + 2;
				this.tiles[i][4] = this.tiles[i][4] + 2;
			} else {
				this.tiles[i][3] = this.tiles[i][3] - 2;
				this.tiles[i][4] = this.tiles[i][4] - 2;
			}
			// Frames drawn, read by spreadTiles to decide when a tile may pass the front on.
			this.tiles[i][6] = this.tiles[i][6] + 1;
		}
		return false;
	}

	/**
	 * Runs four animateCorner grids over a square centred on the screen, one per quadrant. With in
	 * true, tiles grow and each quadrant is seeded at the square's outer corner; with in false,
	 * tiles shrink and the instances move to the opposite quadrants, which puts every seed at the
	 * square's centre.
	 */
	public static boolean animateCorners(de.enough.polish.android.lcdui.Graphics g, int cornerWidth, int cornerHeight, boolean in) {
		// The square takes the larger side: 100 by 60 becomes 100 by 100, so each quadrant is 50
		// by 50 and gets 3 by 3 tiles that reach 10 px past it.
		if (cornerWidth < cornerHeight) {
			cornerWidth = cornerHeight;
		} else {
			cornerHeight = cornerWidth;
		}
		int x = GameConfig.screenWidth / 2 - cornerWidth / 2;
		int y = GameConfig.screenHeight / 2 - cornerHeight / 2;
		boolean bottomRightDone = false;
		boolean bottomLeftDone = false;
		boolean topRightDone = false;
		boolean topLeftDone = false;
		int halfWidth = cornerWidth / 2;
		int halfHeight = cornerHeight / 2;
		g.setColor(0);
		if (topLeft == null) {
			topLeft = new Effects();
		}
		if (bottomLeft == null) {
			bottomLeft = new Effects();
		}
		if (topRight == null) {
			topRight = new Effects();
		}
		if (bottomRight == null) {
			bottomRight = new Effects();
		}
		// A quadrant that finishes before the others is rebuilt on its next call, since completion
		// clears its grid, so the result is true only when all four finish on the same call.
		if (in) {
			bottomRightDone = bottomRight.animateCorner(g, x + halfWidth, y + halfHeight, halfWidth, halfHeight, 8, in);
			bottomLeftDone = bottomLeft.animateCorner(g, x, y + halfHeight, halfWidth, halfHeight, 6, in);
			topRightDone = topRight.animateCorner(g, x + halfWidth, y, halfWidth, halfHeight, 7, in);
			topLeftDone = topLeft.animateCorner(g, x, y, halfWidth, halfHeight, 5, in);
			if (bottomRightDone && bottomLeftDone && topRightDone && topLeftDone) {
				wipeDone = true;
			}
		} else {
			bottomRightDone = bottomRight.animateCorner(g, x, y, halfWidth, halfHeight, 8, in);
			bottomLeftDone = bottomLeft.animateCorner(g, x + halfWidth, y, halfWidth, halfHeight, 6, in);
			topRightDone = topRight.animateCorner(g, x, y + halfHeight, halfWidth, halfHeight, 7, in);
			topLeftDone = topLeft.animateCorner(g, x + halfWidth, y + halfHeight, halfWidth, halfHeight, 5, in);
			if (bottomRightDone && bottomLeftDone && topRightDone && topLeftDone) {
				wipeDone = false;
			}
		}
		return bottomRightDone && bottomLeftDone && topRightDone && topLeftDone;
	}

	/**
	 * Draws black letterbox bars at the top and bottom, moving them 3 px per call toward 54 px
	 * when closing or toward 0 when opening; starting from 0, closing reaches the limit on the
	 * 18th call. Every call made while at a limit dispatches the matching event again, 65536 when
	 * closed and 131072 when open, and the open limit also clears GameStage.instance.letterbox.
	 */
	public static boolean drawCurtain(de.enough.polish.android.lcdui.Graphics g, boolean closing) {
		boolean atLimit = false;
		g.setColor(0);
		if (closing) {
			curtainHeight = curtainHeight + 3;
			if (curtainHeight >= 54) {
				curtainHeight = 54;
				curtainEventType = 65536;
				atLimit = true;
			}
		} else {
			curtainHeight = curtainHeight - 3;
			if (curtainHeight <= 0) {
				curtainHeight = 0;
				curtainEventType = 131072;
				atLimit = true;
				GameStage.instance.letterbox = false;
			}
		}
		g.fillRect(0, 0, GameConfig.screenWidth, curtainHeight);
		g.fillRect(0, GameConfig.screenHeight - curtainHeight, GameConfig.screenWidth, curtainHeight);
		if (atLimit) {
			Event stageEvent = new Event();
			stageEvent.setType(curtainEventType);
			PacketSender.dispatch(stageEvent);
		}
		return atLimit;
	}
	
	/**
	 * Frees the grid and frontier so the next animateCorner call rebuilds from its arguments; it
	 * also clears the pending vector shared with the other instances.
	 */
	private void clearTiles() {
		this.frontier = null;
		this.tiles = null;
		pending = null;
	}

	/**
	 * Loads the image on first use and draws it flush with the screen's top-right corner.
	 */
	public static void drawTopRight(de.enough.polish.android.lcdui.Graphics g) {
		if (cornerImage == null) {
			cornerImage = ImageUtil.loadImage("sk_m01");
			cornerWidth = cornerImage.getWidth();
			cornerHeight = cornerImage.getHeight();
		}
		g.drawImage(cornerImage, GameConfig.screenWidth - cornerWidth, 0);
	}

	/**
	 * Bars start at full barHeight and lose 5 per call. wipeDone is true while they shrink and false
	 * once bar 0 drops below 0.
	 */
	public static boolean drawWipeBarsReverse(de.enough.polish.android.lcdui.Graphics g, int top, int width, int barHeight) {
		boolean value = false;
		g.setColor(0);
		if (wipeBars == null) {
			wipeBars = new int[2][4];
			wipeBars[0][0] = 0;
			wipeBars[0][1] = top;
			wipeBars[0][2] = width;
			wipeBars[0][3] = barHeight;
			wipeBars[1][0] = 0;
			// Bar 1 starts where drawWipeBars leaves it, at top + barHeight, and moves down 5 as
			// it loses 5, so its bottom edge stays at top + 2 * barHeight while the gap opens from
			// the middle.
			wipeBars[1][1] = top + barHeight;
			wipeBars[1][2] = width;
			wipeBars[1][3] = barHeight;
			wipeDone = true;
		}
		for (int i = 0; i < 2; ++i) {
			g.fillRect(wipeBars[i][0], wipeBars[i][1], wipeBars[i][2], wipeBars[i][3]);
		}
		// Drawing comes before shrinking, so with barHeight 100 the 21st call draws zero-height
		// bars and is the one that returns true.
		wipeBars[0][3] = wipeBars[0][3] - 5;
		wipeBars[1][3] = wipeBars[1][3] - 5;
		wipeBars[1][1] = wipeBars[1][1] + 5;
		if (wipeBars[0][3] < 0 || wipeBars[1][1] > wipeBars[1][1] + barHeight) {
			wipeBars[0][3] = 0;
			wipeBars[1][1] = wipeBars[1][1] + barHeight;
			value = true;
			wipeDone = false;
			wipeBars = null;
		}
		return value;
	}

	/**
	 * Clears the screen to black, then draws 10 flakes as rows {x, y, kind, dx, dy} and moves each
	 * one up-left by (dx, dy) after drawing. Rows 0-7 are kind 0 with dx 3-5 and dy 2-4, each
	 * raised by 0 to 2 more with a chance of about 1 in 5. Rows 8-9 are kind 1 with dx 6-8 and dy
	 * 2-4. The kind is passed as drawClipped's seventh argument.
	 */
	public static void drawSnowfall(de.enough.polish.android.lcdui.Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		if (snowImage == null) {
			snowImage = ImageUtil.loadImage("ui_adian2");
		}
		if (snowflakes == null) {
			snowflakes = new int[10][5];
			for (int i = 0; i < 10; ++i) {
				snowflakes[i][0] = Math.abs(random.nextInt() % GameConfig.screenWidth);
				snowflakes[i][1] = Math.abs(random.nextInt() % GameConfig.screenHeight);
				if (i < 8) {
					snowflakes[i][2] = 0;
				} else {
					snowflakes[i][2] = 1;
				}
				if (snowflakes[i][2] == 0) {
					snowflakes[i][3] = Math.abs(random.nextInt() % 3) + 3;
					snowflakes[i][4] = Math.abs(random.nextInt() % 3) + 2;
					if (Math.abs(random.nextInt() % 5) == 0) {
						snowflakes[i][3] = snowflakes[i][3] + Math.abs(random.nextInt() % 3);
					}
					if (Math.abs(random.nextInt() % 5) == 0) {
						snowflakes[i][4] = snowflakes[i][4] + Math.abs(random.nextInt() % 3);
					}
					continue;
				}
				snowflakes[i][3] = Math.abs(random.nextInt() % 3) + 6;
				snowflakes[i][4] = Math.abs(random.nextInt() % 3) + 2;
			}
		}
		for (int i = 0; i < 10; ++i) {
			ImageUtil.drawClipped(g, snowImage, snowflakes[i][0], snowflakes[i][1], 2, 1, snowflakes[i][2], 0);
		}
		for (int i = 0; i < 10; ++i) {
			snowflakes[i][0] = snowflakes[i][0] - snowflakes[i][3];
			snowflakes[i][1] = snowflakes[i][1] - snowflakes[i][4];
			// A flake leaving the top or left edge respawns, with even odds, on the bottom edge at
			// a random x or on the right edge at a random y, and draws fresh speeds for its kind.
			if (snowflakes[i][0] < 0 || snowflakes[i][1] < 0) {
				if (Math.abs(random.nextInt()) % 2 == 0) {
					snowflakes[i][0] = Math.abs(random.nextInt() % GameConfig.screenWidth);
					snowflakes[i][1] = GameConfig.screenHeight;
				} else {
					snowflakes[i][0] = GameConfig.screenWidth;
					snowflakes[i][1] = Math.abs(random.nextInt() % GameConfig.screenHeight);
				}
				if (snowflakes[i][2] == 0) {
					snowflakes[i][3] = Math.abs(random.nextInt() % 3) + 3;
					snowflakes[i][4] = Math.abs(random.nextInt() % 3) + 2;
					if (Math.abs(random.nextInt() % 5) == 0) {
						snowflakes[i][3] = snowflakes[i][3] + Math.abs(random.nextInt() % 3);
					}
					if (Math.abs(random.nextInt() % 5) == 0) {
						snowflakes[i][4] = snowflakes[i][4] + Math.abs(random.nextInt() % 3);
					}
					continue;
				}
				snowflakes[i][3] = Math.abs(random.nextInt() % 3) + 6;
				snowflakes[i][4] = Math.abs(random.nextInt() % 3) + 2;
			}
		}
	}

	/**
	 * leafCount (10 to 15) is fixed when the image first loads. areaWidth must exceed 12 for the first
	 * placement. `% screenHeight / 2` halves the remainder, so leaves start in the top half of the
	 * screen.
	 */
	public static void drawLeaves(de.enough.polish.android.lcdui.Graphics g, int x, int y, int areaWidth) {
		if (leafImage == null) {
			leafCount = Math.abs(random.nextInt() % 6) + 10;
			leafImage = ImageUtil.loadImage("ui_leaf");
			leafWidth = leafImage.getWidth();
			leafHeight = leafImage.getHeight();
		}
		if (leaves == null) {
			// Rows are {x, y, frame}; positions are in area coordinates and are drawn shifted by
			// (-x, -y).
			leaves = new int[leafCount][3];
			for (int i = 0; i < leafCount; ++i) {
				leaves[i][0] = Math.abs(random.nextInt() % (areaWidth - 12)) + 12;
				leaves[i][1] = Math.abs(random.nextInt() % GameConfig.screenHeight / 2);
				leaves[i][2] = 0;
			}
		}
		for (int i = 0; i < leafCount; ++i) {
			// On each call a leaf drifts left by 0-5 px and down by 0-7 px.
			leaves[i][0] = leaves[i][0] - Math.abs(random.nextInt() % 6);
			leaves[i][1] = leaves[i][1] + Math.abs(random.nextInt() % 8);
			// Frames are rerolled to 0-3 on ticks 0, 8, ..., 64; tick 64 is followed by 0, so the
			// wrap gives two rerolls on consecutive calls.
			if (leafTick % 8 == 0) {
				leaves[i][2] = Math.abs(random.nextInt() % 4);
			}
			if (leaves[i][0] < 0 || leaves[i][1] > GameConfig.screenHeight / 2) {
				// Respawn x spans 0 to areaWidth - 1, without the 12 px offset used for the first
				// placement.
				leaves[i][0] = Math.abs(random.nextInt() % areaWidth);
				leaves[i][1] = 0;
				leaves[i][2] = 0;
			}
		}
		for (int i = 0; i < leafCount; ++i) {
			ImageUtil.drawClipped(g, leafImage, leaves[i][0] - x, leaves[i][1] - y, 4, 1, leaves[i][2], 0);
		}
		if (++leafTick > 64) {
			leafTick = 0;
		}
	}

	/**
	 * Three clouds drift left 2 px per call and wrap to x = areaWidth once fully past the left edge.
	 * Their y stays below half the screen width. areaWidth must be nonzero.
	 */
	public static void drawClouds(de.enough.polish.android.lcdui.Graphics g, int x, int y, int areaWidth) {
		if (cloudImage == null) {
			cloudImage = ImageUtil.loadImage("sk_m02");
			cloudWidth = cloudImage.getWidth();
			cloudHeight = cloudImage.getHeight();
		}
		if (clouds == null) {
			clouds = new int[3][2];
			for (int i = 0; i < 3; ++i) {
				// Positions come from the first call's areaWidth; later calls use areaWidth only
				// as the point clouds wrap back to.
				clouds[i][0] = Math.abs(random.nextInt() % areaWidth);
				clouds[i][1] = Math.abs(random.nextInt() % GameConfig.screenWidth / 2);
			}
		}
		for (int i = 0; i < 3; ++i) {
			clouds[i][0] = clouds[i][0] - 2;
			if (clouds[i][0] < -cloudWidth) {
				clouds[i][0] = areaWidth;
				clouds[i][1] = Math.abs(random.nextInt() % GameConfig.screenWidth / 2);
			}
		}
		for (int i = 0; i < 3; ++i) {
			// Cloud positions are area coordinates, shifted by (-x, -y) when drawn.
			g.drawImage(cloudImage, clouds[i][0] - x, clouds[i][1] - y);
		}
	}

	/**
	 * Draws only when the millisecond clock is even, so frames show irregularly. finished is set
	 * after maxFrames calls whether or not anything was drawn, and the type-8 event that the
	 * script's playcartoon waits for is sent then.
	 */
	public final void drawCorners(de.enough.polish.android.lcdui.Graphics g) {
		if (bannerImage == null) {
			bannerImage = ImageUtil.loadImage("ui1027");
			bannerWidth = bannerImage.getWidth();
			bannerHeight = bannerImage.getHeight();
		}
		if (System.currentTimeMillis() % 2 == 0) {
			// The same image goes to all four corners: drawn directly at top-right, and through
			// GameCanvas.drawRegion with a different sixth argument at top-left, bottom-left and
			// bottom-right.
			GameCanvas.drawRegion(g, bannerImage, 0, 0, bannerWidth, bannerHeight, 2, 0, 0, 20);
			g.drawImage(bannerImage, GameConfig.screenWidth - bannerWidth, 0);
			GameCanvas.drawRegion(g, bannerImage, 0, 0, bannerWidth, bannerHeight, 3, 0, screenHeight - bannerHeight, 20);
			GameCanvas.drawRegion(g, bannerImage, 0, 0, bannerWidth, bannerHeight, 1, GameConfig.screenWidth - bannerWidth, screenHeight - bannerHeight, 20);
		}
		// step is never reset here, so with maxFrames 7 the seventh call and every call after it
		// set finished and dispatch 8.
		++this.step;
		if (this.step >= this.maxFrames) {
			this.finished = true;
			PacketSender.dispatch(8);
		}
	}
}
