package com.valravik.android.inapp.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-app messages stored on the device.
 */
public class ReadMessageList extends ArrayList<Message> {

    public ReadMessageList(List<Message> messages) {
        super(messages);
    }
}
