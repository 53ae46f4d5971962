/*
 * Holds a shared boxed Boolean constant, autoboxed from false.
 */
package app.resources;

public final class BooleanConstants {
    public final static Boolean DISABLED = false;
}
