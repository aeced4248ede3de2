package standin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One account of the backend stand-in, with its figures and unread counts.
 */
class Member {
    final int id;
    String phone, nickname, password, avatarUrl, realName, aliAccount, recommendCode;
    Member inviter;
    String status = "0", expireTime;
    int availableDownCount, givingDownCount, invitationCount;
    double balance;
    int unreadInvitations, unreadCashBacks, unreadWithdrawals, unreadReplies;

    Member(int id) {
        this.id = id;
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
