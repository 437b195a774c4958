package tv.telvador.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by H5AndroidBridge.initServer with the page's key-value extras.
 */
public class HtmlService extends Service {

    /**
     * Binding is refused, so the service can only be started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
