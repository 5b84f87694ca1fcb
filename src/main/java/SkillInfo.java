/**
 * The long description of each skill, indexed by Skill.getInfoIndex() (class * 12 + slot).
 */
public final class SkillInfo {

    /**
     * Holds 24 entries: the first 12 are the sword class (cls 0) and the next 12 the gun class
     * (cls 1), each in the same slot order as Skill's name table. Each entry begins with that
     * skill's name and a colon. For example, the gun class's slot 7 gives 1 * 12 + 7 = 19, which
     * is the "Hồi phục" entry. A slot index above 11 would read into the other class's entries or
     * past the end of the array.
     */
    public static String[] descriptions = {
        "Trảm kích: kỹ năng nhập môn của kiếm khách, chém mạnh kẻ địch trước mặt.",
        "Liên hoàn trảm: chém liên tiếp, thích hợp khi kẻ địch đứng gần.",
        "Phong nhận: lưỡi gió sắc bén cắt mọi thứ trên đường đi.",
        "Xung phong: lao thẳng tới, hất ngã kẻ địch chắn đường.",
        "Toàn phong trảm: xoay tròn thân kiếm, đánh kẻ địch hai bên.",
        "Kiếm khí: luồng kiếm khí bay xa, đánh từ khoảng cách an toàn.",
        "Thiết bích: lấy thủ làm công, đỡ đòn rồi phản kích.",
        "Hồi xuân: dùng thể lực để hồi phục sinh mệnh.",
        "Nộ kiếm: dồn toàn bộ sức lực vào một nhát chém.",
        "Lôi đình trảm: sấm sét theo lưỡi kiếm giáng xuống kẻ địch.",
        "Thiên kiếm: vô số thanh kiếm từ trời rơi xuống.",
        "Vạn kiếm quy tông: tuyệt kỹ cao nhất, uy lực vô song.",
        "Bắn nhanh: kỹ năng nhập môn của tay súng, bắn một phát thật nhanh.",
        "Bắn liên thanh: bắn liên tục nhiều phát vào kẻ địch.",
        "Đạn xuyên: viên đạn xuyên qua nhiều kẻ địch.",
        "Đá xoáy: cú đá xoáy hất văng kẻ địch ở gần.",
        "Lựu đạn: ném lựu đạn, nổ tung một vùng.",
        "Đạn lửa: đạn cháy làm kẻ địch bị thiêu đốt.",
        "Đạn băng: đạn băng giá làm kẻ địch chậm lại.",
        "Hồi phục: dùng thể lực để hồi phục sinh mệnh.",
        "Bắn tỉa: ngắm thật kỹ, một phát chí mạng.",
        "Mưa đạn: trút mưa đạn xuống kẻ địch phía trước.",
        "Pháo kích: gọi pháo kích oanh tạc phía trước.",
        "Thiên hỏa: tuyệt kỹ cao nhất, lửa trời thiêu rụi kẻ địch."
    };
}
