/**
 * Tracks one-time milestone rewards. The claimed flags are the save slot's own
 * (Game2.slotProgress), so each milestone is granted at most once per save slot.
 */
public final class MilestoneRewards {

    /**
     * Each entry reads "title|condition||reward". The getters split on the first '|' and the first
     * "||", so a '|' inside a title or condition would cut the parts in the wrong place. An
     * entry's position is its milestone index, the same number that checkRewards tests and
     * grantReward switches on, so reordering entries changes which reward goes with which text.
     */
    private static String[] milestoneLabels;

    /**
     * Holds one flag per entry of milestoneLabels, at the same index. grantReward sets it, and checkRewards
     * skips any index that is already set.
     */
    private static boolean[] claimed;

    static {
        // Assigned before claimed below, because claimed takes its length from this array and
        // statements in a static block run in order.
        milestoneLabels = new String[] {
                "Bách Nhân Trảm|giết địch đạt tới 100 người, tiền thưởng 2000, Điểm tích lũy +5||tiền thưởng 2000, Điểm tích lũy +5",
                "Thiên Nhân Trảm|giết địch đạt tới 1000 người, tiền thưởng 8000, Điểm tích lũy +15||tiền thưởng 8000, Điểm tích lũy +15",
                "Vạn nhân Trảm|giết địch đạt tới 10000 người, thưởng Kim tiền 20000, Điểm tích lũy +250||thưởng Kim tiền 20000, Điểm tích lũy +250",
                "Danh Thùy Thanh Sử|Qua cửa không bị chấn thương, tùy thuộc vào mức độ thương tích ở các cửa, gia tăng 10 điểm lực phòng ngự, Điểm tích lũy +20||gia tăng 10 điểm lực phòng ngự, Điểm tích lũy +20",
                "Tiên Phong Đại Tương|Qua cửa nhanh chóng, tùy từng cửa thông qua trong 30 giây, gia tăng 5 điểm lực công kích, Điểm tích lũy +30||gia tăng 5 điểm lực công kích, Điểm tích lũy +30",
                "Quân Ti Mã|Bạo kích tỉ lệ đạt tới 30%, lực phòng ngự gia tăng 10 điểm, Điểm tích lũy +40||lực phòng ngự gia tăng 10 điểm, Điểm tích lũy +40",
                "Giáo Úy|Phòng ngự đạt tới 250, lực công kích gia tăng 10 điểm, Điểm tích lũy +20||lực công kích gia tăng 10 điểm, Điểm tích lũy +20",
                "Tán Kỵ Thường Thị|Lực công kích đạt tới 300, tiền thưởng 4000, Điểm tích lũy +20||tiền thưởng 4000, Điểm tích lũy +20",
                "Đăng Khấu Tương Quân|Sinh mệnh cao nhất đạt tới 1300, gia tăng thể lực cao nhất 50 điểm, Điểm tích lũy +20||gia tăng thể lực cao nhất 50 điểm, Điểm tích lũy +20",
                "Hoành Giang Tương Quân|Thể lực cao nhất đạt tới 1000, gia tăng Sinh mệnh cao nhất 50 điểm, Điểm tích lũy +25||gia tăng Sinh mệnh cao nhất 50 điểm, Điểm tích lũy +25",
                "Chinh Bình Tương Quân|Đẳng cấp đạt tới 30 cấp, tiền thưởng 3000, Điểm tích lũy +15||tiền thưởng 3000, Điểm tích lũy +15",
                "Đô Hộ Tương Quân|Bạo kích tỉ lệ đạt tới 60%, lực phòng ngự gia tăng 20 điểm, Điểm tích lũy +70||lực phòng ngự gia tăng 20 điểm, Điểm tích lũy +70",
                "Trấn An Tương Quân|phòng ngự giá trị đạt tới 500, lực công kích gia tăng 20 điểm, Điểm tích lũy +60||lực công kích gia tăng 20 điểm, Điểm tích lũy +60",
                "Bình Đông Tương Quân|Lực công kích đạt tới 900, tiền thưởng 8000, Điểm tích lũy +60||tiền thưởng 8000, Điểm tích lũy +60",
                "Vệ Tương Quân|Sinh mệnh cao nhất đạt tới 3000, gia tăng thể lực cao nhất 150 điểm, Điểm tích lũy +50||gia tăng thể lực cao nhất 150 điểm, Điểm tích lũy +50",
                "Trung Lang Tương|Thể lực cao nhất đạt tới 1500, gia tăng Sinh mệnh cao nhất 150 điểm, Điểm tích lũy +50||gia tăng Sinh mệnh cao nhất 150 điểm, Điểm tích lũy +50",
                "Phiêu Kỵ Tương Quân|Đẳng cấp đạt tới 60 cấp, tiền thưởng 5000, Điểm tích lũy +40||tiền thưởng 5000, Điểm tích lũy +40",
                "Xa Kỵ Tương Quân|Bạo kích tỉ lệ đạt tới 90%, lực phòng ngự gia tăng 50 điểm, Điểm tích lũy +90||lực phòng ngự gia tăng 50 điểm, Điểm tích lũy +90",
                "Trung Hộ Tương Quân|Phòng ngự giá trị đạt tới 1200, lực công kích gia tăng 50 điểm, Điểm tích lũy +80||lực công kích gia tăng 50 điểm, Điểm tích lũy +80",
                "Phụ Quốc Tương Quân|Lực công kích đạt tới 1500, tiền thưởng 10000, Điểm tích lũy +80||tiền thưởng 10000, Điểm tích lũy +80",
                "Tam Quốc Vô Song|Sinh mệnh cao nhất đạt tới 5500, thể lực cao nhất gia tăng 250 điểm, Điểm tích lũy +100||thể lực cao nhất gia tăng 250 điểm, Điểm tích lũy +100",
                "Thiên Hạ Vô Song|thể lực cao nhất đạt tới 3500, Sinh mệnh cao nhất gia tăng 250 điểm, Điểm tích lũy +100||Sinh mệnh cao nhất gia tăng 250 điểm, Điểm tích lũy +100",
                "Tam Quốc Quân Chủ|Đẳng cấp đạt tới 100 cấp, tiền thưởng 50000, Điểm tích lũy +500||tiền thưởng 50000, Điểm tích lũy +500"
        };
        // Sized from milestoneLabels, giving 23 slots that match cases 0 to 22 in grantReward.
        claimed = new boolean[milestoneLabels.length];
    }

    /**
     * Number of milestones, the length of the achievements list.
     */
    public static int count() {
        // Always 23 here, the number of entries set in the static block, so valid getter indices
        // run from 0 to 22.
        return milestoneLabels.length;
    }

    /**
     * The title part of entry i ("title|condition||reward"), or "" past the end.
     */
    public static String getTitle(byte i) {
        // A byte ranges from -128 to 127, so the negative test is needed. Any index outside 0 to
        // 22 returns "" instead of throwing.
        if (i < 0 || i >= milestoneLabels.length) {
            return "";
        }
        String s = milestoneLabels[i];
        // indexOf finds the first '|', which ends the title. Every entry has one, so the result is
        // never -1, the value that would make substring throw.
        return s.substring(0, s.indexOf('|'));
    }

    /**
     * Returns the text between the first '|' and the first "||", or "" for an index outside the
     * array. For entry 6 this is "Phòng ngự đạt tới 250, lực công kích gia tăng 10 điểm, Điểm tích
     * lũy +20".
     */
    public static String getRequirement(byte i) {
        if (i < 0 || i >= milestoneLabels.length) {
            return "";
        }
        String s = milestoneLabels[i];
        // The +1 steps past the single pipe. Because titles hold no '|', the first '|' always
        // comes before the "||", so the start index never exceeds the end index.
        return s.substring(s.indexOf('|') + 1, s.indexOf("||"));
    }

    /**
     * Returns everything after the first "||", or "" for an index outside the array.
     */
    public static String getReward(byte i) {
        if (i < 0 || i >= milestoneLabels.length) {
            return "";
        }
        String s = milestoneLabels[i];
        // The +2 skips both pipe characters, so entry 22 yields "tiền thưởng 50000, Điểm tích lũy
        // +500".
        return s.substring(s.indexOf("||") + 2);
    }

    /**
     * Reports a statistic: kind 1 is a stage's best combo (kept as the record combo), kind 2 is
     * the money after a reward (nothing keeps it here).
     */
    public static void record(byte kind, int value) {
        // The test is strictly greater, so a combo equal to the record leaves it unchanged. Any
        // kind other than 1 passes through with no effect.
        if (kind == 1 && value > Player.maxCombo) {
            Player.maxCombo = value;
        }
    }

    /**
     * stat picks the statistic to test, from 0 to 8; any other value does nothing. In cases 3 to 8,
     * case k tests indices k+8+6, k+8 and k+2, e.g. case 4 tests 18, 12 and 6.
     */
    public static void checkRewards(byte stat) {
        // Points claimed at the current slot's own array, which is the same object, so the flags
        // that grantReward sets land in Game2.slotProgress. slot is treated as 1-based, and a slot
        // of 0 would index -1 and throw. This assignment must come before any grantReward call, or
        // the flags would go into the array built by the static block.
        claimed = Game2.slotProgress[GameFlags.slot - 1];
        switch (stat) {
            case 0: // Kill count
                // Tests run from the highest threshold down, and one call can grant several
                // milestones. For example, with killCount 1500 and nothing claimed, index 2 is
                // skipped, then 1 and 0 are granted, adding 8000 + 2000 = 10000 money.
                if (!claimed[2] && Game2.session.killCount >= 10000) {
                    grantReward((byte) 2);
                }
                if (!claimed[1] && Game2.session.killCount >= 1000) {
                    grantReward((byte) 1);
                }
                if (!claimed[0] && Game2.session.killCount >= 100) {
                    grantReward((byte) 0);
                }
                break;

            case 1: // Stage cleared without injury
                // No value is tested here, only the flag. Any condition on how the stage was
                // cleared must already hold before this method is called with stat 1.
                if (!claimed[3]) {
                    grantReward((byte) 3);
                }
                break;

            case 2: // Stage cleared quickly
                // As in case 1, only the flag is tested, so nothing in this method measures the
                // clear time.
                if (!claimed[4]) {
                    grantReward((byte) 4);
                }
                break;

            case 3: // Critical hit rate
                // With a rate of 95 and nothing claimed, this call grants 17, 11 and 5, adding 50
                // + 20 + 10 = 80 to bonusStats[5].
                if (!claimed[17] && Game2.player.stats[8] >= 90) {
                    grantReward((byte) 17);
                }
                if (!claimed[11] && Game2.player.stats[8] >= 60) {
                    grantReward((byte) 11);
                }
                if (!claimed[5] && Game2.player.stats[8] >= 30) {
                    grantReward((byte) 5);
                }
                break;

            case 4: // Defense
                // Thresholds are inclusive. A stats[7] of exactly 500 with nothing claimed grants
                // 12 and then 6, while 18 stays unclaimed.
                if (!claimed[18] && Game2.player.stats[7] >= 1200) {
                    grantReward((byte) 18);
                }
                if (!claimed[12] && Game2.player.stats[7] >= 500) {
                    grantReward((byte) 12);
                }
                if (!claimed[6] && Game2.player.stats[7] >= 250) {
                    grantReward((byte) 6);
                }
                break;

            case 5: // Attack
                // With stats[6] at 900 and nothing claimed, 13 and 7 are granted, adding 8000 +
                // 4000 = 12000 money.
                if (!claimed[19] && Game2.player.stats[6] >= 1500) {
                    grantReward((byte) 19);
                }
                if (!claimed[13] && Game2.player.stats[6] >= 900) {
                    grantReward((byte) 13);
                }
                if (!claimed[7] && Game2.player.stats[6] >= 300) {
                    grantReward((byte) 7);
                }
                break;

            case 6: // Max HP
                // With stats[3] at 3000 and nothing claimed, 14 and 8 are granted, adding 150 + 50
                // = 200 to bonusStats[3].
                if (!claimed[20] && Game2.player.stats[3] >= 5500) {
                    grantReward((byte) 20);
                }
                if (!claimed[14] && Game2.player.stats[3] >= 3000) {
                    grantReward((byte) 14);
                }
                if (!claimed[8] && Game2.player.stats[3] >= 1300) {
                    grantReward((byte) 8);
                }
                break;

            case 7: // Max stamina
                // A value of 1200 passes only the 1000 test, so of these three only 9 is granted,
                // adding 50 to bonusStats[1].
                if (!claimed[21] && Game2.player.stats[5] >= 3500) {
                    grantReward((byte) 21);
                }
                if (!claimed[15] && Game2.player.stats[5] >= 1500) {
                    grantReward((byte) 15);
                }
                if (!claimed[9] && Game2.player.stats[5] >= 1000) {
                    grantReward((byte) 9);
                }
                break;

            case 8: // Level
                // Reaching level 100 with none of the three claimed grants 22, 16 and 10 in one
                // call, adding 50000 + 5000 + 3000 = 58000 money.
                if (!claimed[22] && Game2.player.stats[0] >= 100) {
                    grantReward((byte) 22);
                }
                if (!claimed[16] && Game2.player.stats[0] >= 60) {
                    grantReward((byte) 16);
                }
                if (!claimed[10] && Game2.player.stats[0] >= 30) {
                    grantReward((byte) 10);
                }
                break;
        }
    }

    private static void grantReward(byte idx) {
        // Runs before the switch, so it runs even for an idx that matches no case. Such an idx
        // sets no flag.
        FrameManager.triggerEvent();
        // Award rewards based on index
        switch (idx) {
            // The amounts match the text after "||" in the entry of milestoneLabels with the same index.
            case 0:
                // The nine money milestones (0, 1, 2, 7, 10, 13, 16, 19 and 22) add 110000 in
                // total across a slot.
                Game2.money += 2000;
                claimed[0] = true;
                break;
            case 1:
                Game2.money += 8000;
                claimed[1] = true;
                break;
            case 2:
                Game2.money += 20000;
                claimed[2] = true;
                break;
            case 3:
                // bonusStats[5] receives the rewards of 3, 5, 11 and 17. bonusStats[4] receives
                // those of 4, 6, 12 and 18. bonusStats[3] receives those of 8, 14 and 20, and
                // bonusStats[1] those of 9, 15 and 21.
                Game2.player.bonusStats[5] += 10;
                claimed[3] = true;
                break;
            case 4:
                Game2.player.bonusStats[4] += 5;
                claimed[4] = true;
                break;
            case 5:
                Game2.player.bonusStats[5] += 10;
                claimed[5] = true;
                break;
            case 6:
                Game2.player.bonusStats[4] += 10;
                claimed[6] = true;
                break;
            case 7:
                Game2.money += 4000;
                claimed[7] = true;
                break;
            case 8:
                Game2.player.bonusStats[3] += 50;
                claimed[8] = true;
                break;
            case 9:
                Game2.player.bonusStats[1] += 50;
                claimed[9] = true;
                break;
            case 10:
                Game2.money += 3000;
                claimed[10] = true;
                break;
            case 11:
                Game2.player.bonusStats[5] += 20;
                claimed[11] = true;
                break;
            case 12:
                Game2.player.bonusStats[4] += 20;
                claimed[12] = true;
                break;
            case 13:
                Game2.money += 8000;
                claimed[13] = true;
                break;
            case 14:
                Game2.player.bonusStats[3] += 150;
                claimed[14] = true;
                break;
            case 15:
                Game2.player.bonusStats[1] += 150;
                claimed[15] = true;
                break;
            case 16:
                Game2.money += 5000;
                claimed[16] = true;
                break;
            case 17:
                Game2.player.bonusStats[5] += 50;
                claimed[17] = true;
                break;
            case 18:
                Game2.player.bonusStats[4] += 50;
                claimed[18] = true;
                break;
            case 19:
                Game2.money += 10000;
                claimed[19] = true;
                break;
            case 20:
                Game2.player.bonusStats[3] += 250;
                claimed[20] = true;
                break;
            case 21:
                Game2.player.bonusStats[1] += 250;
                claimed[21] = true;
                break;
            case 22:
                Game2.money += 50000;
                claimed[22] = true;
                break;
        }

        // Runs once per grant after the switch, for money-only rewards too, so it sees any
        // bonusStats change already applied.
        Game2.player.updateStats((byte) 1, false);

        // Passes kind 2, so record's kind 1 test fails and maxCombo stays unchanged.
        record((byte) 2, Game2.money);
    }
}
