/*
 * Maps each pay way to a fixed integer channel id, 0, 1 or 2, returned by getPayChannelId.
 */
package cn.midedor.sdk.v20.enums;

/**
 * 支付方式
 */
public enum PayWay {
    PAY_CHANNEL_OTHER(0),
    PAY_CHANNEL_A(1),
    PAY_CHANNEL_W(2);

    private final int payChannelId;

    PayWay(int payChannelId) {
        this.payChannelId = payChannelId;
    }

    public int getPayChannelId() {
        return payChannelId;
    }
}
