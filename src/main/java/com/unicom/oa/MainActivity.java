/*
 * Launch screen that only sets up state and hands off: it may start the APN notice service,
 * resolves the main server URL into the shared Utility.iURL, then opens WebViewWnd and finishes
 * itself so Back does not return to it.
 */
package com.unicom.oa;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.briretor.oa.service.ApnYoungService;
import com.unicom.mhjy.R;
import com.unicom.oa.util.Utility;

import unigo.utility.ActivityEx;
import unigo.utility.ImeiHelper;

public class MainActivity extends ActivityEx {
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Any IsopenApnNotice value other than "0" starts ApnYoungService, before the base
		// onCreate runs.
		if (!"0".equals(getString(R.string.IsopenApnNotice))){
			Intent s = new Intent(MainActivity.this, ApnYoungService.class);  
			startService(s);
		}
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
    	
    	SharedPreferences settings = getSharedPreferences(getString(R.string.SETTING_INFOS), MODE_PRIVATE);
    	Utility.iURL = settings.getString("httpMain", "");
        // On first run or with an empty saved value, the url resource is used and stored under
        // httpMain, so later launches read the stored value.
        if (Utility.iURL.equals("")) {
        	Utility.iURL = getString(R.string.url);
        	settings.edit().putString("httpMain", Utility.iURL).commit();
        }
    	Intent intent = new Intent();
    	intent.setClass(MainActivity.this, WebViewWnd.class);
    	startActivity(intent);
    	finish();
    }

	private boolean isInAPN() {
		String ip = ImeiHelper.getPhoneIp(this);
		String nt = ImeiHelper.getCurrentNetType(this);
		if (!nt.equals("wifi")) {
			if (ip.startsWith("131.0") || ip.startsWith("131.1")
					|| ip.startsWith("131.2") || ip.startsWith("131.3")) {
				return true;
			}
		}
		return false;
	}
}
