/*
 * Checks OpenProductSSO.openProductUrl, run from a WebViewWnd built for each test. If the named
 * package is installed, it starts the given activity class with sign-on extras. Otherwise it shows
 * a dialog, and only when that dialog's positive button is pressed does it open the download URL.
 */
package com.unicom.oa.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.unicom.oa.WebViewWnd;

import unigo.utility.Md5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OpenProductSSOTest {
	private final Activity act = Robolectric.buildActivity(WebViewWnd.class).setup().get();
	private final OpenProductSSO sso = new OpenProductSSO(act);

	@Test
	public void anInstalledAppStartsSignedOn() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.mail";
		// Registering the package with the shadow package manager is what makes it count as
		// installed.
		shadowOf(act.getPackageManager()).installPackage(info);

		sso.openProductUrl("com.example.mail", "com.example.mail.Main", "http://127.0.0.1:18080/mail.apk", "zhangsan");

		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals("com.example.mail.Main", intent.getComponent().getClassName());
		// The extras are ver "1", the user name, a 14-character timestamp ts and check_code.
		// check_code is the 32-character MD5 of ver, user name, ts and "0" joined together; for a
		// timestamp T, the input is "1zhangsan" + T + "0".
		assertEquals("1", intent.getStringExtra("ver"));
		assertEquals("zhangsan", intent.getStringExtra("username"));
		String ts = intent.getStringExtra("ts");
		assertEquals(14, ts.length());
		assertEquals(Md5.getMd5("1zhangsan" + ts + "0"), intent.getStringExtra("check_code"));
		assertEquals(32, intent.getStringExtra("check_code").length());
	}

	@Test
	public void aMissingAppOffersItsDownload() {
		// Both an empty package name and an unknown one must take the not-installed path.
		for (String pkg : new String[] {"", "com.example.none"}) {
			sso.openProductUrl(pkg, "x.Main", "http://127.0.0.1:18080/none.apk", "zhangsan");
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("该应用未安装，是否安装？", shadowOf(dialog).getTitle());
			// While the dialog is up, nothing has been started.
			assertNull(shadowOf(act).getNextStartedActivity());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The main looper is idled so that work posted by the click runs before the started
			// intent is read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent view = shadowOf(act).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http://127.0.0.1:18080/none.apk", view.getDataString());
		}
	}
}
