/*
 * Declares an empty public final class; it carries no state and no behavior.
 */
package eu.norvitix.wallet.pkpass;

public final class NfcPayload {}
