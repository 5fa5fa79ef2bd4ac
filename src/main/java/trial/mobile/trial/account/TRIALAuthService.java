/*
 * Bound service that returns a new TRIALAuthenticator's binder on each bind, using this service as
 * its context.
 */
package trial.mobile.trial.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TRIALAuthService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return (new TRIALAuthenticator(this)).getIBinder();
    }
}
