package unigo.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * Facts about the phone and its network. No method returns null: "" stands for unknown.
 */
public class ImeiHelper {
	/**
	 * The IPv4 address of the active network.
	 */
	public static String getPhoneIp(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			LinkProperties lp = cm.getLinkProperties(cm.getActiveNetwork());
			for (LinkAddress la : lp.getLinkAddresses()) {
				InetAddress address = la.getAddress();
				if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
					return address.getHostAddress();
				}
			}
		} catch (Exception e) {
			Log.write(1, "ImeiHelper", e.toString(), "");
		}
		return "";
	}

	/**
	 * "wifi" on Wi-Fi, "mobile" on another network, "" when none is connected.
	 */
	public static String getCurrentNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	public static String getDeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getDeviceId();
			return id == null ? "" : id;
		} catch (Exception e) {
			Log.write(1, "ImeiHelper", e.toString(), "");
			return "";
		}
	}

	/**
	 * The hardware address of the interface that holds the ip, as aa:bb:cc:dd:ee:ff.
	 */
	public static String getPhoneMac(String ip) {
		StringBuilder mac = new StringBuilder();
		try {
			NetworkInterface ni = NetworkInterface.getByInetAddress(InetAddress.getByName(ip));
			byte[] bytes = ni.getHardwareAddress();
			for (int i = 0; i < bytes.length; i++) {
				mac.append(i == 0 ? "" : ":").append(String.format("%02x", bytes[i]));
			}
		} catch (Exception e) {
			Log.write(1, "ImeiHelper", e.toString(), "");
		}
		return mac.toString();
	}
}
