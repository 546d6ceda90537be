/*
 * Defines the player-side map actor. It exposes three skill ids and a logic id as properties,
 * builds an AiConfig from aiconfig rows when maType is set, and registers twelve states over rows
 * of its action table. onLoad turns the skill ids into SkillConfig entries and creates an
 * AiController unless skipTurn is set. It then sets camp 2, runs the base load and enters state 1.
 */
package app.game;

import app.item.AiConfig;
import app.ui2.UiUtils;
import java.util.Vector;

public final class Hero extends MapActor {
	/**
	 * Action pairs picked by row index, also used by Castle. Row i is {2i+2, 2i+1}.
	 */
	public static final short[][] actionTable = {
			{ 2, 1 },
			{ 4, 3 },
			{ 6, 5 },
			{ 8, 7 },
			{ 10, 9 },
			{ 12, 11 },
			{ 14, 13 },
			{ 16, 15 },
			{ 18, 17 },
			{ 20, 19 },
			{ 22, 21 },
			{ 24, 23 },
			{ 26, 25 },
			{ 28, 27 },
			{ 30, 29 },
			{ 32, 31 },
			{ 34, 33 },
			{ 36, 35 },
			{ 38, 37 },
			{ 40, 39 },
			{ 42, 41 },
			{ 44, 43 },
			{ 46, 45 },
			{ 48, 47 },
			{ 50, 49 },
			{ 52, 51 },
			{ 54, 53 },
			{ 56, 55 },
			{ 58, 57 } };
	String skill1Id;
	String skill2Id;
	String skill3Id;
	/**
	 * Holds the SkillConfig entries matched in the skill table; onLoad rebuilds this list each
	 * time.
	 */
	Vector configRows;
	int maType;
	/**
	 * Parsed from logicID, with 0 as the fallback passed to parseIntOr.
	 */
	public int logicId = 0;

	@Override
	public final String getProperty(String key) {
		if (key.equals("skill1ID"))
			return this.skill1Id;
		if (key.equals("skill2ID"))
			return this.skill2Id;
		if (key.equals("skill3ID"))
			return this.skill3Id;
		if (key.equals("logicID"))
			return this.logicId + "";
		return super.getProperty(key);
	}

	@Override
	public final void setProperty(String key, String value) {
		if (key.equals("skill1ID"))
			this.skill1Id = value;
		else if (key.equals("skill2ID"))
			this.skill2Id = value;
		else if (key.equals("skill3ID"))
			this.skill3Id = value;
		else if (key.equals("logicID"))
			this.logicId = UiUtils.parseIntOr(value, 0);
		else if (key.equals("maType")) {
			// Type 2 is the fallback passed to parseIntOr. The resulting type then selects
			// aiconfig rows by equality.
			this.maType = UiUtils.parseIntOr(value, 2);
			String[][] conditions = { { "type", "", "=", this.maType + "", "", "" } };
			Vector aiRowList = UiUtils.loadTable("/res/aiconfig.png", conditions);

			// The first row holds the column names, the second the values.
			AiConfig cfg = null;
			// With fewer than two rows there is no value row, so aiConfig becomes null and any
			// earlier config is dropped.
			if ((aiRowList != null) && (aiRowList.size() >= 2)) {
				cfg = new AiConfig(this);
				String[] headers = (String[]) aiRowList.elementAt(0);
				String[] values = (String[]) aiRowList.elementAt(1);
				// Only the first value row is applied. The loop runs over values, so headers must
				// be at least as long as values.
				for (int i = 0; i < values.length; i++)
					cfg.applyAttribute(headers[i], values[i]);
			}
			this.aiConfig = cfg;
		} else {
			super.setProperty(key, value);
		}
	}

	@Override
	public final void initState() {
		WaitState p1 = new WaitState(this);
		p1.actions = actionTable[0];
		addState(p1);

		MoveTowardState p2 = new MoveTowardState(this);
		p2.mapId = 2;
		p2.actions = actionTable[1];
		addState(p2);

		PauseTask p3 = new PauseTask(this);
		p3.actions = actionTable[0];
		addState(p3);
		ActorBehavior p4 = new WaitTask(this);
		// Row 25 is {52, 51} under the table's row rule.
		p4.actions = actionTable[25];
		addState(p4);
		ActorBehavior p5 = new IdleTask(this);
		p5.actions = actionTable[21];
		addState(p5);
		ActorBehavior p6 = new InteractState(this);
		p6.actions = actionTable[9];
		addState(p6);
		ActorBehavior p7 = new FollowTargetState(this);
		p7.actions = actionTable[6];
		addState(p7);
		ActorBehavior p8 = new SlideState(this);
		p8.actions = actionTable[1];
		addState(p8);
		ActorBehavior p9 = new IdleState(this);
		p9.actions = actionTable[1];
		addState(p9);
		ActorBehavior p10 = new DelayTask(this);
		p10.actions = actionTable[22];
		addState(p10);
		ActorBehavior p11 = new KeyRepeatState(this);
		p11.actions = actionTable[23];
		addState(p11);
		SlideAxisState p12 = new SlideAxisState(this);
		p12.mapId = 40;
		p12.actions = actionTable[2];
		addState(p12);
	}

	@Override
	public final void onLoad() {
		this.configRows = new Vector();
		// Null skill ids become empty strings, so every condition below gets a string value.
		if (this.skill1Id == null)
			this.skill1Id = "";
		if (this.skill2Id == null)
			this.skill2Id = "";
		if (this.skill3Id == null)
			this.skill3Id = "";

		// Each skill id becomes one equality condition on the id column.
		String[][] conditions = { { "id", "", "=", this.skill1Id, "", "1" },
				{ "id", "", "=", this.skill2Id, "", "1" },
				{ "id", "", "=", this.skill3Id, "", "1" } };
		Vector rawRows = UiUtils.loadTable(GameData.skillTablePath, conditions);
		// Row 0 holds the column names, and each later row becomes one SkillConfig. A result
		// holding only the header row therefore adds nothing.
		if ((rawRows != null) && (rawRows.size() > 1)) {
			String[] headers = (String[]) rawRows.elementAt(0);
			for (int row = 1; row < rawRows.size(); row++) {
				SkillConfig entry = new SkillConfig();
				String[] values = (String[]) rawRows.elementAt(row);
				for (int col = 0; col < values.length; col++) {
					entry.setAttribute(headers[col], values[col]);
				}
				this.configRows.addElement(entry);
			}
		}
		// Actors flagged with skipTurn get no AiController; all others get one, built and
		// initialized here.
		if (!this.skipTurn) {
			this.aiController = new AiController(this);
			if (this.aiController != null)
				this.aiController.initState();
		}
		// camp is set before super.onLoad, and state 1 is entered only after the base load.
		this.camp = 2;
		super.onLoad();
		setState(1);
	}
}
