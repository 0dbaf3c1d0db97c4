package com.valravik.android.inapp.dto;

import java.io.Serializable;

/**
 * What identifies an in-app message, and whether it was read.
 */
public class Metadata implements Serializable {
    public boolean isRead;
    public String title;
    public String mid;
    public String cid;
}
