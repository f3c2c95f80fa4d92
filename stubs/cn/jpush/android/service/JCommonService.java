// Plain stand-in for JPush's JCommonService (cn.jpush.android, the push SDK is not served by any registry):
// the base of the app's declared push service. It does nothing; nothing binds to it.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
