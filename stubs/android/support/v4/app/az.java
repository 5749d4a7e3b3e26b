/*
 * Stand-in for android.support.v4.app.az, an obfuscated notification builder from a shrunk copy
 * of the support library that DownloadPackageService calls: a small builder over
 * android.app.Notification with just the members that it uses.
 */
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

public class az {
    public final Notification B = new Notification();

    public az(Context context) {
        B.when = System.currentTimeMillis();
    }

    /** The small icon. */
    public az a(int icon) {
        B.icon = icon;
        return this;
    }

    /** The ticker text. */
    public az c(CharSequence tickerText) {
        B.tickerText = tickerText;
        return this;
    }

    /** Ongoing: the user cannot clear it while the download runs. */
    public az a() {
        B.flags |= Notification.FLAG_ONGOING_EVENT;
        return this;
    }

    /** Builds the notification. */
    public Notification c() {
        return B;
    }
}
