package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One account of the backend stand-in, with its figures and unread counts.
 */
class Member {
    final int id;
    String phone, nickname, password, avatarUrl, realName, aliAccount, recommendCode, openId;
    int shares;
    Member inviter;
    String status = "0", expireTime;
    int availableDownCount, givingDownCount, invitationCount;
    double balance;
    int unreadInvitations, unreadCashBacks, unreadWithdrawals, unreadReplies;
    final List<Map<String, Object>> records = new ArrayList<>();
    /** Feedback entries: the feedback, the reply (empty until answered) and the contact. */
    final List<String[]> feedback = new ArrayList<>();
    final List<Map<String, Object>> orders = new ArrayList<>();
    /** Cash-back records from invitees' paid orders, newest first. */
    final List<Map<String, Object>> cashBacks = new ArrayList<>();
    /** Invitations and withdrawals, newest first. */
    final List<Map<String, Object>> invitations = new ArrayList<>(), withdrawals = new ArrayList<>();
    /** Messages, newest first. */
    final List<Map<String, String>> messages = new ArrayList<>();
    /** Per analysed link, the address of each format it offered. */
    final Map<String, Map<String, String>> analyses = new HashMap<>();

    Member(int id) {
        this.id = id;
    }

    void message(String title, String content) {
        messages.add(0, Map.of("title", title, "content", content, "createTime", Backend.now()));
    }

    /** VIP time left: downloads cost nothing. */
    boolean isVip() {
        return status.equals("1") && expireTime.compareTo(Backend.now()) > 0;
    }

    Map<String, Object> info() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", id);
        info.put("nickname", nickname);
        info.put("mobilePhone", phone);
        info.put("avatarUrl", avatarUrl);
        info.put("realName", realName);
        info.put("recommendCode", recommendCode);
        info.put("aliAccount", aliAccount);
        return info;
    }

    Map<String, Object> account() {
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("status", status);
        account.put("expireTime", expireTime);
        account.put("availableDownCount", availableDownCount);
        account.put("givingDownCount", givingDownCount);
        account.put("balance", balance);
        account.put("invitationCount", invitationCount);
        return account;
    }

    Map<String, Object> unread() {
        return Map.of("invitationRecordFrequency", unreadInvitations, "promotionRecordFrequency", unreadCashBacks,
                "withdrawRecordFrequency", unreadWithdrawals, "messageReplyFrequency", unreadReplies);
    }
}
