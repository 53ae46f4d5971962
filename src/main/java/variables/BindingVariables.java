/*
 * Holds only compile-time int constants, which the compiler copies into every class that uses
 * them.
 */
package variables;

/**
 * Ids of the binding variables (the binding compiler's BR) used by the disclosure dialog binding,
 * with the values the other bindings of the app use for the same names.
 */
public final class BindingVariables {
    public static final int _all = 0;
    public static final int clickListener = 10;
}
