package com.ralnolin.oncefutbol.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.ralnolin.oncefutbol.eventos.CambioEnRedEvent;

import de.greenrobot.event.EventBus;

/**
 * Publica un CambioEnRedEvent con el estado de la red cada vez que cambia la conectividad.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            EventBus.getDefault().post(new CambioEnRedEvent(NetworkUtil.isConnected(context)));
        }
    }
}
