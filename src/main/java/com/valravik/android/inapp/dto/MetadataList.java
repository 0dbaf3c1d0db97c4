package com.valravik.android.inapp.dto;

import java.util.ArrayList;

/**
 * A named type for a list of Metadata, with no added behaviour.
 */
public class MetadataList extends ArrayList<Metadata> {
}
