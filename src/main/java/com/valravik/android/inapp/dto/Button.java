package com.valravik.android.inapp.dto;

import java.io.Serializable;

/**
 * A button of an in-app message: its title, its action (a deep link) and its colours.
 */
public class Button implements Serializable {
    public String title;
    public String action;
    public String backgroundColor;
    public String titleColor;
}
