/*
 * Robolectric tests that drive TmsH5 through real activities and shadowed web views. They check
 * container setup and default URLs. They check bridge messages reaching a handler, the back key,
 * close, the home button, debug logging, and domain sync against a local HTTP server. Static state
 * such as the debug flag, DOM_URL, hasSynDom and dynamicDomain is reset after tests that change
 * it.
 */
package com.tms.tmslib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TmsH5Test {
	private static final int CLOSE = TmsConstant.MSG_CODE.M_REQUEST_COLSE.getValue();
	private final List<String> received = new ArrayList<>();
	/**
	 * Records each message as "what:text"; an empty message shows as "code:null".
	 */
	private final Handler recorder = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			received.add(msg.what + ":" + msg.getData().getString(TmsConstant.MSG_DATA));
		}
	};

	/**
	 * The debug flag is static, so it is cleared after every test to keep info logging from
	 * leaking.
	 */
	@After
	public void debugOff() {
		TmsH5.setDebug(false);
	}

	@Test
	public void hostOpensPageInContainer() {
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		ViewGroup box = container(host);
		WebView web = (WebView) box.getChildAt(0);
		assertTrue(web instanceof TmsWebView);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals(View.VISIBLE, box.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("http://h5.host.example/tms/bbext/betv1/index.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(host.tmsH5.isPageValid());

		// A second host gets its own container, so the first one still holds exactly one web view.
		HostActivity again = Robolectric.buildActivity(HostActivity.class).setup().get();
		assertEquals(View.VISIBLE, lastWeb(again).getVisibility());
		assertEquals(1, container(host).getChildCount());
	}

	@Test
	public void emptyUrlLoadsDefaultPage() throws Exception {
		// Both null and "" must fall back to the same default page.
		for (String url : new String[] {null, ""}) {
			Activity activity = activity();
			new TmsH5(activity, recorder).startPage(url);
			assertEquals("https://h5.host.example/tms/stms/index.html", lastUrl(activity));
		}
		// An unknown key maps to SPAGE23.
		assertEquals(TmsConstant.SPAGE23, TmsConstant.getBetUrt("other"));
	}

	@Test
	public void pageMessageReachesHandlerOrReturnsZeroWithout() throws Exception {
		Activity activity = activity();
		new TmsH5(activity, recorder);
		// With a handler the bridge returns 1; with none it returns 0 and drops the message, so
		// after idling only "1002:hi" arrives.
		assertEquals(1, postMsgToJava(lastWeb(activity), 1002, "hi"));
		new TmsH5(activity, null);
		assertEquals(0, postMsgToJava(lastWeb(activity), 3, "lost"));
		shadowOf(getMainLooper()).idle();
		assertEquals(Arrays.asList("1002:hi"), received);
	}

	@Test
	public void backKeyGoesToPageOnlyOnceStarted() throws Exception {
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		// The page is started, so back is sent to it as message '0' and the activity stays open.
		host.onBackPressed();
		assertEquals("javascript:cc.tmsMsg('0')", lastUrl(host));
		assertFalse(host.isFinishing());
		host.tmsH5.postMsg(TmsConstant.MSG_CODE.M_REQUEST_AD_BANNER_ON);
		assertEquals("javascript:cc.tmsMsg('1002')", lastUrl(host));

		Activity activity = activity();
		// Before startPage, the back key is refused and nothing is loaded.
		assertFalse(new TmsH5(activity, recorder).sendKeyBackEvent());
		assertNull(shadowOf(lastWeb(activity)).getLastLoadedUrl());
	}

	/** With no home button popped up, closing still destroys the web view. */
	@Test
	public void closeRequestFromPageDestroysIt() throws Exception {
		HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
		ViewGroup box = container(host);
		WebView web = lastWeb(host);
		// Close is delivered on the main looper, so it must be idled before the destroy is
		// visible.
		postMsgToJava(web, CLOSE, "");
		shadowOf(getMainLooper()).idle();
		assertTrue(shadowOf(web).wasDestroyCalled());
		assertEquals(0, box.getChildCount());
		assertEquals(View.INVISIBLE, box.getVisibility());
		assertFalse(host.tmsH5.isPageValid());
		// With the page gone, back falls through and finishes the activity.
		host.onBackPressed();
		assertTrue(host.isFinishing());
	}

	@Test
	public void ownWebViewGetsBridgeAndHomeButton() throws Exception {
		Activity activity = activity();
		WebView own = new WebView(activity);
		// A caller-supplied web view with false gets the bridge and a home button at content index
		// 0.
		TmsH5 h5 = new TmsH5(activity, recorder, own, false);
		ViewGroup content = activity.findViewById(android.R.id.content);
		Button home = (Button) content.getChildAt(0);
		assertEquals("Home", home.getText().toString());
		assertEquals(1, postMsgToJava(own, 3, "x"));
		home.performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(Arrays.asList("3:x", CLOSE + ":null"), received);

		h5.destoryAll();
		assertTrue(shadowOf(own).wasDestroyCalled());
		assertEquals(View.GONE, home.getVisibility());
		// A new TmsH5 on the same activity reuses the button, showing it again without adding a
		// child.
		new TmsH5(activity, recorder, new WebView(activity), false);
		assertEquals(View.VISIBLE, home.getVisibility());
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void debugSwitchShowsInfoLines() throws Exception {
		new TmsH5(activity(), recorder).startPage("");
		assertTrue(infoLines().isEmpty());
		TmsH5.setDebug(true);
		new TmsH5(activity(), recorder).startPage("");
		assertFalse(infoLines().isEmpty());
	}

	@Test
	public void domainSyncReplacesHostUnlessTextTooShort() throws Exception {
		// A one-element array lets the server lambda serve a different body in each round; the
		// semaphore is released after each response is written.
		final String[] body = {"cdn2.example.net%2Fmirror"};
		final Semaphore served = new Semaphore(0);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body[0].getBytes("utf-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
			served.release();
		});
		server.start();
		String domUrl = TmsConstant.DOM_URL;
		// Port 0 asks for any free port; DOM_URL is pointed at it and restored in finally.
		TmsConstant.DOM_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/tmsdom.txt";
		try {
			// The fetched text "cdn2.example.net%2Fmirror" is decoded and replaces the host, and
			// index.html is appended.
			assertEquals("https://cdn2.example.net/mirror/tms/stms/index.html", syncThenStart(served));
			setStatic(TmsH5.class, "dynamicDomain", "");
			// The body "ab%2F" is too short, so with dynamicDomain cleared the start URL comes
			// back unchanged.
			body[0] = "ab%2F";
			assertEquals("https://h5.host.example/tms/stms", syncThenStart(served));
		} finally {
			server.stop(0);
			TmsConstant.DOM_URL = domUrl;
			TmsH5.hasSynDom = true;
			setStatic(TmsH5.class, "dynamicDomain", "");
		}
	}

	/**
	 * Clearing hasSynDom makes the constructor fetch the domain again. The test then waits up to
	 * 20 seconds for the server before starting the page.
	 */
	private String syncThenStart(Semaphore served) throws Exception {
		Activity activity = activity();
		TmsH5.hasSynDom = false;
		TmsH5 h5 = new TmsH5(activity, recorder);
		assertTrue(served.tryAcquire(20, TimeUnit.SECONDS));
		// The response is written before the client has finished reading and applying it, hence
		// the extra pause.
		Thread.sleep(500);
		shadowOf(getMainLooper()).idle();
		h5.startPage("https://h5.host.example/tms/stms");
		return lastUrl(activity);
	}

	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static ViewGroup container(Activity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (ViewGroup) content.getChildAt(0);
	}

	/**
	 * Each TmsH5 on an activity appends its web view to the container, so the last child is the
	 * newest.
	 */
	private static WebView lastWeb(Activity activity) {
		ViewGroup box = container(activity);
		return (WebView) box.getChildAt(box.getChildCount() - 1);
	}

	private static String lastUrl(Activity activity) {
		return shadowOf(lastWeb(activity)).getLastLoadedUrl();
	}

	/**
	 * Calls the bridge registered as "tmsSdk" by reflection, exactly as page script would, and
	 * returns its int result.
	 */
	private static int postMsgToJava(WebView web, int value, String text) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface("tmsSdk");
		Method method = bridge.getClass().getMethod("postMsgToJava", int.class, String.class);
		method.setAccessible(true);
		return (Integer) method.invoke(bridge, value, text);
	}

	private static List<ShadowLog.LogItem> infoLines() {
		List<ShadowLog.LogItem> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.type == Log.INFO) lines.add(item);
		}
		return lines;
	}

	/**
	 * Writes a private static field; the null receiver works because the field is static.
	 */
	private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
