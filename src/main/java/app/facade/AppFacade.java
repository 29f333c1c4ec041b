/*
 * Static methods forward to one shared AppHelper instance, which is created when the class loads.
 */
package app.facade;

import android.content.Context;

public final class AppFacade {

    private static AppHelper helper = new AppHelper();

    public static void initialize(Context context) {
        // Hands the helper the application context instead of the caller's context.
        helper.attach(context.getApplicationContext());
    }

    public static String getValue() {
        return helper.fetchValue();
    }

    public static boolean isEnabled() {
        return helper.isActive();
    }

}
