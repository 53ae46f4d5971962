/*
 * One public mutable flag, off by default, that any code may change at run time.
 */
package resources;

/**
 * Debug switches. When enabled, PassbookService posts a notification for each step of a push
 * refresh (no network, serial fetch result).
 */
public final class DebugSettings {
    public static boolean enabled = false;
}
