/*
 * Holds a single public static final int constant for other code to reference.
 */
package app.resources.ids;

/**
 * Container for tertiary resource IDs.
 */
public final class ResIdsTertiary {
    public static final int resId = 2131165339;
}
