/*
 * Starts ApnYoungService on every broadcast it receives, unless the IsopenApnNotice string
 * resource is "0". Any exception is only printed.
 */
package com.briretor.oa.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.unicom.mhjy.R;

public class ApnYoungRecevicer extends BroadcastReceiver{
	
	 @Override
     public void onReceive(Context context, Intent intent) {
             try
             {
            	 if(!"0".equals(context.getString(R.string.IsopenApnNotice)))
            	 {
            		 Intent	objService = new Intent(context, ApnYoungService.class);
                	 context.startService(objService);
            	 }
             }catch(Exception ex)
             {
            	 ex.printStackTrace();
             }
             
     }


}
