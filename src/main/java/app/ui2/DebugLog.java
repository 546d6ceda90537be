/*
 * Prints a line to standard output only while GameConfig.debugFlag is set.
 */
package app.ui2;

public final class DebugLog {

	public static void print(String s) {
		if(com.game.GameConfig.debugFlag) System.out.println(s);
	}

}
