package com.valravik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelor.FragmentInfo;
import com.branelor.PageHost;
import com.branelor.Screens;
import com.branelor.modules.notes.NotesListFragment;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.valravik.android.ResourceIds.IdRes;
import com.valravik.android.cache.CacheEntry;
import com.valravik.android.constants.Constants;
import com.valravik.android.inapp.InAppManager;
import com.valravik.android.inapp.dto.Message;
import com.valravik.android.inapp.dto.Metadata;
import com.valravik.android.inapp.dto.MetadataList;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import servers.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class PyzeTest
{
	private static AnalyticsServer server;
	private Application app;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = new AnalyticsServer();
		System.setProperty("pyze.server", server.url());
	}

	@AfterClass
	public static void stopServer()
	{
		System.clearProperty("pyze.server");
		server.stop();
	}

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		// The app's start (App.onCreate) has initialized the SDK: let it finish what it sends
		Screens.settle();
		// A sync that an earlier test's app left unfinished belongs to that app, not to this one
		Field syncing = CacheEntry.class.getDeclaredField("syncing");
		syncing.setAccessible(true);
		syncing.set(null, false);
	}

	@After
	public void tearDown() throws Exception
	{
		Screens.settle();
		// Sends still running are let finish before the server is cleared, so they do not reach
		// the next test.
		server.clear();
	}

	private static JSONObject message(String mid, String title, String msg, String imageUrl, String[]... buttons)
			throws JSONException
	{
		JSONObject template = new JSONObject().put("titleColor", "#0000ff").put("msgColor", "#333333")
				.put("canvas_bgColor", "#ffffff");
		if (imageUrl != null)
		{
			template.put("imageSourceURL", imageUrl);
		}
		JSONArray buttonList = new JSONArray();
		for (String[] button : buttons)
		{
			// A button is an array of title, action, background color and title color.
			buttonList.put(new JSONArray(Arrays.asList(button)));
		}
		template.put("buttons", buttonList);
		return new JSONObject().put("mid", mid).put("cid", "c" + mid).put("title", title).put("msg", msg)
				.put("templateId", "1").put("templateData", template.toString());
	}

	private File[] cachedFiles(String type)
	{
		return CacheEntry.getPyzeDir(app).listFiles((dir, name) -> name.startsWith(type + "---"));
	}

	private void setOnline(boolean online) throws InterruptedException
	{
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		// The broadcast makes the SDK see the change; settling lets the sync it starts finish.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.settle();
	}

	private PageHost openApp()
	{
		return Screens.launch(new FragmentInfo(NotesListFragment.class.getName(), null)).get();
	}

	private static String text(Dialog ui, int id)
	{
		return ((TextView) ui.findViewById(id)).getText().toString();
	}

	private List<String> deliveredMessages() throws JSONException
	{
		List<String> mids = new ArrayList<>();
		for (JSONObject action : server.received("/n"))
		{
			// Every action sent to /n must be a delivery.
			assertEquals("delivered", action.getJSONObject("attributes").getString("action"));
			mids.add(action.getJSONObject("attributes").getString("mid"));
		}
		return mids;
	}

	private MetadataList fetchAll() throws InterruptedException
	{
		// The array lets the callback hand the list out of the lambda.
		MetadataList[] loaded = new MetadataList[1];
		InAppManager.getInstance().fetchAllMessages(app, "key", DeviceInfo.getDeviceId64(app), "", list -> loaded[0] = list);
		Screens.settle();
		return loaded[0];
	}

	@Test
	public void startSendsTheInstallOnceTheDeviceInfoAndTheAdvertisingId() throws Exception
	{
		// The install event is sent at app start, before the test body. A second start does not
		// send it again but sends the device info each time.
		JSONObject install = server.received("/t").get(0);
		assertEquals("Application Installed", install.getString("event"));
		assertEquals("branelor-pyze-app-key", install.getString("appKey"));
		assertTrue(PyzeCore.getPreferences(app).getBoolean("installed", false));
		assertEquals("com.branelor", install.getJSONObject("context").getJSONObject("application").getString("package"));
		assertEquals(1, server.received("/inapp/deviceinfo").size());

		Pyze.initialize(app); // the app starts again
		Screens.settle();
		assertEquals(1, server.received("/t").size());
		assertEquals(2, server.received("/inapp/deviceinfo").size());

		EventTracker.logEvent("started", null);
		Screens.settle();
		JSONObject device = server.received("/e").get(0).getJSONObject("context").getJSONObject("device");
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).getId(), device.getString("advertisingId"));
	}

	@Test
	public void eventIsSentWithItsContextAndAttributesAndJoinsTheEventFlow() throws Exception
	{
		HashMap<String, Object> attributes = new HashMap<>();
		attributes.put("notes", 2);
		EventTracker.logEvent("notes shared", attributes);
		EventTracker.logEvent("note deleted", null);
		Screens.settle();

		List<JSONObject> events = server.received("/e");
		assertEquals("notes shared", events.get(0).getString("event"));
		assertEquals(2, events.get(0).getJSONObject("attributes").getInt("notes"));
		assertEquals("Android", events.get(0).getJSONObject("context").getJSONObject("os").getString("name"));
		assertEquals("note deleted", events.get(1).getString("event"));
		// Each event is added to the flow as "$$" plus its name, "~~" and a number.
		assertEquals("$$notes shared~~0$$note deleted~~0", PyzeCore.getPreferences(app).getString("eventflow", ""));

		try
		{
			EventTracker.logEvent(" ", null);
			fail("an empty event name is refused");
		} catch (IllegalArgumentException expected)
		{
		}
	}

	@Test
	public void eventsLoggedOfflineAreUploadedWhenTheDeviceComesBackOnline() throws Exception
	{
		setOnline(false);
		EventTracker.logEvent("offline", null);
		Screens.settle();
		assertEquals(0, server.received("/e").size());
		// Offline, the event is written to one cache file instead of being sent.
		assertEquals(1, cachedFiles("e").length);

		setOnline(true);
		assertEquals("offline", server.received("/e").get(0).getString("event"));
		assertEquals(0, cachedFiles("e").length);
	}

	@Test
	public void eventsThatCantReachTheServerStayCachedUntilASyncReachesIt() throws Exception
	{
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0))
		{
			closedPort = socket.getLocalPort();
		}
		// A closed port makes every send fail, so the event stays cached.
		System.setProperty("pyze.server", "http://localhost:" + closedPort);
		try
		{
			EventTracker.logEvent("unreachable", null);
			Screens.settle();
			assertEquals(1, cachedFiles("e").length);

			// A sync that can't reach the server ends and keeps the file
			CacheEntry.startSync(app);
			Screens.settle();
			assertEquals(1, cachedFiles("e").length);
		} finally
		{
			System.setProperty("pyze.server", server.url());
		}

		// With the server restored, the next sync uploads the event and deletes its file.
		CacheEntry.startSync(app);
		Screens.settle();
		assertEquals("unreachable", server.received("/e").get(0).getString("event"));
		assertEquals(0, cachedFiles("e").length);
	}

	@Test
	public void screensOfTheAppAreSentWithTheirState() throws Exception
	{
		ActivityController<PageHost> controller = Screens.launch(
				new FragmentInfo(NotesListFragment.class.getName(), null));
		controller.pause();
		Screens.settle();

		List<JSONObject> screens = server.received("/s");
		assertEquals("PageHost", screens.get(0).getString("screen"));
		assertEquals("onResume", screens.get(0).getString("state"));
		assertEquals("PageHost", screens.get(1).getString("screen"));
		assertEquals("onPause", screens.get(1).getString("state"));
	}

	@Test
	public void inAppMessagesShowInTabsAndMoveToPreviousOnceShown() throws Exception
	{
		File image = new File(app.getFilesDir(), "banner.png");
		try (FileOutputStream out = new FileOutputStream(image))
		{
			// A real PNG, so the image loads from its file URI.
			Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		server.addMessage(message("m1", "Welcome", "Hello there", image.toURI().toString(),
				new String[] { "Open", "https://branelor.example/offer", "#ff0000", "#ffffff" }));
		// An empty templateData leaves the second message with the layout's default styling.
		server.addMessage(message("m2", "Second", "More news", null).put("templateData", ""));
		PageHost host = openApp();

		Pyze.showInApp(host);
		Screens.settle();
		Dialog ui = ShadowDialog.getLatestDialog();
		assertTrue(ui.isShowing());
		assertEquals("Welcome", text(ui, IdRes.title));
		// The template's title color "#0000ff" is blue, and the button's title color "#ffffff" is
		// white.
		assertEquals(Color.BLUE, ((TextView) ui.findViewById(IdRes.title)).getCurrentTextColor());
		assertEquals("Hello there", text(ui, IdRes.msgTextview));
		assertEquals("Showing 1 of 2 in-app messages", text(ui, IdRes.counter_textview));
		assertNotNull(((ImageView) ui.findViewById(IdRes.mainImage)).getDrawable());
		TextView button = ui.findViewById(IdRes.firstButton);
		assertEquals("Open", button.getText().toString());
		assertEquals(Color.WHITE, button.getCurrentTextColor());
		// A message with one button hides the second.
		assertEquals(View.GONE, ui.findViewById(IdRes.secondButton).getVisibility());

		ui.findViewById(IdRes.btn_next).performClick();
		Screens.settle();
		assertEquals("Second", text(ui, IdRes.title));
		assertEquals("Showing 2 of 2 in-app messages", text(ui, IdRes.counter_textview));
		// The layout's own styling, not the first message's
		assertEquals(((TextView) ui.findViewById(IdRes.headerTextview)).getTextColors().getDefaultColor(),
				((TextView) ui.findViewById(IdRes.title)).getTextColors().getDefaultColor());
		assertNull(ui.findViewById(IdRes.in_app_scroll_view).getBackground());
		assertNull(ui.findViewById(IdRes.mainImage).getTag());
		assertEquals(List.of("m1", "m2"), deliveredMessages());

		// Both messages moved to the previous tab once shown, so it holds two and the new tab
		// holds none.
		ui.findViewById(IdRes.headerTextview1).performClick();
		Screens.settle();
		assertEquals("Showing 1 of 2 in-app messages", text(ui, IdRes.counter_textview));
		ui.findViewById(IdRes.headerTextview).performClick();
		assertEquals("Showing 0 of 0 in-app messages", text(ui, IdRes.counter_textview));
	}

	@Test
	public void unreadMessagesShowAndAButtonTapReachesTheCallback() throws Exception
	{
		server.addMessage(message("m1", "Seen", "Already shown", null));
		PageHost host = openApp();
		Pyze.showInApp(host);
		Screens.settle();
		// m1 is now read, so the unread view shows only m2, 1 of 1.
		ShadowDialog.getLatestDialog().dismiss();

		server.addMessage(message("m2", "Offer", "Half price", null,
				new String[] { "Open", "https://branelor.example/offer", "#ff0000", "#ffffff" },
				new String[] { "Later", "", "#cccccc", "#000000" }));
		List<Object[]> taps = new ArrayList<>();
		Pyze.showUnreadInApp(host, (status, info) -> taps.add(new Object[] { status, info }));
		Screens.settle();
		Dialog ui = ShadowDialog.getLatestDialog();
		assertEquals("Offer", text(ui, IdRes.title));
		assertEquals("Showing 1 of 1 in-app messages", text(ui, IdRes.counter_textview));

		ui.findViewById(IdRes.firstButton).performClick();
		assertEquals(Constants.DeeplinkStatus.PyzeDeepLinkCallSuccessfull, taps.get(0)[0]);
		Pyze.MessageInfo info = (Pyze.MessageInfo) taps.get(0)[1];
		assertEquals("https://branelor.example/offer", info.actionUrl);
		assertEquals("Offer", info.title);
		assertEquals("Half price", info.message);
		// The tapped button's message is not dismissable, and the dialog closes after the tap.
		assertFalse(info.dismissable);
		Intent opened = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://branelor.example/offer", opened.getDataString());
		assertFalse(ui.isShowing());
	}

	@Test
	public void cacheKeepsTheOldestThousandFiles() throws Exception
	{
		File dir = CacheEntry.getPyzeDir(app);
		for (int i = 0; i < 1000; i++)
		{
			// A thousand files with rising timestamps, named type, timestamp and sequence, e.g.
			// "e---1000000000000---0"; the newest one makes 1001.
			new File(dir, "e---" + (1000000000000L + i) + "---" + i).createNewFile();
		}
		CacheEntry newest = new CacheEntry();
		newest.setName("e");
		newest.setData("{}");
		newest.setTimestamp(2000000000000L);
		newest.setSequence(1000);
		CacheEntry.save(app, newest);
		assertEquals(1001, cachedFiles("e").length);

		// Offline, so the sync only trims the cache: it keeps the oldest thousand and drops the
		// newest file.
		setOnline(false);
		CacheEntry.startSync(app);
		Screens.settle();
		assertEquals(1000, cachedFiles("e").length);
		assertFalse(new File(dir, "e---2000000000000---1000").exists());
		assertTrue(new File(dir, "e---1000000000000---0").exists());
	}

	@Test
	public void storedMessagesKeepToTwentyByDroppingReadOnesFirst() throws Exception
	{
		for (int i = 0; i < 22; i++)
		{
			server.addMessage(message("m" + i, "Title " + i, "Message " + i, null));
		}
		// All 22 are stored at first. Reading m0, m5 and m9 marks them read; with m22 there are
		// 23, and trimming to 20 drops exactly those three.
		assertEquals(22, fetchAll().size());
		for (String mid : List.of("m0", "m5", "m9"))
		{
			InAppManager.getInstance().getCachedMessage(app, mid, message -> { });
		}
		Screens.settle();

		server.addMessage(message("m22", "Title 22", "Message 22", null));
		MetadataList stored = fetchAll();
		assertEquals(20, stored.size());
		for (Metadata metadata : stored)
		{
			assertFalse(metadata.mid, metadata.isRead);
			assertFalse(List.of("m0", "m5", "m9").contains(metadata.mid));
		}
	}

	@Test
	public void refreshIsDueOnceItsIntervalHasPassed()
	{
		assertTrue(DeviceInfo.shouldRefresh(10, "x", app));
		// The last refresh is stored under the key plus "-msSince1970", five minutes back: a
		// 10-minute interval is not due, 5 minutes is due, and a negative interval always is.
		PyzeCore.getPreferences(app).edit().putLong("x-msSince1970", System.currentTimeMillis() - 5 * 60000).commit();
		assertFalse(DeviceInfo.shouldRefresh(10, "x", app));
		assertTrue(DeviceInfo.shouldRefresh(5, "x", app));
		assertTrue(DeviceInfo.shouldRefresh(-1, "x", app));
	}

	@Test
	public void payloadListIsParsedIntoMessages() throws Exception
	{
		server.addMessage(message("m1", "Offer", "Half price", "https://branelor.example/banner.png",
				new String[] { "Open", "https://branelor.example/offer", "#ff0000", "#ffffff" },
				new String[] { "Later" }));
		// An empty templateData parses to a null template.
		server.addMessage(message("m2", "Plain", "No template", null).put("templateData", ""));
		MetadataList loaded = fetchAll();
		assertEquals("m1", loaded.get(0).mid);
		assertEquals("cm1", loaded.get(0).cid);
		assertEquals("Offer", loaded.get(0).title);

		Message[] found = new Message[2];
		InAppManager.getInstance().getCachedMessage(app, "m1", message -> found[0] = message);
		InAppManager.getInstance().getCachedMessage(app, "m2", message -> found[1] = message);
		assertEquals("Half price", found[0].body);
		assertEquals("1", found[0].templateId);
		assertEquals("#0000ff", found[0].templateData.titleColor);
		assertEquals("#333333", found[0].templateData.msgColor);
		assertEquals("#ffffff", found[0].templateData.canvasBackgroundColor);
		assertEquals("https://branelor.example/banner.png", found[0].templateData.imageUrl);
		assertEquals("Open", found[0].templateData.buttons.get(0).title);
		assertEquals("https://branelor.example/offer", found[0].templateData.buttons.get(0).action);
		assertEquals("#ff0000", found[0].templateData.buttons.get(0).backgroundColor);
		assertEquals("#ffffff", found[0].templateData.buttons.get(0).titleColor);
		assertEquals("Later", found[0].templateData.buttons.get(1).title);
		// A button given only a title has no action.
		assertNull(found[0].templateData.buttons.get(1).action);
		assertEquals("No template", found[1].body);
		assertNull(found[1].templateData);

		// A list with an entry that lacks its template id is not a valid response: no new messages
		JSONObject broken = message("m4", "Broken", "No template id", null);
		broken.remove("templateId");
		server.addMessage(message("m3", "Third", "Fine", null));
		server.addMessage(broken);
		// One entry without a template id makes the whole list invalid, so the stored list keeps
		// m1 and m2.
		assertEquals(2, fetchAll().size());
	}
}
