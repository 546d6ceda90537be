package app.game;

/**
 * Plain coordinate pair; the empty constructor leaves (0, 0).
 */
public final class Point {
	public int x;
	public int y;

	public Point() {
	}

	public Point(int i, int j) {
		x = i;
		y = j;
	}
}
