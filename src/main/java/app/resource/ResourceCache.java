/*
 * Lazily created single cache from names to loaded objects. Every method ignores a null name and
 * put also ignores a null value, so get returns null only for a name never stored or since
 * released.
 */
package app.resource;

import java.util.Hashtable;

/**
 * Keeps loaded images and animation data by name until they are released.
 */
public final class ResourceCache {

	private static ResourceCache instance;

	private final Hashtable entries = new Hashtable();

	public static ResourceCache getInstance() {
		if (instance == null) {
			instance = new ResourceCache();
		}
		return instance;
	}

	public Object get(String name) {
		return name == null ? null : entries.get(name);
	}

	public void put(String name, Object value) {
		if (name != null && value != null) {
			entries.put(name, value);
		}
	}

	public void release(String name) {
		if (name != null) {
			entries.remove(name);
		}
	}
}
