/*
 * Asks the payment API for the status of the current payment request, records a recognised status
 * on that request, and reports back to a listener on the UI thread. doInBackground reads the
 * response's data.success flag and the data.data.result text. A known status text is stored on the
 * request and returned; any other outcome returns null, sometimes with errorMessage set.
 * deliverResult turns null into listener.onError with a fallback message, and a known status into
 * onStatusReceived. The listener is not handed the status and has to read it from the request.
 */
package com.branelor.modules.order.indiapay.task;

import android.content.Context;
import android.os.AsyncTask;

import com.branelor.ResourceIds;
import com.branelor.api.HttpResponseException;
import com.branelor.modules.order.indiapay.api.IndiaPayApi;
import com.branelor.modules.order.indiapay.api.IndiaPayApiException;
import com.branelor.modules.order.indiapay.model.PaymentRequestManager;
import com.branelor.util.DisplayUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentStatusTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "a";

    private com.branelor.modules.order.indiapay.listener.PaymentStatusListener listener;

    private Context context;
    /**
     * Written in the background and read in deliverResult; null means no specific cause was found.
     */
    private String errorMessage = null;
    private com.branelor.modules.order.indiapay.model.PaymentRequest request;
    private String reference = "";

    public PaymentStatusTask(Context context, com.branelor.modules.order.indiapay.listener.PaymentStatusListener listener) {
        // The request is captured once at construction, so a later change to the manager's current
        // request does not affect this task.
        this.request = PaymentRequestManager.getInstance().getCurrentRequest();
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            JSONObject jsonResponse = IndiaPayApi.getInstance().checkPaymentStatus(request);
            // AsyncTask does not call onPostExecute for a cancelled task, so after cancellation
            // the listener hears nothing.
            if (isCancelled()) {
                return null;
            }
            JSONObject dataJson = jsonResponse.getJSONObject("data");
            // A success value of 1 means payment data follows; 0 means the API reported its own
            // error with a message.
            if (dataJson != null && dataJson.has("success")) {
                int success = dataJson.getInt("success");
                if (1 == success) {
                    JSONObject paymentWrapper = dataJson.optJSONObject("data");
                    if (null != paymentWrapper && paymentWrapper.has("result")) {
                        String paymentStatus = paymentWrapper.getString("result").trim();

                        // Unknown status texts map to -1
                        int enumStatus = -1;
                        // The trimmed text is mapped to a code and the code back to the stored
                        // status. For example, " Expired " becomes "Expired", then 2, and
                        // "Expired" is set and returned. An unrecognised text such as "Refunded"
                        // stays at -1 and returns null without a message, so the try-again text is
                        // shown.
                        switch (paymentStatus) {
                            case "Pending":
                                enumStatus = 1;
                                break;
                            case "Expired":
                                enumStatus = 2;
                                break;
                            case "Rejected":
                                enumStatus = 3;
                                break;
                            case "Success":
                                enumStatus = 0;
                                break;
                            case "Failed":
                                enumStatus = 4;
                                break;
                        }

                        switch (enumStatus) {
                            case 0:
                                request.setStatus("Success");
                                return "Success";
                            case 1:
                                request.setStatus("Pending");
                                return "Pending";
                            case 2:
                                request.setStatus("Expired");
                                return "Expired";
                            case 3:
                                request.setStatus("Rejected");
                                return "Rejected";
                            case 4:
                                request.setStatus("Failed");
                                return "Failed";
                            default:
                                return null;
                        }
                    }
                } else if (0 == success) {
                    if (dataJson.has("message") && dataJson.has("status_code")) {
                        dataJson.getInt("status_code");
                        // The server's own message becomes the text passed to onError.
                        errorMessage = dataJson.getString("message");
                    }
                }
            }
        } catch (IOException e) {
            // Tells "no network" apart from other network errors by checking connectivity after
            // the failure.
            errorMessage = !DisplayUtils.isNetworkAvailable(context)
                    ? context.getString(ResourceIds.string.common_no_network) :
                    context.getString(ResourceIds.string.common_network_error);
        } catch (JSONException | HttpResponseException e) {
            // Both malformed JSON and an HTTP error response are reported as an internal server
            // error.
            errorMessage = context.getString(ResourceIds.string.common_internal_server_error);
        } catch (IndiaPayApiException e) {
            // Returns without setting a message, so deliverResult falls back to the try-again
            // text.
            return null;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String status) {
        deliverResult(status);
    }

    protected void deliverResult(String status) {
        // A null result always ends in onError. The fallback text is used only when the background
        // step left no message.
        if (status == null) {
            if (errorMessage == null) {
                errorMessage = context.getString(ResourceIds.string.indiapay_connection_try_again);
            }
            // With no listener the result is dropped, although errorMessage has already been
            // filled in.
            if (listener == null) return;
            listener.onError(errorMessage);
            return;
        }
        // Each of the five texts doInBackground can store counts as a received status, including
        // "Pending".
        if ("Success".equals(status)
                || "Expired".equals(status)
                || "Rejected".equals(status)
                || "Failed".equals(status)
                || "Pending".equals(status)) {
            if (listener != null) {
                listener.onStatusReceived();
            }
        } else {
            if (listener == null) return;
            // Any other non-null text replaces errorMessage with the try-again text before onError
            // is called.
            errorMessage = context.getString(ResourceIds.string.indiapay_connection_try_again);
            listener.onError(errorMessage);
        }
    }
}
