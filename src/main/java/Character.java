/**
 * Runs a small state machine kept in data[3] that handles hits, defeat and drops for this actor.
 * initStats copies setup values from data into stats and sets the first state. onHit subtracts
 * damage and picks odd state 1, 3 or 5 by how much health is lost, or state 6 once health is gone.
 * update sends states 1, 3 and 5 to handleDeath, which settles on the even state below (or 8 if
 * health is gone), and sends state 6 to dropLoot, which counts the kill, spawns drops and sets
 * flag 8192 that canAttack checks. updateFrame maps each state below 7 to its animation.
 */
public final class Character extends Actor {

    /**
     * Indexed by the state in data[3]; each row holds the animation id for that state, here equal
     * to the index.
     */
    private static short[][] stateAnims = new short[][] { new short[] { 0 }, new short[] { 1 }, new short[] { 2 }, new short[] { 3 }, new short[] { 4 }, new short[] { 5 }, new short[] { 6 } };

    public final void initStats() {
        // Indices 14 to 22 mirror data[16] to data[24] one to one and are read later: 14 is the
        // event fired on defeat, 15 the drop table row, 17 to 19 the rare item bonuses, 21 the
        // count and 22 the chance of extra destructibles.
        stats = new short[23];
        // Both start from data[15]; stats[3] stays fixed as the full value that stats[2] is
        // measured against in onHit.
        stats[3] = stats[2] = data[15];
        stats[14] = data[16];
        stats[15] = data[17];
        stats[16] = data[18];
        stats[17] = data[19];
        stats[18] = data[20];
        stats[19] = data[21];
        stats[20] = data[22];
        stats[21] = data[23];
        stats[22] = data[24];
        setState(data[7]);
    }

    public final boolean update() {
        // update returns false whether paused or not; a paused actor just skips the state work.
        if (isPaused()) {
            return false;
        }
        // Odd states 1, 3 and 5 come from onHit and wait for their animation in handleDeath;
        // state 6 is the drop phase.
        switch (data[3]) {
            case 1:
            case 3:
            case 5:
                handleDeath();
                break;
            case 6:
                dropLoot();
                break;
        }
        return false;
    }

    public final void updateFrame() {
        // States 7 and up, such as 8, have no row, so the current animation is kept.
        if (data[3] < stateAnims.length) {
            super.setAnimation(stateAnims[data[3]][0]);
        }
    }

    public final boolean onHit(Actor attacker, int bonusDamage) {
        // Once state 6 or 8 is reached, further hits deal no damage and report false.
        if (data[3] == 6 || data[3] == 8) {
            return false;
        }
        changeHp(-(attacker.stats[6] + bonusDamage));
        if (stats[2] > 0) {
            // The shift applies after the division, e.g. with stats[3]=90: health 60 gives
            // 30*3/90=1, shifted to 2, plus 1 is state 3; health 90 gives state 1; health 1 gives
            // 89*3/90=2, so state 5.
            setState((short) (1 + ((stats[3] - stats[2]) * 3 / stats[3] << 1)));
        } else {
            setState((short) 6);
            // A value of -1 in stats[14] means no event is fired on defeat.
            if (stats[14] != -1) {
                Events.fire(stats[14], null);
            }
        }
        return true;
    }

    public final void onIdle() {

    }

    public final void handleDeath() {
        if (isAnimationDone()) {
            if (stats[2] <= 0) {
                setState((short) 8);
                return;
            }
            // Drops to the even state one below the odd one set by onHit, so 3 becomes 2.
            setState((short) ((stats[3] - stats[2]) * 3 / stats[3] << 1));
        }
    }

    public final void dropLoot() {
        if (isAnimationDone()) {
            // The count rises on every call that finds the animation done, before health is
            // checked.
            Game2.session.killCount += 1;
            if (stats[2] <= 0) {
                // Half of the first hero's stats[32], added only to the extra destructible chance
                // below.
                int luckBonus = Game2.heroes[0].stats[32] >> 1;
                final Actor itemPrototype;
                if ((itemPrototype = Game2.getPrototype(Item.TYPE_ITEM)) instanceof Item) {
                    final Item obj = (Item) Game2.instantiate(itemPrototype);
                    if (obj != null) {
                        obj.setPosition(data[8], (short) (data[9] + 3));
                        short[] dropTable;
                        // stats[14] on the item records which table was used and is read back
                        // below to choose rareItems or commonItems.
                        if (RandomUtil.chance(50)) {
                            dropTable = ItemData.rareDropTable[stats[15]];
                            obj.stats[14] = 1;
                        }
                        else {
                            dropTable = ItemData.commonDropTable[stats[15]];
                            obj.stats[14] = 0;
                        }
                        // The length check keeps nextInt from ever being given 0, which the retry
                        // loop below would need to pick an index.
                        if (dropTable.length != 0) {
                            // weighted pick: lower indices are more likely to be accepted
                            int index;
                            do {
                                index = RandomUtil.nextInt(dropTable.length);
                            } while (!RandomUtil.accept(100 - index, index * 10));
                            short itemId = dropTable[index];
                            obj.stats[15] = itemId;
                            if (obj.stats[14] == 1) {
                                obj.data[7] = ItemData.rareItems[itemId][0];
                                // Only rare items carry bonusStats, copied from stats[17] to
                                // stats[19].
                                obj.bonusStats = new int[] { stats[17], stats[18], stats[19] };
                            }
                            else {
                                obj.data[7] = ItemData.commonItems[itemId][0];
                            }
                            Game2.objects.addElement(obj);
                        }
                        else {
                            // With an empty row the item is never added to Game2.objects; it runs
                            // its own dropLoot instead.
                            obj.dropLoot();
                        }
                    }
                    else {
                        System.out.println(">>ERROR: v\u1eadt ph\u1ea9m kh\u00f4ng t\u1ed3n t\u1ea1i!");
                    }
                }
                else {
                    System.out.println(">>ERROR: m\u00f4 ph\u1ecfng v\u1eadt ph\u1ea9m kh\u00f4ng h\u1ee3p l\u1ec7 v\u1edbi v\u1eadt ph\u1ea9m g\u1ed1c!!");
                }
                // A stats[22] of 0 skips the roll even with a luck bonus; otherwise stats[21]
                // destructibles, each instantiated separately, spawn at the actor's position.
                if (stats[22] != 0 && RandomUtil.chance(stats[22] + luckBonus)) {
                    for (int k = 0; k < stats[21]; ++k) {
                        final Actor pickupPrototype;
                        if ((pickupPrototype = Game2.getPrototype(Item.TYPE_DESTRUCTIBLE)) instanceof Destructible) {
                            final Destructible obj = (Destructible) Game2.instantiate(pickupPrototype);
                            if (obj != null) {
                                obj.setPosition(data[8], data[9]);
                                Game2.objects.addElement(obj);
                            }
                        }
                        else {
                            System.out.println(">>ERROR: XDestructible!!");
                        }
                    }
                }
            }
        }
        // This check runs even when health is above zero, and flag 8192 set here makes canAttack
        // return false from then on.
        if (isAnimationDone()) {
            clearFlag(16);
            clearFlag(8);
            setFlag(8192);
        }
    }

    public final boolean canAttack() {
        return data[3] != 6 && data[3] != 8 && !hasFlag(8192);
    }

    public final byte[][] getFrameData() {
        return null;
    }

    public final void setTier(short tierLevel) {
        // Only data[15] is stored; the animation is reapplied from the current data[3].
        this.data[15] = tierLevel;
        this.updateFrame();
    }

    public final void syncLevel() {
        this.data[16] = this.spriteFacing;
    }

}
