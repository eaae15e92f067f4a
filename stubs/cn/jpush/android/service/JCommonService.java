// Stand-in for the JPush/JCore Android SDK (cn.jpush.android.service.JCommonService), which Maven
// Central does not serve. The SDK's long-lived service; this build has no push connection to keep.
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
