package com.valravik.android.inapp.dto;

import java.io.Serializable;

/**
 * An in-app message: its text, its template and its metadata.
 */
public class Message implements Serializable {
    public String title;
    public String body;
    public String templateId;
    public TemplateData templateData;
    public Metadata metadata;
}
