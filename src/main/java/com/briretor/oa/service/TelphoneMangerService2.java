/*
 * Shows a caller-information overlay while the phone rings and removes it when the call goes idle,
 * as long as the stored setting allows it. onCreate gets the window, inflater and telephony
 * services and registers the call-state listener, and onDestroy unregisters it. On ringing, the
 * listener looks the number up through getUserInfo, builds the display texts and hands them to
 * showAddress, which inflates the layout, loads a photo through returnBitMap and adds the view as
 * a system overlay. addressView is the one overlay reference shared by showing and removing, so at
 * most one overlay is kept.
 */
package com.briretor.oa.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.mhjy.R;
import com.pelvanor.db.DbHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unigo.utility.Log;

public class TelphoneMangerService2 extends Service {
	private View addressView;
	private LayoutInflater inflater;
	/**
	 * Built when the service object is constructed, using the service itself as the context.
	 */
	private DbHelper db = new DbHelper(this);

	private WindowManager windowManager;
	private TelephonyManager manager;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		Log.write(2, "BootReceiver", "TelphoneMangerService onCreate()", "");
		super.onCreate();
		//得到业务窗体对象
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		//窗体填充器
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		//电话管理器
		manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		//开启侦听
		manager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	@Override
	public void onDestroy() {
		// Unregisters with LISTEN_NONE; without this the listener would keep receiving call-state
		// changes after the service is gone.
		manager.listen(listener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	private PhoneStateListener listener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			Log.write(2, "BootReceiver", "onCallStateChanged", "");
			//得到设置文件
			SharedPreferences sp = getSharedPreferences(TelphoneMangerService2.this.getString(R.string.SETTING_INFOS), MODE_PRIVATE);
			//是否显示地址
			boolean openShowaddr = sp.getBoolean("openShowAddr", true);

			if (openShowaddr) {
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE : //空闲或者挂机
					removeAddressView();
					break;

				case TelephonyManager.CALL_STATE_OFFHOOK : //摘机或者接听
					// Answering leaves the overlay in place; only the idle state removes it.
					break;

				case TelephonyManager.CALL_STATE_RINGING : //来电
					Map tempMap = getUserInfo(incomingNumber);
					
					// Only mobile, mc and bmmc are checked; dwmc, gwmc and id go through
					// String.valueOf, so a missing one becomes the text "null".
					if(tempMap.get("mobile")!=null&&tempMap.get("mc")!=null&&tempMap.get("bmmc")!=null){//不为null
						
					String name = String.valueOf(tempMap.get("mc"));
					String dwmc = String.valueOf(tempMap.get("dwmc"));
					String bmmc = String.valueOf(tempMap.get("bmmc"));
					String gwmc = String.valueOf(tempMap.get("gwmc"));
					// Appends the gwmc value in parentheses, e.g. "X" and "Y" give "X(Y)".
					bmmc=bmmc+"("+gwmc+")";
					String dh=String.valueOf(tempMap.get("mobile"));
					String guid=String.valueOf(tempMap.get("id"));
					
					
					showAddress(dwmc, bmmc, name, dh,guid);
					}
					break;
				default :
					break;
				}
			}
		}
		private void showAddress(String dwmc, String bmmc, final String name, final String dh,String guid) {
			
			
			String baseurl=getString(R.string.url);
			int index=baseurl.indexOf("/", baseurl.indexOf("//")+2);
			if(index>0){
				baseurl=baseurl.substring(0, index);
			}
			   final String picsrc=baseurl+getString(R.string.txpicurl)+guid+".jpg?size=100*";

			// Full width, content height, pinned to the top; not focusable or touchable so input
			// still reaches the call screen beneath.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.width = WindowManager.LayoutParams.FILL_PARENT;
			//不能获取焦点
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
			//系统覆盖层窗体
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
			params.format = PixelFormat.RGBA_8888;
			params.gravity = Gravity.TOP; //窗体上面重力

			//来电信息窗体布局
			removeAddressView();
			// The removal just before this keeps a repeated ringing event from stacking overlays.
			addressView = inflater.inflate(R.layout.address, null);
			
			
			ImageView img = addressView.findViewById(R.id.imageView1);
			TextView showname = addressView.findViewById(R.id.showname);
			TextView showdh = addressView.findViewById(R.id.showdh);
			TextView showbmmc =addressView.findViewById(R.id.showbmmc);
			TextView showdwmc = addressView.findViewById(R.id.showdwmc);
			
			showname.setText(name);
			showdh.setText(dh);
			showbmmc.setText(bmmc);
			showdwmc.setText(dwmc);
				
					// A null bitmap falls back to the panel drawable.
					Bitmap bitmap=returnBitMap(picsrc);
					if(bitmap!=null)
				         img.setImageBitmap(bitmap);
					
					else
					{  
						//显示默认图片
						img.setImageDrawable(getResources().getDrawable(R.drawable.panel));
					}
							

			// addressView keeps this view so removeAddressView can take it off the window later.
			windowManager.addView(addressView, params);

		}
		// Clears the reference after removing, so a later idle event only logs instead of removing
		// the view twice.
		private void removeAddressView() {
			if (addressView != null) {
				Log.write(2, "removeAddressView", "TelphoneMangerService removeAddressView====" + addressView, "");
				windowManager.removeView(addressView);
				addressView = null;
			} else
				Log.write(2, "removeAddressView", "TelphoneMangerService removeAddressView===view==null", "");
		}
		// Returns the first matching row, or an empty map when nothing matches or the lookup
		// throws, so callers never get null.
		private Map getUserInfo(String incomingNumber){
			Map tempMap=new HashMap();
			try {
				List dataList = db.getUserInfo(incomingNumber);
                if(dataList.size()>=1){
                	tempMap=(Map)dataList.get(0);
                }
			}catch (Exception e){
				tempMap=new HashMap();
			}		
			return tempMap;
		}
	};


	
	/**
	 * Returns null on an IOException or when the stream cannot be decoded; the connection is
	 * disconnected in every case.
	 */
	public Bitmap returnBitMap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return bitmap;
	}
}
