import java.util.Enumeration;
import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;

/**
 * The hero: Game2.player == Game2.heroes[0]. Actor side (walking with the arrows, attacking with
 * fire, skills on their hotkeys, taking hits) and data side (stats 0..44, bag, equipment, skills,
 * partner, exp).
 *
 * stats: 0 level, 1 move speed, 2/3 HP/max, 4/5 stamina/max, 6 attack, 7 defence, 8 crit %,
 * 11 unspent skill points, 12 attack bonus %, 13 defence bonus %, 14 exp bonus %, 21 luck (shown),
 * 32 luck, 34..37 points put in strength/agility/endurance/precision, 38 unspent points, 39 dodge,
 * 40..44 resistances (burn, freeze, poison, stun, slow).
 */
public final class Player extends Actor {

    /** Indexed by the value useItem returns. */
    public static String[] useMessages = {"Sử dụng thành công!", "Sinh mệnh và thể lực đã đầy!",
        "Đẳng cấp chưa đủ!", "Vật phẩm này không thể sử dụng!"};
    /** Indexed by the value equip returns. */
    public static String[] equipMessages = {"Trang bị thành công!", "Đẳng cấp chưa đủ, không thể trang bị!",
        "Nghề nghiệp này chưa thể trang bị!", "Vật phẩm này không thể trang bị!"};
    /** Best combo and top damage ever (statistics page). */
    public static int maxCombo;
    public static int maxDamage;
    /** Drinks a potion by itself when HP runs low. */
    public static boolean autoPotion;

    public static final short STATE_IDLE = 0;
    public static final short STATE_WALK = 1;
    public static final short STATE_ATTACK = 2;
    public static final short STATE_ATTACK2 = 3;
    public static final short STATE_HURT = 4;
    public static final short STATE_HURT_HEAVY = 5;
    public static final short STATE_SKILL = 6;
    public static final short STATE_DEAD = 7;
    public static final short STATE_KNOCKED = 26;
    public static final short STATE_SCRIPTED = 100;

    public static final int ENERGY_MAX = 100;

    /** Stats slot of each entry of the 12-value Equipment layout. */
    private static final int[] STAT_INDEX = {3, 3, 5, 5, 6, 7, 8, 39, 32, 12, 13, 14};
    /** Key bits of the six skill hotkeys: keys 1, 3, 7, 9, * and #. */
    private static final int[] HOTKEYS = {32, 128, 2048, 8192, 16384, 32768};
    /** Per class: max HP, max stamina, attack, defence, crit, dodge, luck at level 1. */
    private static final short[][] BASE = {{200, 100, 20, 8, 5, 3, 1}, {160, 130, 18, 6, 8, 4, 1}};
    /** Per class: max HP and max stamina gained per level. */
    private static final short[][] GROWTH = {{20, 10}, {16, 13}};
    /** Suit bonuses for 2, 3 and 4 pieces: max HP, max stamina, attack, defence, crit, dodge, luck, resistances. */
    private static final short[][][] SUIT_BONUS = {
        {{0, 0, 0, 0, 0, 0, 10, 0}, {0, 0, 0, 0, 0, 0, 15, 0}, {0, 0, 0, 0, 0, 0, 20, 0}},
        {{200, 100, 0, 0, 0, 5, 0, 0}, {500, 300, 0, 0, 0, 10, 0, 0}, {1000, 600, 0, 0, 0, 15, 0, 0}},
        {{0, 0, 100, 100, 5, 0, 0, 0}, {0, 0, 200, 250, 10, 0, 0, 0}, {0, 0, 400, 500, 15, 0, 0, 0}},
        {{0, 0, 0, 100, 0, 15, 0, 20}, {0, 0, 0, 150, 0, 25, 0, 50}, {0, 0, 0, 250, 0, 35, 0, 80}},
        {{100, 100, 100, 100, 5, 10, 0, 0}, {300, 200, 200, 150, 10, 15, 0, 0}, {800, 400, 300, 300, 15, 20, 0, 0}},
        {{300, 200, 200, 200, 10, 15, 0, 20}, {800, 500, 300, 300, 15, 20, 0, 50}, {1500, 800, 400, 400, 20, 25, 0, 80}}
    };

    /** Kind 0 and 2 items: decimal id -> Equipment, count in state[2]. */
    public Hashtable items = new Hashtable();
    /** Equipment: decimal id (unique per piece) -> Equipment. */
    public Hashtable equipments = new Hashtable();
    /** Table index of the piece worn in each slot (22 + category, sub-slot), -1 none. */
    public short[][] collected = {{-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}, {-1, -1}};
    public Skill[] skills;
    /** Permanent bonus stats in the 12-value Equipment layout (milestone rewards). */
    public int[] bonusStats = new int[12];
    /** The part of each stats slot that comes from equipment, suits, bonusStats and the partner. */
    public int[] appliedStats = new int[45];
    /** Look of each model part in the high byte; null = the model's own. */
    public short[] palette;
    public EntityList partner;
    public int cls;
    public int look;
    public int exp;
    public int expMax = 100;
    /** Best combo, current chain and combo multiplier of the stage. */
    public int combo;
    public int streak;
    public int bonus;
    /** Rage gauge 0..ENERGY_MAX: full, the next hit deals double damage. */
    public int energy;
    public int elapsedTicks;
    public int injuries;
    public int popularity;
    public int pendingSlot = -1;
    /** Ticks of invulnerability left (after a revive). */
    public int actionValue;
    public int[] playTime = new int[1];

    private Equipment swappedOut;
    private Skill currentSkill;
    private boolean attackQueued;
    private int comboTicks;
    private int walkKeys;
    private int walkTicks;
    private int regenTicks;
    private int potionTicks;
    private int lastKillCount = -1;
    private static boolean checking;

    /** Back to the main menu: the hero and the game's quests are dropped. */
    public static void clear() {
        Player p = Game2.player;
        if (p != null && p.partner != null) {
            p.dismissPartner();
        }
        Game2.player = null;
        Game2.heroes[0] = null;
        Quest.resetAll();
        for (Enumeration e = EntityList.partners.elements(); e.hasMoreElements();) {
            EntityList partner = (EntityList) e.nextElement();
            partner.stats[0] = 1;
            partner.stats[15] = 0;
            partner.applyLevel();
        }
    }

    // ================================================================ set-up

    /** The first call builds a fresh level-1 hero of Game2.selectedClass; later calls keep it. */
    public void initStats() {
        facing = data[15] == 0 ? (short) 0 : (short) 1;
        spriteFacing = facing;
        if (stats != null) {
            setState(STATE_IDLE);
            return;
        }
        cls = Game2.selectedClass == 1 ? 1 : 0;
        data[6] = (short) cls;
        stats = new short[45];
        skills = new Skill[12];
        for (int i = 0; i < skills.length; i++) {
            skills[i] = new Skill(this, cls, i);
        }
        short[] b = BASE[cls];
        stats[0] = 1;
        stats[3] = b[0];
        stats[5] = b[1];
        stats[6] = b[2];
        stats[7] = b[3];
        stats[8] = b[4];
        stats[39] = b[5];
        stats[32] = b[6];
        stats[21] = b[6];
        stats[2] = stats[3];
        stats[4] = stats[5];
        stats[38] = 5;
        stats[11] = 1;
        exp = 0;
        expMax = expFor(1);
        energy = 49;
        setState(STATE_IDLE);
    }

    private static int expFor(int level) {
        return 50 * level * (level + 1);
    }

    public void updateFrame() {
        switch (data[3]) {
            case STATE_WALK:
                setAnimation((short) 2);
                break;
            case STATE_ATTACK:
                setAnimation((short) 3);
                break;
            case STATE_ATTACK2:
                setAnimation((short) 8);
                break;
            case STATE_HURT:
                setAnimation((short) 4);
                break;
            case STATE_HURT_HEAVY:
                setAnimation((short) 5);
                break;
            case STATE_SKILL:
                setAnimation((short) (10 + (currentSkill == null ? 0 : currentSkill.index)));
                break;
            case STATE_DEAD:
                setAnimation((short) 9);
                break;
            case STATE_KNOCKED:
                setAnimation((short) 26);
                break;
            case STATE_SCRIPTED:
                setAnimation((short) 2);
                break;
            default:
                setAnimation((short) 0);
                break;
        }
    }

    // ================================================================ per tick

    public boolean update() {
        if (startUpdate()) {
            return false;
        }
        if (actionValue > 0) {
            actionValue--;
        }
        if (comboTicks > 0 && --comboTicks == 0) {
            streak = 0;
            bonus = 0;
        }
        keepPartner();
        checkKills();
        if (stats[2] <= 0) {
            if (data[3] != STATE_DEAD) {
                setState(STATE_DEAD);
            }
            return false;
        }
        regenerate();
        switch (data[3]) {
            case STATE_IDLE:
            case STATE_WALK:
                handleInput();
                break;
            case STATE_ATTACK:
            case STATE_ATTACK2:
                if (KeyInput.pressed(327680)) {
                    attackQueued = true;
                }
                if (isNewFrame() && isHitFrame()) {
                    strike(data[3] == STATE_ATTACK ? 100 : 130);
                }
                if (isAnimationDone()) {
                    if (attackQueued && data[3] == STATE_ATTACK) {
                        attackQueued = false;
                        setState(STATE_ATTACK2);
                    } else {
                        attackQueued = false;
                        setState(STATE_IDLE);
                    }
                }
                break;
            case STATE_SKILL:
                if (isNewFrame() && isHitFrame() && currentSkill != null && currentSkill.getPower() > 0) {
                    strike(currentSkill.getPower());
                }
                if (isAnimationDone()) {
                    currentSkill = null;
                    setState(STATE_IDLE);
                }
                break;
            case STATE_HURT:
            case STATE_HURT_HEAVY:
            case STATE_KNOCKED:
                // the hurt animations have a negative speed: pushed back against the facing
                move(data[15], stats[1], 0);
                if (isAnimationDone()) {
                    setState(STATE_IDLE);
                }
                break;
            case STATE_SCRIPTED:
                scriptedMove();
                break;
            default:
                setState(STATE_IDLE);
                break;
        }
        return false;
    }

    private void handleInput() {
        if (KeyInput.pressed(327680)) {
            attackQueued = false;
            walkTicks = 0;
            setState(STATE_ATTACK);
            return;
        }
        for (int k = 0; k < HOTKEYS.length; k++) {
            if (KeyInput.pressed(HOTKEYS[k]) && useSkill(k)) {
                walkTicks = 0;
                return;
            }
        }
        // KeyInput holds this tick's presses only: a press (or a key repeat) keeps the hero
        // walking for a few ticks, so a held key walks on between repeats.
        int keys = KeyInput.keyState & 15;
        if (keys != 0) {
            walkKeys = keys;
            walkTicks = 6;
        } else if (walkTicks > 0) {
            walkTicks--;
            keys = walkKeys;
        }
        int dx = (keys & 4) != 0 ? -1 : ((keys & 8) != 0 ? 1 : 0);
        int dy = (keys & 1) != 0 ? -1 : ((keys & 2) != 0 ? 1 : 0);
        if (dx == 0 && dy == 0) {
            if (data[3] == STATE_WALK) {
                setState(STATE_IDLE);
            }
            return;
        }
        if (dx != 0) {
            facing = spriteFacing = (short) (dx < 0 ? 0 : 1);
        }
        if (data[3] != STATE_WALK) {
            setState(STATE_WALK);
        } else {
            syncLevel();
            data[15] = facing;
        }
        int speed = stats[1] > 0 ? stats[1] : 3;
        if (dx != 0) {
            move(dx < 0 ? 0 : 1, speed, speed);
        }
        if (dy != 0) {
            move(dy < 0 ? 2 : 3, speed, speed > 1 ? speed - 1 : 1);
        }
    }

    /** Ends the walk that the last press keeps going (the world left play). */
    public void stopWalking() {
        walkTicks = 0;
        walkKeys = 0;
    }

    /** Uses the learned skill on hotkey k; false when there is none or too little stamina. */
    private boolean useSkill(int k) {
        if (skills == null) {
            return false;
        }
        for (int i = 0; i < skills.length; i++) {
            Skill s = skills[i];
            if (s != null && s.isLearned() && s.hotkey == k) {
                if (stats[4] < s.getCost()) {
                    return false;
                }
                stats[4] -= s.getCost();
                if (s.getPower() == 0) {
                    changeHp(stats[3] * s.getHeal(s.getLevel()) / 100);
                }
                s.used();
                currentSkill = s;
                setState(STATE_SKILL);
                return true;
            }
        }
        return false;
    }

    /** Hits every enemy the attack box reaches with power percent of the attack. */
    private void strike(int power) {
        short[] box = getAttackBox();
        if (cls == 1) {
            // the gun reaches further ahead
            if (data[16] == 0) {
                box[0] -= 40;
            } else {
                box[2] += 40;
            }
        }
        boolean rage = energy >= ENERGY_MAX;
        boolean landed = false;
        for (int i = 0; i < Game2.actorCount; i++) {
            Actor a = Game2.findActor(Game2.actorIds[i]);
            if (a == null || a == this || a instanceof EntityList || a.hasFlag(8192) || !a.canAttack()
                    || !canReach(a) || !ArrayUtil.intersects(box, a.getBodyBox())) {
                continue;
            }
            int damage = damageFor(power, rage);
            a.facing = facingToward(a.data[8], data[8]);
            if (a.onHit(this, damage - stats[6])) {
                landed = true;
                if (damage > maxDamage) {
                    maxDamage = damage;
                }
                streak += partnerKind() == EntityList.EVE ? (partner.stats[0] > 5 ? 3 : 2) : 1;
                if (streak > combo) {
                    combo = streak;
                }
                bonus = streak / 10;
                comboTicks = 40;
                if (!rage) {
                    addPoints(2);
                }
            }
        }
        if (landed && rage) {
            energy = 0;
        }
    }

    private int damageFor(int power, boolean rage) {
        int damage = stats[6] * (100 + stats[12]) / 100 * power / 100;
        damage += RandomUtil.nextInt(damage / 10 + 1);
        if (RandomUtil.chance(stats[8]) || rage) {
            damage <<= 1;
        }
        if (damage < 1) {
            damage = 1;
        }
        return damage > 30000 ? 30000 : damage;
    }

    public boolean onHit(Actor attacker, int bonusDamage) {
        if (hasFlag(8192) || stats[2] <= 0 || actionValue > 0) {
            return false;
        }
        if (RandomUtil.chance(stats[39] > 50 ? 50 : stats[39])) {
            // dodged
            if (data[3] == STATE_KNOCKED) {
                setState(STATE_IDLE);
            }
            return false;
        }
        int attack = attacker.stats[6] + bonusDamage;
        int damage = attack - stats[7] * (100 + stats[13]) / 200;
        if (damage < attack / 10 + 1) {
            damage = attack / 10 + 1;
        }
        changeHp(-damage);
        injuries++;
        streak = 0;
        bonus = 0;
        addPoints(3);
        if (stats[2] <= 0) {
            setState(STATE_DEAD);
        } else if (data[3] != STATE_KNOCKED) {
            facing = spriteFacing = facingToward(data[8], attacker.data[8]);
            setState(attacker.attackType() < 2 ? STATE_HURT : STATE_HURT_HEAVY);
        }
        return true;
    }

    public boolean canAttack() {
        if (stats == null || !hasFlag(16) || hasFlag(8192) || stats[2] <= 0 || actionValue > 0) {
            return false;
        }
        if (data[3] == STATE_DEAD) {
            return false;
        }
        if (data[3] == STATE_HURT || data[3] == STATE_HURT_HEAVY || data[3] == STATE_KNOCKED) {
            return frameCount() - frameIndex() < 2;
        }
        return true;
    }

    public byte[][] getFrameData() {
        return null;
    }

    public void paint(Graphics g, int x, int y) {
        SpriteFrame model = getModel();
        if (model == null) {
            return;
        }
        model.draw(g, data[7], anim[0], x, y, data[16] == 0, palette, actionValue > 0);
    }

    /** Scripted move to targetX/targetY (flag 2048), as the fighters do it. */
    private void scriptedMove() {
        int dir;
        if (data[8] < targetX) {
            dir = 1;
        } else if (data[8] > targetX) {
            dir = 0;
        } else if (data[9] < targetY) {
            dir = 3;
        } else {
            dir = 2;
        }
        if (dir < 2) {
            spriteFacing = (short) dir;
            syncLevel();
        }
        if (!move(dir, 0, 0)) {
            blockedCount++;
        }
        if ((dir == 1 && nextX > targetX) || (dir == 0 && nextX < targetX)) {
            data[8] = targetX;
        }
        if ((dir == 3 && nextY > targetY) || (dir == 2 && nextY < targetY)) {
            data[9] = targetY;
        }
        if (blockedCount >= 4 || (data[8] == targetX && data[9] == targetY)) {
            blockedCount = 0;
            setState(STATE_IDLE);
            if (hasFlag(2048)) {
                clearFlag(2048);
                Actor.activeCount -= 1;
            }
        }
    }

    /** Puts the hero back in play (return to town, revive): alive, idle, briefly invulnerable. */
    public void revive() {
        clearFlag(8192);
        spawn();
        if (stats[2] <= 0) {
            stats[2] = stats[3];
        }
        streak = 0;
        currentSkill = null;
        setState(STATE_IDLE);
        if (actionValue < 40) {
            actionValue = 40;
        }
    }

    /** One second's regeneration (partner talents) and the auto potion. */
    private void regenerate() {
        int second = (int) (1000L / (Game2.frameMillis > 0 ? Game2.frameMillis : 70L));
        if (++regenTicks >= second) {
            regenTicks = 0;
            int staminaGain = 1;
            int kind = partnerKind();
            if (kind == EntityList.EVE) {
                staminaGain += 3 * partner.stats[0];
            } else if (kind == EntityList.INA) {
                changeHp(stats[3] * partner.stats[0] / 100);
            }
            stats[4] = (short) Math.min(stats[5], stats[4] + staminaGain);
        }
        if (potionTicks > 0) {
            potionTicks--;
        } else if (autoPotion && stats[2] < stats[3] * 3 / 10) {
            potionTicks = second;
            for (Enumeration e = items.elements(); e.hasMoreElements();) {
                Equipment it = (Equipment) e.nextElement();
                if (it.getKind() == 0 && it.getCategory() == 0 && it.getBaseStats()[0] > 0
                        && it.getRequiredLevel() <= stats[0]) {
                    useItem(it);
                    break;
                }
            }
        }
    }

    /** The kill achievements follow the kill count wherever it rises. */
    private void checkKills() {
        int kills = Game2.session == null ? 0 : Game2.session.killCount;
        if (kills != lastKillCount) {
            lastKillCount = kills;
            if (Game2.player == this && GameFlags.slot > 0) {
                MilestoneRewards.checkRewards((byte) 0);
            }
        }
    }

    // ================================================================ bag

    public void addItem(Equipment e, boolean notify, Object extra) {
        addItems(e, 1, notify);
    }

    /** Adds n of a kind 0 or 2 item to its stack (equipment goes to addEquipment). */
    public void addItems(Equipment e, int n, boolean notify) {
        if (e.state[0] == 1) {
            for (int i = 0; i < n; i++) {
                addEquipment(i == 0 ? e : Equipment.create((short) 1, e.state[1], null), notify, null);
            }
            return;
        }
        String key = String.valueOf(e.getId());
        Equipment have = (Equipment) items.get(key);
        if (have != null) {
            have.state[2] += n;
        } else {
            e.state[2] = (short) n;
            items.put(key, e);
        }
    }

    /** Adds a piece of equipment under its own id; a piece whose id is taken gets a free one. */
    public void addEquipment(Equipment e, boolean notify, Object extra) {
        if (e.state[0] != 1) {
            addItems(e, 1, notify);
            return;
        }
        String key = String.valueOf(e.getId());
        Object have = equipments.get(key);
        if (have == e) {
            return;
        }
        if (have != null || MenuScreen.registeredItems.get(key) != null) {
            for (int id = 4096; id < 32767; id++) {
                key = String.valueOf(id);
                if (equipments.get(key) == null && MenuScreen.registeredItems.get(key) == null) {
                    e.state[3] = (short) id;
                    break;
                }
            }
        }
        e.state[2] = 1;
        e.state[6] = 0;
        equipments.put(key, e);
    }

    public boolean removeItem(Equipment e, int count) {
        if (e.state[0] == 1) {
            return removeEquipment(e, count);
        }
        return removeItem(e.getId(), count);
    }

    public boolean removeItem(short id, int count) {
        String key = String.valueOf(id);
        Equipment have = (Equipment) items.get(key);
        if (have == null || have.state[2] < count) {
            return false;
        }
        have.state[2] -= count;
        if (have.state[2] <= 0) {
            items.remove(key);
        }
        return true;
    }

    /** False for a piece that is worn. */
    public boolean removeEquipment(Equipment e, int count) {
        if (e.state[6] == 1) {
            return false;
        }
        return equipments.remove(String.valueOf(e.getId())) != null;
    }

    public int countItem(Equipment e) {
        Equipment have = (Equipment) items.get(String.valueOf(e.getId()));
        return have == null ? 0 : have.state[2];
    }

    /** Uses one consumable; the result indexes useMessages. */
    public int useItem(Equipment e) {
        if (e.getKind() != 0 || e.getCategory() != 0) {
            return 3;
        }
        if (e.getRequiredLevel() > stats[0]) {
            return 2;
        }
        short[] s = e.getBaseStats();
        boolean heals = s[0] > 0 || s[2] > 0;
        if (heals && (s[0] <= 0 || stats[2] >= stats[3]) && (s[2] <= 0 || stats[4] >= stats[5])) {
            return 1;
        }
        if (!removeItem(e.getId(), 1)) {
            return 3;
        }
        if (s[0] > 0) {
            changeHp(s[0]);
        }
        if (s[2] > 0) {
            stats[4] = (short) Math.min(stats[5], stats[4] + s[2]);
        }
        if (s[11] > 0) {
            addExp(s[11]);
        }
        return 0;
    }

    // ================================================================ equipment

    /** 0 ok, 1 level too low, 2 another class's piece, 3 not equipment. */
    public int checkEquip(Equipment e) {
        if (e.getKind() != 1) {
            return 3;
        }
        if (e.getRequiredLevel() > stats[0]) {
            return 1;
        }
        short[] row = ItemData.equipData[e.getIndex()];
        if (row.length > 4 && row[4] != 0 && row[4] != cls + 1) {
            return 2;
        }
        return 0;
    }

    /**
     * Takes off the piece in the slot e would go to and returns it (null when the slot is empty);
     * pendingSlot remembers that slot for restoreSlot. e itself is not put on.
     */
    public Equipment swapEquip(Equipment e) {
        int category = e.getCategory();
        int sub = targetSub(e);
        Equipment occupant = getEquipped(22 + category, sub);
        swappedOut = occupant;
        if (occupant == null || occupant == e) {
            pendingSlot = -1;
            return occupant;
        }
        // stats follow on the next equip or updateStats, so a copy of the stats taken in
        // between still holds the old piece
        occupant.state[6] = 0;
        pendingSlot = category * 2 + sub;
        return occupant;
    }

    /** Puts back the piece swapEquip took off the slot. */
    public void restoreSlot(int slot) {
        if (swappedOut == null || slot < 0) {
            return;
        }
        Equipment worn = getEquipped(22 + slot / 2, slot % 2);
        if (worn != null && worn != swappedOut) {
            worn.state[6] = 0;
        }
        swappedOut.state[6] = 1;
        if (slot / 2 == 4) {
            swappedOut.state[11] = (short) (slot % 2);
        }
        swappedOut = null;
        updateStats((byte) 1, false);
    }

    /** Sub-slot for e: category 4 has two, the free one first, then the one it last sat in. */
    private int targetSub(Equipment e) {
        if (e.getCategory() != 4) {
            return 0;
        }
        if (e.state[11] == 0 || e.state[11] == 1) {
            if (getEquipped(26, e.state[11]) == null) {
                return e.state[11];
            }
        }
        if (getEquipped(26, 0) == null) {
            return 0;
        }
        if (getEquipped(26, 1) == null) {
            return 1;
        }
        return 0;
    }

    /** Puts e on (the piece in its slot comes off); the result indexes equipMessages. */
    public int equip(Equipment e) {
        if (e == null) {
            return 3;
        }
        int check = checkEquip(e);
        if (check != 0) {
            return check;
        }
        int category = e.getCategory();
        int sub = targetSub(e);
        Equipment worn = getEquipped(22 + category, sub);
        if (worn != null && worn != e) {
            worn.state[6] = 0;
        }
        e.state[6] = 1;
        e.state[11] = (short) (category == 4 ? sub : -1);
        updateStats((byte) 1, false);
        return 0;
    }

    public void unequip(Equipment e) {
        if (e == null) {
            return;
        }
        e.state[6] = 0;
        updateStats((byte) 1, false);
    }

    /** The piece worn in slot 22 + category (sub-slot 0/1 for category 4), or null. */
    public Equipment getEquipped(int slotCode, int sub) {
        int category = slotCode - 22;
        for (Enumeration en = equipments.elements(); en.hasMoreElements();) {
            Equipment e = (Equipment) en.nextElement();
            if (e.state[6] == 1 && e.getCategory() == category && (category != 4 || e.state[11] == sub)) {
                return e;
            }
        }
        return null;
    }

    // ================================================================ stats

    public void refreshStats() {
        updateStats((byte) 1, false);
    }

    /**
     * Re-applies what equipment, suits, bonusStats and the partner add to stats: the difference to
     * what was applied before is added, so points spent directly on stats stay.
     */
    public void updateStats(byte mode, boolean notify) {
        if (stats == null) {
            return;
        }
        if (appliedStats == null || appliedStats.length < 45) {
            int[] applied = new int[45];
            if (appliedStats != null) {
                System.arraycopy(appliedStats, 0, applied, 0, appliedStats.length);
            }
            appliedStats = applied;
        }
        int[] add = new int[45];
        int[] suitPieces = new int[6];
        for (int i = 0; i < 5; i++) {
            collected[i][0] = -1;
            collected[i][1] = -1;
        }
        for (Enumeration en = equipments.elements(); en.hasMoreElements();) {
            Equipment e = (Equipment) en.nextElement();
            if (e.state[6] != 1) {
                continue;
            }
            int category = e.getCategory();
            if (category >= 0 && category < 5) {
                collected[category][category == 4 && e.state[11] == 1 ? 1 : 0] = e.getIndex();
            }
            for (int i = 0; i < 12 && i < e.baseStats.length; i++) {
                add[STAT_INDEX[i]] += e.baseStats[i];
            }
            if (e.extraStats != null) {
                for (int i = 0; i + 1 < e.extraStats.length; i += 2) {
                    addPointStat(add, e.extraStats[i], e.extraStats[i + 1]);
                }
            }
            if (e.attributes != null) {
                for (int i = 0; i + 1 < e.attributes.length; i += 2) {
                    if (e.attributes[i] >= 0 && e.attributes[i] < 12) {
                        add[STAT_INDEX[e.attributes[i]]] += e.attributes[i + 1];
                    }
                }
            }
            if (e.percentStats != null) {
                for (int i = 0; i + 1 < e.percentStats.length; i += 2) {
                    if (e.percentStats[i] >= 0 && e.percentStats[i] < 5 && e.percentStats[i + 1] > 0) {
                        add[40 + e.percentStats[i]] += e.percentStats[i + 1];
                    }
                }
            }
            if (e.state[13] == 1 && e.getIndex() >= 50 && e.getIndex() < 74) {
                suitPieces[(e.getIndex() - 50) / 4]++;
            }
        }
        for (int s = 0; s < 6; s++) {
            if (suitPieces[s] >= 2) {
                short[] b = SUIT_BONUS[s][Math.min(suitPieces[s], 4) - 2];
                add[3] += b[0];
                add[5] += b[1];
                add[6] += b[2];
                add[7] += b[3];
                add[8] += b[4];
                add[39] += b[5];
                add[32] += b[6];
                for (int r = 40; r < 45; r++) {
                    add[r] += b[7];
                }
            }
        }
        for (int i = 0; i < 12; i++) {
            add[STAT_INDEX[i]] += bonusStats[i];
        }
        if (partnerKind() == EntityList.INA) {
            add[32] += partner.stats[0];
        }
        for (int i = 0; i < 45; i++) {
            if (add[i] != appliedStats[i]) {
                stats[i] = (short) (stats[i] + add[i] - appliedStats[i]);
                appliedStats[i] = add[i];
            }
        }
        if (stats[2] > stats[3]) {
            stats[2] = stats[3];
        }
        if (stats[4] > stats[5]) {
            stats[4] = stats[5];
        }
        stats[21] = stats[32];
        checkStatRewards();
    }

    /** Strength, agility, endurance, precision as the status page's points give them. */
    private static void addPointStat(int[] add, int kind, int value) {
        switch (kind) {
            case 0:
                add[6] += value;
                break;
            case 1:
                add[7] += value / 2;
                add[39] += value / 4;
                break;
            case 2:
                add[3] += value * 5;
                add[5] += value * 5;
                break;
            case 3:
                add[8] += value / 5;
                break;
        }
    }

    /** The stat achievements (crit, defence, attack, max HP, max stamina, level). */
    private void checkStatRewards() {
        if (checking || Game2.player != this || GameFlags.slot <= 0) {
            return;
        }
        checking = true;
        for (byte b = 3; b <= 8; b++) {
            MilestoneRewards.checkRewards(b);
        }
        checking = false;
    }

    /** Value of a rolled attribute: key in the 12-value layout, roll from RandomUtil.roll. */
    public int computeAttributeValue(int key, int roll, int reqLevel) {
        int level = reqLevel < 1 ? 1 : reqLevel;
        int r = roll < 1 ? 1 : roll;
        switch (key) {
            case 0:
            case 1:
            case 2:
            case 3:
                return level * 3 * r;
            case 4:
            case 5:
                return level * r / 2 + r;
            case 6:
            case 7:
            case 8:
                return r + level / 20;
            default:
                return r * 2 + level / 10;
        }
    }

    // ================================================================ exp and money

    /** Adds exp (kills get the exp bonus and the partner's talent) and levels up. */
    public void addExp(int amount) {
        if (amount > 0) {
            int percent = stats[14];
            if (partnerKind() == EntityList.EVE) {
                percent += 10 * partner.stats[0];
            }
            amount += amount * percent / 100;
            if (partner != null) {
                partner.addExp(amount / 10 + 1);
            }
        }
        exp += amount;
        if (exp < 0) {
            exp = 0;
        }
        int cap = Game.flags[8] ? 120 : 60;
        boolean leveledUp = false;
        while (exp >= expMax && stats[0] < cap) {
            exp -= expMax;
            levelUp();
            leveledUp = true;
        }
        if (stats[0] >= cap && exp > expMax) {
            exp = expMax;
        }
        if (leveledUp) {
            updateStats((byte) 1, false);
        }
    }

    private void levelUp() {
        stats[0]++;
        stats[38] += 5;
        stats[11] += 1;
        stats[3] += GROWTH[cls][0];
        stats[5] += GROWTH[cls][1];
        stats[6] += 2;
        stats[7] += 1;
        stats[2] = stats[3];
        stats[4] = stats[5];
        expMax = expFor(stats[0]);
    }

    /** Changes the one wallet, Game2.money; in play Ina's talent adds to what is picked up. */
    public void addMoney(int amount) {
        if (amount > 0 && Game2.currentState == Game2.STATE_PLAY && partnerKind() == EntityList.INA) {
            amount += amount * (10 + 10 * partner.stats[0]) / 100;
        }
        Game2.money += amount;
        if (Game2.money < 0) {
            Game2.money = 0;
        }
    }

    /** Fills the rage gauge by n (capped). */
    public void addPoints(int n) {
        energy += n;
        if (energy > ENERGY_MAX) {
            energy = ENERGY_MAX;
        }
        if (energy < 0) {
            energy = 0;
        }
    }

    // ================================================================ model and partner

    public SpriteFrame getModel() {
        SpriteFrame s = getSprite();
        if (s == null) {
            s = SpriteFrame.get(data == null ? cls : data[6]);
        }
        return s;
    }

    /** Gives model part its look (the palette starts as a copy of the model's). */
    public void setPart(int part, int value) {
        if (palette == null) {
            palette = getModel().getPalette();
        }
        if (part >= 0 && part < palette.length) {
            palette[part] = (short) (((value & 0xff) << 8) | (palette[part] & 0xff));
        }
    }

    /** The hero stops and stands with look as its pose value. */
    public void setLook(int look) {
        this.look = look;
        if (stats != null && data[3] != STATE_DEAD) {
            setState(STATE_IDLE);
        }
    }

    /** Game.java's flag call: takes the flag bits off (revive puts the hero back in play). */
    public void setStatus(int flag) {
        clearFlag(flag);
    }

    public void setPartner(EntityList p) {
        if (partner != null && partner != p) {
            dismissPartner();
        }
        partner = p;
        keepPartner();
        updateStats((byte) 1, false);
    }

    public void dismissPartner() {
        if (partner != null) {
            partner.despawn();
            Game2.objects.removeElement(partner);
        }
        partner = null;
        updateStats((byte) 1, false);
    }

    /** The partner walks with the hero: back in the stage's objects after a stage change. */
    private void keepPartner() {
        if (partner == null || Game2.objects.contains(partner) || !hasFlag(16)) {
            return;
        }
        partner.data[8] = (short) (data[8] - 30);
        partner.data[9] = data[9];
        partner.clearFlag(8192);
        partner.spawn();
        Game2.objects.addElement(partner);
    }

    private int partnerKind() {
        return partner == null ? 0 : partner.stats[14];
    }
}
