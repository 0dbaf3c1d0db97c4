package com.valravik.android;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valravik.android.payload.BaseMessage;
import com.valravik.android.service.client.PyzePost;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker
{
    private static void appendEventFlow(String event)
    {
    	// Does nothing when no context is set.
    	if (PyzeCore.getContext() != null)
    	{
    		SharedPreferences prefs = PyzeCore.getPreferences(PyzeCore.getContext());
    		String flow = prefs.getString("eventflow", "");
    		// Each event is appended as "$$<event>~~0", for example "$$open~~0$$buy~~0".
    		String defaultValue = "$$" + event+ "~~0";
    		if (!TextUtils.isEmpty(flow))
    		{
    			defaultValue = flow + defaultValue;
    		}

    		prefs.edit().putString("eventflow", defaultValue).commit();
    	}
    	
    }

    /**
     * Track event and attach set of attributes to this event for this device.
     * 
     * @param event
     *            Must be non-null and non-empty.
     * @param attrs
     *            The set of attributes to be attached for this device.
     * @throws IllegalArgumentException
     *             if event is null or empty
     */
    public static void logEvent(String event, HashMap<String, Object> attrs)
    {
        if (event == null || event.trim().length() == 0)
        {
            throw new IllegalArgumentException("event cannot be null or empty");
        }

        // Track with our server.
        JSONObject custMsg = new JSONObject();
        try
        {
           
            custMsg = BaseMessage.getInstance(PyzeCore.getContext(), "event").toJson(PyzeCore.getContext());

            custMsg.put("event", event);

            JSONObject jattr = null;
            if (attrs != null)
            {
                 jattr = new JSONObject();
                for (Iterator<Map.Entry<String, Object>> it = attrs.entrySet().iterator(); it
                        .hasNext();)
                {
                    Map.Entry<String, Object> entry = it.next();
                    // A non-finite double value throws JSONException, and the whole event is
                    // dropped.
                    jattr.put(entry.getKey(), entry.getValue());
                }
            }
            
           	 // With null attrs, jattr is null, and JSONObject.put with a null value leaves no
           	 // "attributes" key.
           	 custMsg.put("attributes", jattr);

        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return; // an incomplete message is not sent
        }

        // The flow is appended only after the post call, and neither happens if building the JSON
        // failed.
        PyzePost.post(PyzeCore.getContext(), "e", custMsg,null,false);
        appendEventFlow(event);
    }

}
