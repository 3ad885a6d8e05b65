package com.tms.tmslib;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class TmsConstant {
	
	public final static String SPAGE23 = "http://h5.host.example/tms/stms23/index.html";

	public static String getBetUrt(String url) {
		if ("bbext".equals(url))
			return "http://h5.host.example/tms/bbext/betv1/index.html";
		else
			return SPAGE23;
	}
	
	public enum MSG_CODE
	{
		M_KEY_BACK(0),
		M_EVENT_AD_SHOW(1),
		M_EVENT_AD_SHOW_OVER(2),
		M_EVENT_AD_CLICK(3),
		M_REQUEST_AD_VIDIO(10),
		M_REQUEST_COLSE(11),
		M_REQUEST_AD_INTER(1000),
		M_REQUEST_AD_BANNER_OFF(1001),
		M_REQUEST_AD_BANNER_ON(1002),
		M_REQUEST_SHOW_APP(2002);

		private final int value;

		MSG_CODE(int aValue) {
			value = aValue;
		}

		public int getValue() {
			return value;
		}
	};

	public final static String MSG_DATA = "MSG_DATA" ;

	public static String DOM_URL = "https://h5.host.example/tms/tmsdom.txt";
	
	//=====下面是更新域名的请求时的代码
	protected static void ReqNet(final Handler mainHandler) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... arg0) {
				try {
					TmsLogUtil.i("ReqNet newstr begin");
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				String newstr = fetchUrlText(DOM_URL);
                String decode;
                if(newstr.length()>5) {
					try {
						decode = URLDecoder.decode(newstr, "utf-8");
						TmsLogUtil.i("ReqNet newstr=" + decode);
						Message msg = mainHandler.obtainMessage();
						msg.what = 200;
						Bundle data = new Bundle();
						data.putString(MSG_DATA, decode);
						msg.setData(data);
						msg.sendToTarget();
					} catch(Exception e){
						e.printStackTrace();
						TmsLogUtil.e(e.toString());
					}
                }else{
                	TmsLogUtil.i("RequestNetAddr too shot .netaddr="+newstr);
				}
				return true;
			}
			@Override
			protected void onPostExecute(Boolean result) {
			}
		}.execute();
	}

	private static String fetchUrlText(String url) {
		TmsLogUtil.i("RequestNetAddr url="+url);
		String urltext="";
		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			HttpResponse response = null;
			try {
				response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					urltext = EntityUtils.toString(response
							.getEntity(), "utf-8");
				}
			} catch (Exception e) {
				TmsLogUtil.i("发送GET请求出现异常！" + e.getMessage());
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			TmsLogUtil.i("发送GET请求出现异常！" + e);
			e.printStackTrace();
			return "";
		}
		TmsLogUtil.i("RequestNetAddr ret="+urltext+"|");
		return urltext;
	}



}
