/*
 * Draws one layer of tiles from MapScene.tileImages. setViewport turns a scroll position and view
 * size into a range of columns and rows plus a pixel offset, and draw paints that range. tileIds
 * and flipFlags hold only a window of viewCols by viewRows cells, starting at originCol and
 * originRow, so draw skips cells outside it. The window and the grid size are static and shared by
 * every layer.
 */
package app.game;

import com.game.GameCanvasBase;
import de.enough.polish.android.lcdui.Graphics;
import de.enough.polish.android.lcdui.Image;

public final class TileLayer {
	private static Image image;
	private static Graphics graphics;
	public static int originCol;
	public static int originRow;
	public static int viewCols;
	public static int viewRows;
	public static int cols = 0;
	public static int rows = 0;
	public short[][] tileIds;
	public byte[][] flipFlags;
	public int scrollMode = 1;
	public boolean dirty = true;
	public int startCol = 0;
	public int endCol = 0;
	public int startRow = 0;
	public int endRow = 0;
	public int offsetX = 0;
	public int offsetY = 0;

	public static void prepare() {
	}

	// Computes the visible tile range; a fixed axis draws the whole layer shifted by the scroll position.
	public final void setViewport(int x, int y, int w, int h) {
		if (GameStage.camera.lockX) {
			offsetX = -x;
			startCol = 0;
			endCol = cols - 1;
		} else {
			// Example: with tile width 16, x 40 and w 100, startCol is 2 and endCol is 2 + 6 + 1 =
			// 9, clamped to cols - 1. offsetX is 32 - 40 = -8, so the partial first tile starts 8
			// pixels to the left.
			startCol = x / MapScene.tileWidth;
			endCol = startCol + w / MapScene.tileWidth + 1;
			if (endCol > cols - 1) {
				endCol = cols - 1;
			}
			offsetX = startCol * MapScene.tileWidth - x;
		}
		if (GameStage.camera.lockY) {
			offsetY = -y;
			startRow = 0;
			endRow = rows - 1;
		} else {
			startRow = y / MapScene.tileHeight;
			endRow = startRow + h / MapScene.tileHeight + 1;
			if (endRow > rows - 1) {
				endRow = rows - 1;
			}
			// Same calculation as for columns, using tile height, y and h.
			offsetY = startRow * MapScene.tileHeight - y;
		}
	}

	public final void draw(Graphics g) {
		for (int r = startRow; r <= endRow; r++) {
			if (r >= originRow && r < originRow + viewRows) {
				int destY = offsetY + (r - startRow) * MapScene.tileHeight;
				for (int c = startCol; c <= endCol; c++) {
					if (c >= originCol && c < originCol + viewCols) {
						int destX = offsetX + (c - startCol) * MapScene.tileWidth;
						try {
							// Negative ids mark empty cells and draw nothing. Any exception on a
							// cell is swallowed, and that cell is skipped.
							if (tileIds[(r - originRow)][(c - originCol)] >= 0) {
								// Flag 0 draws the tile plainly; any other value goes to
								// drawRegion as the transform for the whole tile.
								if (flipFlags[(r - originRow)][(c - originCol)] == 0) {
									g.drawImage(MapScene.tileImages[tileIds[(r - originRow)][(c - originCol)]], destX, destY);
								} else {
									GameCanvasBase.drawRegion(g, MapScene.tileImages[tileIds[(r - originRow)][(c - originCol)]], 0, 0, MapScene.tileWidth, MapScene.tileHeight, flipFlags[(r - originRow)][(c - originCol)], destX, destY, 20);
								}
							}
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

	/**
	 * Replaces every cell equal to from and returns true if at least one cell changed. Rows are
	 * walked by their own lengths.
	 */
	public final boolean replaceTile(int from, short to) {
		boolean replaced = false;
		for (int r = 0; r < tileIds.length; r++) {
			for (int c = 0; c < tileIds[r].length; c++) {
				try {
					if (tileIds[r][c] == from) {
						tileIds[r][c] = to;
						replaced = true;
					}
				} catch (Exception e) {
				}
			}
		}
		return replaced;
	}

	public static void dispose() {
	}

	/**
	 * The image and its graphics are static, so clearing one layer drops them for every layer.
	 */
	public final void clear() {
		// Marks the layer dirty and drops its arrays. After this, replaceTile throws a
		// NullPointerException until new arrays are set, while draw swallows the error on each
		// cell.
		dirty = true;
		image = null;
		graphics = null;
		flipFlags = null;
		tileIds = null;
	}

	@Override
	public final String toString() {
		return "bg";
	}
}
