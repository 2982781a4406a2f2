/*
 * Maps a refund response's status string to a user-facing error message, and holds three fixed
 * sets of status labels.
 */
package app.remote;

import java.util.Set;

public abstract class RefundStatusMapper {

    public static final Set<String> terminalStatuses = kotlin.collections.SetsKt.setOf("已签约");
    /**
     * pendingStatuses holds the one terminalStatuses entry plus one more label.
     */
    public static final Set<String> pendingStatuses = kotlin.collections.ArraysKt.toSet(new String[]{"已签约", "签约中"});
    public static final Set<String> successStatuses = kotlin.collections.SetsKt.setOf("支付成功");

    // Returns an error message for a failed or unknown refund status, null otherwise.
    public static final String toMessage(PayRefundResponseDto response) {
        String status = response.getStatus();
        // A null status makes the string switch throw NullPointerException. An unlisted status
        // such as REJECTED yields the unknown-status text with REJECTED appended.
        switch (status) {
            case "INITIATED":
                return null;
            case "SUCCESS":
                return null;
            case "FAILED":
                return "退款失败";
            default:
                return "未知退款状态："+status;
        }
    }
}
