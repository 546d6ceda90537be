/*
 * Keeps key-value byte records in one RecordStore, which open must have opened before records are
 * read or written. Each read or write walks the records and takes the first whose 15-byte header
 * equals the key, as the match loop in saveRecord defines. saveRecord then overwrites or adds,
 * updateRecord only overwrites, and readRecord returns the bytes after the header. Exceptions are
 * printed and turn into false or null.
 */
package app.ui2;

import de.enough.polish.android.rms.RecordFilter;
import de.enough.polish.android.rms.RecordEnumeration;
import de.enough.polish.android.rms.RecordStore;

/**
 * Each record starts with a 15-byte key header (zero padded) followed by the value.
 */
public final class SaveStore implements RecordFilter{
	/**
	 * Passed as the filter to enumerateRecords.
	 */
	static SaveStore instance;
	/**
	 * Shared by all methods; null until open succeeds and again after close.
	 */
	private static RecordStore store;
	public static void open()
	{
		try {			
			// Repeated calls reuse the store already open instead of opening it again.
			if (store == null)
				store = RecordStore.openRecordStore("ashx");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void close() {
		try {
			if (store != null)
				store.closeRecordStore();
		} catch (Exception e) {
		}
		// Cleared even if closing throws, so the next open starts afresh.
		store = null;
	}

	public static boolean saveRecord(String sKey, byte[] valueData) {
		boolean bSave = true;
		byte[] newRecord = null;

		try {
			int headSize = 15;
			int matchedId = -1;

			RecordEnumeration re = null;

			re = store.enumerateRecords(instance);
			// Key bytes use the platform default charset.
			byte key[] = sKey.getBytes();

			while (re.hasNextElement()) {

				int recordId = re.nextRecordId();
				byte record[] = store.getRecord(recordId);
				// Records too short to hold a header cannot match and are skipped.
				if (record.length < headSize)
					continue;
				boolean bFindRecord = true;
				// A record matches when its first 15 bytes equal the key bytes followed by zero
				// padding, so key "lv" needs 'l', 'v' and 13 zero bytes; only 15 bytes are
				// compared, so keys sharing their first 15 bytes match the same record.
				for (int j = 0; j < headSize; j++) {
					if (key.length <= j) {
						if (record[j] != 0) {
							bFindRecord = false;
							break;
						}
					} else if (key[j] != record[j]) {
						bFindRecord = false;
						break;
					}
				}
				if (bFindRecord) {
					matchedId = recordId;
					break;
				}
			}

			if (matchedId > -1) {
				// Keys longer than 15 bytes are cut to 15, and shorter ones leave the rest of the
				// header at the array's zero default, which is the padding the match loop expects.
				newRecord = new byte[headSize + valueData.length];
				System.arraycopy(key, 0, newRecord, 0,
						key.length > headSize ? headSize : key.length);
				System.arraycopy(valueData, 0, newRecord, headSize, valueData.length);
				// The existing record is replaced whole, so the length of its old value does not
				// matter.
				store.setRecord(matchedId, newRecord, newRecord.length);
			} else {
				newRecord = new byte[headSize + valueData.length];
				System.arraycopy(key, 0, newRecord, 0,
						key.length > headSize ? headSize : key.length);
				System.arraycopy(valueData, 0, newRecord, headSize, valueData.length);
				store.addRecord(newRecord, newRecord.length);
			}

		} catch (Exception e) {
			e.printStackTrace();
			bSave = false;
		}

		return bSave;
	}

	public static byte[] readRecord(String sKey) {
		byte newRecord[] = null;
		try {

			int headSize = 15;

			RecordEnumeration re = null;
			re = store.enumerateRecords(instance);
			byte key[] = sKey.getBytes();
			while (re.hasNextElement()) {

				int recordId = re.nextRecordId();
				byte record[] = store.getRecord(recordId);
				if (record.length < headSize)
					continue;
				boolean bFindRecord = true;
				for (int j = 0; j < headSize; j++) {
					if (key.length <= j) {
						if (record[j] != 0) {
							bFindRecord = false;
							System.out.println("abyte1[i]=" + record[j]);
							break;
						}
					} else if (key[j] != record[j]) {
						bFindRecord = false;
						break;
					}
				}

				if (bFindRecord) {
					// A record of exactly 15 bytes gives an empty array, while no match at all
					// gives null.
					newRecord = new byte[record.length - headSize];
					System
							.arraycopy(record, headSize, newRecord, 0,
									record.length - headSize);
					return newRecord;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return newRecord;
	}

	/**
	 * Same match and record layout as saveRecord, but a missing key returns false without adding a
	 * record.
	 */
	public static boolean updateRecord(String sKey, byte[] valueData) {
		boolean bSave = true;
		byte[] newRecord = null;

		try {
			int headSize = 15;
			int matchedId = -1;

			RecordEnumeration re = null;

			re = store.enumerateRecords(instance);
			byte key[] = sKey.getBytes();

			while (re.hasNextElement()) {

				int recordId = re.nextRecordId();
				byte record[] = store.getRecord(recordId);
				if (record.length < headSize)
					continue;
				boolean bFindRecord = true;
				for (int j = 0; j < headSize; j++) {
					if (key.length <= j) {
						if (record[j] != 0) {
							bFindRecord = false;
							break;
						}
					} else if (key[j] != record[j]) {
						bFindRecord = false;
						break;
					}
				}
				if (bFindRecord) {
					matchedId = recordId;
					break;
				}
			}

			if (matchedId > -1) {
				newRecord = new byte[headSize + valueData.length];
				System.arraycopy(key, 0, newRecord, 0,
						key.length > headSize ? headSize : key.length);
				System.arraycopy(valueData, 0, newRecord, headSize, valueData.length);
				store.setRecord(matchedId, newRecord, newRecord.length);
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
