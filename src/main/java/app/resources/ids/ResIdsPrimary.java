/*
 * Holds four public static final int constants that other code reads by name, each fixed at
 * compile time.
 */
package app.resources.ids;

/**
 * Container for primary resource IDs.
 */
public final class ResIdsPrimary {
    public static final int firstResId = 2131034141;
    public static final int secondResId = 2131034144;
    public static final int thirdResId = 2131034197;
    public static final int fourthResId = 2131034198;
}
