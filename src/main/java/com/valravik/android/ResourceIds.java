/*
 * Gives this package its own copy of selected layout, view ID and string resource IDs, and each
 * field simply reads the field of the same name from the R class in com.pryze.android. Three
 * nested holders group the values by resource type, matching R.layout, R.id and R.string, so
 * callers can write ResourceIds.LayoutRes, IdRes or StringRes instead of naming that other R
 * class. No methods exist and nothing is computed: the only behavior is Java static
 * initialization, which copies each value when its nested holder is first used. Nothing here needs
 * calls in any order, and no state changes after initialization.
 */
package com.valravik.android;

/**
 * Resource IDs used by the library.
 */
public final class ResourceIds {

    /**
     * Resource IDs for layouts.
     */
    public static final class LayoutRes {
    	/**
    	 * Each entry has the same name as the R.layout field it reads. Renaming or deleting that
    	 * layout breaks compilation here. Adding a new layout does not make it reachable through
    	 * this holder until a field is added by hand. If the R field is a compile-time constant,
    	 * the compiler inlines its number into this class. Otherwise the value is read once, when
    	 * LayoutRes is initialized, and then stays fixed for the life of the class.
    	 */
    	public static final int bottom_bar_layout = com.pryze.android.R.layout.bottom_bar_layout;
        public static final int fragment_in_app_notification_layout = com.pryze.android.R.layout.fragment_in_app_notification_layout;
        public static final int notification_action = com.pryze.android.R.layout.notification_action;
        public static final int notification_action_tombstone = com.pryze.android.R.layout.notification_action_tombstone;
        public static final int notification_media_action = com.pryze.android.R.layout.notification_media_action;
        public static final int notification_media_cancel_action = com.pryze.android.R.layout.notification_media_cancel_action;
        public static final int notification_template_big_media = com.pryze.android.R.layout.notification_template_big_media;
        public static final int notification_template_big_media_custom = com.pryze.android.R.layout.notification_template_big_media_custom;
        public static final int notification_template_big_media_narrow = com.pryze.android.R.layout.notification_template_big_media_narrow;
        public static final int notification_template_big_media_narrow_custom = com.pryze.android.R.layout.notification_template_big_media_narrow_custom;
        public static final int notification_template_custom_big = com.pryze.android.R.layout.notification_template_custom_big;
        public static final int notification_template_icon_group = com.pryze.android.R.layout.notification_template_icon_group;
        public static final int notification_template_lines_media = com.pryze.android.R.layout.notification_template_lines_media;
        public static final int notification_template_media = com.pryze.android.R.layout.notification_template_media;
        public static final int notification_template_media_custom = com.pryze.android.R.layout.notification_template_media_custom;
        public static final int notification_template_part_chronometer = com.pryze.android.R.layout.notification_template_part_chronometer;
        public static final int notification_template_part_time = com.pryze.android.R.layout.notification_template_part_time;


    }

    /**
     * Resource IDs for IDs.
     */
    public static final class IdRes {
    	/**
    	 * Field names copy the R.id names as they stand, including their mix of camelCase and
    	 * underscore styles. Only the right-hand side decides the value. Renaming a field here
    	 * changes only how callers spell it. Renaming or removing the R.id entry breaks
    	 * compilation of this line.
    	 */
    	public static final int bottom_bar_container_0 = com.pryze.android.R.id.bottom_bar_container_0;
    	public static final int btn_next  = com.pryze.android.R.id.btn_next;
    	public static final int btn_previous = com.pryze.android.R.id.btn_previous;
    	public static final int btn_container = com.pryze.android.R.id.btn_container;
        public static final int action0 = com.pryze.android.R.id.action0;
        public static final int action_container = com.pryze.android.R.id.action_container;
        public static final int action_divider = com.pryze.android.R.id.action_divider;
        public static final int action_image = com.pryze.android.R.id.action_image;
        public static final int action_text = com.pryze.android.R.id.action_text;
        public static final int actions = com.pryze.android.R.id.actions;
        public static final int media_actions = com.pryze.android.R.id.media_actions;
        public static final int async = com.pryze.android.R.id.async;
        public static final int blocking = com.pryze.android.R.id.blocking;
        public static final int cancel_action = com.pryze.android.R.id.cancel_action;
        public static final int chronometer = com.pryze.android.R.id.chronometer;
        public static final int end_padder = com.pryze.android.R.id.end_padder;
        public static final int forever = com.pryze.android.R.id.forever;
        /**
         * headerTextview and headerTextview1 are separate R.id fields with distinct values. Keep
         * the digit suffix when callers are changed, because dropping it silently picks the other
         * ID.
         */
        public static final int headerTextview = com.pryze.android.R.id.headerTextview;
        public static final int headerTextview1 = com.pryze.android.R.id.headerTextview1;
        public static final int icon = com.pryze.android.R.id.icon;
        public static final int icon_group = com.pryze.android.R.id.icon_group;
        public static final int info = com.pryze.android.R.id.info;
        public static final int italic = com.pryze.android.R.id.italic;
        public static final int line1 = com.pryze.android.R.id.line1;
        public static final int line3 = com.pryze.android.R.id.line3;
        public static final int normal = com.pryze.android.R.id.normal;
        public static final int notification_background = com.pryze.android.R.id.notification_background;
        public static final int notification_main_column = com.pryze.android.R.id.notification_main_column;
        public static final int notification_main_column_container = com.pryze.android.R.id.notification_main_column_container;
        public static final int right_icon = com.pryze.android.R.id.right_icon;
        public static final int right_side = com.pryze.android.R.id.right_side;
        public static final int status_bar_latest_event_content = com.pryze.android.R.id.status_bar_latest_event_content;
        public static final int counter_textview = com.pryze.android.R.id.counter_textview;
        public static final int text = com.pryze.android.R.id.text;
        public static final int text2 = com.pryze.android.R.id.text2;
        public static final int time = com.pryze.android.R.id.time;
        public static final int title = com.pryze.android.R.id.title;
        public static final int topImageview = com.pryze.android.R.id.topImageview;
        public static final int msgTextview = com.pryze.android.R.id.msgTextview;
        public static final int firstButton = com.pryze.android.R.id.firstButton;
        public static final int secondButton = com.pryze.android.R.id.secondButton;
        public static final int thirdButton = com.pryze.android.R.id.thirdButton;
		public static final int icon_only = com.pryze.android.R.id.icon_only;
		public static final int mainImage = com.pryze.android.R.id.mainImage;
		public static final int in_app_image_download_progress = com.pryze.android.R.id.in_app_image_download_progress;
		/**
		 * adjust_height through wide are plain R.id integers like the entries above. IdRes keeps
		 * no grouping or ordering among them, so their position in this list carries no meaning.
		 */
		public static final int adjust_height = com.pryze.android.R.id.adjust_height;
		public static final int adjust_width = com.pryze.android.R.id.adjust_width;
		public static final int none = com.pryze.android.R.id.none;
		public static final int auto = com.pryze.android.R.id.auto;
		public static final int dark = com.pryze.android.R.id.dark;
		public static final int light = com.pryze.android.R.id.light;
		public static final int standard = com.pryze.android.R.id.standard;
		public static final int wide = com.pryze.android.R.id.wide;
		public static final int in_app_outer_space = com.pryze.android.R.id.in_app_outer_space;
		/**
		 * Last IdRes entry. Any other R.id this package needs must be added as its own field,
		 * since IdRes exposes nothing it does not declare.
		 */
		public static final int in_app_scroll_view = com.pryze.android.R.id.in_app_scroll_view;
    }

    /**
     * Resource IDs for strings.
     */
    public static final class StringRes {
    	
    	/**
    	 * StringRes holds string resource IDs, not the text itself. Turning one into text needs a
    	 * Resources or Context lookup at run time. The resulting text can vary with the device
    	 * configuration, such as locale, while the integer stays the same.
    	 */
    	public static final int tab_new = com.pryze.android.R.string.tab_new;
    	public static final int tab_previous = com.pryze.android.R.string.tab_previous;
    	/**
    	 * showing_, _inappmessages and _of_ keep the leading or trailing underscores of the
    	 * R.string names they read. Callers must spell them with those underscores too.
    	 */
    	public static final int showing_ = com.pryze.android.R.string.showing_;
    	public static final int _inappmessages = com.pryze.android.R.string._inappmessages;
    	public static final int _of_ = com.pryze.android.R.string._of_;
    	
    	/**
    	 * s1 to s7 are copied under their existing names. Their values come only from the matching
    	 * R.string fields, and nothing in this holder says what text they carry.
    	 */
    	public static final int s1 = com.pryze.android.R.string.s1;
    	public static final int s2 = com.pryze.android.R.string.s2;
    			public static final int s3 = com.pryze.android.R.string.s3;
    			public static final int s4 = com.pryze.android.R.string.s4;
    					public static final int s5 = com.pryze.android.R.string.s5;
    					public static final int s6 = com.pryze.android.R.string.s6;
    					public static final int s7 = com.pryze.android.R.string.s7;
    	
        /**
         * Entries from here on read R.string fields whose names start with common_ or fcm_. They
         * are declared like every other field, so those strings must exist in the R class of
         * com.pryze.android at build time, or this holder fails to compile.
         */
        public static final int common_google_play_services_enable_button = com.pryze.android.R.string.common_google_play_services_enable_button;
        public static final int common_google_play_services_enable_text = com.pryze.android.R.string.common_google_play_services_enable_text;
        public static final int common_google_play_services_enable_title = com.pryze.android.R.string.common_google_play_services_enable_title;
        public static final int common_google_play_services_install_button = com.pryze.android.R.string.common_google_play_services_install_button;
        public static final int common_google_play_services_install_text = com.pryze.android.R.string.common_google_play_services_install_text;
        public static final int common_google_play_services_install_title = com.pryze.android.R.string.common_google_play_services_install_title;
        public static final int common_google_play_services_notification_channel_name = com.pryze.android.R.string.common_google_play_services_notification_channel_name;
        public static final int common_google_play_services_notification_ticker = com.pryze.android.R.string.common_google_play_services_notification_ticker;
        public static final int common_google_play_services_unknown_issue = com.pryze.android.R.string.common_google_play_services_unknown_issue;
        public static final int common_google_play_services_unsupported_text = com.pryze.android.R.string.common_google_play_services_unsupported_text;
        public static final int common_google_play_services_update_button = com.pryze.android.R.string.common_google_play_services_update_button;
        public static final int common_google_play_services_update_text = com.pryze.android.R.string.common_google_play_services_update_text;
        public static final int common_google_play_services_update_title = com.pryze.android.R.string.common_google_play_services_update_title;
        public static final int common_google_play_services_updating_text = com.pryze.android.R.string.common_google_play_services_updating_text;
        public static final int common_google_play_services_wear_update_text = com.pryze.android.R.string.common_google_play_services_wear_update_text;
        public static final int common_open_on_phone = com.pryze.android.R.string.common_open_on_phone;
        public static final int common_signin_button_text = com.pryze.android.R.string.common_signin_button_text;
        public static final int common_signin_button_text_long = com.pryze.android.R.string.common_signin_button_text_long;
        public static final int fcm_fallback_notification_channel_label = com.pryze.android.R.string.fcm_fallback_notification_channel_label;
        /**
         * Last StringRes entry. Like every field here it is public static final, so callers can
         * read it but never reassign it. ResourceIds and its nested classes are all final, so none
         * of them can be subclassed to add or shadow IDs.
         */
        public static final int status_bar_notification_info_overflow = com.pryze.android.R.string.status_bar_notification_info_overflow;
    }
}
