/*
 * Enumerates five pass kinds plus UNKNOWN; the constants carry no data.
 */
package eu.norvitix.wallet.pkpass;

public enum PassType {
    UNKNOWN,
    BOARDING_PASS,
    COUPON,
    EVENT_TICKET,
    GENERIC,
    STORE_CARD,
}
