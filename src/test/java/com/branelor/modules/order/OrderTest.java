package com.branelor.modules.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.branelor.App;
import com.branelor.R;
import com.branelor.Screens;
import com.branelor.cart.CartItem;
import com.branelor.modules.order.indiapay.listener.PaymentStatusListener;
import com.branelor.modules.order.indiapay.model.PaymentRequest;
import com.branelor.modules.order.indiapay.model.PaymentRequestManager;
import com.branelor.modules.order.indiapay.task.PaymentStatusTask;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import servers.IndiaPayServer;
import servers.ReceiptServer;

@RunWith(RobolectricTestRunner.class)
public class OrderTest
{
	private static ReceiptServer receiptServer;
	private static IndiaPayServer indiaPay;

	@BeforeClass
	public static void startServers() throws Exception
	{
		receiptServer = new ReceiptServer();
		indiaPay = new IndiaPayServer();
	}

	@Before
	public void pointAtStandIns()
	{
		// Reset before every test, not once per class, because a test that points indiapay.apiUrl
		// elsewhere must not leak into the next. App.serverHost gets the same host as the
		// property.
		System.setProperty("branelor.serverHost", receiptServer.host());
		System.setProperty("indiapay.apiUrl", indiaPay.url());
		App.serverHost = receiptServer.host();
	}

	@AfterClass
	public static void stopServers()
	{
		// Properties are cleared before the servers stop, so nothing after this class sees their
		// addresses.
		System.clearProperty("branelor.serverHost");
		System.clearProperty("indiapay.apiUrl");
		receiptServer.stop();
		indiaPay.stop();
	}

	private static OrderAlipayPersonToPersonActivity openOrder(String pageId, String total, String description,
			String email)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderAlipayPersonToPersonActivity.class)
				.putExtra("order_alipay_pageid", pageId).putExtra("order_total", total)
				.putExtra("order_alipay_order_description", description).putExtra("order_alipay_email", email)
				.putExtra("order_alipay_partner_id", "2088-partner");
		return Robolectric.buildActivity(OrderAlipayPersonToPersonActivity.class, intent).setup().get();
	}

	/** Sends the order's receipt and gives the toast it shows, or null when it shows none. */
	private static String sendReceipt(OrderAlipayPersonToPersonActivity order) throws InterruptedException
	{
		order.findViewById(R.id.order_alipay_send_receipt).performClick();
		Screens.settle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void orderScreenShowsTheOrder()
	{
		OrderAlipayPersonToPersonActivity order = openOrder("12", "99.00", "Two pages", "buyer@branelor.example");

		assertEquals("99.00", ((TextView) order.findViewById(R.id.order_alipay_total_value)).getText().toString());
		EditText partnerId = order.findViewById(R.id.order_alipay_partner_id);
		assertEquals("2088-partner", partnerId.getText().toString());
		assertTrue(partnerId.isTextSelectable());
		assertEquals("buyer@branelor.example",
				((TextView) order.findViewById(R.id.order_alipay_email)).getText().toString());
	}

	@Test
	public void openAlipayStartsABrowserOrSaysThereIsNone()
	{
		OrderAlipayPersonToPersonActivity order = openOrder("12", "99.00", "Two pages", "buyer@branelor.example");
		order.findViewById(R.id.order_alipay_open_button).performClick();
		Intent browser = shadowOf(order).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://alipay.com", browser.getDataString());

		// Starting an activity now fails when nothing resolves the intent, so the second click
		// takes the no-browser path.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		order.findViewById(R.id.order_alipay_open_button).performClick();
		assertEquals("Unable to open a browser", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sentReceiptThanksEmptiesTheCartAndDisablesSending() throws Exception
	{
		// One item in the cart, so its emptying can be seen.
		App.shoppingCart.getItems().add(new CartItem());
		// The "&" checks that the description reaches the server as one field.
		OrderAlipayPersonToPersonActivity order = openOrder("12", "99.00", "Two pages & more", "buyer@branelor.example");

		// A sent receipt answers with a dialog, not a toast.
		assertNull(sendReceipt(order));
		AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Thank you", shadowOf(thanks).getTitle().toString());
		assertEquals("Your receipt has been sent.", shadowOf(thanks).getMessage().toString());
		assertTrue(App.shoppingCart.getItems().isEmpty());
		assertFalse(order.findViewById(R.id.order_alipay_send_receipt).isEnabled());

		// The server keeps every receipt sent during the class, so this test's receipt is the last
		// one.
		Map<String, String> receipt = receiptServer.receipts().get(receiptServer.receipts().size() - 1);
		assertEquals("Two pages & more", receipt.get("description"));
		assertEquals("99.00", receipt.get("price"));
		assertEquals("buyer@branelor.example", receipt.get("email"));
		assertEquals("branelor", receipt.get("publisherid"));
		assertEquals("com.branelor", receipt.get("appid"));
	}

	@Test
	public void receiptRepliesShowTheirOwnToasts() throws Exception
	{
		// Each order breaks one field; "page" is a page id that is not a number.
		assertEquals("The order's page is not valid", sendReceipt(openOrder("page", "99.00", "Two pages", "b@x.example")));
		assertEquals("The order has no description", sendReceipt(openOrder("12", "99.00", "", "b@x.example")));
		assertEquals("The order has no price", sendReceipt(openOrder("12", "", "Two pages", "b@x.example")));
		assertEquals("Please give your e-mail", sendReceipt(openOrder("12", "99.00", "Two pages", "")));
		receiptServer.setUnavailable(true);
		// Availability is restored even when an assertion fails, since the server serves the whole
		// class.
		try
		{
			OrderAlipayPersonToPersonActivity order = openOrder("12", "99.00", "Two pages", "b@x.example");
			// A failed send shows the failure text, here ": null", and keeps the button enabled so
			// the user can send again.
			assertEquals("Unable to send the receipt: null", sendReceipt(order));
			assertTrue(order.findViewById(R.id.order_alipay_send_receipt).isEnabled());
		} finally
		{
			receiptServer.setUnavailable(false);
		}
	}

	private static class StatusListener implements PaymentStatusListener
	{
		final List<String> calls = new ArrayList<>();

		@Override
		public void onStatusReceived()
		{
			calls.add("status");
		}

		@Override
		public void onError(String message)
		{
			calls.add(message);
		}
	}

	/** Runs the task on the current request, as its caller runs it, and gives what its listener was told. */
	private static String checkStatus(PaymentRequest request) throws InterruptedException
	{
		// The task takes its request from the manager's current request, not from a parameter.
		PaymentRequestManager.getInstance().setCurrentRequest(request);
		StatusListener listener = new StatusListener();
		new PaymentStatusTask(RuntimeEnvironment.getApplication(), listener).execute();
		Screens.settle();
		// Success and error must be exclusive: each run tells the listener exactly once.
		assertEquals(1, listener.calls.size());
		return listener.calls.get(0);
	}

	@Test
	public void paymentStatusIsSetAndReported() throws Exception
	{
		indiaPay.addPayment("P1");
		PaymentRequest request = new PaymentRequest("P1");
		assertEquals("status", checkStatus(request));
		assertEquals("Pending", request.getStatus());
		for (String status : List.of("Success", "Expired", "Rejected", "Failed"))
		{
			indiaPay.setStatus("P1", status);
			assertEquals("status", checkStatus(request));
			assertEquals(status, request.getStatus());
		}

		// A status outside the five known ones is reported as an error and leaves the request at
		// its previous status, Failed from the last pass of the loop.
		indiaPay.setStatus("P1", "Refunded");
		assertEquals("Unable to get the payment status, please try again", checkStatus(request));
		assertEquals("Failed", request.getStatus());
	}

	@Test
	public void paymentStatusErrorsAreReported() throws Exception
	{
		assertEquals("Unknown payment", checkStatus(new PaymentRequest("unknown")));
		// A null payment id is a failed lookup, not an unknown payment.
		assertEquals("Unable to get the payment status, please try again", checkStatus(new PaymentRequest(null)));

		indiaPay.addPayment("P2");
		int closedPort;
		// Port 0 takes a free port, and the socket closes when the block ends, so connecting to
		// that port is refused and gives the network error.
		try (ServerSocket socket = new ServerSocket(0))
		{
			closedPort = socket.getLocalPort();
		}
		try
		{
			// A path the server does not answer gives the server-error message.
			System.setProperty("indiapay.apiUrl", indiaPay.url() + "/missing");
			assertEquals("Internal server error", checkStatus(new PaymentRequest("P2")));

			System.setProperty("indiapay.apiUrl", "http://localhost:" + closedPort);
			assertEquals("Network error", checkStatus(new PaymentRequest("P2")));

			Application app = RuntimeEnvironment.getApplication();
			// With a disconnected active network the task reports no connection, so no request is
			// made to the closed port.
			shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
					NetworkInfo.State.DISCONNECTED));
			assertEquals("No network connection", checkStatus(new PaymentRequest("P2")));
		} finally
		{
			System.setProperty("indiapay.apiUrl", indiaPay.url());
		}
	}
}
