// Stand-in for androidx.core.app.ActivityCompat (AndroidX Core, an AAR not served here):
// the SDK calls only checkSelfPermission, which it inherits from ContextCompat.
package androidx.core.app;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    protected ActivityCompat() {
    }
}
