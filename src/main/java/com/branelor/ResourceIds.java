/*
 * Gives each resource id the app's code uses a second name under ResourceIds. There is one nested
 * class per resource type, and each field is set from the R field of the same name. Code can read
 * ResourceIds.layout.note where it would read R.layout.note, and gets the same int.
 */
package com.branelor;

/**
 * Resource IDs used by the app.
 */
public final class ResourceIds {

    /**
     * Layout ids, for inflating with a LayoutInflater. Each field name matches a layout resource,
     * so a renamed or removed layout stops this class from compiling.
     */
    public static final class layout {
        /**
         * The note screens use these first three layouts: the single note, the pager and the list
         * with its row.
         */
        public static final int note = R.layout.note;
        public static final int note_pager = R.layout.note_pager;
        public static final int notes_list = R.layout.notes_list;
        public static final int notes_list_item = R.layout.notes_list_item;
        public static final int order_alipay_person_to_person = R.layout.order_alipay_person_to_person;
        public static final int scpdfviewer_fragment = R.layout.scpdfviewer_fragment;
    }

    /**
     * Ids from R.id. They include both view ids from layouts and menu item ids, because both kinds
     * live in R.id.
     */
    public static final class id {
        public static final int date = R.id.date;
        public static final int date_text = R.id.date_text;
        /**
         * These three are menu item ids, matched against MenuItem.getItemId() in menu callbacks.
         */
        public static final int note_create_new = R.id.note_create_new;
        public static final int note_delete = R.id.note_delete;
        public static final int note_share = R.id.note_share;
        /**
         * These are views of the person-to-person order layout above.
         */
        public static final int order_alipay_email = R.id.order_alipay_email;
        public static final int order_alipay_open_button = R.id.order_alipay_open_button;
        public static final int order_alipay_partner_id = R.id.order_alipay_partner_id;
        public static final int order_alipay_send_receipt = R.id.order_alipay_send_receipt;
        public static final int order_alipay_total_value = R.id.order_alipay_total_value;
        /**
         * These two are the pager's parts in the note_pager layout.
         */
        public static final int pager_title_strip = R.id.pager_title_strip;
        public static final int relative_date = R.id.relative_date;
        /**
         * This block holds the PDF viewer's views and menu items; its ids share the scpdfviewer_
         * prefix with its layout, menu and strings.
         */
        public static final int scpdfviewer_big_thumbnail_image_view = R.id.scpdfviewer_big_thumbnail_image_view;
        public static final int scpdfviewer_big_thumbnail_progress = R.id.scpdfviewer_big_thumbnail_progress;
        public static final int scpdfviewer_error_layout = R.id.scpdfviewer_error_layout;
        public static final int scpdfviewer_error_text_view = R.id.scpdfviewer_error_text_view;
        public static final int scpdfviewer_loading_view = R.id.scpdfviewer_loading_view;
        public static final int scpdfviewer_menu_contents = R.id.scpdfviewer_menu_contents;
        public static final int scpdfviewer_menu_next = R.id.scpdfviewer_menu_next;
        public static final int scpdfviewer_menu_search = R.id.scpdfviewer_menu_search;
        public static final int scpdfviewer_progress_bar = R.id.scpdfviewer_progress_bar;
        public static final int scpdfviewer_progress_text = R.id.scpdfviewer_progress_text;
        public static final int scpdfviewer_progress_total_text = R.id.scpdfviewer_progress_total_text;
        public static final int scpdfviewer_thumbnail_scroller = R.id.scpdfviewer_thumbnail_scroller;
        public static final int text = R.id.text;
        public static final int title_text = R.id.title_text;
        public static final int view_pager = R.id.view_pager;
    }

    /**
     * String resource ids. The values are ids and not text: the text comes from
     * Context.getString(id) in the current locale.
     */
    public static final class string {
        /**
         * The mixed-case name is kept as it stands, because it must match the R field.
         */
        public static final int OK = R.string.OK;
        public static final int common_internal_server_error = R.string.common_internal_server_error;
        public static final int common_network_error = R.string.common_network_error;
        public static final int common_no_network = R.string.common_no_network;
        public static final int indiapay_connection_try_again = R.string.indiapay_connection_try_again;
        public static final int media_service_default_title_name = R.string.media_service_default_title_name;
        public static final int media_service_invalid_input_params = R.string.media_service_invalid_input_params;
        /**
         * This shares its name with id.note_delete, but it is a separate int in a separate class,
         * so the nested class decides which one is meant.
         */
        public static final int note_delete = R.string.note_delete;
        public static final int note_delete_confirmation = R.string.note_delete_confirmation;
        public static final int note_delete_confirmation_multiple = R.string.note_delete_confirmation_multiple;
        public static final int note_delete_multiple = R.string.note_delete_multiple;
        public static final int notes_edit_title = R.string.notes_edit_title;
        public static final int notes_new_title = R.string.notes_new_title;
        public static final int notes_title = R.string.notes_title;
        /**
         * These are the order page's check and result messages.
         */
        public static final int order_alipay_buyer_email_is_empty = R.string.order_alipay_buyer_email_is_empty;
        public static final int order_alipay_description_is_empty = R.string.order_alipay_description_is_empty;
        public static final int order_alipay_invalid_pageid = R.string.order_alipay_invalid_pageid;
        public static final int order_alipay_price_is_empty = R.string.order_alipay_price_is_empty;
        public static final int order_alipay_receipt_sent = R.string.order_alipay_receipt_sent;
        public static final int order_alipay_thank_you = R.string.order_alipay_thank_you;
        public static final int order_alipay_unable_to_launch_browser = R.string.order_alipay_unable_to_launch_browser;
        public static final int order_alipay_unable_to_send_receipt = R.string.order_alipay_unable_to_send_receipt;
        public static final int scpdfviewer_no_native_libs = R.string.scpdfviewer_no_native_libs;
        public static final int scpdfviewer_no_pdf_file = R.string.scpdfviewer_no_pdf_file;
    }

    /**
     * Menu resource ids, for MenuInflater.inflate into an options or context menu.
     */
    public static final class menu {
        public static final int note = R.menu.note;
        public static final int notes = R.menu.notes;
        public static final int notes_context_menu = R.menu.notes_context_menu;
        public static final int scpdfviewer_menu = R.menu.scpdfviewer_menu;
    }

    /**
     * The only raw resource, opened as a stream with Resources.openRawResource.
     */
    public static final class raw {
        public static final int pdfnet = R.raw.pdfnet;
    }
}
