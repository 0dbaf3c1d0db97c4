package com.valravik.android.inapp.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * How an in-app message shows: its colours, image and buttons.
 */
public class TemplateData implements Serializable {
    public String titleColor;
    public String msgColor;
    public String canvasBackgroundColor;
    public String imageUrl;
    public ArrayList<Button> buttons;
}
