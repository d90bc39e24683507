/*
 * Runs turn-based battles and keeps the quest, inventory, potion and map-event state that persists
 * between them, plus save slots. startBattle fills five enemy slots and five party positions,
 * rolls the rewards in advance, and then hands control to a per-frame state machine. setMode
 * prepares each mode. drawMode and drawEffects run every frame; they read GameMain.keyCode, draw,
 * and apply damage inside the draw code. advanceTurn and checkBattleEnd switch between the hero
 * side and the enemy side, and finishBattle writes results back to game.heroes. Inventory records
 * are four-char entries in a StringBuffer. saveGame and loadGame copy all of this state through
 * GameMain flag blocks indexed by slot.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Most arrays indexed 0..4 describe the five battle positions. Enemy slots and party positions use
 * the same index space for drawing, sorting and targeting, with -1 in a kind array marking an
 * empty place.
 */
public final class BattleScene {
	GameScreen game;

	/**
	 * Read as a single signed byte in loadMapEvents.
	 */
	private int mapCount;// Map数量

	/**
	 * mapOffsets[i] is the running total of the counts before map i. Event i of map m therefore
	 * lives at index mapOffsets[m] + i in eventFlags and at twice that in eventData.
	 */
	public byte[] mapEventCounts;
	// length = mapCount

	public short[] mapOffsets;//地图事件起始下标
	// length = mapCount

	private short dataLength = 0;// 事件数据总长度

	/**
	 * Holds two bytes per event and is read in one block after all per-map counts.
	 */
	public byte[] eventData;// 事件数据 长度:dataLength*2

	/**
	 * resetEvents sets every entry to 1. saveGame stores up to 256 entries per slot (slot << 8).
	 */
	public byte[] eventFlags;// 地图事件状态标志,与事件一一对应

	/**
	 * Raised by quest rewards and battle gold, and lowered by shop purchases and by the 500 check
	 * before smithing.
	 */
	public int silver; // 银子，游戏中货币

	/**
	 * Each quest owns four goal entries at index quest*4 + k, so the per-goal arrays below are
	 * questCount*4 long.
	 */
	public int questCount;// 任务数量

	/**
	 * The completion check in recordAction treats kind 3 as already satisfied.
	 */
	public byte[] questKinds;// 任务目标类型 0-收集 1-击败 2-对话
	// length = questCount*4

	public byte[] questTargets;// 任务目标
	// length = questCount*4

	public byte[] questNeeds;// 任务需求数量
	// length = questCount*4

	public byte[] questProgress;// 任务进度
	// length = questCount*4

	public byte[] questStates;// 任务目标状态 0-未开始 2-完成
	// length = questCount*4

	public int[] questStatus;// 任务整体状态 1-进行中 2-完成 4-已奖励
	// length = questCount

	public byte[] rewardKinds;// 任务奖励类型
	// length = questCount

	public short[] rewardValues;// 任务奖励数值
	// length = questCount

	public StringBuffer[] logLines;// 每行的任务文字

	public StringBuffer questList;// 任务日志中的任务

	public int questCursor = 0;

	/**
	 * Item names, indexed by the same item index used in the static tables and in inventory
	 * records.
	 */
	public StringTable itemNameTable;// 物品名称
	public StringTable potionNameTable;// 药品名称

	/**
	 * Index 0 is never offered by collectItems, which starts its scan at 1.
	 */
	private int itemCount;

	public int potionTypeCount;

	/**
	 * The static per-item tables filled by loadItems are kept static so the static getBase*
	 * helpers can read them without an instance.
	 */
	public static short[] itemAttack;
	public static short[] itemDefense;
	public static short[] enemyAtk;
	public static short[] enemyDef;
	private static short[] enemyExp;
	public static byte[] itemCrit;
	public static byte[] itemRes;
	private static byte[] enemyGroup;
	public static byte[] itemTier;
	/**
	 * addEntry copies this type into each inventory record. drawEquipCompare skips items of type
	 * 8.
	 */
	private static byte[] itemTypes;// 类型 8为任务物品
	private static short[] potionHp;// 恢复生命
	private static short[] potionMp;// 恢复法力
	private static short[] skillCost;
	private static byte[] potionAllTargets;// 0-单体 1-全体
	public static byte[] potionTier;
	private static byte[] skillKind;

	/**
	 * Stays -1 if no type-8 item exists. startBattle adds a monster's questStartIds entry to it to
	 * get the quest item that monster drops.
	 */
	private int firstQuestIndex = -1;// 第一个任务物品索引

	// true 为我方出手
	private boolean turnStarted;
	// 敌人布置
	private byte[] slotKinds;// 敌人类型
	private int[] slotHp;// 敌人hp
	private byte[] slotLevels;// 敌人等级
	/**
	 * Drawn by drawEffects as 0 idle, 1 being hit, 2 attacking, 3 dead. Dead slots are emptied
	 * once the hero's attack animation ends.
	 */
	private byte[] slotStates;// 敌人状态
	private boolean[] slotActed;// 敌人是否行动过
	//	英雄布置
	public byte[] heroJoined;
	/**
	 * Heroes with a value above 0 get a battle position in setupHeroes, in index order, until five
	 * are placed.
	 */
	public byte[] heroInTeam;
	/**
	 * Summon kinds above 0 fill the positions left after the heroes, so at most five combatants in
	 * total.
	 */
	public byte[] heroSummons;// 我方召唤兽
	public byte[] heroKinds;// 我方英雄类型
	public int[] heroHp;// 我方英雄hp
	public int[] heroMp;// 我方英雄MP
	/**
	 * drawEffects treats 0 idle, 1 normal attack, 2 casting, 3 dead, 5 hit.
	 */
	private byte[] heroStates;//我方状态
	public byte[] heroActive;// 1-真人 0-召唤兽

	/**
	 * Set when a combatant finishes its action in the hero phase. advanceTurn clears it for living
	 * members when the enemy phase ends.
	 */
	private boolean[] heroDone;
	/**
	 * When 0 or above, victory hides game.heroes[24 + mapMonsterIndex].
	 */
	public int mapMonsterIndex = -1;

	/**
	 * Each real hero's equal share of the battle's experience, computed in startBattle before the
	 * fight.
	 */
	private int[] heroExp;// 英雄获得经验
	private byte[] oldLevels;
	private byte[] newLevels;
	private int goldGain;
	private int itemGain;
	private int itemGainLevel;
	private int itemGainQuality;
	private int potionGain;
	private int questItemGain;
	private int enemyIndex = 0;// 敌人索引
	/**
	 * Set to 1 or 2 when applyExperience clamps a level to 15 or 30. drawResult then shows overlay
	 * 12 or 13.
	 */
	int levelUpKind = 0;// 等级类型
	public boolean fleeFlag = false;// 逃跑标志
	/**
	 * Item indexes stored as chars by collectItems, then copied or sampled by callers.
	 */
	private StringBuffer foundItems = new StringBuffer();
	private StringBuffer expText = new StringBuffer();
	/**
	 * queueHeroes and queueEnemies append the entries, sortEffects orders them by y, and
	 * drawEffects draws them.
	 */
	public StringBuffer effectBuffer;// 每项3个字符: 类别(0-敌人 1-英雄 2-召唤兽)、位置、y(用于排序)
	boolean battleOver = false;

	private int heroCursor = 0;// 英雄的cursor
	private int targetHero = 0;// 目标英雄
	private int attackerIndex = 0;// 施法者索引
	private int heroFocus = 0;// 当前英雄

	/**
	 * 1 marks a party position that a potion or heal will affect. Filled by countReadyHeroes for
	 * group effects, or for the focused hero only.
	 */
	private byte[] heroTargetFlags;// 所选目标
	private int menuChoice = 0;// 菜单选择
	/**
	 * setMode also has a case for 15, which shows label 23 and recomputes target flags.
	 */
	private int mode = 0;// 战场模式
	/*
		0 = 指令菜单
		1 = 选择敌人目标
		2 = 普通攻击
		3 = 敌人行动
		4 = 选择我方目标
		5 = 战斗开始横幅
		6 = 招数攻击
		7 = 招数菜单
		8 = 战斗结果
		10 = 开场过渡
		11 = 药品菜单
		12 = 药品效果
		13 = 商店
		16 = 治疗招数效果
	 */
	public int animTicks = 0;// 动画帧
	/**
	 * Step counter inside attack and damage animations. While an attack's effect is still playing
	 * it stays at 0, and code that sets it to 1 applies damage exactly once.
	 */
	private int animStep = 0;
	/**
	 * Set to 18 by tickDisplayTimers. drawDamageNumbers counts it down while HP gains rise on
	 * screen, then does the same with the MP timer.
	 */
	private int hpDisplayTimer = 0;
	private int mpDisplayTimer = 0;
	/**
	 * -1 means no number to show for that position. setMode clears these on entering modes 2, 3
	 * and 6.
	 */
	private int[] damageDealt;// 敌人受到的伤害
	private int[] damageTaken;// 我方受到的伤害
	private int[] hpChanges;
	private int[] hpDeltas;// hp变化
	private int[] mpChanges;
	private int[] mpDeltas;// mp变化
	private int slotCursor = 0;// 敌人目标索引
	private int enemyCursor = 0;// 行动的敌人
	private boolean groupAttack = false;// 是否群体目标
	private int prevMode;// 上个模式
	/**
	 * Enemy and party layouts share y values, and each heroX is the matching slotX plus 135 (45 to
	 * 180, 63 to 198, 27 to 162). Summon gauges can therefore read slotY.
	 */
	private short[] slotX = new short[] { 45, 63, 63, 27, 27 };
	private short[] slotY = new short[] { 187, 157, 217, 157, 217 };
	private short[] heroX = new short[] { 180, 198, 198, 162, 162 };
	private short[] heroY = new short[] { 187, 157, 217, 157, 217 };
	StringBuffer actionText;//  提示文字
	private int scrollIndex;
	private boolean resultDone;
	/**
	 * Indexed by animTicks 0..11 in mode 5 to give the banner image's x position each frame.
	 */
	private int[] barWidths = new int[] { 38, 55, 75, 135, 120, 120, 120, 120, 106, 74, 47, 0 };
	/**
	 * Mode 5 uses panelWidths[0] for ticks 0-3 and panelWidths[3] afterwards. It uses
	 * rowHeights[tick - 8] for ticks 8-11 so the band shrinks from 32 to 8.
	 */
	private int[] panelWidths = new int[] { 60, 102, 152, 240 };
	private int[] rowHeights = new int[] { 32, 24, 16, 8 };
	public boolean effectActive = false;
	private int selectedSkill = -1;//  选择技能
	private int effectSlot = 0;
	public int skillCursor = 0;//  当前选中法术索引
	public StringBuffer filteredItems = new StringBuffer();
	public int[] typeMasks = new int[] { 31, 32, 64, 128 };
	public int itemCursor;
	public int selectedItem;
	/**
	 * Record i occupies chars 4i to 4i+3. entryField reads one field and removeEntry deletes a
	 * whole record.
	 */
	public StringBuffer inventory;// 每项4个字符: 物品、类型、等级、品质
	int selectedEntry = 0;
	private int potionCursor = 0;
	/**
	 * loadItems sets every entry to -1. Buying or winning raises a count to at most 99, and
	 * fillItemList lists only entries above 0.
	 */
	public byte[] potionCounts;// 药品数量
	private int selectedPotion = 0;
	private int itemListCursor;
	int phase = 0;
	int particleCount;
	int[] particleX;
	int[] particleY;
	int[] particleType;

	/**
	 * All battle arrays have fixed sizes: five positions per side, eight heroes for join and team
	 * flags, four summons and four quest log lines.
	 */
	public BattleScene(GameScreen game) {
		this.game = game;
		this.effectBuffer = new StringBuffer();
		this.slotKinds = new byte[5];
		this.slotHp = new int[5];
		this.slotLevels = new byte[5];
		this.slotStates = new byte[5];
		this.damageDealt = new int[5];
		this.hpChanges = new int[5];
		this.mpChanges = new int[5];
		this.slotActed = new boolean[5];
		this.heroKinds = new byte[5];
		this.heroHp = new int[5];
		this.heroMp = new int[5];
		this.heroStates = new byte[5];
		this.heroActive = new byte[5];
		this.damageTaken = new int[5];
		this.hpDeltas = new int[5];
		this.mpDeltas = new int[5];
		this.heroDone = new boolean[5];
		this.heroTargetFlags = new byte[5];
		this.heroJoined = new byte[8];
		this.heroInTeam = new byte[8];
		this.heroSummons = new byte[4];
		this.actionText = new StringBuffer();
		this.filteredItems = new StringBuffer();
		this.questList = new StringBuffer();
		this.logLines = new StringBuffer[4];
		for (int i = 0; i < 4; i++) {
			this.logLines[i] = new StringBuffer();
		}
	}

	/**
	 * Example: counts 3 then 2 give offsets 0 and 3, a dataLength of 5, five flags and a 10-byte
	 * eventData. dataLength is not reset at entry, so a second call adds on to the first. Any read
	 * failure is caught and ignored, which leaves the fields filled so far in place.
	 */
	public final void loadMapEvents(DataInputStream in) {
		try {
			this.mapCount = in.readByte();
			this.mapEventCounts = new byte[this.mapCount];
			this.mapOffsets = new short[this.mapCount];
			for (int i = 0; i < this.mapCount; i++) {
				this.mapEventCounts[i] = in.readByte();
				this.mapOffsets[i] = this.dataLength;
				this.dataLength = (short) (this.dataLength + (this.mapEventCounts[i]));
			}
			// Must run after the loop, because the flag array is sized from the dataLength the
			// loop just summed.
			this.resetEvents();
			this.eventData = new byte[this.dataLength << 1];
			in.read(this.eventData);
		} catch (Exception e) {

		}

	}

	public final void resetEvents() {
		this.eventFlags = new byte[dataLength];
		for (int i = 0; i < dataLength; i++) {
			this.eventFlags[i] = 1;
		}
	}

	/**
	 * Reward kinds 0 and 1 both pay silver, 2 adds experience to every joined hero, and 4 advances
	 * the story controller. Any kind marks the quest as 4, rewarded.
	 */
	public final void grantReward(int idx) {
		short reward = this.rewardValues[idx];
		switch (rewardKinds[idx]) {
		case 0:
			game.showMessage(new StringBuffer().append("奖励银子").append(reward).append("两").toString(), 1);
			this.silver += reward;
			break;
		case 1:
			game.showMessage(new StringBuffer().append("奖励银子").append(reward).append("两").toString(), 1);
			this.silver += reward;
			break;
		case 2:
			game.showMessage(new StringBuffer().append("奖励经验").append(reward).toString(), 1);
			for (int i = 0; i < 8; i++) {
				if (this.heroJoined[i] == 1) {
					game.heroes[i].exp += reward;
				}
			}
			break;
		case 4:
			game.controller.advance();
			break;
		}
		this.questStatus[idx] = 4;
	}

	public final void clearLogs() {
		for (int i = 0; i < 4; i++) {
			this.logLines[i].delete(0, this.logLines[i].length());
		}
	}

	/**
	 * Updates goal progress for in-progress quests (status 1) whose goal kind and target match,
	 * then marks quests whose goals are all met as 2. Up to four log lines are appended after any
	 * lines already present, for drawResult and the quest screen.
	 */
	public final void recordAction(int itemKind, int target) {
		int numLines = 0;
		for (int i = 0; i < 4; i++) {
			if (this.logLines[i].length() > 0) {
				numLines++;
			}
		}
		for (int qi = 0; qi < this.questCount; qi++) {
			if (this.questStatus[qi] == 1) {
				for (int k = 0; k < 4; k++) {
					int idx = (qi << 2) + k;
					if (this.questKinds[idx] != itemKind || this.questTargets[idx] != target) {
						continue;
					}
					byte prevState = this.questStates[idx];
					// Collect and defeat goals complete when progress reaches the need. For
					// example, need 3 with progress 2 becomes 3 and the state becomes 2. Talk
					// goals complete on the first match.
					if (itemKind == 1 || itemKind == 0) {
						this.questProgress[idx]++;
						if (this.questProgress[idx] >= this.questNeeds[idx]) {
							this.questStates[idx] = 2;
						}
					} else if (itemKind == 2) {
						this.questProgress[idx]++;
						this.questStates[idx] = 2;
					}
					// A line is written only if the goal was not already complete before this
					// call. Once all four log lines are full, no more are added.
					if (prevState == 0 && numLines < 4) {
						switch (this.questKinds[idx]) {
						case 0:{
							this.logLines[numLines].append(new StringBuffer().append("收集").append(this.itemNameTable.getText(this.questTargets[idx])).append("X").append(this.questNeeds[idx]).append(" ").append(this.questProgress[idx]).append("/").append(this.questNeeds[idx]).toString());
						}
						break;
						case 1:{
							this.logLines[numLines].append(new StringBuffer().append("击败").append(this.game.monsterNameTable.getText(this.questTargets[idx])).append("X").append(this.questNeeds[idx]).append("组 ").append(this.questProgress[idx]).append("/").append(this.questNeeds[idx]).toString());
						}
						break;
						case 2:{
							// A talk target is mapped through textOffsets and textIds to get the
							// index of the name to show.
							byte npcIdx = game.textIds[game.textOffsets[this.questTargets[idx]]];
							this.logLines[numLines].append(new StringBuffer().append("和").append(this.game.nameTable.getText(npcIdx)).append("对话").append(" ").append(this.questProgress[idx]).append("/").append(this.questNeeds[idx]).toString());
						}
						break;
						}
						numLines++;
					}
				}
			}
		}
		for (int qi = 0; qi < this.questCount; qi++) {
			if (this.questStatus[qi] == 1) {
				boolean done = true;
				for (int k = 0; k < 4; k++) {
					int idx = k + (qi << 2);
					// A quest counts as done when each of its four goals is complete (state 2) or
					// has kind 3.
					if (this.questStates[idx] != 2 && this.questKinds[idx] != 3) {
						done = false;
					}
				}
				if (done) {
					this.questStatus[qi] = 2;
					if (numLines < 4) {
						this.logLines[numLines].append(new StringBuffer().append(this.game.questTitleTable.getText(qi)).append("完成").toString());
						numLines++;
					}
				}
			}
		}
	}

	/**
	 * Every quest is set to status 3 and every goal's state and progress to 0.
	 */
	public final void resetQuests() {
		for (int i = 0; i < this.questStatus.length; i++) {
			this.questStatus[i] = 3;
		}
		for (int i = 0; i < this.questStates.length; i++) {
			this.questStates[i] = 0;
			this.questProgress[i] = 0;
		}
	}

	/**
	 * Each item record is 15 bytes: type, attack, defense, crit, res, enemy attack, enemy defense,
	 * group, tier and exp. Each potion record is 9 bytes: kind, HP, MP, all-targets flag, tier and
	 * cost. The stream must match this order exactly. A read failure is swallowed.
	 */
	public final void loadItems(DataInputStream in) {
		try {
			this.itemCount = in.readByte();
			itemAttack = new short[this.itemCount];
			itemDefense = new short[this.itemCount];
			enemyAtk = new short[this.itemCount];
			enemyDef = new short[this.itemCount];
			enemyExp = new short[this.itemCount];
			itemCrit = new byte[this.itemCount];
			itemRes = new byte[this.itemCount];
			itemTypes = new byte[this.itemCount];
			enemyGroup = new byte[this.itemCount];
			itemTier = new byte[this.itemCount];
			this.inventory = new StringBuffer();
			for (int i = 0; i < this.itemCount; i++) {
				itemTypes[i] = in.readByte();
				// Only the first type-8 item is recorded, because the index is set only while it
				// is still negative.
				if (itemTypes[i] == 8 && this.firstQuestIndex < 0) {
					this.firstQuestIndex = i;
				}
				itemAttack[i] = in.readShort();
				itemDefense[i] = in.readShort();
				itemCrit[i] = in.readByte();
				itemRes[i] = in.readByte();
				enemyAtk[i] = in.readShort();
				enemyDef[i] = in.readShort();
				enemyGroup[i] = in.readByte();
				itemTier[i] = in.readByte();
				enemyExp[i] = in.readShort();
			}

			this.potionTypeCount = in.readByte();
			potionHp = new short[this.potionTypeCount];
			potionMp = new short[this.potionTypeCount];
			skillCost = new short[this.potionTypeCount];
			skillKind = new byte[this.potionTypeCount];
			potionTier = new byte[this.potionTypeCount];
			potionAllTargets = new byte[this.potionTypeCount];
			this.potionCounts = new byte[this.potionTypeCount];
			for (int i = 0; i < this.potionTypeCount; i++) {
				skillKind[i] = in.readByte();
				potionHp[i] = in.readShort();
				potionMp[i] = in.readShort();
				potionAllTargets[i] = in.readByte();
				potionTier[i] = in.readByte();
				skillCost[i] = in.readShort();
				this.potionCounts[i] = -1;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Any negative index, such as an empty equipment slot, gives "无" instead of a table lookup.
	 */
	final String nameOrNone(int idx) {
		if (idx < 0) {
			return "无";
		}
		return itemNameTable.getText(idx);
	}

	public final void addEntry(int idx, int level, int quality) {
		this.inventory.append((char) idx);
		this.inventory.append((char) itemTypes[idx]);
		this.inventory.append((char) level);
		this.inventory.append((char) quality);
	}

	/**
	 * Later records shift down by one, so record indexes held in filteredItems no longer point at
	 * the same items afterwards.
	 */
	public final void removeEntry(int idx) {
		this.inventory.delete(idx << 2, (idx << 2) + 4);
	}

	/**
	 * offset 0 is the item index, 1 the type, 2 the level and 3 the quality.
	 */
	public final int entryField(int idx, int offset) {
		return this.inventory.charAt((idx << 2) + offset);
	}

	/**
	 * A level of 0 is treated as 1, and each enemy's level is its base level plus this value.
	 * Rewards are all rolled here before the fight: shared experience, gold, a possible potion, an
	 * equipment drop and a quest item. finishBattle then only applies them.
	 */
	public final void startBattle(final int enemyKind, final int count, final int extraKind, final int extraCount, int level) {
		game.clearCaches();
		if (level == 0) {
			level = 1;
		}
		this.enemyIndex = enemyKind;
		for (int i = 0; i < 5; i++) {
			this.slotKinds[i] = -1;
			this.slotStates[i] = 0;
		}
		for (int i = 0; i < count; i++) {
			this.slotKinds[i] = (byte) enemyKind;
			this.slotLevels[i] = (byte) (Hero.baseLevels[enemyKind] + (byte) level);
			this.slotHp[i] = Hero.calcHp(enemyKind, this.slotLevels[i]);
		}
		// 召唤的同伴
		if (extraCount > 0) {
			// Extra enemies fill the slots after the main group, and any beyond slot 4 are
			// dropped. For example, count 3 with extraCount 4 places only two extras.
			for (int i = 0; i < extraCount; i++) {
				if (i + count < 5) {
					this.slotKinds[i + count] = (byte) extraKind;
					this.slotLevels[i + count] = (byte) (Hero.baseLevels[extraKind] + (byte) level);
					this.slotHp[i + count] = Hero.calcHp(extraKind, this.slotLevels[i + count]);
				}
			}
		}
		this.setupHeroes();
		this.heroExp = new int[5];
		this.goldGain = 0;
		this.itemGain = -1;
		this.potionGain = -1;
		int heroCount = 0;
		for (int i = 0; i < 5; i++) {
			if (this.heroActive[i] == 1 && this.heroKinds[i] >= 0) {
				heroCount++;
			}
		}
		byte levelCheck = 0;
		int totalExp = 0;
		this.questItemGain = -1;
		// 需要任务对应敌人
		for (int qi = 0; qi < this.questCount; qi++) {
			// The quest item is offered only if an in-progress collect goal that is not yet
			// complete targets this monster's item, which is firstQuestIndex plus questStartIds of
			// the main enemy kind.
			if (this.questStatus[qi] == 1) {
				for (int k = 0; k < 4; k++) {
					int idx = k + (qi << 2);
					if (this.questStates[idx] == 0 && this.questKinds[idx] == 0) {
						byte target = this.questTargets[idx];
						if (Hero.questStartIds[this.enemyIndex] + this.firstQuestIndex == target) {
							this.questItemGain = target;
						}
					}
				}
			}
		}
		for (int i = 0; i < 5; i++) {
			byte kind;
			if ((kind = slotKinds[i]) >= 0) {
				totalExp += Hero.calcExp(kind, this.slotLevels[i]);
				this.goldGain += Hero.calcGold(kind, this.slotLevels[i]);
				if (levelCheck < this.slotLevels[i]) {
					levelCheck = this.slotLevels[i];
				}
				// Each occupied slot gets a 50-in-100 roll until one succeeds. The first success
				// fixes the potion to that enemy kind's itemIds entry.
				if (this.potionGain < 0 && GameMain.randomInt(0, 99) < 50) {
					this.potionGain = Hero.itemIds[kind];
				}
			}
		}
		// When flag bit 5 is set, total experience is doubled before it is split.
		if (GameMain.getFlag(164932, 5) > 0) {
			totalExp <<= 1;
		}
		// Only real heroes (heroActive 1) share the experience, and summons get none. For example,
		// 100 among 3 heroes gives 33 each and the remainder is dropped.
		int share = totalExp / heroCount;
		for (int i = 0; i < 5; i++) {
			if (this.heroActive[i] == 1 && this.heroKinds[i] >= 0) {
				this.heroExp[i] = share;
			}
		}
		if (GameMain.getFlag(164932, 6) > 0) {
			this.goldGain <<= 2;
		}
		// Drops are chosen among items of types 0-7 whose tier equals the highest enemy level
		// rounded down to a multiple of 5. A top level of 13 picks tier 10, and the dropped item
		// gets level 13 % 5 = 3.
		collectItems(levelCheck - levelCheck % 5, 0, 7);
		int itemRange;
		if ((itemRange = this.foundItems.length()) > 0) {
			this.itemGain = this.foundItems.charAt(GameMain.randomInt(0, itemRange - 1));
			this.itemGainLevel = levelCheck % 5;
			// Quality 4, 3, 2 or 1 comes from rolls below 5, 20, 50 or 100, and anything else
			// gives 0. The flag-7 shift multiplies the roll by four before these thresholds, so a
			// roll of 3 becomes 12 and gives quality 3.
			int itemChance = GameMain.randomInt(0, 1000);
			if (GameMain.getFlag(164932, 7) > 0) {
				itemChance <<= 2;
			}
			this.itemGainQuality = 0;
			if (itemChance < 5) {
				this.itemGainQuality = 4;
			} else if (itemChance < 20) {
				this.itemGainQuality = 3;
			} else if (itemChance < 50) {
				this.itemGainQuality = 2;
			} else if (itemChance < 100) {
				this.itemGainQuality = 1;
			}
		} else {
			this.itemGain = -1;
		}
		this.effectActive = false;
		this.groupAttack = false;
		game.setState(3);
		// Battle display starts with mode 10, the closing-wedge transition, which moves on to mode
		// 5, the banner, and then to mode 4.
		this.setMode(10);
		GameMain.playSound(GameScreen2.battleSound);
	}

	/**
	 * Clears all five positions, then places team heroes followed by summons. Summons get HP from
	 * calcHp at level 0 and MP -1. Setting turnStarted gives the party the first move.
	 */
	public final void setupHeroes() {
		int count = 0;
		for (int i = 0; i < 5; i++) {
			this.heroKinds[i] = -1;
			this.heroStates[i] = 0;
			this.heroActive[i] = 0;
		}
		for (int i = 0; i < 8; i++) {
			if (this.heroInTeam[i] > 0 && count < 5) {
				this.heroKinds[count] = (byte) i;
				this.heroStates[count] = 0;
				game.heroes[this.heroKinds[count]].setAnim((byte) 0);
				this.heroActive[count] = 1;
				this.heroDone[count] = false;
				this.heroHp[count] = game.heroes[i].hp;
				this.heroMp[count] = game.heroes[i].mp;
				count++;
			}
		}
		for (int i = 0; i < 4; i++) {
			if (this.heroSummons[i] > 0 && count < 5) {
				this.heroKinds[count] = this.heroSummons[i];
				this.heroStates[count] = 0;
				this.heroActive[count] = 0;
				this.heroDone[count] = false;
				this.heroHp[count] = Hero.calcHp(this.heroSummons[i], 0);
				this.heroMp[count] = -1;
				count++;
			}
		}
		this.turnStarted = true;
	}

	/**
	 * Returns true when another combatant on the current side still has to act, and false when the
	 * side changes. Mode 2/6 callers go to mode 4 on true and mode 3 on false, and enemyTurn does
	 * the reverse. Either way, true means the same side continues.
	 */
	private boolean advanceTurn() {
		this.effectActive = false;
		if (this.turnStarted) {
			for (int i = 0; i < this.heroDone.length; i++) {
				if (this.isHeroAlive(i) && !this.heroDone[i]) {
					this.heroCursor = i;
					this.heroFocus = i;
					return true;
				}
			}
			// When the party is finished, enemyCursor points at the last occupied slot and no slot
			// is yet marked acted. Mode 3 then starts with that enemy, and afterEnemy marks it.
			this.turnStarted = false;
			for (int i = 0; i < this.slotActed.length; i++) {
				if (this.slotKinds[i] >= 0) {
					this.slotActed[i] = false;
				}
			}
			for (int i = 0; i < this.slotActed.length; i++) {
				if (this.slotKinds[i] >= 0) {
					this.enemyCursor = i;
				}
			}
			return false;
		}
		for (int i = 0; i < this.slotActed.length; i++) {
			if (this.slotKinds[i] >= 0 && !this.slotActed[i]) {
				this.enemyCursor = i;
				this.slotStates[i] = 2;
				this.animTicks = 0;
				this.slotActed[i] = true;
				return true;
			}
		}
		// When every enemy has acted, living party members have heroDone cleared for the next
		// round.
		this.turnStarted = true;
		for (int i = 0; i < this.heroDone.length; i++) {
			if (this.isHeroAlive(i)) {
				this.heroDone[i] = false;
			}
		}
		return false;
	}

	/**
	 * Only the side that just acted can have defeated the other, so during the hero phase only
	 * enemies are checked and during the enemy phase only the party.
	 */
	private boolean checkBattleEnd() {
		if (this.turnStarted) {
			// 玩家方出手
			for (int i = 0; i < 5; i++) {
				if (this.slotKinds[i] >= 0 && this.slotHp[i] > 0) {
					return false;
				}
			}
			this.finishBattle(true);
			return true;
		}
		for (int i = 0; i < 5; i++) {
			if (this.isHeroAlive(i)) {
				return false;
			}
		}
		this.finishBattle(false);
		return true;
	}

	/**
	 * Victory applies experience and the pre-rolled item, gold and potion, then shows results in
	 * mode 8. A flee (fleeFlag) only writes back HP and MP. Any other loss opens overlay 14.
	 * fleeFlag is always cleared at the end.
	 */
	private void finishBattle(boolean victory) {
		if (victory) {
			this.oldLevels = new byte[5];
			this.newLevels = new byte[5];
			this.expText.delete(0, this.expText.length());
			levelUpKind = 0;
			this.applyExperience(victory);
			// The test is greater than zero, so item or potion index 0 is never awarded.
			// collectItems never picks item 0 in any case.
			if (this.itemGain > 0) {
				this.addEntry(this.itemGain, this.itemGainLevel, this.itemGainQuality);
			}
			if (this.goldGain > 0) {
				this.silver += this.goldGain;
			}
			if (this.potionGain > 0) {
				this.potionCounts[this.potionGain]++;
				if (this.potionCounts[this.potionGain] > 99) {
					this.potionCounts[this.potionGain] = 99;
				}
			}
			if (this.mapMonsterIndex >= 0) {
				this.game.heroes[24 + this.mapMonsterIndex].visible = false;
			}
			setMode(8);
			GameMain.playSound(GameScreen2.victorySound);
		} else if (this.fleeFlag) {
			this.applyExperience(victory);
			game.clearCaches();
			game.controller.advance();
		} else {
			game.game.overlay.show(14, false, false);
		}
		this.fleeFlag = false;
	}

	/**
	 * For each real hero, battle HP and MP are copied back, 0 HP is raised to 1, and a fifth of
	 * max MP is restored up to the maximum. Only on victory, and only for heroes not dead (state
	 * 3), the experience share is added and levels are gained.
	 */
	private void applyExperience(boolean victory) {
		for (int i = 0; i < 5; i++) {
			if (this.heroKinds[i] >= 0 && this.heroActive[i] > 0) {
				byte hIdx = this.heroKinds[i];
				this.game.heroes[hIdx].hp = this.heroHp[i];
				this.game.heroes[hIdx].mp = this.heroMp[i];
				if (this.game.heroes[hIdx].hp == 0) {
					this.game.heroes[this.heroKinds[i]].hp = 1;
				}
				this.game.heroes[hIdx].mp += this.game.heroes[hIdx].maxMp() / 5;
				if (this.game.heroes[hIdx].mp >= this.game.heroes[hIdx].maxMp()) {
					this.game.heroes[hIdx].mp = this.game.heroes[hIdx].maxMp();
				}
				if (victory && this.heroStates[i] != 3) {
					this.oldLevels[i] = (byte) this.game.heroes[hIdx].level;
					Hero h = this.game.heroes[hIdx];
					h.exp += this.heroExp[i];
					int num = h.level;
					while (true) {
						// Each level needs level*24 + 5 experience, and leftovers carry forward.
						// For example, level 3 with 90 exp pays 77 to reach level 4 with 13 left,
						// then needs 101 and stops.
						int need = num * 24 + 5;
						if (h.exp < need) {
							break;
						}
						num++;
						h.exp -= need;
						h.levelUp();
					}
					this.newLevels[i] = (byte) this.game.heroes[hIdx].level;
					// Without flag bit 12 levels stop at 15, and without bit 13 they stop at 30.
					// Exp is zeroed at the cap and levelUpKind tells drawResult which notice to
					// show.
					if (GameMain.getFlag(164932, 12) == 0 && this.newLevels[i] > 15) {
						this.game.heroes[hIdx].level = 15;
						this.newLevels[i] = 15;
						this.game.heroes[hIdx].exp = 0;
						this.levelUpKind = 1;
					}
					if (GameMain.getFlag(164932, 13) == 0 && this.newLevels[i] > 30) {
						this.game.heroes[hIdx].level = 30;
						this.newLevels[i] = 30;
						this.game.heroes[hIdx].exp = 0;
						this.levelUpKind = 2;
					}
				}
			}
		}

	}

	/**
	 * The argument named type is compared against itemTier, while from and to bound itemTypes.
	 * Matching indexes are appended as chars.
	 */
	private void collectItems(final int type, final int from, final int to) {
		this.foundItems.delete(0, this.foundItems.length());
		for (int i = 1; i < this.itemCount; i++) {
			if (itemTypes[i] >= from && itemTypes[i] <= to && itemTier[i] == type) {
				this.foundItems.append((char) i);
			}
		}
	}

	/**
	 * An index is alive only if it is inside 0-4, occupied and has HP above 0.
	 */
	private boolean isHeroAlive(final int idx) {
		if (idx < 0 || idx >= 5) {
			return false;
		} else if (this.heroKinds[idx] < 0) {
			return false;
		} else if (this.heroHp[idx] <= 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Each 3-char entry draws an enemy (0), hero (1) or summon (2). This is also where the hero
	 * side's attack and skill damage is applied once an animation ends, so drawEffects has to run
	 * every frame for a hero action to finish.
	 */
	public final void drawEffects(final Graphics graphics) {
		int numEntries = this.effectBuffer.length() / 3;
		for (int i = 0; i < numEntries; i++) {
			char kind = this.effectBuffer.charAt(i * 3);
			char slot = this.effectBuffer.charAt(i * 3 + 1);
			switch (kind) {
			case 0: {
				byte enemyKind;
				if (slot >= 0 && slot < 5 && (enemyKind = this.slotKinds[slot]) >= 0) {
					// getImage loads the sprite into effectSet.image, which the following draw
					// calls read.
					this.game.effectSet.getImage(93 - Hero.spriteIds[enemyKind]);
					if (enemyKind >= 0) {
						switch (this.slotStates[slot]) {
						case 0:
							// 不动
							graphics.drawImage(this.game.effectSet.image, this.slotX[slot], this.slotY[slot], 33);
							break;
						case 1: {
							// 被攻击
							int shake = 0;
							// A damaged enemy shakes 3 px left on odd ticks.
							if (this.damageDealt[slot] > 0) {
								shake = (this.animTicks & 1) * 3;
							}
							graphics.drawImage(this.game.effectSet.image, this.slotX[slot] - shake, this.slotY[slot], 33);
							break;
						}
						case 2: {
							// 正在攻击
							int lunge = 0;
							if (this.animTicks < 4 && this.enemyCursor == slot) {
								lunge = 4;
							}
							graphics.drawImage(this.game.effectSet.image, this.slotX[slot] + lunge, this.slotY[slot], 33);
							break;
						}
						case 3: {
							// 已经死亡
							int cutWidth = this.game.effectSet.getWidth(93 - Hero.spriteIds[enemyKind]);
							int cutHeight = this.game.effectSet.getHeight(93 - Hero.spriteIds[enemyKind]);
							GameMain.drawRegion(this.game.effectSet.image, this.slotX[slot] - (this.animStep << 1) - (cutWidth >> 1), this.slotY[slot] - cutHeight, 0, 0, cutWidth, cutHeight >> 1);
							GameMain.drawRegion(this.game.effectSet.image, this.slotX[slot] + (this.animStep << 2) - (cutWidth >> 1), this.slotY[slot] + (cutHeight >> 1) - cutHeight, 0, cutHeight >> 1, cutWidth, cutHeight >> 1);
							break;
						}
						default:
							break;
						}
					}
					int height = this.game.effectSet.getHeight(93 - Hero.spriteIds[enemyKind]);
					this.drawGauge(graphics, this.slotX[slot] - 9, this.slotY[slot] - height - 4, 18, 4, Hero.calcHp(enemyKind, this.slotLevels[slot]), this.slotHp[slot], 15649843, 15619396);
				}
				break;
			}
			case 1: {
				byte heroKind;
				if ((heroKind = this.heroKinds[slot]) >= 0) {
					switch (this.heroStates[slot]) {
					case 0:
						// Only the hero being chosen animates, one frame every third tick.
						if (slot == this.heroCursor && this.animTicks % 3 == 0) {
							this.game.heroes[heroKind].animator.advance();
						}
						this.game.heroes[heroKind].draw(GameMain.screen, this.heroX[slot] - 6, this.heroY[slot]);
						break;
					// A normal attack draws the hero beside the target enemy. When its animation
					// first completes with animStep 0, doAttack applies the damage and animStep
					// becomes 1 so it is not applied again.
					case 1: {
						// 普通攻击
						byte targetKind = this.slotKinds[this.slotCursor];
						int targetWidth = this.game.effectSet.getWidth(93 - Hero.spriteIds[targetKind]);
						this.game.heroes[heroKind].draw(GameMain.screen, this.slotX[this.slotCursor] + (targetWidth >> 1), this.slotY[this.slotCursor]);
						if (this.animStep == 0 && this.game.heroes[heroKind].animator.advance()) {
							this.animStep = 1;
							this.doAttack(this.heroCursor);
							this.heroStates[slot] = 0;
							this.game.heroes[heroKind].setAnim((byte) 0);
						}
						break;
					}
					case 2:
						// 施展招数
						this.game.heroes[heroKind].draw(GameMain.screen, this.heroX[slot] - 6, this.heroY[slot]);
						// Casting waits for the hero's animation, then starts the skill effect.
						// When that effect finishes, damage is applied to one enemy or to all of
						// them according to effectKinds, and the caster is marked done.
						if (this.animStep == 0) {
							if (!this.effectActive) {
								if (this.game.heroes[heroKind].animator.advance()) {
									this.startEffect(true);
								}
								break;
							}
							if (this.game.menus[this.effectSlot].advance()) {
								this.animStep = 1;
								int attacker = this.heroCursor;
								int skill = this.selectedSkill;
								GameMain.playSound(GameScreen2.hitSound);
								if (Hero.effectKinds[skill] == 0) {
									int dmg = this.calcMagicDamage(attacker, skill, this.slotCursor);
									this.damageDealt[this.slotCursor] = dmg;
								} else {
									for (int j = 0; j < this.damageDealt.length; j++) {
										if (this.slotKinds[j] >= 0) {
											this.damageDealt[j] = this.calcMagicDamage(attacker, skill, j);
										}
									}
								}
								this.heroDone[attacker] = true;
								this.heroStates[slot] = 0;
								this.game.heroes[heroKind].setAnim((byte) 0);
							}
						}
						break;
					case 3:
						// 已经死亡
						this.game.heroes[heroKind].draw(GameMain.screen, this.heroX[slot] - 6, this.heroY[slot]);
						break;
					case 5:
						// A hit hero is drawn 4 px to the right, and only when it took positive
						// damage, so it is not drawn at all when its damage is -1.
						if (this.damageTaken[slot] > 0) {
							this.game.heroes[heroKind].draw(GameMain.screen, this.heroX[slot] - 6 + 4, this.heroY[slot]);
						}
						break;
					default:
						break;
					}
				}
				break;
			}
			case 2: {
				byte summonKind = this.heroKinds[slot];
				if (this.isHeroAlive(slot)) {
					this.game.effectSet.getImage(93 - Hero.spriteIds[summonKind]);
					switch (this.heroStates[slot]) {
					case 0:
						// Summons face the enemies by using the mirrored sprite, 4 px lower than
						// heroes.
						GameMain.drawMirrored(this.game.effectSet.image, this.heroX[slot], this.heroY[slot] + 4, 33);
						break;
					case 1: {
						int lunge = 0;
						if (this.animTicks < 4 && this.heroCursor == slot) {
							lunge = 4;
						}
						GameMain.drawMirrored(this.game.effectSet.image, this.heroX[slot] - lunge, this.heroY[slot] + 4, 33);
						break;
					}
					case 5:
						// 被击中
						GameMain.drawMirrored(this.game.effectSet.image, this.heroX[slot] + 4, this.heroY[slot] + 4, 33);
						break;
					default:
						break;
					}
					int height = this.game.effectSet.image.getHeight();
					this.drawGauge(GameMain.screen, this.heroX[slot] - 9, this.slotY[slot] - height - 4, 18, 4, Hero.calcHp(summonKind, 0), this.heroHp[slot], 15649843, 15619396);
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Bubble sort by the y char so lower sprites are drawn later and overlap the ones above. Equal
	 * y values keep their order. A swap deletes entry j and reinserts its three chars after what
	 * is now entry j.
	 */
	public final void sortEffects() {
		int numEntries = this.effectBuffer.length() / 3;
		if (numEntries < 2) {
			return;
		}
		for (int i = numEntries - 1; i >= 1; i--) {
			for (int j = 0; j < i; j++) {
				if (this.effectBuffer.charAt(j * 3 + 2) <= this.effectBuffer.charAt((j + 1) * 3 + 2)) {
					continue;
				}
				char kind = this.effectBuffer.charAt(j * 3);
				char slot = this.effectBuffer.charAt(j * 3 + 1);
				char order = this.effectBuffer.charAt(j * 3 + 2);
				this.effectBuffer.delete(j * 3, j * 3 + 3);
				this.effectBuffer.insert(j * 3 + 3, kind);
				this.effectBuffer.insert(j * 3 + 4, slot);
				this.effectBuffer.insert(j * 3 + 5, order);
			}

		}

	}

	/**
	 * Saves the previous mode (drawTargetMenu and drawHeroTargetMenu read it to go back) and
	 * restarts animTicks, then does the setup for the new mode.
	 */
	public final void setMode(final int newMode) {
		this.prevMode = this.mode;
		this.mode = newMode;
		this.animTicks = 0;
		switch (this.mode) {
		case 0:
			this.menuChoice = 0;
			this.setActionText(game.game.labels.getText(17));
			return;
		case 1:
			this.setActionText(game.game.labels.getText(22));
			// The target cursor starts on the last occupied enemy slot.
			for (int i = 0; i < this.slotKinds.length; i++) {
				if (this.slotKinds[i] >= 0) {
					this.slotCursor = i;
				}
			}
			return;
		case 2:
		case 6:
			animStep = 0;
			for (int i = 0; i < 5; i++) {
				this.damageDealt[i] = -1;
			}
			return;
		case 3:
			animStep = 0;
			for (int i = 0; i < 5; i++) {
				this.damageTaken[i] = -1;
			}
			return;
		case 4: {
			this.setActionText(game.game.labels.getText(23));
			int readyCount = this.countReadyHeroes();
			for (int i = 0; i < this.heroDone.length; i++) {
				if (this.isHeroAlive(i) && !this.heroDone[i]) {
					this.heroCursor = i;
					this.heroFocus = i;
					// When only one member can still act and the party is not choosing a potion or
					// heal target, hero selection is skipped and the command menu opens directly.
					// In that case prevMode becomes 4.
					if (readyCount == 1 && this.prevMode != 11 && this.prevMode != 7) {
						this.setMode(0);
					}
					return;
				}
			}
			return;
		}
		case 5:
			this.setActionText(game.game.labels.getText(16));
			return;
		case 7: {
			this.skillCursor = 0;
			byte hIdx = this.heroKinds[this.heroCursor];
			if (this.game.heroes[hIdx].skillCount > 0) {
				showSkillInfo();
				return;
			}
			this.setActionText(game.game.labels.getText(27));
			return;
		}
		case 8:
			setActionText(game.game.labels.getText(26));
			this.scrollIndex = 0;
			this.resultDone = false;
			return;
		case 11:
			this.setActionText(game.game.labels.getText(25));
			this.hpDisplayTimer = 0;
			this.mpDisplayTimer = 0;
			for (int i = 0; i < 5; i++) {
				this.hpChanges[i] = -1;
				this.mpChanges[i] = -1;
			}
			for (int i = 0; i < 5; i++) {
				this.hpDeltas[i] = -1;
				this.mpDeltas[i] = -1;
			}
			this.potionCursor = 0;
			this.fillItemList(this.potionCounts);
			return;
		case 12:
		case 16:
			// Modes 12 and 16 expect hpDeltas and mpDeltas to be filled already, which is why
			// callers set the deltas before switching mode.
			this.tickDisplayTimers();
			break;
		case 13:
			this.setActionText(game.game.labels.getText(24));
			this.filteredItems.delete(0, this.filteredItems.length());
			// The shop sells potion indexes from 4 upward.
			for (int i = 4; i < this.potionCounts.length; i++) {
				this.filteredItems.append((char) i);
			}
			this.itemListCursor = 0;
			return;
		case 15:
			this.setActionText(game.game.labels.getText(23));
			this.countReadyHeroes();
			return;
		default:
			break;
		}
	}

	/**
	 * Ratios are stored in tenths, so an atkRatio of 15 is shown as 1.5 times attack plus the
	 * root-bone part.
	 */
	private void showSkillInfo() {
		byte hIdx = heroKinds[heroCursor];
		actionText.delete(0, actionText.length());
		byte skill = game.heroes[hIdx].skills[skillCursor];
		byte atkRatio = Hero.atkRatio[skill];
		byte defRatio = Hero.defRatio[skill];
		switch (Hero.effectKinds[skill]) {
		case 0:
			actionText.append("单体伤害");
			break;
		case 1:
			actionText.append("群体伤害");
			break;
		case 2:
			actionText.append("单体治疗");
			break;
		case 3:
			actionText.append("群体治疗");
			break;
		default:
			break;
		}

		actionText.append(new StringBuffer().append(atkRatio / 10).append(".").append(atkRatio % 10).append("攻+").append(defRatio / 10).append(".").append(defRatio % 10).append("根骨").toString());

	}

	/**
	 * Counts living members that have not acted. As a side effect it sets heroTargetFlags to every
	 * living member when groupAttack is on, and clears them otherwise.
	 */
	private int countReadyHeroes() {
		int count = 0;
		for (int i = 0; i < this.heroDone.length; i++) {
			if (this.isHeroAlive(i) && !this.heroDone[i]) {
				count++;
			}
		}
		for (int i = 0; i < this.heroDone.length; i++) {
			this.heroTargetFlags[i] = 0;
			if (this.isHeroAlive(i) && this.groupAttack) {
				this.heroTargetFlags[i] = 1;
			}
		}
		return count;
	}

	/**
	 * In mode 12 the HP or MP display starts only if the chosen potion restores that stat. In mode
	 * 16 any delta of 0 or more starts it.
	 */
	private void tickDisplayTimers() {
		if (this.mode == 12) {
			for (int i = 0; i < 5; i++) {
				if (potionHp[this.selectedPotion] > 0 && this.hpDeltas[i] >= 0) {
					this.hpDisplayTimer = 18;
				}
				if (potionMp[this.selectedPotion] > 0 && this.mpDeltas[i] >= 0) {
					this.mpDisplayTimer = 18;
				}
			}
			return;
		}
		for (int i = 0; i < 5; i++) {
			if (this.hpDeltas[i] >= 0) {
				this.hpDisplayTimer = 18;
			}
			if (this.mpDeltas[i] >= 0) {
				this.mpDisplayTimer = 18;
			}
		}
	}

	public final void queueHeroes() {
		for (int i = 0; i < 5; i++) {
			if (this.heroKinds[i] >= 0) {
				if (this.heroActive[i] == 0) {//召唤兽
					this.effectBuffer.append((char) 2);
					this.effectBuffer.append((char) i);
					// The +4 matches the summon's 4 px lower draw position, so sorting follows
					// what is on screen.
					this.effectBuffer.append((char) (this.heroY[i] + 4));
				} else {//英雄
					this.effectBuffer.append((char) 1);
					this.effectBuffer.append((char) i);
					this.effectBuffer.append((char) this.heroY[i]);
				}
			}
		}
	}

	public final void queueEnemies() {
		for (int i = 0; i < 5; i++) {
			if (this.slotKinds[i] >= 0) {
				this.effectBuffer.append((char) 0);
				this.effectBuffer.append((char) i);
				this.effectBuffer.append((char) this.slotY[i]);
			}
		}
	}

	/**
	 * Per-frame dispatcher. Each mode draws its overlay and handles input. Most input is ignored
	 * until animTicks passes 2, so a key press from the previous mode is not acted on again.
	 */
	public final void drawMode(final Graphics graphics) {
		switch (this.mode) {
		case 0: {
			for (int i = 0; i < 4; i++) {
				// Summons cannot use skills, so icon 1, the left one, is hidden for them and the
				// left key does nothing.
				if (this.heroActive[this.heroCursor] == 0 && i == 1) {
					continue;
				}
				int x = this.heroX[this.heroCursor] - 45;
				int y = this.heroY[this.heroCursor] - 11;

				switch (i) {
				case 0:
					y -= 22;
					break;
				case 1:
					x -= 22;
					break;
				case 2:
					y += 22;
					break;
				case 3:
					x += 22;
					break;
				default:
					break;
				}
				if (this.menuChoice == i) {
					graphics.drawImage(this.game.imageBank.getImage(39), x, y, 3);
				} else {
					graphics.drawImage(this.game.imageBank.getImage(38), x, y, 3);
				}
				graphics.drawImage(this.game.imageBank.getImage(i + 34), x, y, 3);
			}

			// Icons sit above (0, attack), left (1, skills), below (2, potions) and right (3,
			// shop) of the hero. Each direction key selects the icon on that side, confirm opens
			// modes 1, 7, 11 or 13, and -7 goes back to hero selection.
			if (this.animTicks > 2) {
				switch (GameMain.keyCode) {
				case -7:
					this.setMode(4);
					break;
				case -6:
				case -5:
				case 53:
					GameMain.playSound(null);
					switch (this.menuChoice) {
					case 0:
						this.setMode(1);
						break;
					case 1:
						this.setMode(7);
						break;
					case 2:
						this.setMode(11);
						break;
					case 3:
						this.setMode(13);
						break;
					default:
						break;
					}
					break;
				case -4:
				case 54:
					GameMain.playSound(null);
					this.menuChoice = 3;
					this.setActionText(this.game.game.labels.getText(21));
					break;
				case -3:
				case 52:
					if (this.heroActive[this.heroCursor] != 0) {
						GameMain.playSound(null);
						this.menuChoice = 1;
						this.setActionText(this.game.game.labels.getText(19));
					}
					break;
				case -2:
				case 56:
					this.menuChoice = 2;
					GameMain.playSound(null);
					this.setActionText(this.game.game.labels.getText(20));
					break;
				case -1:
				case 50:
					this.menuChoice = 0;
					this.setActionText(this.game.game.labels.getText(18));
					break;
				case 57:
					break;
				default:
					break;
				}
			}
			return;
		}
		case 1:
			drawTargetMenu(graphics);
			return;
		case 2:
		case 6: {
			// A summon's attack skips target animation: after 4 ticks it starts the effect whose
			// menus slot equals attackEffects for its kind, and it hits at once.
			if (this.heroActive[this.heroCursor] == 0) {
				// 召唤兽直接攻击
				if (this.animTicks >= 4 && this.animStep == 0) {
					this.selectedSkill = 0 + Hero.attackEffects[this.heroKinds[this.heroCursor]];
					this.startEffect(false);
					this.animStep = 1;
					this.doAttack(this.heroCursor);
					this.heroStates[this.heroCursor] = 0;
				}
			} else if (this.mode == 6 && this.heroStates[this.heroCursor] == 2 && this.animStep == 0 && this.effectActive) {
				this.drawMagicEffectAlt(GameMain.screen, this.heroX[this.heroCursor], this.heroY[this.heroCursor], this.slotX[this.slotCursor], this.slotY[this.slotCursor]);
			}
			boolean stepped = false;
			boolean advanced = false;
			// Each enemy with a damage value shows a rising number. animStep still grows only once
			// per frame, because the stepped flag allows a single increment per pass.
			for (int i = 0; i < 5; i++) {
				byte kind;
				if ((kind = this.slotKinds[i]) >= 0 && this.damageDealt[i] >= 0) {
					int height = this.game.effectSet.getHeight(93 - Hero.spriteIds[kind]);
					drawDamageText(graphics, this.damageDealt[i], this.animStep, this.slotX[i], this.slotY[i] - height, 16711680, 16777215);
					if (!stepped) {
						this.animStep++;
						stepped = true;
					}
					if (this.heroActive[this.heroCursor] == 0 && this.animStep < this.game.menus[this.effectSlot].frameCount() + 2) {
						this.drawMagicEffectAlt(GameMain.screen, this.heroX[this.heroCursor], this.heroY[this.heroCursor], this.slotX[i], this.slotY[i]);
						if (!advanced) {
							this.game.menus[this.effectSlot].advance();
							advanced = true;
						}
					}
				}
			}
			int frames;
			// The phase lasts as many steps as the effect has frames, but at least 8.
			if ((frames = this.game.menus[this.effectSlot].frameCount()) < 8) {
				frames = 8;
			}
			if (this.animStep == frames) {
				// Hit enemies return to idle and dead ones are removed from their slots before the
				// end check, so checkBattleEnd sees the casualties.
				for (int i = 0; i < 5; i++) {
					if (this.slotStates[i] == 1) {
						this.slotStates[i] = 0;
					}
					if (this.slotStates[i] == 3) {
						this.slotKinds[i] = -1;
					}
					this.damageDealt[i] = -1;
				}
				if (this.checkBattleEnd()) {
					return;
				}
				if (this.advanceTurn()) {
					this.setMode(4);
					return;
				}
				this.setMode(3);
				return;
			}
			break;
		}
		case 3:
			enemyTurn();
			break;
		case 4:
			drawHeroTargetMenu(graphics);
			return;
		case 5: {
			// 战斗开始横幅
			int tick;
			// Banner, ticks 0-11: a 60 px band widens to 240 px after tick 3 and narrows from tick
			// 8. The band is centred in the 32 px row starting at y 134, for example tick 10 gives
			// height 16 and top 142.
			if ((tick = this.animTicks) > 11) {
				this.setMode(4);
				break;
			}
			int widthIndex = tick > 3 ? 3 : 0;
			int height = tick >= 8 ? this.rowHeights[tick - 8] : 32;
			int top = 134 + (32 - height >> 1);
			graphics.setColor(16777215);
			graphics.fillRect(0, top, this.panelWidths[widthIndex], height);
			graphics.setColor(12545703);
			graphics.fillRect(0, top, this.panelWidths[widthIndex], 2);
			graphics.fillRect(0, top + height - 2, this.panelWidths[widthIndex], 2);
			graphics.setColor(16103655);
			graphics.fillRect(0, top + 2, this.panelWidths[widthIndex], 2);
			graphics.fillRect(0, top + height - 4, this.panelWidths[widthIndex], 2);
			graphics.drawImage(this.game.imageBank.getImage(45), this.barWidths[tick], 138, 17);
			return;
		}
		case 7:
			drawSpellMenu(graphics);
			return;
		case 8:
			drawResult(graphics);
			return;
		case 10:
			graphics.setColor(0);
			for (int i = 0; i < 3; i++) {
				// Three black wedges on an ellipse centred at (120,160) turn 20 degrees per tick
				// while shrinking from 120 to 10 degrees. At tick 0 they cover the full circle,
				// and they uncover the scene by tick 11.
				graphics.fillArc(-60, -80, 360, 480, 90 + i * 120 + this.animTicks * 20, (12 - this.animTicks) * 10);
			}
			if (this.animTicks > 11) {
				this.setMode(5);
				return;
			}
			break;
		case 11:
			drawPotionMenu(graphics);
			return;
		case 12:
			drawDamageNumbers(graphics);
			return;
		case 13: {
			// 商店
			int len = this.filteredItems.length();
			// Shop input. Confirm spends the price even when the count is already 99, because the
			// count is clamped after the increment.
			if (this.animTicks > 2) {
				switch (GameMain.keyCode) {
				case -7:
					this.setMode(0);
					return;
				case -6:
				case -5:
				case 53: {
					char item = this.filteredItems.charAt(this.itemListCursor);
					int price = GameScreen.calcPotionPrice(item);
					if (this.silver >= price) {
						this.potionCounts[item]++;
						if (this.potionCounts[item] > 99) {
							this.potionCounts[item] = 99;
						}
						this.silver -= price;
						this.game.showMessage("购买成功", 3);
						return;
					}
					this.game.showMessage("你的银子不够", 3);
					return;
				}
				case -2:
				case 56:
					if (len > 0) {
						this.itemListCursor = GameMain.stepUp(this.itemListCursor, len, false);
					}
					break;
				case -1:
				case 50:
					if (len > 0) {
						this.itemListCursor = GameMain.stepDown(this.itemListCursor, len, false);
					}
					break;
				default:
					break;
				}
			}

			// Panels are 20 px plus 18 per row, up to 92 px for four or more rows, and 38 px when
			// empty, centred in 320 px. For example, two rows give h 56 and top 132.
			int h = len < 3 ? 20 + (len * 18) : 92;
			if (len == 0) {
				h = 38;
			}
			int top = (320 - h) >> 1;
			this.game.drawPanel(graphics, 0, top, 240, h);

			int firstEntry = 0;

			// Shows four rows ending at the cursor once it passes row 3. A cursor of 6 shows rows
			// 3-6.
			if (this.itemListCursor >= 4) {
				firstEntry = (this.itemListCursor - 4) + 1;
			}
			int displayCount = (len - firstEntry > 4 ? 4 : len - firstEntry);
			for (int i = 0; i < displayCount; i++) {
				char idx = filteredItems.charAt(i + firstEntry);
				graphics.setColor(5113350);
				if (i + firstEntry == this.itemListCursor) {
					graphics.setColor(255);
				}
				graphics.drawString(potionNameTable.getText(idx), 20, top + 10 + i * 18, 20);
				graphics.drawImage(game.imageBank.getImage(76), 230, top + i * 18 + 18, 40);
				graphics.drawString(String.valueOf(GameScreen.calcPotionPrice(idx)), 212, top + 10 + i * 18, 24);
			}
			if (this.itemListCursor > 0) {
				GameMain.drawFlipped(game.imageBank.getImage(0), 120, top + 4, 17);
			}
			if (this.itemListCursor < (len - 1)) {
				GameMain.screen.drawImage(game.imageBank.getImage(0), 120, top + h - 4, 33);
			}
			drawStatBonus(graphics, top + h + 20, filteredItems.charAt(itemListCursor));
			return;
		}
		case 16:
			drawAfterEffects(graphics);
			return;
		default:
			break;
		}

	}

	/**
	 * Draws a filled box with three nested borders and corner image 40 at each corner, mirrored,
	 * flipped or turned to fit. getImage is called first because the width and height are read
	 * from imageBank.image.
	 */
	public final void drawPanel(final Graphics graphics, final int x, final int y, final int width, final int height) {
		graphics.setColor(16767143);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(7295488);
		graphics.drawRect(x, y, width, height);
		graphics.setColor(15840075);
		graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
		graphics.setColor(0);
		graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
		this.game.imageBank.getImage(40);
		int w = this.game.imageBank.image.getWidth();
		int h = this.game.imageBank.image.getHeight();
		graphics.drawImage(this.game.imageBank.image, x, y, 20);
		GameMain.drawMirrored(this.game.imageBank.image, x + width - w, y, 20);
		GameMain.drawFlipped(this.game.imageBank.image, x, y + height - h, 20);
		GameMain.drawTurned(this.game.imageBank.image, x + width - w, y + height - h, 3);
	}

	private void setActionText(final String text) {
		if (this.actionText.length() > 0) {
			this.actionText.delete(0, this.actionText.length());
		}
		this.actionText.append(text);
	}

	/**
	 * Shows only real heroes, in 76 px columns. The bars are drawn full and then the missing part
	 * is covered with black. For example, 50 of 200 HP gives 9 px of fill and 29 px covered.
	 */
	public final void drawHeroStats(final Graphics graphics) {
		int j = 0;
		for (int i = 0; i < this.heroKinds.length; i++) {
			if (this.heroActive[i] == 1) {
				byte kind = heroKinds[i];
				int left = j * 76;
				int x = left + 40;
				// 英雄头像
				graphics.drawImage(this.game.imageBank.getImage(kind + 41), left + 4, 259, 20);

				// Hp
				graphics.drawImage(this.game.imageBank.getImage(60), x, 254, 20);
				drawText(new StringBuffer().append(this.heroHp[i]).append("/").append(this.game.heroes[kind].maxHp()).toString(), x, 267);
				int hpWidth;
				if ((hpWidth = barWidth(this.game.heroes[kind].maxHp(), this.heroHp[i], 38)) < 38 && hpWidth >= 0) {
					graphics.setColor(0);
					graphics.fillRect(x + 2 + hpWidth, 260, 38 - hpWidth, 3);
				}

				// Mp
				graphics.drawImage(this.game.imageBank.getImage(72), x, 280, 20);
				this.drawText(new StringBuffer().append(this.heroMp[i]).append("/").append(this.game.heroes[kind].maxMp()).toString(), x, 293);
				int mpWidth;
				if ((mpWidth = barWidth(this.game.heroes[kind].maxMp(), this.heroMp[i], 38)) < 38 && mpWidth >= 0) {
					graphics.setColor(0);
					graphics.fillRect(x + 2 + mpWidth, 286, 38 - mpWidth, 3);
				}
				j++;
			}
		}

	}

	/**
	 * Integer-scales value to a bar length and truncates. A max of 0 returns 0 instead of
	 * dividing.
	 */
	public static int barWidth(final int max, final int value, final int maxWidth) {
		if (max == 0) {
			return 0;
		}
		return (value * maxWidth / max);
	}

	/**
	 * Draws from image strip 77, 6 px per glyph: digit d at x = d*6, '/' at 60, '+' at 66, '-' at
	 * 72. Each glyph advances 5 px, so neighbours overlap by one pixel.
	 */
	public final void drawText(final String s, final int x, final int y) {
		int cx = x;
		int len = s.length();
		for (int i = 0; i < len; i++) {
			char ch = s.charAt(i);
			int w = 6;
			switch (ch) {
			case '+':
				GameMain.drawRegion(game.imageBank.getImage(77), cx, y, 66, 0, w, 10);
				cx += 5;
				break;
			case '-':
				GameMain.drawRegion(game.imageBank.getImage(77), cx, y, 72, 0, w, 10);
				cx += 5;
				break;
			case '/':
				GameMain.drawRegion(game.imageBank.getImage(77), cx, y, 60, 0, w, 10);
				cx += 5;
				break;
			default:
				GameMain.drawRegion(game.imageBank.getImage(77), cx, y, (ch - 48) * 6, 0, w, 10);
				cx += 5;
				break;
			}
		}
	}

	private void drawResult(final Graphics graphics) {
		switch (GameMain.keyCode) {
		case -7:
		case -6:
		case -5:
		case 53:
			// After the last row, the win is counted toward defeat goals for the main enemy kind,
			// and the quest item toward collect goals. If that produced log lines the quest notice
			// (state 34) comes first, otherwise a level-cap overlay if any, otherwise the story
			// continues.
			if (this.resultDone) {
				clearLogs();
				recordAction(1, this.enemyIndex);
				if (this.questItemGain >= 0) {
					this.recordAction(0, this.questItemGain);
				}
				if (this.logLines[0].length() != 0) {
					this.game.setState(34);
					return;
				}
				if (this.levelUpKind == 1) {
					this.game.game.overlay.show(12, false, false);
					return;
				}
				if (this.levelUpKind == 2) {
					this.game.game.overlay.show(13, false, false);
					return;
				}
				this.game.controller.advance();
				return;
			}
			// Before that, each key press moves to the next result row. Passing 12 forces the end.
			this.scrollIndex++;
			if (this.scrollIndex > 12) {
				this.resultDone = true;
			}
			return;
		default: {
			// One row per frame, chosen by scrollIndex: first each real hero's experience (with
			// the level change if any), then gold, item, potion and quest item. resultDone is set
			// when the last row that has content is shown.
			int y = 137;
			this.game.drawPanel(graphics, 0, 137, 240, 46);
			int row = 0;
			graphics.setColor(5113350);
			for (int i = 0; i < 5; i++) {
				if (this.heroActive[i] == 1 && this.heroKinds[i] >= 0) {
					if (row == this.scrollIndex) {
						if (this.newLevels[i] > this.oldLevels[i]) {
							y += 5;
						} else {
							y += 14;
						}
						graphics.setColor(5113350);
						graphics.drawString(new StringBuffer().append(this.game.heroNameTable.getText(this.heroKinds[i])).append("获得").append(this.heroExp[i]).append("经验").toString(), 120, y, 17);
						y += 18;
						if (this.newLevels[i] > this.oldLevels[i]) {
							graphics.drawString(new StringBuffer().append(this.oldLevels[i]).append("级-->").append(this.newLevels[i]).append("级").toString(), 120, y, 17);
						}
						return;
					}
					row++;
				}
			}

			if (row == this.scrollIndex) {
				graphics.setColor(5113350);
				graphics.drawString(new StringBuffer().append("获得银两:").append(this.goldGain).toString(), 120, 146, 17);
				if (this.itemGain < 0 && this.potionGain < 0) {
					this.resultDone = true;
				}
			}
			row++;
			if (this.itemGain >= 0) {
				if (row == this.scrollIndex) {
					graphics.setColor(5113350);
					graphics.drawString("获得:", 12, 146, 20);
					game.drawItemName(itemGain, itemGainLevel, itemGainQuality, 228, 146, 24);
					if (this.potionGain < 0) {
						this.resultDone = true;
					}
				}
			} else if (row == this.scrollIndex) {
				this.scrollIndex++;
			}
			row++;
			if (this.potionGain >= 0 && row == this.scrollIndex) {
				graphics.drawString(new StringBuffer().append("获得:").append(this.potionNameTable.getText(this.potionGain)).toString(), 120, 146, 17);
				if (this.questItemGain < 0) {
					this.resultDone = true;
				}
			}
			row++;
			if (this.questItemGain >= 0 && row == this.scrollIndex) {
				graphics.drawString(new StringBuffer().append("获得:").append(this.itemNameTable.getText(this.questItemGain)).toString(), 120, 146, 17);
				this.resultDone = true;
			}

			if (this.scrollIndex > row) {
				this.resultDone = true;
			}
			return;
		}
		}
	}

	/**
	 * Draws a bobbing arrow (2 px every other pair of ticks) over the chosen enemy, or over all of
	 * them for group skills. Direction keys cycle through occupied slots, -7 returns to the
	 * previous mode, and confirm starts the attack.
	 */
	private void drawTargetMenu(final Graphics graphics) {
		byte kind = this.slotKinds[this.slotCursor];
		int height = 30;
		if (kind >= 0) {
			height = this.game.effectSet.getHeight(93 - Hero.spriteIds[kind]);
		}
		int off = 0;
		if (this.animTicks % 4 < 2) {
			off = 2;
		}
		if (this.groupAttack) {
			for (int i = 0; i < this.damageDealt.length; i++) {
				byte other;
				if ((other = this.slotKinds[i]) >= 0) {
					int otherHeight = this.game.effectSet.getHeight(93 - Hero.spriteIds[other]);
					graphics.drawImage(this.game.imageBank.getImage(90), this.slotX[i], (this.slotY[i] - otherHeight - 4) + off, 33);
				}
			}
			graphics.drawImage(this.game.imageBank.getImage(90), this.slotX[this.slotCursor], (this.slotY[this.slotCursor] - height - 4) + off, 33);
		} else {
			graphics.drawImage(this.game.imageBank.getImage(90), this.slotX[this.slotCursor], (this.slotY[this.slotCursor] - height - 4) + off, 33);
		}
		switch (GameMain.keyCode) {
		case -7:
			this.setMode(this.prevMode);
			break;
		case -6:
		case -5:
		case 53:
			if (this.menuChoice == 0) {
				this.setMode(2);
				if (this.heroActive[this.heroCursor] == 1) {
					this.game.heroes[this.heroKinds[this.heroCursor]].setAnim((byte) 1);
				}
				this.heroStates[this.heroCursor] = 1;
			}
			// Confirming a skill starts its animation and takes half of skillMp in MP, not going
			// below 0. The damage comes later, in drawEffects.
			if (this.menuChoice == 1) {
				this.setMode(6);
				this.game.heroes[this.heroKinds[this.heroCursor]].setAnim(Hero.skillAnim[this.selectedSkill]);
				this.heroStates[this.heroCursor] = 2;
				this.heroMp[this.heroCursor] -= Hero.skillMp[this.selectedSkill] / 2;
				if (this.heroMp[this.heroCursor] <= 0) {
					this.heroMp[this.heroCursor] = 0;
				}
			}
			break;
		case -4:
		case -2:
		case 54:
		case 56: {
			int count = 0;
			for (int i = 0; i < this.slotKinds.length; i++) {
				if (this.slotKinds[i] >= 0) {
					count++;
				}
			}
			if (count > 1) {
				this.slotCursor = nextAlive(this.slotCursor, this.slotKinds, 0, 127);
			}
			return;
		}
		case -3:
		case -1:
		case 50:
		case 52: {
			int count = 0;
			for (int i = 0; i < this.slotKinds.length; i++) {
				if (this.slotKinds[i] >= 0) {
					count++;
				}
			}
			if (count > 1) {
				this.slotCursor = prevAlive(this.slotCursor, this.slotKinds, 0, 127);
			}
			return;
		}
		default:
			return;
		}
		// Reached only after confirm or back, so the group highlight does not carry over into the
		// next selection.
		this.groupAttack = false;
	}

	/**
	 * A skill selected by a hero maps through effectSlotOf to a menus index, while enemy and
	 * summon attacks pass the menus index directly. effectActive is set even when no skill is
	 * selected.
	 */
	private void startEffect(boolean fromSkill) {
		this.effectActive = true;
		if (this.selectedSkill < 0) {
			return;
		}
		if (fromSkill) {
			this.effectSlot = Hero.effectSlotOf[this.selectedSkill];
		} else {
			this.effectSlot = this.selectedSkill;
		}
		this.game.menus[this.effectSlot].frame = 0;
	}

	/**
	 * The motion style depends on the enemy at enemyCursor: drawn on the target, moved vertically
	 * between source and target by (length - span)/128, or swept right as twelve copies in three
	 * columns by four rows at 30 px per frame.
	 */
	private void drawMagicEffect(final Graphics graphics, final int fromX, final int fromY, final int toX, final int toY) {
		if (!this.effectActive) {
			return;
		}
		final byte enemyKind = this.slotKinds[this.enemyCursor];
		switch (enemyKind < 0 ? 0 : Hero.targetKinds[enemyKind]) {
		case 0:
		case 3:
			this.game.menus[this.effectSlot].draw(graphics, toX, toY, false, true, 2);
			return;
		case 1: {
			int y = (toY - fromY) * (this.game.menus[this.effectSlot].length - this.game.menus[this.effectSlot].span()) / 128 + fromY;
			this.game.menus[this.effectSlot].draw(graphics, fromX, y, false, true, 2);
			return;
		}
		case 2: {
			int frame = this.game.menus[this.effectSlot].frame;
			for (int iter = 0; iter < 12; ++iter) {
				int x = iter / 4 * 80 + frame * 240 / 8;
				int y = iter % 4 * 53 + 53;
				this.game.menus[this.effectSlot].draw(graphics, x, y, false, false, 2);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The style comes from effectStyles for the selected skill, defaulting to 0 past the table
	 * end. Style 2 sweeps leftward from x 240, and style 3 draws on every occupied enemy slot.
	 */
	private void drawMagicEffectAlt(final Graphics graphics, final int fromX, final int fromY, final int toX, final int toY) {
		if (!this.effectActive) {
			return;
		}

		byte animType;
		if (this.selectedSkill < Hero.effectStyles.length) {
			animType = Hero.effectStyles[this.selectedSkill];
		} else {
			animType = 0;
		}
		switch (animType) {
		case 0:
			this.game.menus[this.effectSlot].draw(graphics, toX, toY, false, true);
			return;
		case 1: {
			int y = (toY - fromY) * (this.game.menus[this.effectSlot].length - this.game.menus[this.effectSlot].span()) / 128 + fromY;
			this.game.menus[this.effectSlot].draw(graphics, fromX, y, false, true);
			return;
		}
		case 2: {
			int frame = this.game.menus[this.effectSlot].frame;
			for (int iter = 0; iter < 12; ++iter) {
				int x = 240 - iter / 4 * 80 - frame * 240 / 8;
				int y = iter % 4 * 53 + 53;
				this.game.menus[this.effectSlot].draw(graphics, x, y, false, false);
			}
			break;
		}
		case 3:
			for (int i = 0; i < 5; i++) {
				if (this.slotKinds[i] >= 0) {
					this.game.menus[this.effectSlot].draw(graphics, this.slotX[i], this.slotY[i], false, true);
				}
			}
			return;
		default:
			break;
		}
	}

	/**
	 * Mode 4 serves three purposes. Coming from the potion menu (11) it picks the potion target,
	 * coming from the skill menu (7) it picks the heal target, and otherwise it picks which member
	 * acts next.
	 */
	private void drawHeroTargetMenu(final Graphics graphics) {
		int off = 0;
		if (this.animTicks % 4 < 2) {
			off = 2;
		}
		if (this.groupAttack) {
			for (int i = 0; i < 5; i++) {
				if (this.heroTargetFlags[i] > 0) {
					graphics.drawImage(this.game.imageBank.getImage(90), this.heroX[i] - 7, this.heroY[i] - 22 - 14 + off, 33);
				}
			}
		} else {
			graphics.drawImage(this.game.imageBank.getImage(90), this.heroX[this.heroFocus] - 7, this.heroY[this.heroFocus] - 22 - 14 + off, 33);
		}
		switch (GameMain.keyCode) {
		case -7:
			// Back returns to the potion menu only when coming from it. Any other previous mode
			// goes to the skill menu.
			if (prevMode == 11) {
				this.setMode(11);
			} else {
				this.setMode(7);
			}
			this.clearPendingAndRange();
			return;
		case -6:
		case -5:
		case 53:
			// A potion adds its HP and MP to each flagged living target, clamped to the maximum;
			// summons use level-1 maxima. The real gains are stored as deltas for mode 12, and one
			// potion is used whatever the number of targets.
			if (prevMode == 11) {
				// 使用药品
				if (!groupAttack) {
					heroTargetFlags[heroFocus] = 1;
				}
				for (int i = 0; i < heroTargetFlags.length; i++) {
					byte kind = this.heroKinds[i];
					if (this.heroTargetFlags[i] > 0 && this.isHeroAlive(i)) {
						int oldHp = this.heroHp[i];
						int oldMp = this.heroMp[i];
						int maxHp;
						int maxMp;
						if (this.heroActive[i] == 1) {
							maxHp = this.game.heroes[kind].maxHp();
							maxMp = this.game.heroes[kind].maxMp();
						} else {
							maxHp = Hero.calcHp(kind, 1);
							maxMp = Hero.calcMp(kind, 1);
						}
						this.heroHp[i] += potionHp[this.selectedPotion];
						this.heroMp[i] += potionMp[this.selectedPotion];
						if (potionHp[this.selectedPotion] > 0 && potionMp[this.selectedPotion] > 0) {
							this.setActionText(new StringBuffer().append(this.game.game.labels.getText(32)).append(potionHp[this.selectedPotion]).append(this.game.game.labels.getText(33)).append(potionMp[this.selectedPotion]).append(this.game.game.labels.getText(34)).toString());
						} else {
							if (potionHp[this.selectedPotion] > 0) {
								this.setActionText(new StringBuffer().append(this.game.game.labels.getText(32)).append(potionHp[this.selectedPotion]).append(this.game.game.labels.getText(33)).toString());
							}
							if (potionMp[this.selectedPotion] > 0) {
								this.setActionText(new StringBuffer().append(this.game.game.labels.getText(32)).append(potionMp[this.selectedPotion]).append(this.game.game.labels.getText(34)).toString());
							}
						}
						if (this.heroHp[i] >= maxHp) {
							this.heroHp[i] = maxHp;
						}
						if (this.heroMp[i] >= maxMp) {
							this.heroMp[i] = maxMp;
						}
						this.hpDeltas[i] = this.heroHp[i] - oldHp;
						this.mpDeltas[i] = this.heroMp[i] - oldMp;
					}
				}
				this.potionCounts[this.selectedPotion]--;
				this.clearPendingAndRange();
				this.setMode(12);
				return;
			}
			if (prevMode == 7) {
				this.applyHeal();
				return;
			}
			this.setMode(0);
			break;
		case -4:
		case -2:
		case 54:
		case 56:
			// When choosing who acts, only living members that have not acted can be picked. The
			// loop ends at the first match, because heroCursor then equals the candidate.
			if (prevMode != 11 && prevMode != 7) {
				if (!groupAttack) {
					int next = nextAlive(heroCursor, heroKinds, 0, 127);
					while (next != heroCursor) {
						if (isHeroAlive(next) && !this.heroDone[next]) {
							heroCursor = next;
						} else {
							next = nextAlive(next, heroKinds, 0, 127);
						}
						heroFocus = heroCursor;
					}
				}
				break;
			}
			// When choosing a potion or heal target, any living member can be picked, including
			// one that has already acted.
			if (!groupAttack) {
				int next = nextAlive(heroCursor, heroKinds, 0, 127);
				while (next != heroCursor) {
					if (isHeroAlive(next)) {
						heroCursor = next;
					} else {
						next = nextAlive(next, heroKinds, 0, 127);
					}
					heroFocus = heroCursor;
				}
			}
			break;
		case -3:
		case -1:
		case 50:
		case 52:
			GameMain.playSound(null);
			if (prevMode != 11 && prevMode != 7) {
				if (!groupAttack) {
					int prev = prevAlive(heroCursor, heroKinds, 0, 127);
					while (prev != heroCursor) {
						if (isHeroAlive(prev) && !this.heroDone[prev]) {
							heroCursor = prev;
						} else {
							prev = prevAlive(prev, heroKinds, 0, 127);
						}
						heroFocus = heroCursor;
					}
				}
				break;
			}
			if (!groupAttack) {
				int prev = prevAlive(heroCursor, heroKinds, 0, 127);
				while (prev != heroCursor) {
					if (isHeroAlive(prev)) {
						heroCursor = prev;
					} else {
						prev = prevAlive(prev, heroKinds, 0, 127);
					}
					heroFocus = heroCursor;
				}
			}
			break;
		default:
			break;
		}
	}

	private void clearPendingAndRange() {
		this.groupAttack = false;
		for (int i = 0; i < 5; i++) {
			this.heroTargetFlags[i] = 0;
		}
	}

	/**
	 * Heal is the caster's attack plus skillMp plus resistance, doubled on a crit rolled
	 * separately per target. For example, 40 + 20 + 10 gives 70, or 140 on a crit, clamped to the
	 * target's max HP.
	 */
	private void applyHeal() {
		for (int i = 0; i < 5; i++) {
			this.hpDeltas[i] = -1;
			this.mpDeltas[i] = -1;
		}
		if (!this.groupAttack) {
			this.heroTargetFlags[this.heroFocus] = 1;
		}
		for (int i = 0; i < this.heroTargetFlags.length; i++) {
			byte kind = this.heroKinds[i];
			if (this.heroTargetFlags[i] > 0 && this.isHeroAlive(i)) {
				int oldHp = this.heroHp[i];
				int maxHp;
				if (this.heroActive[i] == 1) {
					maxHp = this.game.heroes[kind].maxHp();
				} else {
					maxHp = Hero.calcHp(kind, 1);
				}
				int res = getDefense(this.heroCursor);
				int heal = getAttack(this.heroCursor) + Hero.skillMp[this.selectedSkill] + res;
				int crit = getCrit(this.heroCursor);
				if (GameMain.randomInt(0, 99) < crit) {
					heal <<= 1;
				}
				this.heroHp[i] += heal;
				if (this.heroHp[i] >= maxHp) {
					this.heroHp[i] = maxHp;
				}
				this.hpDeltas[i] = this.heroHp[i] - oldHp;
			}
		}
		// The half-cost is taken here from attackerIndex, the caster recorded by drawSpellMenu,
		// without a floor at 0.
		this.heroMp[this.attackerIndex] -= Hero.skillMp[this.selectedSkill] / 2;
		this.clearPendingAndRange();
		// setMode(16) runs after the deltas are stored because it starts the display timers from
		// them.
		this.setMode(16);
		this.startEffect(true);
	}

	/**
	 * HP deltas rise for 18 frames, then MP deltas for 18. Only afterwards does the turn move on.
	 * In mode 16 the caster is marked done here, and in mode 12 no one is.
	 */
	private void drawDamageNumbers(final Graphics graphics) {
		if (this.hpDisplayTimer > 0) {
			for (int i = 0; i < 5; i++) {
				if (this.hpDeltas[i] >= 0) {
					drawDamageText(graphics, this.hpDeltas[i], 18 - this.hpDisplayTimer, this.heroX[i], this.heroY[i] - 31, 65280, 16777215);
				}
			}
			this.hpDisplayTimer--;
			return;
		}
		if (this.mpDisplayTimer > 0) {
			for (int i = 0; i < 5; i++) {
				if (this.mpDeltas[i] >= 0) {
					drawDamageText(graphics, this.mpDeltas[i], 18 - this.mpDisplayTimer, this.heroX[i], this.heroY[i] - 31, 255, 16777215);
				}
			}
			this.mpDisplayTimer--;
			return;
		}
		if (mode == 16) {
			this.heroDone[this.attackerIndex] = true;
		}
		if (this.advanceTurn()) {
			this.setMode(4);
			return;
		}
		this.setMode(3);
	}

	/**
	 * While the heal effect plays, it is drawn over each healed member and advanced every other
	 * frame. The timer drops by two per frame in this mode (once here and once in
	 * drawDamageNumbers), so 18 lasts nine frames.
	 */
	private void drawAfterEffects(final Graphics graphics) {
		if (this.hpDisplayTimer > 0) {
			if (this.effectActive) {
				for (int i = 0; i < 5; i++) {
					if (this.hpDeltas[i] >= 0) {
						this.drawMagicEffect(GameMain.screen, this.slotX[this.enemyCursor], this.slotY[this.enemyCursor], this.heroX[i], this.heroY[i]);
					}
				}
				if (this.hpDisplayTimer % 2 == 0 && this.game.menus[this.effectSlot].advance()) {
					this.effectActive = false;
				}
			}
			this.hpDisplayTimer--;
		}
		this.drawDamageNumbers(graphics);
	}

	/**
	 * hitModes 0 hits only the targeted slot, and any other value hits every occupied enemy slot.
	 */
	private void doAttack(final int heroIdx) {
		GameMain.playSound(GameScreen2.hitSound);
		byte kind = this.heroKinds[heroIdx];
		if (Hero.hitModes[kind] == 0) {
			int dmg = this.enemyHit(heroIdx, this.slotCursor);
			this.damageDealt[this.slotCursor] = dmg;
		} else {
			for (int i = 0; i < this.damageDealt.length; i++) {
				if (this.slotKinds[i] >= 0) {
					this.damageDealt[i] = this.enemyHit(heroIdx, i);
				}
			}
		}
		this.heroDone[heroIdx] = true;
	}

	/**
	 * Enemy action, frame by frame. After 4 ticks the effect starts and a target is picked. Later
	 * frames draw the effect until it ends, and then afterEnemy applies damage. From animStep 1 to
	 * 7 the numbers rise, and at step 8 states reset and the turn advances.
	 */
	private void enemyTurn() {
		final byte kind = this.slotKinds[this.enemyCursor];
		byte attackType = 0;
		if (kind >= 0) {
			attackType = Hero.hitModes[kind];
		}

		if (this.animTicks >= 4 && this.animStep == 0) {
			if (!this.effectActive) {
				this.selectedSkill = Hero.attackEffects[kind];
				this.startEffect(false);
				int tgt = 0;
				// The pick starts at the last living member, then each living member in order
				// replaces it when randomInt(0, 3) comes out below 2, so a later success overrides
				// an earlier one.
				for (int i = 0; i < this.heroKinds.length; i++) {
					if (this.isHeroAlive(i)) {
						tgt = i;
					}
				}
				for (int i = 0; i < this.heroKinds.length; i++) {
					if (this.isHeroAlive(i) && GameMain.randomInt(0, 3) < 2) {
						tgt = i;
					}
				}
				this.targetHero = tgt;
			} else {
				int height = this.game.effectSet.getHeight(93 - Hero.spriteIds[this.slotKinds[this.enemyCursor]]);
				// Single-target effects fly from the middle of the enemy sprite to the chosen
				// member, and group effects fly to every living member.
				if (attackType == 0) {
					// 从怪物身体中间发出
					this.drawMagicEffect(GameMain.screen, this.slotX[this.enemyCursor], this.slotY[this.enemyCursor] - height / 2, this.heroX[this.targetHero], this.heroY[this.targetHero]);
				} else {
					for (int i = 0; i < 5; i++) {
						if (this.isHeroAlive(i)) {
							drawMagicEffect(GameMain.screen, this.slotX[this.enemyCursor], this.slotY[this.enemyCursor] - height / 2, this.heroX[i], this.heroY[i]);
						}
					}
				}
				if (this.animStep % 2 == 0 && this.game.menus[this.effectSlot].advance()) {
					this.animStep = 1;
					this.afterEnemy();
					this.slotStates[this.enemyCursor] = 0;
				}
			}
		}
		if (this.animStep > 0) {
			for (int i = 0; i < 5; i++) {
				if (this.isHeroAlive(i) && this.damageTaken[i] >= 0) {
					drawDamageText(GameMain.screen, this.damageTaken[i], this.animStep, this.heroX[i], this.heroY[i] - 22 - (this.animStep << 1), 16711680, 16777215);
				}
			}
			this.animStep++;
			if (this.animStep == 8) {
				for (int i = 0; i < 5; i++) {
					if (this.heroKinds[i] >= 0) {
						if (this.heroStates[i] == 5) {
							this.heroStates[i] = 0;
						}
						if (this.heroStates[i] == 3 && this.heroActive[i] == 1) {
							this.game.heroes[this.heroKinds[i]].setAnim((byte) 3);
						}
						this.damageTaken[i] = -1;
					}
				}
				if (this.checkBattleEnd()) {
					return;
				}
				if (this.advanceTurn()) {
					this.setMode(3);
					return;
				}
				this.setMode(4);
			}
		}
	}

	/**
	 * Applies the attack to the chosen member or to all living members, according to the enemy
	 * kind's hitModes, and marks the enemy as acted for advanceTurn.
	 */
	private void afterEnemy() {
		int attacker = this.enemyCursor;
		GameMain.playSound(GameScreen2.hurtSound);
		byte kind = this.slotKinds[attacker];
		if (Hero.hitModes[kind] == 0) {
			int dmg = this.enemyDamage(this.enemyCursor, this.targetHero);
			this.damageTaken[this.targetHero] = dmg;
		} else {
			for (int i = 0; i < this.damageTaken.length; i++) {
				if (this.isHeroAlive(i)) {
					this.damageTaken[i] = this.enemyDamage(this.enemyCursor, i);
				}
			}
		}
		this.slotActed[attacker] = true;
	}

	/**
	 * Damage is attack minus the enemy's defense, but at least 1, and doubled on a crit. For
	 * example, 30 against 12 gives 18, or 36 on a crit. Reaching 0 HP marks the slot dead (3),
	 * otherwise hit (1).
	 */
	private int enemyHit(final int heroIdx, final int slot) {
		int atk = getAttack(heroIdx);
		int def = Hero.calcDefense(this.slotKinds[slot], this.slotLevels[slot]);
		int dmg = atk > def ? atk - def : 1;
		int crit = getCrit(heroIdx);
		if (GameMain.randomInt(0, 99) < crit) {
			dmg <<= 1;
			this.setActionText(new StringBuffer().append(this.game.game.labels.getText(29)).append(dmg).toString());
		} else {
			this.setActionText(new StringBuffer().append(this.game.game.labels.getText(28)).append(dmg).toString());
		}
		this.slotHp[slot] -= dmg;
		if (this.slotHp[slot] <= 0) {
			this.slotHp[slot] = 0;
			this.slotStates[slot] = 3;
		} else {
			this.slotStates[slot] = 1;
		}
		return dmg;
	}

	/**
	 * Damage is attack*atkRatio/10 + resistance*defRatio/10. For example, 40 attack with ratio 15
	 * and 20 resistance with ratio 5 gives 60 + 10 = 70. With group skills each target rolls its
	 * own crit and the action text keeps the last.
	 */
	private int calcMagicDamage(final int heroIdx, final int skill, final int slotIdx) {
		int res = this.getDefense(heroIdx);
		int dmg = this.getAttack(heroIdx) * Hero.atkRatio[skill] / 10 + res * Hero.defRatio[skill] / 10;
		int crit = this.getCrit(heroIdx);
		if (GameMain.randomInt(0, 99) < crit) {
			dmg <<= 1;
			this.setActionText(new StringBuffer().append(this.game.game.labels.getText(31)).append(dmg).toString());
		} else {
			this.setActionText(new StringBuffer().append(this.game.game.labels.getText(30)).append(dmg).toString());
		}

		this.slotHp[slotIdx] -= dmg;
		if (this.slotHp[slotIdx] <= 0) {
			this.slotHp[slotIdx] = 0;
			this.slotStates[slotIdx] = 3;
		} else {
			this.slotStates[slotIdx] = 1;
		}

		return dmg;
	}

	/**
	 * Real heroes use their Hero instance, which includes equipment. Summons use level-1 formulas.
	 * The same split applies in getCrit and getDefense.
	 */
	private int getAttack(final int slot) {
		byte kind = this.heroKinds[slot];
		int atk;
		if (this.heroActive[slot] == 1) {
			atk = this.game.heroes[kind].attack();
		} else {
			atk = Hero.calcAttack(kind, 1);
		}
		return atk;
	}

	private int getCrit(final int slot) {
		byte kind = this.heroKinds[slot];
		int crit;
		if (this.heroActive[slot] == 1) {
			crit = this.game.heroes[kind].critRate();
		} else {
			crit = Hero.baseCrit[kind];
		}
		return crit;
	}

	/**
	 * The value is the resistance stat; heal and skill damage formulas use it.
	 */
	private int getDefense(final int slot) {
		byte kind = this.heroKinds[slot];
		int def;
		if (this.heroActive[slot] == 1) {
			def = this.game.heroes[kind].resistance();
		} else {
			def = Hero.calcRes(kind, 1);
		}
		return def;
	}

	/**
	 * Damage is the enemy's level-scaled attack minus the member's defense, at least 1, doubled
	 * when randomInt(0, 99) is below 5. A member reaching 0 HP becomes dead (3) and real heroes
	 * switch to animation 3; otherwise the member is hit (5).
	 */
	private int enemyDamage(final int slotIdx, final int heroIdx) {
		// 敌人攻击英雄
		int atk = Hero.calcAttack(this.slotKinds[slotIdx], this.slotLevels[slotIdx]);
		byte kind = this.heroKinds[heroIdx];
		int def;
		if (this.heroActive[heroIdx] == 1) {
			def = this.game.heroes[kind].defense();
		} else {
			def = Hero.calcDefense(kind, 1);
		}
		int dmg = atk > def ? atk - def : 1;
		if (GameMain.randomInt(0, 99) < 5) {
			dmg <<= 1;
			this.setActionText(new StringBuffer().append(this.game.game.labels.getText(29)).append(dmg).toString());
		} else {
			this.setActionText(new StringBuffer().append(this.game.game.labels.getText(28)).append(dmg).toString());
		}
		this.heroHp[heroIdx] -= dmg;
		if (this.heroHp[heroIdx] <= 0) {
			this.heroHp[heroIdx] = 0;
			this.heroStates[heroIdx] = 3;
			if (this.heroActive[heroIdx] == 1) {
				this.game.heroes[this.heroKinds[heroIdx]].setAnim((byte) 3);
			}
		} else {
			this.heroStates[heroIdx] = 5;
		}
		return dmg;
	}

	/**
	 * Draws an outline by drawing the text at four one-pixel offsets, then the colour on top. Each
	 * step raises it 4 px.
	 */
	private static void drawDamageText(final Graphics graphics, final int value, final int step, final int x, final int y, final int color, final int outlineColor) {
		graphics.setColor(outlineColor);
		graphics.drawString(String.valueOf(value), x - 1, y - (step << 2), 17);
		graphics.drawString(String.valueOf(value), x + 1, y - (step << 2), 17);
		graphics.drawString(String.valueOf(value), x, y - 1 - (step << 2), 17);
		graphics.drawString(String.valueOf(value), x, y + 1 - (step << 2), 17);
		graphics.setColor(color);
		graphics.drawString(String.valueOf(value), x, y - (step << 2), 17);
	}

	/**
	 * Draws nothing when max is 0 or less or value is negative. Otherwise it draws an 18 by 4 bar
	 * whatever width and height are passed.
	 */
	private void drawGauge(final Graphics graphics, final int x, final int y, final int width, final int height, final int max, final int value, final int borderColor, final int fillColor) {
		if (max <= 0) {
			return;
		}
		if (value < 0) {
			return;
		}
		int fill = barWidth(max, value, 18);
		graphics.setColor(0);
		graphics.fillRect(x, y, 18, 4);
		graphics.setColor(fillColor);
		graphics.fillRect(x, y, fill, 4);
		graphics.setColor(borderColor);
		graphics.drawRect(x, y, 18, 4);
	}

	/**
	 * Searches circularly for the next index whose byte is at least min. Every byte is at most
	 * 127, so max has no effect. If no other index qualifies it returns 0, never current, for
	 * example when current is the only one left.
	 */
	public static int nextAlive(int current, byte[] array, int min, int max) {
		if (array.length == 0) {
			return 0;
		}
		int start = current;
		for (int next = (current + 1) % array.length; next != start; next = (next + 1) % array.length) {
			if (array[next] >= min && array[next] <= 127) {
				return next;
			}
		}
		return 0;
	}

	/**
	 * The same search as nextAlive, moving backwards and wrapping from 0 to the last index.
	 */
	public static int prevAlive(int current, byte[] array, int min, int max) {
		if (array.length == 0) {
			return 0;
		}
		int start = current;
		if (--current < 0) {
			current += array.length;
		}
		while (current != start) {
			if (array[current] >= min && array[current] <= 127) {
				return current;
			}
			if (--current < 0) {
				current += array.length;
			}
		}
		return 0;
	}

	/**
	 * Skills cost half their skillMp, both in the check and in the cost shown. Healing kinds (2
	 * single, 3 group) go to ally selection with the caster recorded. Damage kinds (0 single, 1
	 * group) go to enemy targeting. Entries the hero cannot afford are greyed out.
	 */
	private void drawSpellMenu(final Graphics graphics) {
		final byte heroKind = heroKinds[this.heroCursor];
		int spellCount = this.game.heroes[heroKind].skillCount;

		if (this.animTicks > 2) {
			switch (GameMain.keyCode) {
			case -7:
				this.setMode(0);
				break;
			case -6:
			case -5:
			case 53:
				if (spellCount > 0) {
					this.selectedSkill = this.game.heroes[heroKind].skills[this.skillCursor];
					if (this.heroMp[this.heroCursor] >= Hero.skillMp[this.selectedSkill] / 2) {
						byte effectKind;
						if ((effectKind = Hero.effectKinds[this.selectedSkill]) >= 2) {
							if (effectKind == 3) {
								this.groupAttack = true;
							} else if (effectKind == 2) {
								this.groupAttack = false;
							}
							this.attackerIndex = this.heroCursor;
							this.setMode(4);
							return;
						}
						if (effectKind == 0) {
							this.groupAttack = false;
						} else {
							this.groupAttack = true;
						}
						this.setMode(1);
					} else {
						this.game.showMessage("法力不足", 3);
					}
				}
				return;
			case -2:
			case 56:
				this.skillCursor = GameMain.stepUp(this.skillCursor, spellCount, true);
				if (spellCount > 0) {
					showSkillInfo();
				}
				break;
			case -1:
			case 50:
				this.skillCursor = GameMain.stepDown(this.skillCursor, spellCount, true);
				if (spellCount > 0) {
					showSkillInfo();
				}
				break;
			default:
				break;
			}
		}
		int h = spellCount < 3 ? 20 + (spellCount * 18) : 92;
		if (spellCount == 0) {
			h = 38;
		}
		int top = (320 - h) >> 1;
		this.game.drawPanel(graphics, 0, top, 240, h);
		if (spellCount == 0) {
			graphics.setColor(5113350);
			graphics.drawString("不会任何招数", 120, top + 10, 17);
			return;
		}
		int firstEntry = 0;
		if (this.skillCursor >= 4) {
			firstEntry = this.skillCursor - 4 + 1;
		}
		int displayCount = (spellCount - firstEntry > 4 ? 4 : spellCount - firstEntry);

		for (int i = 0; i < displayCount; i++) {
			byte idx = this.game.heroes[heroKind].skills[i + firstEntry];
			graphics.setColor(5113350);
			if (this.heroMp[this.heroCursor] < Hero.skillMp[idx] / 2) {
				graphics.setColor(8947848);
			}
			if (i + firstEntry == this.skillCursor) {
				graphics.setColor(255);
			}
			graphics.drawString(this.game.skillTable.getText(idx), 20, top + 10 + i * 18, 20);
			graphics.drawString(new StringBuffer().append("消耗").append(Hero.skillMp[idx] / 2).toString(), 220, top + 10 + i * 18, 24);
		}
		if (this.skillCursor > 0) {
			GameMain.drawFlipped(game.imageBank.getImage(0), 120, top, 33);
		}
		if (this.skillCursor < (spellCount - 1)) {
			GameMain.screen.drawImage(game.imageBank.getImage(0), 120, top + h, 17);
		}
	}

	/**
	 * Case 0 lists items of the given tier with types 0-7, 3 with types 0-4, and 4 with types 5-7,
	 * all by item index. Case 1 lists shop potions from index 4. Case 2 lists inventory record
	 * indexes for every type allowed by mask 255.
	 */
	public final void showItemList(final int playerIndex, final int type) {
		this.filteredItems.delete(0, this.filteredItems.length());
		switch (playerIndex) {
		case 0:
			this.collectItems(type, 0, 7);
			for (int i = 0; i < this.foundItems.length(); i++) {
				this.filteredItems.append(this.foundItems.charAt(i));
			}
			return;
		case 1:
			for (int i = 4; i < this.potionCounts.length; i++) {
				this.filteredItems.append((char) i);
			}
			return;
		case 2:
			this.filterItems(-1, 255);
			return;
		case 3:
			this.collectItems(type, 0, 4);
			for (int i = 0; i < this.foundItems.length(); i++) {
				this.filteredItems.append(this.foundItems.charAt(i));
			}
			return;
		case 4:
			this.collectItems(type, 5, 7);
			for (int i = 0; i < this.foundItems.length(); i++) {
				this.filteredItems.append(this.foundItems.charAt(i));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Entries at 0 and the initial -1 are both excluded, so only owned potions are listed.
	 */
	public final void fillItemList(byte[] array) {
		this.filteredItems.delete(0, this.filteredItems.length());
		for (int i = 0; i < array.length; i++) {
			if (array[i] > 0) {
				this.filteredItems.append((char) i);
			}
		}
	}

	/**
	 * A negative equipType allows all 16 type bits before slot is ANDed in. With slot 255 the
	 * types 0-7 pass and type 8 (bit 256) is dropped. The list holds record indexes, not item
	 * indexes.
	 */
	public final void filterItems(int equipType, int slot) {
		filteredItems.delete(0, filteredItems.length());
		int mask;
		if (equipType >= 0) {
			mask = Hero.typeMaskTable[equipType];
		} else {
			mask = 65535;
		}
		if (slot >= 0) {
			mask &= slot;
		}
		for (int i = 0; i < inventory.length() / 4; i++) {
			char id = this.inventory.charAt(i << 2);
			char itemType = this.inventory.charAt((i << 2) + 1);
			if (id > 0 && (mask & 1 << itemType) > 0) {
				this.filteredItems.append((char) i);
			}
		}
	}

	public final void drawItemList(final int top, final Graphics graphics, final int cursor) {
		switch (GameMain.keyCode) {
		case -6:
		case -5:
		case 53:
			// In state 10 on item tab 1, confirm opens smithing: quality 4 is refused, and
			// otherwise 500 silver is needed to go to state 15 with subMenu 8.
			if (this.game.itemTab == 1 && this.game.state == 10 && filteredItems.length() > 0) {
				this.selectedEntry = filteredItems.charAt(cursor);
				short quality;
				if ((quality = (short) entryField(this.selectedEntry, 3)) == 4) {
					this.game.showMessage("已经是最好品质", 2);
					break;
				}
				if (this.silver >= 500) {
					this.game.subMenu = 8;
					this.game.setState(15);
					break;
				}
				this.game.showMessage("打造需要５００两银子，您的钱不够", 2);
			}
			break;
		default:
			break;
		}
		int count;
		if ((count = filteredItems.length()) == 0) {
			graphics.setColor(5113350);
			graphics.drawString("没有此类型装备", 120, 142, 17);
		} else {
			int firstEntry = 0;
			// Shows eleven rows ending at the cursor once it passes row 10. In state 16 the price
			// shown is a quarter of calcItemValue.
			if (cursor >= 11) {
				firstEntry = cursor - 11 + 1;
			}
			int displayCount = (count - firstEntry > 11 ? 11 : count - firstEntry);

			graphics.setColor(15049564);
			graphics.fillRect(0, top + (cursor - firstEntry) * 18, 240, 18);
			graphics.setColor(8937785);
			graphics.drawRect(0, top + (cursor - firstEntry) * 18, 240, 18);
			for (int i = 0; i < displayCount; i++) {
				char idx = this.filteredItems.charAt(i + firstEntry);
				graphics.setColor(5113350);
				if (i + firstEntry == this.itemCursor) {
					graphics.setColor(255);
				}
				short id = (short) this.entryField(idx, 0);
				short level = (short) this.entryField(idx, 2);
				short quality = (short) this.entryField(idx, 3);
				this.game.drawItemName(id, level, quality, 20, top + i * 18, 20);
				if (this.game.state == 16) {
					graphics.drawImage(this.game.imageBank.getImage(76), 230, top + i * 18 + 18, 40);
					graphics.drawString(String.valueOf(GameScreen.calcItemValue(id, level, quality) / 4), 212, top + i * 18, 24);
				}
			}
			if (cursor > 0) {
				GameMain.drawFlipped(this.game.imageBank.getImage(0), 120, top, 33);
			}
			if (cursor < (count - 1)) {
				GameMain.screen.drawImage(game.imageBank.getImage(0), 120, top + 18 * displayCount, 17);
			}
			char ch = filteredItems.charAt(cursor);
			drawEquipCompare(graphics, top + (cursor - firstEntry) * 18 + 18, (short) this.entryField(ch, 0), (short) this.entryField(ch, 2), (short) this.entryField(ch, 3));
		}
		if (this.game.itemTab == 1 && count != 0 && this.game.state == 10) {
			GameScreen2.drawLeftLabel("打造", 0);
		}
	}

	/**
	 * Advances animTicks itself because it is drawn outside the battle modes that setMode resets.
	 * State 15 or 16 shows a price, and other states show the count.
	 */
	public final void drawPotionList(final Graphics graphics, final int cursor) {
		this.animTicks++;
		int num = this.filteredItems.length();

		if (this.animTicks > 2) {
			switch (GameMain.keyCode) {
			case -6:
			case -5:
			case 53:
				if (num > 0) {
					this.selectedPotion = this.filteredItems.charAt(this.potionCursor);
					if (potionAllTargets[this.selectedPotion] == 1) {
						this.groupAttack = true;
						break;
					}
					this.groupAttack = false;
				}
				break;
			default:
				break;
			}
		}
		if (num == 0) {
			graphics.setColor(5113350);
			graphics.drawString("没有任何药品", 120, 160, 17);
			return;
		}
		int firstEntry = 0;
		if (cursor >= 11) {
			firstEntry = cursor - 11 + 1;
		}
		int displayCount = (num - firstEntry > 11 ? 11 : num - firstEntry);

		graphics.setColor(15049564);
		graphics.fillRect(0, 70 + (cursor - firstEntry) * 18, 240, 18);
		graphics.setColor(8937785);
		graphics.drawRect(0, 70 + (cursor - firstEntry) * 18, 240, 18);
		for (int i = 0; i < displayCount; i++) {
			char idx = this.filteredItems.charAt(i + firstEntry);
			graphics.setColor(5113350);
			graphics.drawString(potionNameTable.getText(idx), 20, 70 + i * 18, 20);
			if (this.game.state != 16 && this.game.state != 15) {
				graphics.drawString(new StringBuffer().append("数量").append(potionCounts[idx]).toString(), 220, 70 + i * 18, 24);
			} else {
				graphics.drawImage(game.imageBank.getImage(76), 230, 70 + i * 18 + 18, 40);
				graphics.drawString(String.valueOf(GameScreen.calcPotionPrice(idx)), 212, 70 + i * 18, 24);
			}
		}
		if (cursor > 0) {
			GameMain.drawFlipped(game.imageBank.getImage(0), 120, 70, 33);
		}
		if (cursor < (num - 1)) {
			GameMain.screen.drawImage(game.imageBank.getImage(0), 120, 70 + displayCount * 18, 17);
		}
		drawStatBonus(graphics, 70 + (cursor - firstEntry) * 18 + 18, filteredItems.charAt(cursor));
	}

	/**
	 * Battle potion menu (mode 11). Confirm stores the chosen potion and whether it affects the
	 * whole party, then goes to ally selection.
	 */
	private void drawPotionMenu(final Graphics graphics) {
		int len = this.filteredItems.length();
		if (this.animTicks > 2) {
			switch (GameMain.keyCode) {
			case -7:
				this.setMode(0);
				return;
			case -6:
			case -5:
			case 53:
				if (len > 0) {
					this.selectedPotion = this.filteredItems.charAt(this.potionCursor);
					if (potionAllTargets[this.selectedPotion] == 1) {
						this.groupAttack = true;
					} else {
						this.groupAttack = false;
					}
					this.setMode(4);
				}
				return;
			case -2:
			case 56:
				if (len > 0) {
					this.potionCursor = GameMain.stepUp(this.potionCursor, len, false);
				}
				break;
			case -1:
			case 50:
				if (len > 0) {
					this.potionCursor = GameMain.stepDown(this.potionCursor, len, false);
				}
				break;
			default:
				break;
			}
		}
		int h = len < 3 ? 20 + (len * 18) : 92;
		if (len == 0) {
			h = 38;
		}
		int top = (320 - h) >> 1;
		this.game.drawPanel(graphics, 0, top, 240, h);
		if (len == 0) {
			graphics.setColor(5113350);
			graphics.drawString("没有任何药品", 120, top + 10, 17);
			return;
		}
		int firstEntry = 0;
		if (this.potionCursor >= 4) {
			firstEntry = this.potionCursor - 4 + 1;
		}
		int displayCount = (len - firstEntry > 4 ? 4 : len - firstEntry);

		for (int i = 0; i < displayCount; i++) {
			char idx = filteredItems.charAt(i + firstEntry);
			graphics.setColor(5113350);
			if (i + firstEntry == this.potionCursor) {
				graphics.setColor(255);
			}
			graphics.drawString(potionNameTable.getText(idx), 20, top + 10 + i * 18, 20);
			graphics.drawString(new StringBuffer().append("数量").append(this.potionCounts[idx]).toString(), 220, top + 10 + i * 18, 24);
		}
		if (this.potionCursor > 0) {
			GameMain.drawFlipped(game.imageBank.getImage(0), 120, top, 33);
		}
		if (this.potionCursor < (len - 1)) {
			GameMain.screen.drawImage(game.imageBank.getImage(0), 120, top + h, 17);
		}
		drawStatBonus(graphics, top + h + 20, filteredItems.charAt(potionCursor));

	}

	/**
	 * Items with a base value of 0 stay 0, which hides that stat in drawEquipCompare. Otherwise
	 * base + level + 2*quality + tier, for example 10 + 3 + 4 + 5 = 22. getBaseDef and getBaseRes
	 * use the same formula.
	 */
	static int getBaseAtk(int idx, int level, int quality) {
		if (idx < 0) {
			return 0;
		}
		int value;
		if ((value = itemAttack[idx]) > 0) {
			value += level + (quality << 1) + itemTier[idx];
		}
		return value;
	}

	static int getBaseDef(int idx, int level, int quality) {
		if (idx < 0) {
			return 0;
		}
		int value;
		if ((value = itemDefense[idx]) > 0) {
			value += level + (quality << 1) + itemTier[idx];
		}
		return value;
	}

	/**
	 * Crit ignores level: base + quality + tier/2, capped at 80.
	 */
	static int getBaseCrit(int idx, int quality) {
		if (idx < 0) {
			return 0;
		}
		int value;
		if ((value = itemCrit[idx]) > 0 && (value += quality + itemTier[idx] / 2) > 80) {
			value = 80;
		}
		return value;
	}

	static int getBaseRes(int idx, int level, int quality) {
		if (idx < 0) {
			return 0;
		}
		int value;
		if ((value = itemRes[idx]) > 0) {
			value += level + (quality << 1) + itemTier[idx];
		}
		return value;
	}

	/**
	 * Drawn only in state 13. Red minus when the equipped value is at least as good, so equal
	 * values show "-0", and green plus otherwise.
	 */
	private void showStatDelta(Graphics graphics, int value, boolean isLoss, int x, int y, int anchor) {
		if (game.state != 13) {
			return;
		}
		if (isLoss) {
			GameScreen2.drawOutlinedText(graphics, new StringBuffer().append("-").append(value).toString(), x, y, 16711680, 5113350, 24);
			return;
		}
		GameScreen2.drawOutlinedText(graphics, new StringBuffer().append("+").append(value).toString(), x, y, 65280, 5113350, 24);
	}

	/**
	 * Compares each nonzero stat of the item with the same stat of the equipment in slot
	 * game.itemRow of hero game.itemIndex, in two rows: attack and defense, then resistance and
	 * crit.
	 */
	public final void drawEquipCompare(final Graphics graphics, final int y, final int itemIndex, final int level, final int quality) {
		if (itemIndex < 0) {
			return;
		}
		if (itemTypes[itemIndex] == 8) {
			return;
		}
		graphics.drawImage(this.game.imageBank.getImage(94), 120, y, 17);//背景图案
		graphics.setColor(0);

		// 当前装备
		final short equippedId = game.heroes[game.itemIndex].slotIds[game.itemRow];
		final short equippedLevel = game.heroes[game.itemIndex].slotValues[game.itemRow];
		final short equippedQuality = game.heroes[game.itemIndex].slotMarks[game.itemRow];

		int x;
		if ((x = getBaseAtk(itemIndex, level, quality)) > 0) {
			GameScreen2.drawOutlinedText(graphics, new StringBuffer().append("攻击+").append(x).toString(), 19, y + 5, 16645980, 5113350, 20);
			int current = getBaseAtk(equippedId, equippedLevel, equippedQuality);
			showStatDelta(graphics, Math.abs(x - current), current >= x, 116, y + 5, 24);
		}

		int def;
		if ((def = getBaseDef(itemIndex, level, quality)) > 0) {
			GameScreen2.drawOutlinedText(graphics, new StringBuffer().append("防御+").append(def).toString(), 120, y + 5, 16645980, 5113350, 20);
			int current = getBaseDef(equippedId, equippedLevel, equippedQuality);
			showStatDelta(graphics, Math.abs(def - current), current >= def, 235, y + 5, 24);
		}

		int bone;
		if ((bone = getBaseRes(itemIndex, level, quality)) > 0) {
			GameScreen2.drawOutlinedText(graphics, new StringBuffer().append("根骨+").append(bone).toString(), 19, y + 5 + 18, 16645980, 5113350, 20);
			int current = getBaseRes(equippedId, equippedLevel, equippedQuality);
			showStatDelta(graphics, Math.abs(bone - current), current >= bone, 116, y + 5 + 18, 24);
		}

		int crit;
		if ((crit = getBaseCrit(itemIndex, quality)) > 0) {
			GameScreen2.drawOutlinedText(graphics, new StringBuffer().append("暴击+").append(crit).append("%").toString(), 120, y + 5 + 18, 16645980, 5113350, 20);
			int current = getBaseCrit(equippedId, equippedQuality);
			showStatDelta(graphics, Math.abs(crit - current), current >= crit, 235, y + 5 + 18, 24);
		}
	}

	/**
	 * Shows whether the potion affects one target or the whole party, then the HP and MP it
	 * restores, joined on a single line when both are present.
	 */
	private void drawStatBonus(final Graphics graphics, final int y, final int pos) {
		graphics.drawImage(this.game.imageBank.getImage(94), 120, y, 17);
		graphics.setColor(0);
		short hp = potionHp[pos];
		short mp = potionMp[pos];
		byte allTargets = potionAllTargets[pos];
		String prefix = "";
		String text2 = "";
		String text1;
		if (allTargets == 0) {
			text1 = new StringBuffer().append(prefix).append("单体+").toString();
		} else {
			text1 = new StringBuffer().append(prefix).append("全体+").toString();
		}
		if (hp > 0) {
			text2 = new StringBuffer().append(text2).append(hp).append("生命").toString();
		}
		if (mp > 0) {
			text2 = new StringBuffer().append(text2).append(mp).append("法力").toString();
		}
		GameScreen2.drawOutlinedText(graphics, text1, 120, y + 5, 16645980, 5113350, 17);
		GameScreen2.drawOutlinedText(graphics, text2, 120, y + 5 + 18, 16645980, 5113350, 17);
	}

	/**
	 * Phase 1 makes one particle at the right edge (x 240). Phases 2 and 3 make twenty at random
	 * positions. Other phases keep the previous arrays.
	 */
	public final void setPhase(int newPhase) {
		this.phase = newPhase;
		switch (this.phase) {
		case 1:
			this.particleCount = 1;
			this.particleX = new int[this.particleCount];
			this.particleY = new int[this.particleCount];
			this.particleType = new int[this.particleCount];
			for (int i = 0; i < this.particleCount; i++) {
				this.particleX[i] = 240;
				this.particleY[i] = GameMain.randomInt(106, 213);
				this.particleType[i] = GameMain.randomInt(0, 1);
			}
			return;
		case 2:
		case 3:
			this.particleCount = 20;
			this.particleX = new int[this.particleCount];
			this.particleY = new int[this.particleCount];
			this.particleType = new int[this.particleCount];
			for (int i = 0; i < this.particleCount; i++) {
				this.particleX[i] = GameMain.randomInt(0, 160);
				this.particleY[i] = GameMain.randomInt(0, 213);
				this.particleType[i] = GameMain.randomInt(0, 1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each value is written with GameMain.setFlag(value, base, index), where every field group has
	 * its own base and a per-slot stride: 8 per hero field, 38 map characters, 240 skills, 128
	 * equipment fields (8 heroes x 4 slots x 4 fields), 30 potions, 1200 inventory chars, 256
	 * event flags and so on. loadGame must read the same bases and strides.
	 */
	public final void saveGame(int slot) {
		// The value 1 at base 1 marks the slot as used. loadGame ignores slots where it is 0.
		GameMain.setFlag(1, 1, slot);
		GameMain.setFlag(this.silver, 50, slot);
		GameMain.setFlag(GameMap.mapId, 145, slot);
		GameMain.setFlag(this.game.selectedHero, 121553, slot);
		for (int i = 0; i < 8; i++) {
			GameMain.setFlag(this.game.heroes[i].hp, 2018, i + (slot << 3));
		}
		for (int i = 0; i < 8; i++) {
			GameMain.setFlag(this.heroJoined[i], 28225, i + (slot << 3));
		}
		for (int i = 0; i < 8; i++) {
			GameMain.setFlag(this.heroInTeam[i], 28609, i + (slot << 3));
		}
		for (int i = 0; i < 8; i++) {
			GameMain.setFlag(this.game.heroes[i].skillCount, 35521, i + (slot << 3));
		}
		for (int i = 0; i < 8; i++) {
			GameMain.setFlag(this.game.heroes[i].mp, 2786, i + (slot << 3));
		}
		for (int i = 0; i < 8; i++) {
			GameMain.setFlag(this.game.heroes[i].level, 3553, i + (slot << 3));
		}
		for (int i = 0; i < 38; i++) {
			GameMain.setFlag(this.game.heroes[i].status, 3937, i + slot * 38);
		}
		for (int i = 0; i < 38; i++) {
			if (this.game.heroes[i].visible) {
				GameMain.setFlag(1, 193, i + slot * 38);
			} else {
				GameMain.setFlag(0, 193, i + slot * 38);
			}
		}
		for (int i = 0; i < 38; i++) {
			GameMain.setFlag(this.game.heroes[i].spriteId, 5761, i + slot * 38);
		}
		for (int i = 0; i < 38; i++) {
			GameMain.setFlag(this.game.heroes[i].getX(), 7586, i + slot * 38);
		}
		for (int i = 0; i < 38; i++) {
			GameMain.setFlag(this.game.heroes[i].getY(), 11234, i + slot * 38);
		}
		for (int i = 0; i < 38; i++) {
			GameMain.setFlag(this.game.heroes[i].getDir(), 14881, i + slot * 38);
		}
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 30; j++) {
				GameMain.setFlag(this.game.heroes[i].skills[j], 16705, i * 30 + j + slot * 240);
			}
		}
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 4; j++) {
				GameMain.setFlag(this.game.heroes[i].slotIds[j], 28993, (i << 2 << 2) + (j << 2) + (slot << 7));
				GameMain.setFlag(this.game.heroes[i].slotTypes[j], 28993, (i << 2 << 2) + (j << 2) + 1 + (slot << 7));
				GameMain.setFlag(this.game.heroes[i].slotValues[j], 28993, (i << 2 << 2) + (j << 2) + 2 + (slot << 7));
				GameMain.setFlag(this.game.heroes[i].slotMarks[j], 28993, (i << 2 << 2) + (j << 2) + 3 + (slot << 7));
			}
		}
		for (int i = 0; i < 4; i++) {
			GameMain.setFlag(this.heroSummons[i], 35137, i + (slot << 3));
		}
		for (int i = 0; i < this.potionCounts.length; i++) {
			GameMain.setFlag(this.potionCounts[i], 35905, i + slot * 30);
		}
		// The record count is stored separately. At most 1200 chars (300 records) are kept, each
		// cut to a byte.
		GameMain.setFlag(this.inventory.length() / 4, 37346, slot);
		for (int i = 0; i < this.inventory.length(); i++) {
			if (i < 1200) {
				GameMain.setFlag((byte) this.inventory.charAt(i), 37441, i + slot * 1200);
			}
		}
		for (int i = 0; i < this.game.controller.flags.length; i++) {
			GameMain.setFlag(this.game.controller.flags[i], 95041, i + slot * 100);
		}
		for (int i = 0; i < this.eventFlags.length; i++) {
			GameMain.setFlag(this.eventFlags[i], 99841, i + (slot << 8));
		}
		for (int i = 0; i < GameMap.states.length; i++) {
			GameMain.setFlag(GameMap.states[i], 112130, i + slot * 65);
		}
		for (int i = 0; i < GameMap.flags.length; i++) {
			GameMain.setFlag(GameMap.flags[i], 118369, i + slot * 65);
		}
		GameMain.setFlag(this.phase, 121489, slot);
		for (int i = 0; i < this.questStatus.length; i++) {
			GameMain.setFlag(this.questStatus[i], 121601, i + slot * 100);
		}
		for (int i = 0; i < this.questStates.length; i++) {
			GameMain.setFlag(this.questStates[i], 126401, i + slot * 400);
		}
		for (int i = 0; i < this.questProgress.length; i++) {
			GameMain.setFlag(this.questProgress[i], 145601, i + slot * 400);
		}
		// 游戏进度: 前四名英雄等级之和
		int progress = 4;
		// Progress is 4 plus the first four heroes' levels, at most 200, and is stored only when
		// it exceeds the saved value. For example, levels 10, 12, 8 and 6 give 40, written as 20
		// percent.
		for (int i = 0; i < 4; i++) {
			progress += this.game.heroes[i].level;
		}
		if (progress > 200) {
			progress = 200;
		}
		if (GameMain.getFlag(166820, 0) < progress) {
			GameMain.setFlag(progress, 166820, 0);
			int percent;
			if ((percent = progress * 100 / 200) > 100) {
				percent = 100;
			}
			GameMain.writeByte((byte) percent, 166801);
		}
		GameMain.saveRecords();
		GameMain.playSound(GameScreen2.confirmSound);
	}

	/**
	 * Returns without change for an unused slot. Otherwise game data is reset and every field is
	 * read back in the layout saveGame wrote. Sprites are reloaded after their ids and before
	 * positions are set. Then the map is loaded at the selected hero's tile, and particles and
	 * controller state are rebuilt.
	 */
	public final void loadGame(int slot) {
		if (GameMain.getFlag(1, slot) == 0) {
			return;
		}
		this.game.clearCaches();
		this.game.initGameData();
		this.game.clearCaches();
		this.silver = GameMain.getFlag(50, slot);
		this.phase = GameMain.getFlag(121489, slot);
		GameMap.mapId = GameMain.getFlag(145, slot);
		this.game.selectedHero = GameMain.getFlag(121553, slot);
		for (int i = 0; i < 8; i++) {
			this.game.heroes[i].hp = GameMain.getFlag(2018, i + (slot << 3));
		}
		for (int i = 0; i < 8; i++) {
			this.game.heroes[i].mp = GameMain.getFlag(2786, i + (slot << 3));
		}
		for (int i = 0; i < 8; i++) {
			this.game.heroes[i].level = GameMain.getFlag(3553, i + (slot << 3));
		}
		for (int i = 0; i < 38; i++) {
			this.game.heroes[i].status = GameMain.getFlag(3937, i + slot * 38);
		}
		for (int i = 0; i < 8; i++) {
			this.heroJoined[i] = (byte) GameMain.getFlag(28225, i + (slot << 3));
		}
		for (int i = 0; i < 8; i++) {
			this.heroInTeam[i] = (byte) GameMain.getFlag(28609, i + (slot << 3));
		}
		for (int i = 0; i < 8; i++) {
			this.game.heroes[i].skillCount = GameMain.getFlag(35521, i + (slot << 3));
		}
		for (int i = 0; i < 38; i++) {
			if (GameMain.getFlag(193, i + slot * 38) == 1) {
				this.game.heroes[i].visible = true;
			} else {
				this.game.heroes[i].visible = false;
			}
		}
		for (int i = 0; i < 38; i++) {
			this.game.heroes[i].spriteId = GameMain.getFlag(5761, i + slot * 38);
		}
		// The first eight characters load their sprites with true and the rest with false. A
		// failure stops the loading loop and is ignored.
		try {
			for (int i = 0; i < 38; i++) {
				if (i < 8) {
					this.game.heroes[i].loadSprite(this.game.heroes[i].spriteId, true);
				} else {
					this.game.heroes[i].loadSprite(this.game.heroes[i].spriteId, false);
				}
			}
		} catch (Exception e) {
		}
		for (int i = 0; i < 38; i++) {
			this.game.heroes[i].setX(GameMain.getFlag(7586, i + slot * 38));
		}
		for (int i = 0; i < 38; i++) {
			this.game.heroes[i].setY(GameMain.getFlag(11234, i + slot * 38));
		}
		for (int i = 0; i < 38; i++) {
			this.game.heroes[i].setDir(GameMain.getFlag(14881, i + slot * 38));
		}
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 30; j++) {
				this.game.heroes[i].skills[j] = (byte) GameMain.getFlag(16705, i * 30 + j + slot * 240);
				GameMain.setFlag(this.game.heroes[i].skills[j], 16705, i * 30 + j + slot * 240);
			}
		}
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 4; j++) {
				this.game.heroes[i].slotIds[j] = (byte) GameMain.getFlag(28993, (i << 2 << 2) + (j << 2) + (slot << 7));
				this.game.heroes[i].slotTypes[j] = (byte) GameMain.getFlag(28993, (i << 2 << 2) + (j << 2) + 1 + (slot << 7));
				this.game.heroes[i].slotValues[j] = (byte) GameMain.getFlag(28993, (i << 2 << 2) + (j << 2) + 2 + (slot << 7));
				this.game.heroes[i].slotMarks[j] = (byte) GameMain.getFlag(28993, (i << 2 << 2) + (j << 2) + 3 + (slot << 7));
			}
		}
		for (int i = 0; i < 4; i++) {
			this.heroSummons[i] = (byte) GameMain.getFlag(35137, i + (slot << 3));
		}
		for (int i = 0; i < this.potionCounts.length; i++) {
			this.potionCounts[i] = (byte) GameMain.getFlag(35905, i + slot * 30);
		}
		int entries = GameMain.getFlag(37346, slot);
		// Appends entries*4 chars to the current inventory buffer.
		for (int i = 0; i < entries << 2; i++) {
			char ch = (char) GameMain.getFlag(37441, i + slot * 1200);
			this.inventory.append(ch);
		}
		for (int i = 0; i < this.game.controller.flags.length; i++) {
			this.game.controller.flags[i] = (byte) GameMain.getFlag(95041, i + slot * 100);
		}
		for (int i = 0; i < this.eventFlags.length; i++) {
			this.eventFlags[i] = (byte) GameMain.getFlag(99841, i + (slot << 8));
		}
		for (int i = 0; i < GameMap.states.length; i++) {
			GameMap.states[i] = (short) GameMain.getFlag(112130, i + slot * 65);
		}
		for (int i = 0; i < GameMap.flags.length; i++) {
			GameMap.flags[i] = (byte) GameMain.getFlag(118369, i + slot * 65);
		}
		for (int i = 0; i < this.questStatus.length; i++) {
			this.questStatus[i] = (byte) GameMain.getFlag(121601, i + slot * 100);
		}
		for (int i = 0; i < this.questStates.length; i++) {
			this.questStates[i] = (byte) GameMain.getFlag(126401, i + slot * 400);
		}
		for (int i = 0; i < this.questProgress.length; i++) {
			this.questProgress[i] = (byte) GameMain.getFlag(145601, i + slot * 400);
		}
		GameScreen2.setNextState(16);
		// Pixel positions are shifted right by 4 to give 16 px tile coordinates, and the stored
		// map id is passed minus one.
		this.game.loadMap(GameMap.mapId - 1, this.game.heroes[this.game.selectedHero].getX() >> 4, this.game.heroes[this.game.selectedHero].getY() >> 4);
		this.game.setState(0);
		this.game.fastMode = false;
		this.game.heroes[this.game.selectedHero].refresh();
		GameMain.playSound(GameScreen2.confirmSound);
		setPhase(this.phase);
		this.game.controller.refresh();
	}
}
