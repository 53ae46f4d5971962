/*
 * Declares an empty final class with no fields or methods.
 */
package eu.norvitix.wallet.services;

public final class PlaceholderOne {
}
