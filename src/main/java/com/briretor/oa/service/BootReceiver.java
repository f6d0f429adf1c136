/*
 * Starts TelphoneMangerService2 once the system reports boot completed. Each receipt and any
 * failure are written to the log.
 */
package com.briretor.oa.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unigo.utility.Log;

public class BootReceiver  extends BroadcastReceiver {  
    @Override  
    public void onReceive(Context ctx, Intent intent) {  
        Log.write(2, "BootReceiver", "system boot completed","");
        try
        {
	        // Other actions return without starting anything. A null action throws here and is
	        // only logged by the catch.
	        if(!intent.getAction().equals( 
	                Intent.ACTION_BOOT_COMPLETED))  
	            return;  
	        Intent i = new Intent(ctx, TelphoneMangerService2.class);
	        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        ctx.startService(i);

        }
        catch(Exception ex)
        {
        	Log.write(2, "BootReceiver",ex.toString(), "");
        }

    } 
}
