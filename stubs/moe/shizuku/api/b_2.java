// Stand-in for the Shizuku client's authorization for Android below 6.0 (the Shizuku manager is
// another app on the device): the intent that asks the manager, and the token in its answer.
package moe.shizuku.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class b_2 {
    static final String ACTION_AUTHORIZATION = "moe.shizuku.api.action.AUTHORIZATION";
    static final String EXTRA_TOKEN = "moe.shizuku.api.extra.TOKEN";

    /** The intent that asks the manager for authorization; null when no manager answers it. */
    public static Intent a(Activity context) {
        Intent intent = new Intent(ACTION_AUTHORIZATION).setPackage(c_2.MANAGER_PACKAGE);
        return context.getPackageManager().queryIntentActivities(intent, 0).isEmpty() ? null : intent;
    }

    /** The token the manager put in its answer. */
    public static String a(Intent data, Context context) {
        return data.getStringExtra(EXTRA_TOKEN);
    }
}
