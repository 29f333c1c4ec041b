/*
 * Holds two public static final int constants that other classes read by name.
 */
package app.resources.ids;

/**
 * Container for quaternary resource IDs.
 */
public final class ResIdsQuaternary {
    public static final int firstResId = 2131492905;
    public static final int secondResId = 2131492978;
}
