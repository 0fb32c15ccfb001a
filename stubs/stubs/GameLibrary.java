// Stand-in for the native game library's own state: reads and sets its key/value table (stubs/native/game.c lists the keys).
package stubs;

public class GameLibrary {
	/** The value under the key, null when unset. The library must be loaded (by the program's start). */
	public static native String getGameValue(String key);

	/** Sets a value the game holds; null removes it. */
	public static native void setGameValue(String key, String value);
}
