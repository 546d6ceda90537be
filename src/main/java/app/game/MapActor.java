/*
 * Base class for map actors that fight, move and take part in scripts. Hits arrive through
 * attackBy or attackWithSkill. These guard with isActing, note the attacker, roll dodge, compute
 * damage with calcDamage and rollCritical, then pass to afterHit and tryAttack to pick a reaction
 * state. Each tick, update runs the state machine, the AI, any queued pendingState, the flying
 * updater and the cooldown, while execute steps the skill effect and the current behaviour. onLoad
 * must run before use and onUnload nulls the state machine. Shared game state is reached through
 * GameStage.hero and GameStage.world, and config text arrives through setProperty.
 */
package app.game;

import app.event.Event;
import app.resource.ResourceCache;
import app.item.AiConfig;
import app.item.ItemSlot;
import app.ui2.ImageUtil;
import app.ui2.UiUtils;
import java.lang.reflect.Array;
import java.util.Random;
import java.util.Vector;

public abstract class MapActor extends MapObject2 {

	/**
	 * Only typeId 50 and 53 count as flying; the isFly field is not consulted here.
	 */
	public final boolean isFlying() {
		if (this.typeId == 50 || this.typeId == 53) {
			return true;
		}
		return false;
        
	}

	
	/**
	 * The source's attackRate sets the crit chance, and the result is stored in this object's
	 * isCrit.
	 */
	public final boolean rollCritical(MapActor source) {
		boolean critical = false;
		// isCrit is overwritten on every roll, so it reflects the last hit this object took.
		if (UiUtils.chance(source.attackRate)) {
			this.isCrit = true;
			critical = true;
		} else {
			this.isCrit = false;
		}
		return critical;
	}

	/**
	 * True when an opponent that has not retreated is near, overlaps this object's attack action
	 * (43 for low nibble 0, otherwise 42), and is in state 27.
	 */
	public final boolean hasAttackerNearby() {//目标是否反向攻击目前对象
		boolean found = false;
		// The attack action is picked from the low nibble of pendingCommand. For example, 49 has
		// low nibble 1 and uses action 42.
		int direction = this.stateMachine.pendingCommand & 0xF;
		int attackAction = (direction == 0) ? 43 : 42;
		// Every visible sprite is cast to MapActor, so the list must hold only MapActor entries.
		Vector sprites = GameStage.world.getVisibleMainLayerSprites();
		for (int i = 0; i < sprites.size(); i++) {
			MapActor other = (MapActor) sprites.elementAt(i);
			if (!other.retreated) {
				if (this.isOpponent(other)) {
					if (isNear(this, other)) {
						if (this.animator.collidesWithAction(this.animator,
								(short) attackAction, other.animator)) {
							// The first opponent found in state 27 ends the scan.
							if (other.stateMachine.currentState == 27) {
								found = true;
								break;
							}
						}
					}
				}
			}
		}
		return found;
	}

	/**
	 * Unlike hasAttackerNearby, this ignores retreated and facing. It looks for an overlapping
	 * opponent that is not in state 27.
	 */
	public final boolean hasEnemyNearby() {
		boolean found = false;
		Vector sprites = GameStage.world.getVisibleMainLayerSprites();
		for (int i = 0; i < sprites.size(); i++) {
			MapActor other = (MapActor) sprites.elementAt(i);
			if (this.isOpponent(other)) {
				if (other.stateMachine.currentState != 27) {
					if (collidesWith(this, other)) {
						found = true;
						break;
					}
				}
			}
		}
		return found;
	}

	/**
	 * Covers the player plus the same typeIds 2 to 5 that isMonsterType tests.
	 */
	public final boolean isCombatant() {
		if (this.isPlayer()) {
			return true;
		}
		if (this.typeId == 2 || this.typeId == 4
				|| this.typeId == 3 || this.typeId == 5) {
			return true;
		}
		return false;
	}

	/**
	 * True when any sprite accepted by isEnemy still has hp > 0.
	 */
	public final boolean hasLivingEnemy() {
		boolean found = false;
		// This uses the whole sprite list, not only visible sprites, so off-screen enemies count
		// too.
		Vector sprites = GameStage.world.getSpriteList();
		for (int i = 0; i < sprites.size(); i++) {
			MapActor other = (MapActor) sprites.elementAt(i);
			if (this.isEnemy(other)) {
				if (other.hp > 0) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	public final boolean isPlayer() {
		// The player is recognised by objMapId 1, not by typeId.
		return this.objMapId == 1;
	}

	/**
	 * Only camps 1 and 2 oppose each other; any other camp opposes nobody.
	 */
	final boolean isOpponent(MapActor target) {
		// Example: camp 1 against camp 2 is true, but camp 2 against camp 2 is false.
		boolean opponent = true;
		if (this.camp == 1) {
			if (target.camp != 2) {
				opponent = false;
			}
		} else if (this.camp == 2) {
			if (target.camp != 1) {
				opponent = false;
			}
		} else {
			opponent = false;
		}
		return opponent;
	}

	/**
	 * Not symmetric: camp 1 matches by typeId (2 to 5 and 51), camp 2 by camp 1, and other camps
	 * never.
	 */
	final boolean isEnemy(MapActor target) {
		// Example: a camp 1 actor treats a typeId 51 target as an enemy whatever that target's
		// camp is.
		boolean isEnemy = false;
		if (this.camp == 1) {
			if (target.typeId == 2 || target.typeId == 3
					|| target.typeId == 4 || target.typeId == 5
					|| target.typeId == 51) {
				isEnemy = true;
			}
		} else if (this.camp == 2) {
			if (target.camp == 1) {
				isEnemy = true;
			}
		}
		return isEnemy;
	}

	public final boolean isMonsterType() {
		return this.typeId == 2 || this.typeId == 3
				|| this.typeId == 4 || this.typeId == 5;
	}

	/**
	 * Set from the "doNothing" property in setProperty.
	 */
	public boolean skipTurn;

	public boolean recentlyHit;
	public long lastAttackTime;
	public long lastHitTime;
	public int mpTotal;
	public int hitRate;
	public int dodgeRateBase;
	public int dodgeRate;
	public int attackBonus;
	public int attackRate;
	public int dieRate;
	public int healRate;
	public int healAmount;
	public int hpRegen;
	public int mpRegen;
	/**
	 * Set by attackBy while the player is in state 29, so each target takes one hit from that
	 * attack.
	 */
	boolean retreated;
	boolean paused;
	/**
	 * update applies any value >= 0 and then resets it to -1. The field starts at 0, which update
	 * treats as a queued state.
	 */
	int pendingState;
	public boolean invincible;
	public int nextExp;
	int phaseCounter;

	public boolean hasTarget;
	public long lastTargetTime;
	public int lastTargetX;
	public int lastTargetY;
	public AiController aiController;
	public int aiType;
	public int aiParam;
	/**
	 * Created lazily by addDamageNumber. Each entry is an int[3] read and aged by
	 * drawDamageNumbers.
	 */
	public Vector damageNumbers;

	public boolean attacked;
	public long lastHitMillis;
	/**
	 * checkComboEnd reads this and needs it set beforehand.
	 */
	StepAction turnTimer;

	public int isFly;
	public int isBack;

	/**
	 * onDie counts a combo kill only while this is true; checkComboEnd clears it.
	 */
	boolean comboActive = false;
	/**
	 * pauseActor clears it and resumeActor sets it again.
	 */
	boolean isAutoMove = true;

	/**
	 * Effects shown above the head, painted and pruned by drawEffects. onUnload sets this to null.
	 */
	Vector floatingEffects = new Vector();

	/**
	 * 血量低于30%时的脚本已触发
	 */
	boolean hpAlarmTriggered = false;

	/** 阴影 */
	String shadowID;

	/**
	 * Created fresh in every onLoad and painted by drawDialog, which draw skips for typeId 50.
	 */
	MapObject2 dialog;
	/** 头顶对话框ID */
	String dialogResID;
	/**
	 * 伤害和血量效果
	 */
	de.enough.polish.android.lcdui.Image damageNumberImage;
	de.enough.polish.android.lcdui.Image damageImageRed;
	de.enough.polish.android.lcdui.Image damageImageNormal;
	de.enough.polish.android.lcdui.Image damageImageHeal;
	public int ignoreDefense;
	public int counterRate;
	public boolean floating;
	public int dropExp;
	public int dropMoneyRate;
	public int dropMoney;
	public int[] commonDropRate;
	public String[][] commonDropList;
	public int taskDropRate;
	public String[][] taskDropList;
	int[][] callEnemys;
	/**
	 * Read on the attacker by tryAttack, and cleared there when the alternate branch runs.
	 */
	public boolean pendingDrop;

	/**
	 * Set only for showType 2 attacks. It is stepped in execute and updated in update, and draw
	 * paints it twice, behind and in front.
	 */
	ActionState skillEffect;
	/**
	 * Set by startAttack and read by handleCollide and hitAll.
	 */
	SkillConfig currentAttack;
	/**
	 * execute drops skillEffect as soon as this is false.
	 */
	boolean attacking;

	/**
	 * Only camps 1 and 2 take part in isOpponent and isEnemy. Camp 1 also picks the red damage
	 * image and icon action 2.
	 */
	public int camp;
	AiConfig aiConfig;
	
	/**
	 * 视野距离
	 */
	public int seeDistance;
	/**
	 * 近距离攻击准备点
	 */
	public int nearDistance;
	/**
	 * 远距离攻击准备点
	 */
	public int farDistance;
	/**
	 * 绕圈距离
	 */
	public int circleDistance;
	/**
	 * 警戒距离
	 */
	public int alertDistance;
	
	
	
	/**
	 * 巡逻半径
	 */
	public int patrolDistance;
	/**
	 * 跟随距离
	 */
	public int followDistance;

	de.enough.polish.android.lcdui.Image  wjzImage,damageImageB,critImage;
	/**
	 * The width and height values are cached in onLoad when each image is first loaded. wjzOffset
	 * and wjzOffsetB are the rise counters for the two counterState frames.
	 */
	int critWidth,critHeight,wjzWidth,wjzHalfHeight,wjzOffset,wjzOffsetB;
	boolean isCrit;
	Random random = new Random();
	/** 受击提示状态：0—无，1、2—显示提示图 */
	int counterState;

	/**
	 * 头顶护盾和光环
	 */
	MapObject2 shieldEffect;
	/**
	 * Both are built lazily from GameStage templates the first time recentlyHit is true at paint
	 * time.
	 */
	MapObject2 auraEffect;

	public int level = 0;// 等级
	public int exp = 0;// 经验
	public int coin = 0;
	public int speed = 5;// 速度

	/**
	 * setProperty copies the first hp value into hpTotal while hpTotal is still 0.
	 */
	public int hp = 0;// 体力
	public int hpBase = 0;
	public int hpTotal = 0;
	public int ap = 0;// 攻击
	public int apBase = 0;
	public int dp = 0;// 防御
	public int dpBase = 0;
	public int sp = 0;// 灵力
	public int spBase = 0;
	public int mp = 0;// 真气
	public int mpBase = 0;

	/**
	 * Updated once per update call, after the AI and the pendingState step.
	 */
	FlyBehavior updater = new FlyBehavior(this);
	/**
	 * pendingCommand holds the direction code: the high nibble is read as an axis, the low nibble
	 * as a facing. The field is null after onUnload.
	 */
	public ActionManager stateMachine = new ActionManager(this);

	public int updateCount = 0;

	/**
	 * The high nibble of configBit picks the edge pair, and val is capped to that pair's
	 * difference. Example: 32 with left 10 and right 4 caps val 9 to 6. Unknown nibbles return val
	 * unchanged.
	 */
	public static int clampToEdge(int val, int configBit, int left, int top,
			int right, int bottom) {
		// If the pair is reversed, the cap goes negative. For example, 32 with left 4 and right 10
		// caps val 9 to -6.
		int direction = configBit & 0xF0;
		if (direction == 32) {
			if (left - right < val) {
				val = left - right;
			}
		} else if (direction == 48) {
			if (right - left < val) {
				val = right - left;
			}
		} else if (direction == 0) {
			if (top - bottom < val) {
				val = top - bottom;
			}
		} else if (direction == 16) {
			if (bottom - top < val) {
				val = bottom - top;
			}
		}
		return val;
	}

	/**
	 * Entry layout is [value, rise, style]. drawDamageNumbers adds 10 to rise per paint and drops
	 * the entry once it reaches 100, about ten paints. Style 0 uses the camp image, 1 uses
	 * damageImageHeal, 2 and 3 use damageImageB, and 4 uses the crit icon.
	 */
	public final void addDamageNumber(int value, int style) {
		// Created on first use, so a new actor with no hits yet has a null list.
		if (this.damageNumbers == null) {
			this.damageNumbers = new Vector();
		}
		int[] entry = new int[3];
		entry[0] = value;
		entry[1] = 0;
		entry[2] = style;
		this.damageNumbers.addElement(entry);
	}

	public final ActorBehavior getCurrentState() {
		// execute null-checks this result before calling update on it.
		return this.stateMachine.getState(this.stateMachine.currentState);
	}


	/**
	 * 按位显示飘动数字，每一位一个精灵
	 * @param x
	 * @param y
	 * @param footHeight
	 * @param val
	 */
	public static void showFloatingNumber(int x, int y, int footHeight, int val) {
		// The first digit is shifted left by n*w/2 - w/2 so the row centres on x. Example: "123"
		// with w = 10 puts digits at x-10, x and x+10. '-' uses frame 10, and digits use frames 0
		// to 9.
		String digits = new StringBuilder().append(val).toString();
		// Each character becomes its own StepAction copied from numberTemplate. A '-' sign takes a
		// slot and counts toward the width. Example: -5 with w 10 gives n*w/2 - w/2 = 5, so the
		// sign sits at x-5 and the digit at x+5.
		for (int i = 0; i < digits.length(); i++) {
			StepAction digit = new StepAction();
			GameStage.instance.numberTemplate.copyTo(digit);
			digit.setProperty("aid",
					new StringBuilder().append(2).toString());
			if (i == 0) {
				x = x
						- (digits.length() * digit.getWidth() / 2 - digit.getWidth() / 2);
				digit.setX(x);
			} else {
				x = x + digit.getWidth();
				digit.setX(x);
			}
			digit.setY(y);
			digit.setFootHeight(footHeight);
			digit.counter = 0;
			digit.stepLimit = 3;
			digit.accumulated = 2;
			digit.increment = 1;
			if (digits.charAt(i) == '-') {
				digit.animator.setFrame(10);
			} else {
				// Each digit character parses to 0 through 9, which is used directly as the frame
				// index.
				digit.animator.setFrame(UiUtils.parseIntOr(String
						.valueOf(digits.charAt(i)), 0));
			}
			// Layer 2 is the same layer showIcon uses for hit icons.
			GameStage.world.addSpriteToLayer(2, digit);

		}
	}

	/**
	 * Empty hook. onLoad calls it after super.onLoad so that subclasses can register their states.
	 */
	public void initState() {
	}

	public void drawHpBar(de.enough.polish.android.lcdui.Graphics g, int offsetX, int offsetY) {
		// The bar shows only within 1500 ms of lastHitMillis, which recordAttacker sets only for
		// player hits. It is 28 px wide, with a 29x4 outline, centred by offset 14. Example: hp 50
		// of 200 fills 7 px. hpTotal must be nonzero; paint checks this before calling.
		long elapsed = System.currentTimeMillis() - this.lastHitMillis;
		if (elapsed <= 1500) {
			// The 28 px bar starts 14 px left of getX. It sits 7 px above the foot height and the
			// vertical offset.
			int x = getX() - 14 - offsetX;
			int y = getY() - getOffsetY() - getFootHeight() - 7 - offsetY;
			g.setColor(0xffffff);
			g.drawRect(x - 1, y - 1, 29, 4);
			g.setColor(0xff0000);
            g.fillRect(x, y, this.hp * 28 / this.hpTotal, 3);
		}
	}

	private void recordAttacker(MapActor source) {
		// Only hits from the player reach here, and only on actors with an AI controller. Those
		// hits make the hero that controller's target.
		if (source.objMapId == 1 && this.aiController != null) {
			this.lastHitMillis = System.currentTimeMillis();
			// 标记玩家攻击
			this.aiController.target = GameStage.hero;
		}
	}

	/**
	 * 是否正处于攻击、受击等繁忙状态
	 * 
	 * @return 是否繁忙
	 */
	public final boolean isActing() {
		// Busy states make attackBy and attackWithSkill return early. State 27 is always busy for
		// the player, but for others only while the hero is not in state 29.
		int state = this.stateMachine.currentState;
		return state == 20 || (state == 27 && isPlayer())
				|| (state == 27 && GameStage.hero.stateMachine.currentState != 29)|| state == 5
				|| state == 4;
	}

	@Override
	public final void execute() {
		// The effect advances one frame per tick. On the last frame, or once attacking is false,
		// the object returns to idle, which only leaves state 7, and the effect is dropped.
		if (skillEffect != null) {
			if (skillEffect.getFrameIndex() == skillEffect.getFrameCount() - 1
					|| !attacking) { // 最后一帧
				returnToIdle();
				skillEffect = null;
			} else {
				skillEffect.animator.nextFrame();
			}

		}
		// The behaviour update runs after the effect step, so an effect that just ended has
		// already returned the actor to idle.
		ActorBehavior state = this.getCurrentState();
		if (state != null) {
			state.update();
		}
	}


	/**
	 * Only typeId 5 with a script runs "<scriptName>_d" onHP30, once, when hp falls below 30% of
	 * hpTotal in integer math (hpTotal 1000 gives a threshold of 300). The flag is set even if the
	 * script is missing or throws. The hit that trips it skips tryAttack.
	 */
	private void afterHit(MapActor source) {
		// --------------血量告警--------------------------
		if (this.typeId == 5) {
			if (this.hpAlarmTriggered == false) {
				if (this.hp < this.hpTotal * 30 / 100) {
					if (this.scriptName != null) {
						try {
							ScriptRunner runner = ScriptRunner
									.getScript(this.scriptName + "_d");
							if (runner != null) {
								runner.load();
								Vector params = new Vector();
								// onHP30 gets an empty parameter list, unlike onDie, which passes
								// objMapId and the position.
								runner.enqueue("onHP30", params);
							}
						} catch (Exception ex) {
							System.out.println("MapObject_NPC执行脚本错误onHP30");
						}
					}
					this.hpAlarmTriggered = true;
					return;
				}
			}
		}
		// --------------攻击动作--------------------------
		tryAttack(source);
	}


	/**
	 * Reaction to a hit. Since && binds tighter than ||, the outer test reads
	 * ((!source.pendingDrop && hp > 0) || !isCombatant()) && (hp > 0 || typeId != 51). When it
	 * passes, state 20 is used while in battle with the hero in state 6 or 37, or whenever the
	 * hero is in state 39. Otherwise state 4 is used unless already in 27, and state 5 is used
	 * only for a flying type at hp <= 0. Each state is entered only if this object has it. The
	 * camp icon is always shown.
	 */
	private void tryAttack(MapActor source) {
		// Set on every hit that reaches the reaction step, including misses from attackWithSkill.
		this.attacked = true;
		if ((!source.pendingDrop && this.hp > 0 || !isCombatant())
				&& (this.hp > 0 || this.typeId != 51)) {
			if (isCombatant()
					&& (GameStage.hero.stateMachine.currentState == 6 || GameStage.hero.stateMachine.currentState == 37)
					|| GameStage.hero.stateMachine.currentState == 39) {
				if (this.getStateItem(20) != null) {
					faceTarget(source);
					this.setState(20);
				}
			} else if (this.typeId != 50 && this.typeId != 53 || this.hp > 0) {
				if (stateMachine.currentState != 27 && this.getStateItem(4) != null) {
					faceTarget(source);

					this.setState(4);
				}
			} else if (this.getStateItem(5) != null) {
				faceTarget(source);

				this.setState(5);
			}
		} else {
			// Reached, for example, by a combatant whose hp is already 0 or less. It is also
			// reached by a hit on a live combatant while the source's pendingDrop is set, and that
			// flag is consumed here.
			if (this.getStateItem(20) != null) {
				faceTarget(source);
				this.setState(20);
			}
			source.pendingDrop = false;
		}
		// The icon is added on every reaction, whichever state branch ran.
		this.showIcon(this.camp);
	}

	public final void returnToIdle() {
		// Only state 7 returns to state 1, so other states keep running after a skill effect ends.
		if (this.stateMachine != null && this.stateMachine.currentState == 7) {
			this.setState(1);
		}
	}

	/**
	 * 普通攻击受击处理
	 * 
	 * @param source
	 */
	public void attackBy(MapActor source) {
		// Order matters here. Sources of type 200 never deal damage, and busy targets ignore hits.
		// While the player is in state 29, retreated lets each target be hit only once.
		// recordAttacker runs before the dodge roll, so a dodged player hit still refreshes the HP
		// bar timer and retargets the AI.
		if (source.typeId == 200) {
			return;
		}
		if (isActing()) {
			return;
		}
		if (source.isPlayer() && source.stateMachine.currentState == 29) {
			if (this.retreated) {
				return;
			}
			this.retreated = true;
		}

		recordAttacker(source);
		/**闪避或无敌时不受伤害*/
		if(this.updateDodgeState()) {
			return;
		}
		/**攻击方按几率回血*/
		if (UiUtils.chance(source.healRate)) {
			source.hp = source.hp + source.healAmount;
			if (source.hp > source.hpTotal) {
				source.hp = source.hpTotal;
			}
		}
		/**按几率无视防御*/
		int defense;
		// A successful roll drops defense to 0 for this hit only.
		if (UiUtils.chance(source.ignoreDefense)) {
			defense = 0;
		} else {
			defense = this.dp;
		}

		// Damage is calcDamage minus defense, at least 1, doubled on a crit, then negated because
		// it is added to hp. Example: calcDamage 50 and dp 20 give 30, or -60 with a crit. hp is
		// not clamped at 0 here.
		int power = calcDamage(source) - defense;
		if (power <= 0)
			power = 1;
		int crit = 1;

		if (rollCritical(source)) {
			crit = 2;
		}
		power = -power * crit;
		// Only the hero's crits shake the world, and a shake already running is not restarted.
		if (source == GameStage.hero && crit == 2) {
			Player.clearHooks();
			if (!GameStage.world.shaking) {
				GameStage.world.startShake(source.getFrameCount());
			}
		}

		// Crits use style 1, which drawDamageNumbers paints with damageImageHeal. Normal hits use
		// style 0 with the camp image.
		addDamageNumber(power, crit == 2 ? 1 : 0);
		this.hp += power;
		// Every player hit that gets past the dodge feeds the hero's combo.
		if (source.isPlayer()) {
			GameStage.hero.startCombo();
		}
		// Death is not handled here; afterHit runs whatever hp has become.
		afterHit(source);
	}

	/**
	 * 技能攻击受击处理
	 * @param source
	 * @param skill
	 */
	public void attackWithSkill(MapActor source, SkillConfig skill) {
		if (source.typeId == 200) {
			return;
		}
		// Same guards as attackBy, but skill hits skip the state 29 single-hit rule, the attacker
		// heal and the ignoreDefense roll.
		if (isActing()) {
			return;
		}
		recordAttacker(source);
		/**闪避或无敌时不受伤害*/
		if(this.updateDodgeState()) {
			return;
		}
		int defense = this.dp;
		// firstPro decides whether the skill lands. On a miss, power stays 0 and no damage is
		// applied below.
		boolean hit = UiUtils.chance(skill.firstPro);
		int power = 0;
		if (hit) {
			power = UiUtils.roundHundreds(source.ap * skill.ap);
		}
		if (skill.type == 6) {
			if (skill.tool != null) {
				// For type 6, the tool's hp is added to power, but damage is only applied when
				// firstPro hit.
				power = power + skill.tool.hp;
				if(skill.tool.addBuffer!=null&&skill.tool.addBuffer.length>0){
					UiUtils.chance(skill.tool.addBuffer[0]);
				}
				if(skill.tool.deleteBuffer!=null&&skill.tool.deleteBuffer.length>0){
					UiUtils.chance(skill.tool.deleteBuffer[0]);
				}
			}
		} else {
			// Non-type-6 hits gain 1 point, and misses are forced to 0.
			power = hit ? (power + 1) : 0;
			UiUtils.chance(skill.secondPro);
			UiUtils.chance(skill.thirdPro);
		}
		/**最终攻击力*/
		power -= defense;
		if (hit) {
			if (power <= 0)
				power = 1;
			int crit = 1;

			if (rollCritical(source)) {
				crit = 2;
			}
			power = -power * crit;
			addDamageNumber(power, crit == 2 ? 1 : 0);
			this.hp += power;
		}
		// afterHit runs even on a miss, so the target still reacts and shows its icon.
		afterHit(source);
	}

	/**
	 * Squared distances avoid a square root. Example: dx 30 and dy 40 give 2500, which is still in
	 * range for seeDistance 50.
	 */
	public final boolean isInSeeRange() {
		boolean inRange = true;
		int dx = Math.abs(this.getX() - GameStage.hero.getX());
		int dy = Math.abs(getY() - GameStage.hero.getY());
		if ((dx * dx + dy * dy) > (this.seeDistance * this.seeDistance)) {
			inRange = false;
		} 
		return inRange;
	}

	/**
	 * Always true for flying types or out of see range. Otherwise, with direction low nibble 0, a
	 * target is reachable only at x <= own x; with any other nibble, only at x > own x.
	 */
	public final boolean canReach(int targetX) {
		boolean reachable = true;
		// Flying actors, and actors the hero is out of sight of, always report reachable.
		if (!isFlying() && isInSeeRange()) {
			int x1 = this.getX();
			int facing = this.stateMachine.pendingCommand & 0xF;
			if (facing == 0) {
				if (targetX > x1) {
					reachable = false;
				}
			} else {
				if (targetX <= x1) {
					reachable = false;
				}
			}
		}
		return reachable;
	}

	/**
	 * currentAttack must be set by startAttack first. Modes 8, 2 and 3 hit all enemies overlapping
	 * source, and mode 1 spawns a wave.
	 */
	public final void handleCollide(MapObject2 source) {
		if (this.currentAttack.type == 8 || this.currentAttack.type == 2
				|| this.currentAttack.type == 3) {
			// Every enemy overlapping source is hit, not only the first one.
			hitAll(source);
		} else if (this.currentAttack.type == 1) {
			GameStage.instance.strikeEnemiesOnScreen();
		}
	}

	/**
	 * Uses isEnemy rather than isOpponent, and returns true if at least one target was hit.
	 */
	public final boolean hitAll(MapObject2 source) {
		Vector sprites = GameStage.world.getVisibleMainLayerSprites();
		boolean hit = false;
		for (int i = 0; i < sprites.size(); i++) {
			MapActor other = (MapActor) sprites.elementAt(i);
			if (this.isEnemy(other)) {
				// The test is against source's animator, not this actor's. This actor is passed as
				// the attacker, with currentAttack.
				if (Sprite.checkCollision(source.animator, other.animator)) {
					other.attackWithSkill(this, this.currentAttack);
					hit = true;
				}
			}
		}
		return hit;
	}

	public final void gotoStateAndDir(int stateIndex, int direction) {
		// A negative argument skips that step, so -1 can change only the state or only the
		// direction.
		if (stateIndex >= 0) {
			this.setState(stateIndex);
		}
		if (direction >= 0) {
			this.setDirection(direction);
		}
	}

	public final boolean isFacingLeft() {
		return (this.stateMachine.pendingCommand & 0xF) == 0;
	}


	/**
	 * Sets 49 when the target's low nibble is 0 and 32 when it is 1; other values leave direction
	 * unchanged.
	 */
	public final void faceTarget(MapActor target) {
		if (target != null && this.stateMachine != null) {
			// The new low nibble is the opposite of the target's. Target 0 gives 49 (low 1), and
			// target 1 gives 32 (low 0).
			int dir = target.stateMachine.pendingCommand & 0xF;
			if (dir == 0) {
				this.setDirection(49);
			} else if (dir == 1) {
				this.setDirection(32);
			}
		}
	}

	
	/**
	 * Paint order matters. The skill effect's back pass comes before the sprite and its front pass
	 * after the children. The HP bar is drawn only for types 2 to 5 with hpTotal > 0, and damage
	 * numbers only while hp > 0.
	 */
	@Override
	public void draw(de.enough.polish.android.lcdui.Graphics g, int dx, int dy) {
		if (this.skillEffect != null) {
			// The effect is moved to the actor on every paint, so it follows movement.
			this.skillEffect.animator.posX = this.getX();
			this.skillEffect.animator.posY = this.getY();
			this.skillEffect.animator.paintFrame(g, dx, dy, true, true,
					this.skillEffect.animator.posY - dy);
		}
		if (this.typeId != 50) {
			drawDialog(g, dx, dy);
		}
		
        // The shield is painted under the sprite and the aura over it. Both appear only while
        // recentlyHit.
        drawShield(g, dx, dy);
		this.animator.paint(g, dx, dy);
		drawAura(g, dx, dy);
		drawEffects(g, dx, dy);
		if (this.hp > 0) {
		      if (hpTotal > 0&&(this.typeId == 5||this.typeId == 2||this.typeId == 4||this.typeId == 3)) {
				drawHpBar(g, dx, dy);
			}
			drawDamageNumbers(g, dx, dy);
		}
		// Children are painted after damage numbers and before the front pass of the skill effect.
		this.drawChild(g, dx, dy);
		if (this.skillEffect != null) {
			this.skillEffect.animator.paintFrame(g, dx, dy, true, false,
					this.skillEffect.animator.posY - dy);
		}
	}
	

	/**
	 * i-- after a removal keeps the next effect from being skipped.
	 */
	public final void drawEffects(de.enough.polish.android.lcdui.Graphics g, int dx, int dy) {
		for (int i = 0; i < this.floatingEffects.size(); i++) {
			MapObject effect = (MapObject) this.floatingEffects.elementAt(i);
			// Effects are repositioned onto the actor before each paint.
			effect.setY(getY());
			effect.setX(getX());
			effect.paint(g, dx, dy);
			// An effect is removed after its final paint, so its last frame is still shown.
			if (effect.done) {
				this.floatingEffects.removeElementAt(i);
				effect.onUnload();
				i--;
			}
		}
	}

	/**
	 * With show false, every effect matching both afile and act is removed. New effects sit 3 px
	 * above the head.
	 */
	public final void addEffect(String id, int act, boolean show) {
		if (show) {
			MapObject2 effect = new MapObject2();
			effect.setProperty("afile", id);
			effect.setProperty("aid", new StringBuilder().append(act).toString());
			effect.onLoad();
			// Foot height is raised to the actor's top plus 3 px, putting the effect above the
			// head.
			effect.setFootHeight((getFootHeight() + this.getHeight()) + 3);
			effect.animator.setFrame(0);
			this.floatingEffects.addElement(effect);
		} else {
			for (int i = 0; i < this.floatingEffects.size(); i++) {
				MapObject2 effect = (MapObject2) this.floatingEffects.elementAt(i);
				if (effect.animFile.equals(id) && effect.animId == act) {
					this.floatingEffects.removeElementAt(i);
					i--;
				}
			}
		}
	}

	public final ActionState createAttackEffect(SkillConfig skill) {
		ActionState effect = new ActionState();
		// Type 6 skills always use the shared skill image key; other types use the skill's own
		// afile.
		if (skill.type == 6) {
			effect.setProperty("afile", GameData.skill02ImageKey);
		} else {
			effect.setProperty("afile", skill.afile);
		}
		effect.setX(getX());
		effect.setY(getY());
		effect.start(this, skill);
		return effect;
	}


	private void setMoveStyle(SlideState slide, boolean run) {
		if (run) {
			// Running uses speedBase 12 and walking uses 10. The player takes actions from
			// Player.pairTable and everyone else from Hero.actionTable.
			slide.speedBase = 12;
			if (this.isPlayer()) {
				slide.actions = Player.pairTable[4];
			} else {
				slide.actions = Hero.actionTable[3];
			}
		} else {
			slide.speedBase = 10;
			if (this.isPlayer()) {
				slide.actions = Player.pairTable[3];
			} else {
				slide.actions = Hero.actionTable[1];
			}
		}
	}

	/**
	 * The state 9 slot is reused, and its actions are refreshed on every call.
	 */
	final void moveTo(int targetX, int targetY, boolean run) {
		// getStateItem must return a SlideState for slot 9, or the cast fails.
		SlideState slide = (SlideState) this.getStateItem(9);
		if (slide == null) {
			slide = new SlideState(this);
			setMoveStyle(slide, run);
			this.addState(slide);
		} else {
			setMoveStyle(slide, run);
		}
		slide.targetX = targetX;
		slide.targetY = targetY;
		this.stateMachine.setState(9);
	}

	public final void addState(ActorBehavior state) {
		// No duplicate check is made. Callers look the slot up with getStateItem first, as moveTo,
		// playAction, pauseActor and startAttack do.
		this.stateMachine.states.addElement(state);
	}

	/**
	 * The roll is (nextInt() % 8) * power. Java's % keeps the sign, so the factor is anywhere from
	 * -7 to 7 and the result can lower power as well as raise it. States 29 and 6 both test
	 * currentState, so only one of them applies, but hero attackMode 4 stacks with either.
	 */
	public final int calcDamage(MapActor source) {
		int power = source.ap;
		int roll;
		// The multipliers apply only to player sources. Non-player sources use plain ap before the
		// random roll.
		if (source.isPlayer()) {
			if (source.stateMachine.currentState == 29) {
				power = UiUtils.roundHundreds(power * 125);
			}
			if (source.stateMachine.currentState == 6) {
				power = UiUtils.roundHundreds(power * 160);
			}
			// The combo multiplier is read from the hero, not from source, and it can stack with
			// either state multiplier.
			if (GameStage.hero.lastComboIndex == 4) {
				power = UiUtils.roundHundreds(power * 150);
			}
			roll = random.nextInt() % 8 * power;
		} else {
			roll = random.nextInt() % 8 * power;
		}
		return power + UiUtils.roundHundreds(roll);
	}

	/**
	 * Type 5 needs a state 5 object; its die action length drives the blink and a flash four times
	 * as long. Kills of non-player objects bump hero counters. dropExp doubles under hero
	 * autoMode. The onDie script receives objMapId, x and y, and NPC types record the flag
	 * "<mapId>_<objMapId>".
	 */
	public void onDie() {
		// done is set before any counters, exp or drops are processed.
		this.done = true;
		if (this.typeId == 5) {
			ActorBehavior dieState = this.getStateItem(5);
			short actionIndex = dieState.actions[this.stateMachine.pendingCommand
					& 0xF];
			short frameCount = this.animator.getFrameCountForAction(actionIndex);
			GameStage.world.startBlink(frameCount);
			GameStage.world.startFlash(frameCount * 4);
		}
		// Any non-player death counts as a kill, and it also counts as a combo kill while
		// comboActive is true.
		if (this.objMapId != 1) {
			if (this.comboActive) {
				GameStage.hero.comboKillCount = GameStage.hero.comboKillCount + 1;
			}
			GameStage.hero.killCount = GameStage.hero.killCount + 1;
		}
		// addedDamage holds the exp to award. Example: dropExp 40 in autoMode gives 80.
		int addedDamage = this.dropExp;
		com.brivira.ajqx.PurchaseManager purchase = com.brivira.ajqx.PurchaseManager.current;
		com.brivira.ajqx.PurchaseManager.restoreDoubleExp();
		if (GameStage.hero.autoMode) {
			addedDamage = 2 * addedDamage;
		}
		GameStage.hero.addExp(addedDamage);
		// 怪物掉落
		dropItems();
		if (this.scriptName != null) {
			try {
				ScriptRunner runner = ScriptRunner.getScript(this.scriptName
						+ "_d");
				if (runner != null) {
					runner.load();
					Vector params = new Vector();
					// onDie receives objMapId, then x, then y, as Integer objects.
					params.addElement(new Integer(objMapId));
					params.addElement(new Integer(this.getX()));
					params.addElement(new Integer(this.getY()));
					runner.enqueue("onDie", params);
				}
			} catch (Exception ex) {
				System.out.println("MapObject_NPC执行脚本错误onDie");
			}
		}
		// The flag key joins the current map id and objMapId with "_".
		if (this.isNpcType()) {
			GameStage.world.addFlag(GameStage.world.mapId + "_" + this.objMapId);
		}
		GameStage.instance.dataStore.enableIfIdle();

	}

	/**
	 * commonDropRate is [chance, count]. After the chance passes, the list is scanned repeatedly,
	 * each entry rolling its own chance, until count rolls succeed or no entry has a chance above
	 * 0. A roll whose item id fails to load still counts, and so does a failed placement, which
	 * drops nothing and starts the next scan. A count of 1 drops at the owner's spot. Larger
	 * counts try up to 500 random offsets within about ±79 px on each axis, on a passable tile
	 * that is not blocked.
	 */
	public final void dropItems() {
		if (this.commonDropRate != null) {
			if (UiUtils.chance(commonDropRate[0])) {
				if (this.commonDropList != null) {
					int dropCount = 0;
					boolean canDrop = true;
					// Example: rate [30, 2] with list rates 50 and 0. After the 30 roll passes,
					// scans repeat, and only the first entry can drop, until it has succeeded
					// twice.
					while (canDrop && dropCount < this.commonDropRate[1]) {
						canDrop = false;
						for (int i = 0; i < this.commonDropList.length; i++) {
							// canDrop is rebuilt on each scan. If every rate is 0 or unparseable,
							// the while loop ends after one scan.
							canDrop |= UiUtils.parseIntOr(this.commonDropList[i][1], 0) > 0;
							if (UiUtils.chance(UiUtils
									.parseIntOr(
											this.commonDropList[i][1],
											0))) {
								Item item = ItemSlot
										.loadItem(this.commonDropList[i][0]);
								if (item == null) {
									System.out.println("物品:"
											+ this.commonDropList[i][0]
											+ "不存在...");
								}
								if (item != null) {
									Summoner drop = new Summoner();
									drop.linkedItem = item;
									if (this.commonDropRate[1] == 1) {
										drop.setX(this.getX());
										drop.setY(this.getY());
									} else {
										Bounds box = drop.getBounds();
										int counter=0;
										// 最多尝试500次寻找可放置的位置
										while (counter < 500) {
											counter++;
											// nextInt() % 80 ranges from -79 to 79, so drops land
											// within that box around the owner.
											box.left = (short)this.getX() +(random.nextInt() % 80);
											box.top = (short)this.getY() + (random.nextInt() % 80);
											if (GameStage.world.checkPassable(box) == 0) {
												if (drop.isBlocked(0, 0)==false) {
													// The position uses box.left plus half of box.right,
													// and box.top plus half of box.bottom.
													drop.setX(box.left
															+ box.right / 2);
													drop.setY(box.bottom / 2
															+ box.top);
													break;
												}
											}
										}
										// After 500 failed tries, the drop is counted and the for
										// loop breaks, so the next while scan starts from the
										// first entry.
										if (counter>=500) {
											System.out.println("掉落物品分布失败");
											dropCount++;
											break;
										}
									}
									// The drop's image is the item icon, taken from the items
									// sheet by iconId.
									drop.setProperty("afile", GameData.itemsImageKey);
									drop.setProperty("aid", new StringBuilder().append(item
											.iconId).toString());
									drop.onLoad();
									if (GameStage.world.mapId == 1) {
										if (GameStage.hero.inTutorial) {
										}
									}
									GameStage.world.addSprite(drop);
								}
								// The count rises for every successful roll, including rolls whose
								// item failed to load.
								dropCount++;
								if (dropCount == this.commonDropRate[1]) {
									break;
								}
							}
						}
					}
				}
			}
		}

		UiUtils.chance(taskDropRate);
	}

	/**
	 * The same action fills all four direction slots so any facing shows it.
	 */
	final void playAction(int action, int loops, boolean removeAfter) {
		// The state 16 slot is reused and its fields are reset on every call.
		CountdownState countdown = (CountdownState) getStateItem(16);
		if (countdown == null) {
			countdown = new CountdownState(this);
			this.addState(countdown);
		}
		countdown.limit = loops;
		countdown.triggerNext = removeAfter;
		countdown.elapsed = 0;
		countdown.actions = new short[] { (short) action, (short) action, (short) action,
				(short) action };
		this.setState(16);
	}

	/**
	 * super.onLoad runs first so the properties are set before initState and the init script run.
	 * Each image is loaded only while its field is null. An empty scriptName skips
	 * "<scriptName>_i".
	 */
	@Override
	public void onLoad() {
		super.onLoad();
		this.initState(); // 初始化动作
		// Every load starts with direction 32, before the init script can change it.
		this.setDirection(32);
		// The dialog object is rebuilt on each load; onUnload drops it.
		dialog = new MapObject2();
		dialog.setProperty("afile", "sk_01_b");
		dialog.animId = 3;
		dialog.onLoad();
		if (damageImageRed == null) {
			damageImageRed = ImageUtil.loadImage("ui_n02", true);
		}
		if (damageImageNormal == null) {
			damageImageNormal = ImageUtil.loadImage("ui_n01", true);
		}
		if (damageImageB == null) {
			damageImageB = ImageUtil.loadImage("ui_n07", true);
		}
		if (critImage == null) {
			critImage = ImageUtil.loadImage("ui_jyt", true);
			critWidth=critImage.getWidth();
			critHeight=critImage.getHeight();
		}
		if (damageImageHeal == null) {
			damageImageHeal = ImageUtil.loadImage("ui_n05", true);
		}
		if(wjzImage == null){
			wjzImage=ImageUtil.loadImage("ui_wjz", true);
			wjzWidth=wjzImage.getWidth();
			wjzHalfHeight=wjzImage.getHeight()/2;
		}
		// onInit receives only objMapId. It is invoked at once, while the other scripts are
		// enqueued.
		Vector args = new Vector();
		args.addElement(new Integer(this.objMapId));
		if (this.scriptName != null && !this.scriptName.equals("")) {
			try {
				ScriptRunner runner = ScriptRunner
						.getScript(this.scriptName + "_i");
				if (runner != null) {
					runner.load();
					runner.invoke("onInit", args);
				}
			} catch (Exception ex) {
				System.out.println("MapObject_小怪执行脚本错误_初始化");
			}
		}
	}

	/**
	 * After unload, stateMachine and floatingEffects are null, so no state or effect method may be
	 * called.
	 */
	@Override
	public void onUnload() {
		if (this.dialog != null) {
			// The cached shadowID resource is released only when a dialog exists.
			ResourceCache.getInstance().release(shadowID);
			dialog = null;
		}
		if (this.stateMachine != null) {
			this.stateMachine.states.removeAllElements();
			this.stateMachine = null;
		}
		if (this.floatingEffects != null) {
			this.floatingEffects.removeAllElements();
			this.floatingEffects = null;
		}
		skillEffect = null;
		// The parent unload runs last, after this class has cleared its own state.
		super.onUnload();
	}

	protected final void setState(int state) {
		this.stateMachine.setState(state);
	}

	protected final void setDirection(int direction) {
		this.stateMachine.setCommand(direction);
	}

	public final ActorBehavior getStateItem(int state) {
		return this.stateMachine.getState(state);
	}

	@Override
	public String getProperty(String key) {
		// Keys are matched in order, and anything unknown falls back to the parent's properties.
		if (key.equals("lv")) {
			return String.valueOf(level);
		} else if (key.equals("exp")) {
			return String.valueOf(exp);
		} else if (key.equals("nextExp")) {
			return String.valueOf(nextExp);
		} else if (key.equals("coin")) {
			return String.valueOf(coin);
		} else if (key.equals("speed")) {
			return String.valueOf(speed);
		} else if (key.equals("direction")) {
			return String.valueOf(this.stateMachine.pendingCommand);
		} else if (key.equals("hp")) {
			return String.valueOf(this.hp);
		} else if (key.equals("hpTotal")) {
			return String.valueOf(this.hpTotal);
		} else if (key.equals("hpBase")) {
			return String.valueOf(this.hpBase);
		} else if (key.equals("ap")) {
			return String.valueOf(this.ap);
		} else if (key.equals("apBase")) {
			return String.valueOf(this.apBase);
		} else if (key.equals("dp")) {
			return String.valueOf(this.dp);
		} else if (key.equals("dpBase")) {
			return String.valueOf(this.dpBase);
		} else if (key.equals("mp")) {
			return String.valueOf(this.mp);
		} else if (key.equals("hitRate")) {
			return String.valueOf(this.hitRate);
		} else if (key.equals("dodgeRate")) {
			return String.valueOf(this.dodgeRate);
		} else if (key.equals("dodgeRateBase")) {
			return String.valueOf(this.dodgeRateBase);
		} else if (key.equals("attackRate")) {
			return String.valueOf(this.attackRate);
		} else if (key.equals("dieRate")) {
			return String.valueOf(this.dieRate);
		} else if (key.equals("shadowID")) {
			// A null shadowID comes back as the text "null".
			return String.valueOf(this.shadowID);
		} else if (key.equals("float")) {
			return String.valueOf(this.floating);
		} else if (key.equals("aiType")) {
			return String.valueOf(this.aiType);
		} else if (key.equals("aiParam")) {
			return String.valueOf(this.aiParam);
		} else if (key.equals("dialogResID")) {
			// Returned as is, so this can be null.
			return this.dialogResID;
		} else if (key.equals("isFly")) {
			return String.valueOf(this.isFly);
		} else if (key.equals("isBack")) {
			return String.valueOf(this.isBack);
		} else if (key.equals("dropExp")) {
			return String.valueOf(this.dropExp);
		} else if (key.equals("dropMoneyRate")) {
			return String.valueOf(this.dropMoneyRate);
		} else if (key.equals("dropMoney")) {
			return String.valueOf(this.dropMoney);
		} else if (key.equals("commonDropRate")) {
			return "" + this.commonDropRate;
		} else if (key.equals("commonDropList")) {
			return "" + this.commonDropList;
		} else if (key.equals("taskDropRate")) {
			return String.valueOf(this.taskDropRate);
		} else if (key.equals("taskDropList")) {
			return "" + this.taskDropList;
		} else if (key.equals("callEnemys")) {
			return "" + this.callEnemys;
		} else if (key.equals("patrolDistance")) {
			return String.valueOf(this.patrolDistance);
		} else if (key.equals("followDistance")) {
			return String.valueOf(this.followDistance);
		} else if (key.equals("seeDistance")) {
			return String.valueOf(this.seeDistance);
		} else if (key.equals("nearDistance")) {
			return String.valueOf(this.nearDistance);
		} else if (key.equals("farDistance")) {
			return String.valueOf(this.farDistance);
		} else if (key.equals("circleDistance")) {
			return String.valueOf(this.circleDistance);
		} else if (key.equals("alertDistance")) {
			return String.valueOf(this.alertDistance);
		}
		return super.getProperty(key);
	}

	@Override
	public void setProperty(String key, String value) {
		if (key.equals("lv")) {
			// For most numeric keys, unparseable text keeps the current value.
			level = UiUtils.parseIntOr(value, level);
		} else if (key.equals("exp")) {
			exp = UiUtils.parseIntOr(value, exp);
		} else if (key.equals("nextExp")) {
			nextExp = UiUtils.parseIntOr(value, nextExp);
		} else if (key.equals("coin")) {
			coin = UiUtils.parseIntOr(value, coin);
		} else if (key.equals("speed")) {
			speed = UiUtils.parseIntOr(value, speed);
		} else if (key.equals("doNothing")) {
			// A value of 0, or unparseable input, sets skipTurn; any other number clears it.
			this.skipTurn = UiUtils.parseIntOr(value, 0) == 0 ? true : false;
		} else if (key.equals("direction")) {
			// The config value moves into the high nibble: 1 gives 16, 2 gives 32 and 3 gives 49
			// (48 | 1). The low nibble is otherwise 0, and -1 or unparseable input leaves
			// direction unchanged.
			int direction = UiUtils.parseIntOr(value, -1);
			if (direction != -1) {
				// 配置值左移4位得到朝向码
				direction = direction << 4;
				if (direction == 32) {
					direction = direction | 0;
				} else if (direction == 48) {
					direction = direction | 1;
				}
				this.setDirection(direction);
			}
		} else if (key.equals("hp")) {
			// The first hp, ap, dp or mp value also fills the matching total or base while that is
			// still 0.
			this.hp = UiUtils.parseIntOr(value, this.hp);
			if (hpTotal == 0) {
				hpTotal = this.hp;
			}
		} else if (key.equals("hpBase")) {
			this.hpBase = UiUtils.parseIntOr(value, this.hpBase);
		} else if (key.equals("ap")) {
			this.ap = UiUtils.parseIntOr(value, this.ap);
			if (apBase == 0) {
				apBase = this.ap;
			}
		} else if (key.equals("apBase")) {
			this.apBase = UiUtils.parseIntOr(value, this.apBase);
		} else if (key.equals("dp")) {
			this.dp = UiUtils.parseIntOr(value, this.dp);
			if (dpBase == 0) {
				dpBase = this.dp;
			}
		} else if (key.equals("dpBase")) {
			this.dpBase = UiUtils.parseIntOr(value, this.dpBase);
		} else if (key.equals("sp")) {
			this.sp = UiUtils.parseIntOr(value, this.sp);
		} else if (key.equals("mp")) {
			this.mp = UiUtils.parseIntOr(value, this.mp);
			if (mpBase == 0) {
				mpBase = this.mp;
			}
		} else if (key.equals("mpBase")) {
			this.mpBase = UiUtils.parseIntOr(value, this.mpBase);
		} else if (key.equals("hitRate")) {
			this.hitRate = UiUtils.parseIntOr(value, this.hitRate);
		}else if (key.equals("dodgeRate")) {
			this.dodgeRate = UiUtils.parseIntOr(value, this.dodgeRate);
		} else if (key.equals("dodgeRateBase")) {
			this.dodgeRateBase = UiUtils.parseIntOr(value, this.dodgeRateBase);
		} 
			else if (key.equals("attackRate")) {
			this.attackRate= UiUtils.parseIntOr(value, this.attackRate);
		} else if (key.equals("dieRate")) {
			// These keys are accepted and ignored, so they never reach the parent's setProperty.
			this.dieRate = UiUtils.parseIntOr(value, this.dieRate);
		} else if (key.equals("skillList") || key.equals("actionList")
				|| key.equals("bornBuffer") || key.equals("immunityBuffer")
				|| key.equals("immunitySkill")) {
		} else if (key.equals("shadowID")) {
			this.shadowID = value;
		} else if (key.equals("float")) {
			// Only the exact text "1" sets floating.
			this.floating = value.equals("1") ? true : false;
		} else if (key.equals("aiType")) {
			this.aiType = UiUtils.parseIntOr(value, this.aiType);
		} else if (key.equals("aiParam")) {
			this.aiParam = UiUtils.parseIntOr(value, this.aiParam);
		}  else if (key.equals("dialogResID")) {
			this.dialogResID = value;
		} else if (key.equals("isFly")) {
			this.isFly = UiUtils.parseIntOr(value, this.isFly);
		} else if (key.equals("isBack")) {
			this.isBack = UiUtils.parseIntOr(value, this.isBack);
		}else if (key.equals("dropExp")) {
			this.dropExp = UiUtils.parseIntOr(value, this.dropExp);
		} else if (key.equals("dropMoneyRate")) {
			this.dropMoneyRate = UiUtils.parseIntOr(value, this.dropMoneyRate);
		} else if (key.equals("dropMoney")) {
			this.dropMoney = UiUtils.parseIntOr(value, this.dropMoney);
		} else if (key.equals("commonDropRate")) {
			// "30_2" is split into [30, 2], while "30" becomes [30, 1]. Empty input leaves [0, 0],
			// so nothing drops. A leading "_" is not treated as a pair.
			commonDropRate = new int[2];
			if (value != null && !"".equals(value)) {
				int index = value.indexOf("_");
				if (index > 0) {
					this.commonDropRate = UiUtils.splitInts(value, '_');
				} else {
					this.commonDropRate[0] = UiUtils.parseIntOr(value, 0);
					this.commonDropRate[1] = 1;
				}
			}
		} else if (key.equals("commonDropList")) {
			// The format is "id_rate|id_rate". Parts with fewer than two fields leave their row
			// cells null.
			if (value != null && !"".equals(value)) {
				String[] parts = UiUtils.splitStrings(value, '|');
				if (parts != null) {
					// A parts.length by 2 grid is allocated before the rows are filled.
					this.commonDropList = (String[][]) Array.newInstance(String.class,
							new int[] { parts.length, 2 });
					for (int i = 0; i < parts.length; i++) {
						String[] pair = UiUtils.splitStrings(parts[i], '_');
						if (pair != null && pair.length > 1) {
							this.commonDropList[i][0] = pair[0];
							this.commonDropList[i][1] = pair[1];
						}
					}
				}
			}
		} else if (key.equals("taskDropRate")) {
			this.taskDropRate = UiUtils.parseIntOr(value, this.taskDropRate);
		} else if (key.equals("taskDropList")) {
			// Any taskDropList value clears the list instead of parsing it.
			this.taskDropList = null;
		} else if (key.equals("callEnemys")) {
			// The format is "a_b|c_d", and every part must yield at least two ints.
			if (value != null && !"".equals(value)) {
				int[] pair = null;
				int[] dimensions = new int[2];
				String[] parts = UiUtils.splitStrings(value, '|');
				dimensions[0] = parts.length;
				dimensions[1] = 2;
				this.callEnemys = (int[][]) Array.newInstance(int.class, dimensions);
				for (int i = 0; i < parts.length; i++) {
					pair = UiUtils.splitInts(parts[i] + "", '_');
					// splitInts must return at least two values per part.
					this.callEnemys[i][0] = pair[0];
					this.callEnemys[i][1] = pair[1];
				}
			}
		} else if (key.equals("patrolDistance")) {
			// Unlike the fields above, unparseable distance values reset to 0 instead of keeping
			// the old value.
			this.patrolDistance = UiUtils.parseIntOr(value, 0);
		}else if (key.equals("followDistance")) {
			this.followDistance = UiUtils.parseIntOr(value, 0);
		}else if (key.equals("seeDistance")) {
			this.seeDistance = UiUtils.parseIntOr(value, 0);
		}else if (key.equals("nearDistance")) {
			this.nearDistance = UiUtils.parseIntOr(value, 0);
		}else if (key.equals("farDistance")) {
			this.farDistance = UiUtils.parseIntOr(value, 0);
		}else if (key.equals("circleDistance")) {
            this.circleDistance = UiUtils.parseIntOr(value, 0);	
		}else if (key.equals("alertDistance")) {
		    this.alertDistance = UiUtils.parseIntOr(value, 0);
		}else{
			super.setProperty(key, value);
		}
	}

	/**
	 * Ignored in state 5. The PauseTask is created once, and its actions are chosen only then;
	 * types other than 200, 2, 5 and the player get none.
	 */
	final void pauseActor() {
		// A dying actor cannot be paused.
		if (this.stateMachine.currentState == 5) {
			return;
		}
		// The cast requires slot 10 to hold a PauseTask.
		PauseTask pause = (PauseTask) this.getStateItem(10);
		if (pause == null) {
			pause = new PauseTask(this);
			if (this.typeId == 200) {
				pause.actions = Hero.actionTable[0];
			} else {
				if (this.typeId == 2 || this.typeId == 5) {
					pause.actions = Hero.actionTable[0];
				} else if (this.isPlayer()) {
					pause.actions = Player.pairTable[2];
				}
			}
			this.addState(pause);
		}
		this.setState(10);
		isAutoMove = false;
	}

	final void resumeActor() {
		// Resuming always returns to state 1, whatever state was paused.
		this.setState(1);
		this.isAutoMove = true;

	}

	final void startDying() {
		// State 5 is the state tryAttack uses for flying actors at hp <= 0.
		this.setState(5);
	}

	/**
	 * turnTimer must be non-null.
	 */
	public final void checkComboEnd() {
		if (this.turnTimer.loopCount >= this.turnTimer.loopLimit) {
			this.comboActive = false;
		}
	}

	/**
	 * Without an AI controller the hero is the target.
	 */
	public final MapActor getTarget() {
		if (this.aiController != null) {
			return this.aiController.target;
		} else {
			return GameStage.hero;
		}
	}

	public final void resetTarget() {
		if (this.aiController != null) {
			this.hasTarget = false;
			// The last target position is reset to -1, and lastTargetTime is restarted at the
			// reset.
			this.lastTargetX = -1;
			this.lastTargetY = -1;
			this.aiController.targetId = -1;
			this.lastTargetTime = System.currentTimeMillis();
		}
	}

	/**
	 * For type 512, subType 1 enters nextState, or state 1 when it is missing, and subType 2 sets
	 * nextDirection if it is >= 0. For collideType 0, state 20 moves to 27 and any other state
	 * goes to 1.
	 */
	@Override
	public void handleEvent(Event e) {
		if (e.getType() == 512) {
			// A missing or unparseable subType becomes 0, which matches neither branch.
			final int subType = UiUtils.parseIntOr(e.get("subType"), 0);
			if (subType == 1) {
				final int nextState = UiUtils.parseIntOr(e.get("nextState"), -1);
				
				if (nextState >= 0) {
					this.setState(nextState);
				} else {
					this.setState(1);
				}
			} else if (subType == 2) {
				final int nextDirection = UiUtils.parseIntOr(e.get("nextDirection"), -1);
				if (nextDirection >= 0) {
					this.setDirection(nextDirection);
				}
			}
		} else if (e.getType() == 1024) {
			final int subType = UiUtils.parseIntOr(e.get("subType"), 0);
			if (subType == 3) {
				final int collideType = UiUtils.parseIntOr(e.get("collideType"), -1);
				if (collideType == 0) {
					if (this.stateMachine.currentState == 20) {
						this.setState(27);
					} else {
						this.setState(1);
					}
				}
			}
			// Only type 1024 events reach the AI, after the collision step, whatever their
			// subType.
			if(this.aiController!=null){
				aiController.handleEvent(e);
			}
		}
	}

	public final void showIcon(int camp) {
		StepAction icon = new StepAction();
		// Each call adds a new icon to layer 2, copied from iconTemplate. Camp 1 uses action 2,
		// and any other camp uses action 1.
		GameStage.instance.iconTemplate.copyTo(icon);
		icon.setX(this.getX());
		icon.setY(this.getY());
		if (camp==1) {
			icon.setAction(2);
		}else{
			icon.setAction(1);
		}
		icon.animator.setFrame(0);
		GameStage.world.addSpriteToLayer(2, icon);
	}
	
	/**
	 * currentAttack is set before any branch, because handleCollide and hitAll read it. For
	 * showType 0 and 3, actions index by the direction low nibble: slot 0 gets id+1 and slot 1 gets
	 * id. The showType 0 effect is built only to test for an animator and is not kept. Other show
	 * types set only attacking and currentAttack.
	 */
	public final void startAttack(SkillConfig sc) {
		this.attacking = true;
		currentAttack = sc;
		if (sc.showType == 2) {
			this.skillEffect = this.createAttackEffect(sc);
			if (this.skillEffect != null && this.skillEffect.animator != null) {
				// The effect's action comes from the direction's low nibble, so it matches the
				// facing.
				this.skillEffect.animator
						.setAction((this.stateMachine.pendingCommand & 0xF));
				this.setState(7);// skill state
			} else {
				this.skillEffect = null;
			}
		} else if (sc.showType == 0) {
			ActionState effect = this.createAttackEffect(sc);
			// Type 1 skills enter state 7 even when the effect has no animator.
			if (sc.type == 1
					|| (effect != null && effect.animator != null)) {
				InteractState interact = (InteractState) this.getStateItem(7);
				if (interact == null) {
					interact = new InteractState(this);
					this.addState(interact);
				}
				// The player takes the skill's heroId actions and everyone else takes its enemyId
				// actions.
				int id = this.isPlayer() ? sc.heroId : sc.enemyId;
				interact.actions = new short[] { (short) (id + 1), (short) id, };
				interact.attack = sc;
				this.setState(7);
			}
		} else if (sc.showType == 3) {
			EnterSceneState enterScene = (EnterSceneState) this
					.getStateItem(15);
			if (enterScene == null) {
				enterScene = new EnterSceneState(this);
				this.addState(enterScene);
			}
			// reserved sets the scene actions and speed sets sceneIndex.
			int skillSceneId = sc.reserved;
			enterScene.actions = new short[] { (short) (skillSceneId + 1),
					(short) skillSceneId, };
			enterScene.sceneIndex = sc.speed;
			enterScene.attack = sc;
			this.setState(15);
		}
	}

	public final void drawDialog(de.enough.polish.android.lcdui.Graphics g, int dx, int dy) {
		if (this.dialog != null) {
			this.dialog.setX(this.getX());
			this.dialog.setY(this.getY());
			this.dialog.paint(g, dx, dy);
		}
	}

	public final void drawAura(de.enough.polish.android.lcdui.Graphics g, int dx, int dy) {
		// The aura is shown only while recentlyHit is true.
		if (this.recentlyHit) {
			if (auraEffect == null) {
				this.auraEffect = new MapObject2();
				GameStage.instance.auraTemplate.copyTo(auraEffect);
				this.auraEffect.setAction(2);
			}
			this.auraEffect.setX(getX());
			this.auraEffect.setY(getY());
			this.auraEffect.paint(g, dx, dy);
		}
	}

	public final void drawDamageNumbers(de.enough.polish.android.lcdui.Graphics g, int dx, int dy) {
		if (this.damageNumbers != null) {

			if (this.camp == 1) {
				// The damage image is chosen by camp on every paint, so a camp change takes effect
				// at once.
				this.damageNumberImage = this.damageImageRed;
			} else {
				this.damageNumberImage = this.damageImageNormal;
			}
			for (int i = 0; i < this.damageNumbers.size(); i++) {
				int[] entry = (int[]) this.damageNumbers.elementAt(i);
				if (entry[1] < 100) {
					entry[1] += 10;
					if(entry[2] == 0){
						// Numbers start 10 px above the sprite's base and ground offsets, then
						// rise by entry[1]. Example: rise 30 draws 40 px above that point.
						UiUtils
								.drawNumberCentered(
										g,
										this.getX() - dx,
										this.getY()
												- this.animator
														.getBaseOffsetY()
												- this.animator.groundOffset
												- dy - 10 - entry[1],
										this.damageNumberImage, entry[0]);
					}else if(entry[2] == 1){
						UiUtils
						.drawNumberCentered(
								g,
								this.getX() - dx,
								this.getY()
										- this.animator
												.getBaseOffsetY()
										- this.animator.groundOffset
										- dy - 10 - entry[1],
								this.damageImageHeal, entry[0]);
					}else if(entry[2] == 2){
						UiUtils
						.drawNumberCentered(
								g,
								this.getX() - dx,
								this.getY()
										- this.animator
												.getBaseOffsetY()
										- this.animator.groundOffset
										- dy - 10 - entry[1],
								this.damageImageB, entry[0]);
					}else if(entry[2] == 3){
						UiUtils
						.drawNumberCentered(
								g,
								this.getX() - dx,
								this.getY()
										- this.animator
												.getBaseOffsetY()
										- this.animator.groundOffset
										- dy - 10 - entry[1],
								this.damageImageB, entry[0]);
					}else if(entry[2]==4) {						 
						UiUtils.drawNumberWithIcon(g, this.getX() - dx, this.getY()
								- this.animator.getBaseOffsetY()
								- this.animator.groundOffset - dy - 10 - entry[1],
								this.critImage,this.damageImageNormal,entry[0]);						
					}
				} else {
					// i-- keeps the entry after a removed one from being skipped.
					this.damageNumbers.removeElementAt(i);
					i--;
				}
			}
		}
		// counterState 1 draws frame 0 and 2 draws frame 1, rising 10 px per paint until 100, then
		// resetting.
		if (counterState==1) {
			if(wjzOffset<100){
				ImageUtil.drawClipped(g, wjzImage, this.getX() - dx-wjzWidth/2, getY() - this.animator.getBaseOffsetY() - this.animator.groundOffset
						- dy - this.wjzHalfHeight-wjzOffset, 1, 2, 0, 0);
				wjzOffset+=10;
			}else{
				counterState=0;
				wjzOffset=0;
			}
		}
       // The two hints keep separate offsets, so switching counterState does not reset the other
       // counter.
       if (counterState==2) {
			if(wjzOffsetB<100){
				ImageUtil.drawClipped(g, wjzImage, this.getX() - dx-wjzWidth/2, getY() - this.animator.getBaseOffsetY() - this.animator.groundOffset
						- dy - this.wjzHalfHeight-wjzOffsetB, 1, 2, 0, 1);
				wjzOffsetB+=10;
			}else{
				counterState=0;
				wjzOffsetB=0;
			}
		}
	}

	public final void drawShield(de.enough.polish.android.lcdui.Graphics g, int dx, int dy) {
		if (this.recentlyHit) {
			// The shield is built lazily from shieldTemplate the first time recentlyHit is seen.
			if (shieldEffect == null) {
				this.shieldEffect = new MapObject2();
				GameStage.instance.shieldTemplate.copyTo(shieldEffect);
				this.shieldEffect.setAction(3);
			}
			this.shieldEffect.setX(getX());
			this.shieldEffect.setY(getY());
			this.shieldEffect.paint(g, dx, dy);
		}
	}


	/**
	 * Turns toward the hero's last move key (1 up, 2 left, 5 right, 6 down), testing the high
	 * nibble of the direction; other keys leave it as is.
	 */
	public final void faceLastMoveKey() {
		int direction = this.stateMachine.pendingCommand & 0xF0;
		switch (GameStage.hero.lastDirectionKey) {
		case 1:
			// Key 1 maps high nibble 32 to 0, and 16 or 48 to 1. High nibble 0 is left unchanged.
			if (direction != 0) {
				if (direction == 32) {
					this.setDirection(0);
					break;
				}
				this.setDirection(1);
			}
			break;
		case 2:
			if (direction != 32) {
				this.setDirection(32);
			}
			break;
		case 5:
			if (direction != 48) {
				this.setDirection(49);
			}
			break;
		case 6:
			// Key 6 maps high nibble 48 to 17, and 0 or 32 to 16. High nibble 16 is left
			// unchanged.
			if (direction != 16) {
				if (direction == 48) {
					this.setDirection(17);
					break;
				}
				this.setDirection(16);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Mode 6 keeps the low nibble and forces the high nibble to 0x10.
	 */
	public final void startMove(int moveMode) {
		if (moveMode == 1) {
			// Mode 1 keeps only the low nibble, so the high nibble becomes 0. Example: 49 becomes
			// 1.
			gotoStateAndDir(22, this.stateMachine.pendingCommand & 0xF);
		} else if (moveMode == 6) {
			gotoStateAndDir(22, this.stateMachine.pendingCommand & 0xF | 0x10);
		} else if (moveMode == 2) {
			gotoStateAndDir(22, 32);
		} else if (moveMode == 5) {
			gotoStateAndDir(22, 49);
		}
	}

	/**
	 * The state is handed to the state machine's queue and not entered at once.
	 */
	public final void queueState(int state) {
	 this.stateMachine.queueState(state);
	}
	
	/**
	 * Tests the target's bounds against a square of side 2*alertDistance centred on this object.
	 */
	public final boolean isInRange(MapActor target) {
		boolean inRange = true;

		// Example: alertDistance 50 at (100, 100) tests the target's bounds against the square
		// from 50 to 150 on both axes.
		int cx = this.getX();
		int cy = this.getY();
		Bounds bounds = target.getBounds();
		if (!UiUtils.rectsOverlap(
				bounds.left, bounds.top, bounds.right, bounds.bottom,
				cx - this.alertDistance, cy - this.alertDistance,
				this.alertDistance * 2, this.alertDistance * 2)) {
			inRange = false;
		}
		return inRange;
	}
	/**受击前判定：冷却期内(2)或闪避成功(1)时返回true*/
	public final boolean updateDodgeState() {
		boolean blocked = false;
		// While cooling down, every hit is blocked and shows hint 2. Otherwise dodgeRate, then
		// counterRate, may block with hint 1.
		if (this.recentlyHit) {
			counterState = 2;
			blocked = true;
		} else if (UiUtils.chance(this.dodgeRate)) {
			counterState = 1;
			blocked = true;
		} else {
			if (UiUtils.chance(this.counterRate)) {
				counterState = 1;
				blocked = true;
			} else {
				counterState = 0;
			}
		}
		return blocked;
	}

	/**
	 * recentlyHit stays true for 30 s after lastAttackTime or lastHitTime, and while it is true
	 * every hit is blocked in updateDodgeState.
	 */
	public final boolean updateAttackCooldown() {
		boolean cooling = false;
		// The window is 30000 ms, measured from whichever of the two times is more recent.
		if (System.currentTimeMillis() - this.lastAttackTime < 30000
				|| System.currentTimeMillis() - this.lastHitTime < 30000) {
			this.recentlyHit = true;
			cooling = true;
		} else {
			this.recentlyHit = false;
		}
		return cooling;
	}
	

	/**
	 * Equal x counts as the left case, 32.
	 */
	public final int chooseDirection(int viewX) {
		int cx = this.getX();
		int dir = 0;
		if (viewX > cx) {
			dir = 49;
		} else {
			dir = 32;
		}
		return dir;
	}
	
	

	/**
	 * This overridable hook runs the shared attack cooldown once per update.
	 */
	public void updateCooldown() {
		updateAttackCooldown();

	}

	/**
	 * Order matters here. The AI runs first, unless paused, and pendingState is applied after it,
	 * so a queued state overrides the AI's choice. Any value >= 0 is applied, then reset to -1.
	 * Exceptions are printed so the update loop keeps going.
	 */
	@Override
	public void update() {
		// The effect updates every tick as well as stepping its frame in execute.
		if (this.skillEffect != null) {
			this.skillEffect.update();
		}
		try {
			stateMachine.update();
			if (this.aiController != null && !paused) {
				this.aiController.update();
			}
			if (pendingState >= 0) {
				this.setState(pendingState);
				pendingState = -1;
			}
			updater.update();
			this.updateCooldown();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
