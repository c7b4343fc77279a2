// Stand-in for the Shizuku client (the Shizuku server is a privileged service on the device and
// is not rebuilt here): d_2 starts the Parcel of a call to a system service; c_2 carries it.
package moe.shizuku.api;

import android.os.Parcel;

public class d_2 {
    /** A Parcel naming the service, its interface and the method; the caller writes the arguments. */
    public static Parcel a(String service, String interfaceName, String method) {
        Parcel data = Parcel.obtain();
        data.writeString(service);
        data.writeString(interfaceName);
        data.writeString(method);
        return data;
    }
}
