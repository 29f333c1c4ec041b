/*
 * Exposes one public static final int constant, fixed at compile time.
 */
package app.resources.ids;

/**
 * Container for secondary resource IDs.
 */
public final class ResIdsSecondary {
    public static final int resId = 2131099807;
}
