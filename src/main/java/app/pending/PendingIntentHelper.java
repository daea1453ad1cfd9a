/*
 * Computes once, at class load, either PendingIntent.FLAG_MUTABLE or 0 for callers to combine with
 * their own flags, and passes broadcast requests straight to PendingIntent.getBroadcast.
 */
package app.pending;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public abstract class PendingIntentHelper {

    public static final int mutableFlag;

    static {
        int sdk = Build.VERSION.SDK_INT;
        int flag = PendingIntent.FLAG_MUTABLE;
        // SDK S and newer keep FLAG_MUTABLE; below R the flag is always 0.
        if (sdk < Build.VERSION_CODES.S) {
            if (sdk >= Build.VERSION_CODES.R) {
                // A single-letter codename from 'S' to 'Z' keeps the flag
                String codeName = Build.VERSION.CODENAME;
                if (codeName.length() == 1) {
                    char c = codeName.charAt(0);
                    if (c < 'S' || c > 'Z') {
                        flag = 0;
                    }
                } else {
                    // A codename of any other length clears the flag.
                    flag = 0;
                }
            } else {
                flag = 0;
            }
        }
        mutableFlag = flag;
    }

    /**
     * Flags are passed as given; mutableFlag is not added here.
     */
    public static PendingIntent getBroadcastPendingIntent(
            Context context,
            int requestCode,
            Intent intent,
            int flags
    ) {
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }
}
