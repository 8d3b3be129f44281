// Small working replacement for saschpe.android.customtabs (not served here), written from this app's calls.
package saschpe.android.customtabs;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Empty bound service a Custom Tabs browser binds to so that this app's process stays alive.
 */
public class KeepAliveService extends Service {

    private final Binder mBinder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
