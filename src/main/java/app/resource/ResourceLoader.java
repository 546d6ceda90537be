/*
 * Maps a data-file name to a raw resource of the running app and reads it whole. open resolves the
 * name and opens the stream, and loadBytes drains that stream into a byte array. Both give null
 * for a missing or empty name, or while no resources have been taken.
 */
package app.resource;

import android.content.res.Resources;

import de.enough.polish.android.midlet.MidletBridge;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the game's data files (maps, scripts, animation files, stored images) from the raw
 * resources, by their lower-case name. A missing name gives null.
 */
public final class ResourceLoader {

	private static ResourceLoader instance;

	private static Resources resources;

	private static String packageName;

	public static ResourceLoader getInstance() {
		if (instance == null) {
			instance = new ResourceLoader();
		}
		// init runs on every call, so if the first call came before the Activity existed, a later
		// call still fills in its resources.
		init();
		return instance;
	}

	/**
	 * Takes the resources of the running Activity.
	 */
	public static void init() {
		if (MidletBridge.instance != null) {
			resources = MidletBridge.instance.getResources();
			packageName = MidletBridge.instance.getPackageName();
		}
	}

	public static InputStream open(String name) {
		if (resources == null || name == null || name.length() == 0) {
			return null;
		}
		// The name is looked up as package:raw/name in lower case, and getIdentifier gives 0 when
		// no such resource exists.
		int id = resources.getIdentifier(packageName + ":raw/" + name.toLowerCase(), null, null);
		if (id == 0) {
			return null;
		}
		try {
			return resources.openRawResource(id);
		} catch (Exception e) {
			return null;
		}
	}

	public byte[] loadBytes(String name) {
		InputStream in = open(name);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}
}
