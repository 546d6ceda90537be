/*
 * Tracks quest progress as a current id, a table of page ids with done flags, a list of visited
 * scene ids kept as strings, and a set of selected world sprites whose visibility it toggles.
 * setPageState marks a page done, may make it current, and adds a route's scenes to visitedIds
 * through SCENE_ROUTES. save and load read and write one record under GameData.taskKey in the same
 * field order, so pageStates must keep its length and order for saved data to read back into the
 * right rows.
 */
package app.game;

import app.ui2.SaveStore;
import app.ui2.UiUtils;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ProgressState {
	public int currentId;

	/**
	 * Pages in this list are marked done without becoming currentId.
	 */
	public final int[] milestoneIds = new int[] { 1, 21, 81, 91 };

	/**
	 * Each row is {pageId, flag}. Only the flag is saved, so row order defines the save layout.
	 */
	public int[][] pageStates;

	/**
	 * Holds scene ids as decimal strings. save converts them to ints, and load turns them back
	 * into strings.
	 */
	public Vector visitedIds;

	/**
	 * Each row starts with a route id followed by the scenes it unlocks; route 21 adds 20, 21 and
	 * 22. Rows 41, 42 and 43 unlock the same scenes.
	 */
	public static final int[][] SCENE_ROUTES = {
			{ 1, 1 },
			{ 11, 10, 11, 12, 13, 15, 16, 17, 14 },
			{ 21, 20, 21, 22 },
			{ 31, 30, 31, 32, 33, 34, 35, 36 },
			{ 41, 41, 42, 44, 45, 47 },
			{ 42, 41, 42, 44, 45, 47 },
			{ 43, 41, 42, 44, 45, 47 },
			{ 51, 50, 51, 52, 54, 53 },
			{ 61, 61, 63, 62 },
			{ 71, 60, 70, 72, 71 },
			{ 81, 80, 81, 82, 85 },
			{ 91, 83, 84 }
	};

	public int[] selectedIds;

	public static void enableItems(int[] itemIds) {
		if (itemIds == null)
			return;
		for (int i = 0; i < itemIds.length; i++) {
			MapObject obj = GameStage.world.findSpriteById(itemIds[i]);
			if (obj != null)
				obj.setVisible(true);
		}
	}

	public static void disableItems(int[] itemIds) {
		if (itemIds == null)
			return;
		for (int i = 0; i < itemIds.length; i++) {
			MapObject obj = GameStage.world.findSpriteById(itemIds[i]);
			if (obj != null)
				obj.setVisible(false);
		}
	}

	public static boolean isItemEnabled(int itemId) {
		boolean result = false;
		if (itemId > 0) {
			MapObject obj = GameStage.world.findSpriteById(itemId);
			if (obj != null)
				result = obj.visible;
		}
		return result;
	}

	/**
	 * Returns the flag of the first matching row, or 0 when pageId is negative or not in the
	 * table.
	 */
	public final int getPageState(int pageId) {
		int result = 0;
		if (pageId < 0)
			return result;
		for (int i = 0; i < pageStates.length; i++) {
			if (pageId == pageStates[i][0]) {
				result = pageStates[i][1];
				break;
			}
		}
		return result;
	}

	/**
	 * The flag is set to 1 whatever routeId is, and routeId is still applied when pageId matches
	 * no row.
	 */
	public final void setPageState(int pageId, int routeId) {
		boolean isMilestone = false;
		if (pageId > 0 && pageId >= 0) {
			for (int i = 0; i < pageStates.length; i++) {
				if (pageId == pageStates[i][0]) {
					pageStates[i][1] = 1;
					// Ids of 201 and above only get their flag set. Page 21 is a milestone, so
					// only its flag changes, while page 11 becomes currentId and shows the notice.
					if (pageId < 201) {
						for (int j = 0; j < milestoneIds.length; j++) {
							if (pageId == milestoneIds[j]) {
								isMilestone = true;
								break;
							}
						}
						// only pages outside the milestone list become the current task
						if (!isMilestone) {
							this.currentId = pageId;
							ScriptRunner.showFinishTaskNotice();
						}
					}
					break;
				}
			}
		}

		if (routeId > 0)
			addPageEntries(routeId);
	}

	/**
	 * A null or empty array clears the selection and hides nothing. Otherwise the array is kept
	 * and its sprites are hidden at once.
	 */
	public final void setSelectedIds(int[] itemIds) {
		this.selectedIds = null;
		if (itemIds != null && itemIds.length > 0) {
			this.selectedIds = itemIds;
			disableSelected();
		}
	}

	/**
	 * Both entries stay null when no quest record's first field equals currentId as text.
	 */
	public final String[] getPageText() {
		String[] result = new String[2];
		for (int i = 0; i < GameData.questRecords.length; i++) {
			String level = new StringBuilder(String.valueOf(currentId))
					.toString();
			if (GameData.questRecords[i][0].equals(level)) {
				result[0] = GameData.questRecords[i][1];
				result[1] = GameData.questRecords[i][2];
				break;
			}
		}
		return result;
	}

	public final void enableSelected() {
		if (selectedIds == null)
			return;
		for (int i = 0; i < selectedIds.length; i++) {
			MapObject simpleObject = GameStage.world.findSpriteById(selectedIds[i]);
			if (simpleObject != null)
				simpleObject.setVisible(true);
		}
	}

	/**
	 * Route ids of 201 or above are ignored; any other id becomes currentId even when no row
	 * matches it.
	 */
	public final void addPageEntries(int routeId) {
		if (routeId >= 201)
			return;
		currentId = routeId;
		for (int i = 0; i < SCENE_ROUTES.length; i++) {
			if (SCENE_ROUTES[i][0] == routeId) {
				for (int j = 1; j < SCENE_ROUTES[i].length; j++) {
					String level = new StringBuilder(String.valueOf(SCENE_ROUTES[i][j])).toString();
					// Ids already present are skipped, so running route 42 after route 41 adds
					// nothing new.
					if (!this.visitedIds.contains(level)) {
						level = new StringBuilder(String.valueOf(SCENE_ROUTES[i][j])).toString();
						this.visitedIds.addElement(level);
					}
				}

			}
		}
	}

	public final void disableSelected() {
		if (selectedIds == null)
			return;
		for (int i = 0; i < selectedIds.length; i++) {
			MapObject obj = GameStage.world.findSpriteById(selectedIds[i]);
			if (obj != null)
				obj.setVisible(false);
		}
	}

	public final void enableIfIdle() {
		if (!GameStage.hero.isActing())
			enableSelected();
	}

	/**
	 * The record holds currentId, one int per pageStates row, the visited count, then each visited
	 * id.
	 */
	public final void save() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		dos.writeInt(this.currentId);
		for (int i = 0; i < this.pageStates.length; i++)
			dos.writeInt(this.pageStates[i][1]);
		dos.writeInt(this.visitedIds.size());
		// A visited id that does not parse as an int is written as 0.
		for (int i = 0; i < this.visitedIds.size(); i++)
			dos.writeInt(UiUtils.parseIntOr((String) this.visitedIds.elementAt(i), 0));
		dos.flush();
		// Overwrites the existing record first, and creates a new one only if the update reports
		// failure.
		if (!SaveStore.updateRecord(GameData.taskKey, bos.toByteArray()))
			SaveStore.saveRecord(GameData.taskKey, bos.toByteArray());
		dos.close();
		bos.close();
	}

	/**
	 * A missing record leaves the fields as they are. A read failure is printed and swallowed, and
	 * fields read before it keep their new values.
	 */
	public final void load() {
		try {
			byte[] data = SaveStore.readRecord(GameData.taskKey);
			if (data != null) {
				ByteArrayInputStream bis = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bis);
				this.currentId = dis.readInt();
				for (int i = 0; i < this.pageStates.length; i++)
					this.pageStates[i][1] = dis.readInt();
				int len = dis.readInt();
				// The list is cleared first, so loaded ids replace the ones in memory instead of
				// joining them.
				this.visitedIds.removeAllElements();
				for (int i = 0; i < len; i++)
					this.visitedIds.addElement(new StringBuilder(String.valueOf(dis
							.readInt())).toString());
				dis.close();
				bis.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ProgressState() {
		this.currentId = 1;
		this.pageStates = new int[][] {
				{ 1, 0 },
				{ 11, 0 },
				{ 21, 0 },
				{ 31, 0 },
				{ 43, 0 },
				{ 51, 0 },
				{ 61, 0 },
				{ 71, 0 },
				{ 81, 0 },
				{ 91, 0 },
				{ 201, 0 },
				{ 202, 0 },
				{ 203, 0 },
				{ 204, 0 },
				{ 205, 0 },
				{ 206, 0 },
				{ 207, 0 },
				{ 208, 0 },
				{ 209, 0 },
				{ 210, 0 },
				{ 211, 0 },
				{ 212, 0 },
				{ 213, 0 },
				{ 214, 0 },
				{ 215, 0 },
				{ 216, 0 },
				{ 217, 0 },
				{ 218, 0 },
				{ 219, 0 },
				{ 220, 0 }
		};
		this.visitedIds = new Vector();
	}
}
