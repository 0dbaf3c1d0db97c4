/*
 * Shows an order total plus a partner ID and buyer email taken from the launching Intent, lets the
 * user open the Alipay site, and posts a payment receipt to the server. onCreate stores the order
 * values in fields, and sendReceipt starts a background task that reads them, so onCreate must run
 * first. The server's reply decides what the user sees. A success shows a thank-you dialog,
 * empties the shared shopping cart and disables the send button; any other reply shows a toast
 * naming the problem.
 */
package com.branelor.modules.order;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branelor.App;
import com.branelor.PageHost;
import com.branelor.ResourceIds;
import com.branelor.cart.CartItem;
import com.branelor.util.HTTPUtil;
import com.branelor.util.ToastUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderAlipayPersonToPersonActivity extends PageHost {

	private static final String logTag = OrderAlipayPersonToPersonActivity.class.getSimpleName();

	/**
	 * Built once from the app-wide server host and always uses HTTPS.
	 */
	private static final String receiptUrl = "https://" + App.serverHost + "/AlipaySendP2PNotification.ashx";

	private int count = 0;

	private TextView totalView;
	private EditText partnerIdView;
	private EditText emailView;
	private Button sendButton;

	private String pageId;
	private String total;
	private String description;
	private String buyerEmail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceIds.layout.order_alipay_person_to_person);

		totalView = ((TextView) findViewById(ResourceIds.id.order_alipay_total_value));
		partnerIdView = ((EditText) findViewById(ResourceIds.id.order_alipay_partner_id));
		emailView = ((EditText) findViewById(ResourceIds.id.order_alipay_email));
		sendButton = ((Button) findViewById(ResourceIds.id.order_alipay_send_receipt));

		// The launching Intent must carry extras with all these keys. getExtras() returns null for
		// an Intent without extras, and the next line would then throw.
		Bundle extras = getIntent().getExtras();
		pageId = extras.getString("order_alipay_pageid");
		total = extras.getString("order_total");
		description = extras.getString("order_alipay_order_description");
		buyerEmail = extras.getString("order_alipay_email");
		totalView.setText(total);
		partnerIdView.setText(extras.getString("order_alipay_partner_id"));
		// Making the partner ID selectable lets the user copy its text.
		partnerIdView.setTextIsSelectable(true);
		emailView.setText(buyerEmail);
	}

	/**
	 * Acts only when the clicked view is the open button. Any app that handles a VIEW of the
	 * Alipay address may take the Intent, and a toast reports when none exists.
	 */
	public void openAlipay(View v) {
		if (v.getId() == ResourceIds.id.order_alipay_open_button) {
			try {
				String url = "http://alipay.com";
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// The activity comes from the view's context, so that context must be an Activity
				// for this cast to succeed.
				Activity activity = (Activity) v.getContext();
				if (activity != null) {
					ToastUtils.showToast(activity,
							getString(ResourceIds.string.order_alipay_unable_to_launch_browser));
				}
			}
		}
	}

	/**
	 * Each click starts a new task. Only a successful reply disables the button, so repeated
	 * clicks before then can send several receipts.
	 */
	public void sendReceipt(View v) {
		if (v.getId() == ResourceIds.id.order_alipay_send_receipt) {
			new ReceiptSender().execute();
		}
	}

	// Sends the order receipt to the server; returns "0" on success, otherwise the server's reply or "null"
	private class ReceiptSender extends AsyncTask<Void, Integer, String> {
		protected String doInBackground(Void... param) {
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("publisherid", App.publisherId);
				params.put("username", App.username);
				params.put("appid", App.appId);
				params.put("pageid", pageId);
				params.put("email", buyerEmail);
				params.put("price", total);
				// Only the description is URL-encoded here; the other values go to
				// HTTPUtil.sendRequest as they are.
				params.put("description", URLEncoder.encode(description, "UTF-8"));
				String result = HTTPUtil.sendRequest(receiptUrl, params);
				// Any reply other than "OK" is returned as an error code for onPostExecute to map.
				// For example, "priceIsEmpty" becomes the price-is-empty toast.
				if (!result.equals("OK")) {
					Log.e(logTag, "ERROR: " + result);
					return result;
				}
			} catch (IOException ex) {
				Log.e(logTag, "ERROR Unable to submit receipt: " + ex.getMessage(), ex);
				// The text "null" matches no known code, so the user sees the generic message with
				// " null" appended.
				return "null";
			}
			return "0";
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The success path runs when doInBackground returned its "0" literal.
			if (result == "0") {
				AlertDialog.Builder builder = new AlertDialog.Builder(OrderAlipayPersonToPersonActivity.this);
				builder.setTitle(ResourceIds.string.order_alipay_thank_you);
				builder.setMessage(ResourceIds.string.order_alipay_receipt_sent);
				builder.setPositiveButton(ResourceIds.string.OK, null);
				builder.show();

				// Clears, in place, the list the shared cart hands back, so the paid items are
				// dropped.
				ArrayList<CartItem> pages = App.shoppingCart.getItems();
				if(pages != null) {
					pages.clear();
				}

				// Disabling the button stops the same receipt from being sent again from this
				// screen.
				sendButton.setEnabled(false);
			} else {
				// Known server codes map to specific messages. Any other reply shows the generic
				// message followed by the raw reply text.
				if (result.equals("invalidPageId")) {
					ToastUtils.showToast(OrderAlipayPersonToPersonActivity.this,
							getString(ResourceIds.string.order_alipay_invalid_pageid));
				}
				else if (result.equals("descriptionIsEmpty")) {
					ToastUtils.showToast(OrderAlipayPersonToPersonActivity.this,
							getString(ResourceIds.string.order_alipay_description_is_empty));
				}
				else if (result.equals("priceIsEmpty")) {
					ToastUtils.showToast(OrderAlipayPersonToPersonActivity.this,
							getString(ResourceIds.string.order_alipay_price_is_empty));
				}
				else if (result.equals("buyerEmailIsEmpty")) {
					ToastUtils.showToast(OrderAlipayPersonToPersonActivity.this,
							getString(ResourceIds.string.order_alipay_buyer_email_is_empty));
				} else {
					ToastUtils.showToast(OrderAlipayPersonToPersonActivity.this,
							getString(ResourceIds.string.order_alipay_unable_to_send_receipt) + " " + result);
				}
			}
		}
	};

}
