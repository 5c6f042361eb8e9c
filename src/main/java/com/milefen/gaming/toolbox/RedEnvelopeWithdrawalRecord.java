/*
 * Copies one RecordItem into a value object with final fields, turning its boxed fields into
 * primitives.
 */
package com.milefen.gaming.toolbox;

/**
 * One withdrawal, made from a RecordItem of the records reply.
 */
public class RedEnvelopeWithdrawalRecord {
    private final String orderId;
    private final long timestamp;
    private final int amount;

    RedEnvelopeWithdrawalRecord(RecordItem item) {
        this.orderId = item.getOrderId();
        // A null time or amount becomes 0, so the getters never return null numbers.
        this.timestamp = item.getTime() == null ? 0 : item.getTime();
        this.amount = item.getAmount() == null ? 0 : item.getAmount();
    }

    public String getOrderId() {
        return orderId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getAmount() {
        return amount;
    }
}
