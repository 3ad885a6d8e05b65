package com.tms.tmslib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TmsH5 {
	private static RelativeLayout contentLayout;
	private WebView webView = null;
	private Activity activity = null;
	private boolean pageValid = false;
	private Handler handler = null;
	private String pageUrl = "https://h5.host.example/tms/stms/index.html";
	private static String domain= "h5.host.example";

	private static String dynamicDomain = "";
	private static boolean autoSyncUri = false;
	public static boolean hasSynDom = true;
	private Handler netHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {  //重写结果处理方法，实现线程切换
			TmsLogUtil.i("netHandler.msg.what="+msg.what);
			if(msg.what==200) {
				Bundle b = msg.getData();
				String urldomret = b.getString(TmsConstant.MSG_DATA);
				TmsLogUtil.i("netHandler.urldomret="+urldomret);
				if(urldomret!=null && urldomret.length()>0) {
					dynamicDomain = urldomret;
				}
			}
		}
	};

	public TmsH5(Activity aActivity, Handler aHandler) {
		try {
			this.activity = aActivity;
			initView(aActivity,null, aHandler,false);
		}catch(Exception e) {
			TmsLogUtil.e("",e.getMessage(),e);
		}
	}

	public TmsH5(Activity activity, Handler aHandler,WebView aWebView,boolean autoSyncUri) {
		initView(activity,aWebView, aHandler,autoSyncUri);
		HomeFl.PopUpHome(activity,aHandler);//这里弹出主页的浮动窗口
	}

	public void startPage(String aPageUrl) {
		try {
			TmsLogUtil.i("startPage.pageurl=" + aPageUrl);
			if (aPageUrl != null && aPageUrl.length()>0){
				this.pageUrl = aPageUrl;
			}
			TmsLogUtil.i("startPage.urlstr=" + pageUrl);
			if(dynamicDomain!=null && dynamicDomain.length()>0){
				TmsLogUtil.i("startPage.replacedom:"+dynamicDomain);
				pageUrl = pageUrl.replace(domain,dynamicDomain);
				if(!pageUrl.endsWith("index.html")) {
					if (!pageUrl.endsWith("/")) {
						pageUrl = pageUrl + "/";
					}
					pageUrl = pageUrl + "index.html";
				}
			}
			TmsLogUtil.i("startPage.urlstr2=" + pageUrl);
			webView.setVisibility(View.VISIBLE);
			webView.resumeTimers();
			webView.loadUrl(pageUrl);
			webView.requestFocus();
			this.pageValid = true;
			TmsLogUtil.i("startPage...............load end");
		} catch (Exception e) {
			TmsLogUtil.e("startPage..erro");
			TmsLogUtil.e("",e.getMessage(),e);
		}
	}

	public boolean sendKeyBackEvent() {
		try {
			if(!pageValid)
			{
				return false;
			}
			postMsg(TmsConstant.MSG_CODE.M_KEY_BACK);
		} catch (Exception e) {
			TmsLogUtil.e("",e.getMessage(),e);
		}
		return true;
	}

	public void postMsg(TmsConstant.MSG_CODE aMsgCode){
		try {
			String methodstr = "javascript:cc.tmsMsg('" + aMsgCode.getValue() + "')";
            TmsLogUtil.i("PostMsg..methodstr=" + methodstr);
			webView.loadUrl(methodstr);
		}
		catch (Exception e)
		{
			TmsLogUtil.e("", e.getMessage(), e);
		}
	}

	public boolean isPageValid() {
		return pageValid;
	}

	private void destroyWebView() {
		try {
			HomeFl.showOrHidBtn(100100);
			if (webView == null)
				return;
			webView.setVisibility(View.INVISIBLE);
			webView.stopLoading();
			webView.clearHistory();
			webView.pauseTimers();
			webView.destroy();
			webView = null;
			pageValid = false;
		} catch (Exception e) {
			TmsLogUtil.e("destoryTmsH5",e.getMessage(),e);
		}
	}

	public void destoryTmsH5() {
		destoryAll();
	}

	public void destoryAll() {
		try {
			TmsLogUtil.i("destoryAll.0");
			destroyWebView();
			contentLayout.removeAllViews();
			contentLayout.setVisibility(View.INVISIBLE);
		} catch (Exception e){
			TmsLogUtil.e("destoryAll",e.getMessage(),e);
		}
	}

	private void initView(Activity aActivity,WebView aWebView, Handler aHandler,boolean aAutoSyncUri) {
		this.activity = aActivity;
		if(aWebView!=null){
			this.webView = aWebView;
		}else {
			this.webView = createWebView(aActivity, aHandler);
		}
        this.handler = aHandler;
		webView.addJavascriptInterface(new Object(){
			@JavascriptInterface
			public int postMsgToJava(int value,String astr){
				TmsLogUtil.i("javaReceiveH5Msg..value="+value+",str="+astr);
				if(processCommMsg(value,astr)){
					return 1;
				}

				if(handler==null){
					TmsLogUtil.i( "aHandler is null" );
					return 0;
				}
				Message msg = handler.obtainMessage();
				msg.what = value;
				Bundle data = new Bundle();
				data.putString(TmsConstant.MSG_DATA, astr);
				msg.setData(data);
				msg.sendToTarget();
				return 1;
			}
		},"tmsSdk");

		autoSyncUri = aAutoSyncUri;
		if(hasSynDom) return;
		hasSynDom = true;
		TmsLogUtil.i("autoSyncUri="+autoSyncUri);
		if(!autoSyncUri && isChangeDay()){
			autoSyncUri = true;//如果日期不早于20210901则自动同步
		}
		TmsLogUtil.i("autoSyncUri 2="+autoSyncUri);
		if(autoSyncUri){
			TmsConstant.ReqNet(netHandler);
		}
	}

	private boolean isChangeDay(){
		try{
			int date = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
			TmsLogUtil.i("isChangeDay..date="+date);
			if(date>=20210901){
				return true;
			}
		}catch (Exception e){
		}
		return false;
	}

	public static void setDebug(boolean isDebug){
		TmsLogUtil.setIsdebug(isDebug);
	}

	public static boolean processCommMsg(int value, String astr){
		return false;
	}

	private void ensureContainer(Activity aActivity){
		if(contentLayout!=null && contentLayout.getContext()==aActivity){
			contentLayout.setVisibility(View.VISIBLE);
			return;
		}
		contentLayout = new RelativeLayout(aActivity);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		aActivity.addContentView(contentLayout,layoutParams);
	}

	private TmsWebView createWebView(Activity aActivity, Handler aHandler) {
		TmsWebView webView = new TmsWebView(aActivity,aHandler);
		ensureContainer(aActivity);
        if(contentLayout!=null)
        {
			TmsLogUtil.i ("TmsH5 add web View");
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            contentLayout.addView(webView,layoutParams);
        }
        contentLayout.setVisibility(View.VISIBLE);
		webView.setVisibility(View.INVISIBLE);
		return webView;
	}
}
