// Stand-in for androidx.core.content.ContextCompat (AndroidX Core, an AAR not served here):
// only the permission check that the SDK calls.
package androidx.core.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    protected ContextCompat() {
    }

    /**
     * Passes a null permission on, unlike AndroidX, which throws for it.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
