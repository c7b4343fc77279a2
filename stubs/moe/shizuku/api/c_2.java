// Stand-in for the Shizuku server (a privileged service on the device, not rebuilt here): it is
// reachable when the Shizuku manager is installed, and it carries a call started by d_2 to the
// device's own system services, writing their answer or exception into the reply.
package moe.shizuku.api;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ParceledListSlice;
import android.os.Parcel;

public class c_2 {
    static final String MANAGER_PACKAGE = "moe.shizuku.privileged.api";

    /** True when the device has the Shizuku manager installed. */
    public static boolean c() {
        // Installed counts as running here; Shizuku's server can be installed yet not started.
        try {
            ActivityThread.currentApplication().getPackageManager().getPackageInfo(MANAGER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Accepts the authorization token that b_2 read from the manager's answer. */
    public static boolean a(String token) {
        return token != null && !token.isEmpty();
    }

    /** Carries a call made by d_2 to the system service; the reply is left at its start. */
    public static void a(Parcel data, Parcel reply, int flags) {
        if (!c()) {
            throw new IllegalStateException("Shizuku server is not running");
        }
        Context context = ActivityThread.currentApplication();
        data.setDataPosition(0);
        data.readString();
        String interfaceName = data.readString();
        String method = data.readString();
        try {
            if (interfaceName.equals("android.content.pm.IPackageManager") && method.equals("setApplicationEnabledSetting")) {
                String packageName = data.readString();
                int state = data.readInt();
                // Runs with this app's own rights, not the shell or root rights Shizuku's server
                // has.
                context.getPackageManager().setApplicationEnabledSetting(packageName, state, 0);
                reply.writeNoException();
            } else if (interfaceName.equals("android.app.IActivityManager") && method.equals("getRecentTasks")) {
                int maxNum = data.readInt();
                int recentFlags = data.readInt();
                data.readInt();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                reply.writeNoException();
                reply.writeInt(1);
                new ParceledListSlice<>(activityManager.getRecentTasks(maxNum, recentFlags)).writeToParcel(reply, 0);
            } else {
                // Other calls fail; Shizuku's server forwards any transaction.
                throw new UnsupportedOperationException(interfaceName + "." + method);
            }
        } catch (RuntimeException e) {
            reply.setDataSize(0);
            reply.writeException(e);
        }
        reply.setDataPosition(0);
    }
}
