/*
 * Starts both announcement services, SMSServices and CallServices, whenever a broadcast reaches
 * it. The intent's action is not checked, so any broadcast routed to this receiver starts them.
 */
package meltevio.app.callernameannouncer.Activity.aacaller.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import meltevio.app.callernameannouncer.Activity.aacaller.services.CallServices;
import meltevio.app.callernameannouncer.Activity.aacaller.services.SMSServices;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent smsServiceIntent = new Intent(context, SMSServices.class);
        Intent callServiceIntent = new Intent(context, CallServices.class);
        context.startService(smsServiceIntent);
        context.startService(callServiceIntent);
    }
}
