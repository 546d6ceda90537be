package app.ui2;

import de.enough.polish.android.d.b_2;
import de.enough.polish.android.d.c_2;
import de.enough.polish.android.d.e_2;

/**
 * Each record starts with a 15-byte key header (zero padded) followed by the value.
 */
public final class SaveStore implements b_2{
	static SaveStore instance;
	private static e_2 store;
	/**
	 * Repeated calls keep the first store. All record methods need open() first; without it they
	 * fail inside their try and return false or null.
	 */
	public static void open()
	{
		try {			
			if (store == null)
				store = e_2.a("ashx");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public static void close() {
		try {
			if (store != null)
				store.a();
		} catch (Exception e1) {
		}
		// Cleared even if closing throws, so a later open() starts fresh.
		store = null;
	}

	/**
	 * Updates the first record whose header matches, and adds a new record otherwise. Returns
	 * false on any exception.
	 */
	public static boolean saveRecord(String sKey, byte[] valueData) {
		boolean bSave = true;
		byte[] newRecord = null;

		try {
			int headSize = 15;
			int nrId = -1;

			c_2 re = null;

			re = store.a(instance);
			// The key is encoded with the platform default charset, and the same encoding must be
			// used for reading.
			byte key[] = sKey.getBytes();

			while (re.b()) {

				int i = re.a();
				byte abyte1[] = store.a(i);
				// Records too short to hold a header are never matched.
				if (abyte1.length < headSize)
					continue;
				boolean bFindRecord = true;
				for (int j = 0; j < headSize; j++) {
					// Past the end of the key, the header must hold only zero padding, so "ab"
					// does not match a stored "abc".
					if (key.length <= j) {
						if (abyte1[j] != 0) {
							bFindRecord = false;
							break;
						}
					} else if (key[j] != abyte1[j]) {
						bFindRecord = false;
						break;
					}
				}
				if (bFindRecord) {
					nrId = i;
					break;
				}
			}

			if (nrId > -1) {
				newRecord = new byte[headSize + valueData.length];
				System.arraycopy(key, 0, newRecord, 0,
						key.length > headSize ? headSize : key.length);
				System.arraycopy(valueData, 0, newRecord, headSize, valueData.length);
				store.a(nrId, newRecord, newRecord.length);
			} else {
				newRecord = new byte[headSize + valueData.length];
				System.arraycopy(key, 0, newRecord, 0,
						key.length > headSize ? headSize : key.length);
				System.arraycopy(valueData, 0, newRecord, headSize, valueData.length);
				store.a(newRecord, newRecord.length);
			}

		} catch (Exception e) {
			e.printStackTrace();
			bSave = false;
		}

		return bSave;
	}

	/**
	 * Returns the bytes after the 15-byte header, or null when no record matches or reading fails.
	 */
	public static byte[] readRecord(String sKey) {
		byte newRecord[] = null;
		try {

			int headSize = 15;

			c_2 re = null;
			re = store.a(instance);
			byte key[] = sKey.getBytes();
			while (re.b()) {

				int i = re.a();
				byte abyte1[] = store.a(i);
				if (abyte1.length < headSize)
					continue;
				boolean bFindRecord = true;
				for (int j = 0; j < headSize; j++) {
					if (key.length <= j) {
						if (abyte1[j] != 0) {
							bFindRecord = false;
							System.out.println("abyte1[i]=" + abyte1[j]);
							break;
						}
					} else if (key[j] != abyte1[j]) {
						bFindRecord = false;
						break;
					}
				}

				if (bFindRecord) {
					newRecord = new byte[abyte1.length - headSize];
					System
							.arraycopy(abyte1, headSize, newRecord, 0,
									abyte1.length - headSize);
					return newRecord;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return newRecord;
	}

	/**
	 * Same as saveRecord, except that a missing key returns false without adding a record.
	 */
	public static boolean updateRecord(String sKey, byte[] valueData) {
		boolean bSave = true;
		byte[] newRecord = null;

		try {
			int headSize = 15;
			int nrId = -1;

			c_2 re = null;

			re = store.a(instance);
			byte key[] = sKey.getBytes();

			while (re.b()) {

				int i = re.a();
				byte abyte1[] = store.a(i);
				if (abyte1.length < headSize)
					continue;
				boolean bFindRecord = true;
				for (int j = 0; j < headSize; j++) {
					if (key.length <= j) {
						if (abyte1[j] != 0) {
							bFindRecord = false;
							break;
						}
					} else if (key[j] != abyte1[j]) {
						bFindRecord = false;
						break;
					}
				}
				if (bFindRecord) {
					nrId = i;
					break;
				}
			}

			if (nrId > -1) {
				newRecord = new byte[headSize + valueData.length];
				System.arraycopy(key, 0, newRecord, 0,
						key.length > headSize ? headSize : key.length);
				System.arraycopy(valueData, 0, newRecord, headSize, valueData.length);
				store.a(nrId, newRecord, newRecord.length);
			} else {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("setRecord error");
			bSave = false;
		}

		return bSave;
	}
}
