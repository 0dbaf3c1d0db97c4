/*
 * Shows fetched in-app messages in a dialog, one at a time, split into an unread tab and a read
 * tab. The constructor records the layout's own styles, wires the tab headers and arrows and opens
 * the unread tab. showTab filters the metadata into tabMessages, showMessage updates the counter
 * and arrows and fetches the cached message, and bind resets the recorded styles before applying
 * the template. A button tap opens its action as a link, reports the result to the callback and
 * closes the dialog.
 */
package com.valravik.android.inapp.templates.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valravik.android.Pyze;
import com.valravik.android.ResourceIds;
import com.valravik.android.constants.Constants;
import com.valravik.android.inapp.InAppManager;
import com.valravik.android.inapp.dto.Button;
import com.valravik.android.inapp.dto.Message;
import com.valravik.android.inapp.dto.Metadata;
import com.valravik.android.inapp.dto.MetadataList;
import com.valravik.android.utils.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The in-app messages UI: tabs "New" and "Previous" for the unread and read messages, one message at a time
 * (title, message, image, up to three buttons in the template's colours) with previous and next buttons and a
 * counter. A message shown is marked read; a tap on a button follows its deep link and tells the callback.
 */
public class InAppUi extends Dialog {

    public interface InAppCallback {
        void onButtonClicked(Constants.DeeplinkStatus deeplinkStatus, Pyze.MessageInfo messageInfo);
    }

    /**
     * The template's buttons fill these views in order; any beyond the third are not shown.
     */
    private static final int[] BUTTON_IDS = {ResourceIds.IdRes.firstButton, ResourceIds.IdRes.secondButton,
            ResourceIds.IdRes.thirdButton};
    // The views a message styles: bind puts their layout's own colours and backgrounds back first
    private static final int[] STYLED_IDS = {ResourceIds.IdRes.in_app_scroll_view, ResourceIds.IdRes.title,
            ResourceIds.IdRes.msgTextview, ResourceIds.IdRes.firstButton, ResourceIds.IdRes.secondButton,
            ResourceIds.IdRes.thirdButton};

    private final Activity activity;
    private final MetadataList metadataList;
    private final InAppCallback callback;
    /**
     * The entries of metadataList in the current tab, refilled by each showTab; index points into
     * this list.
     */
    private final MetadataList tabMessages = new MetadataList();
    private boolean previousTab;
    private int index;
    /**
     * Captured once in the constructor, parallel to STYLED_IDS, so that bind can undo the previous
     * message's styles; a view that is not a TextView keeps a null text colour.
     */
    private final Drawable[] layoutBackgrounds = new Drawable[STYLED_IDS.length];
    private final ColorStateList[] layoutTextColors = new ColorStateList[STYLED_IDS.length];

    public InAppUi(Activity activity, MetadataList metadataList, String navigationTextColor, InAppCallback callback) {
        super(activity);
        this.activity = activity;
        this.metadataList = metadataList;
        this.callback = callback;
        setContentView(ResourceIds.LayoutRes.fragment_in_app_notification_layout);
        for (int i = 0; i < STYLED_IDS.length; i++) {
            View view = findViewById(STYLED_IDS[i]);
            layoutBackgrounds[i] = view.getBackground();
            if (view instanceof TextView) {
                layoutTextColors[i] = ((TextView) view).getTextColors();
            }
        }

        findViewById(ResourceIds.IdRes.headerTextview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        findViewById(ResourceIds.IdRes.headerTextview1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        findViewById(ResourceIds.IdRes.btn_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessage(index - 1);
            }
        });
        findViewById(ResourceIds.IdRes.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMessage(index + 1);
            }
        });
        // Only the counter text takes this colour, in a form Color.parseColor accepts, such as
        // #RRGGBB.
        if (navigationTextColor != null) {
            ((TextView) findViewById(ResourceIds.IdRes.counter_textview)).setTextColor(Color.parseColor(navigationTextColor));
        }
        showTab(false);
    }

    private void showTab(boolean read) {
        previousTab = read;
        findViewById(ResourceIds.IdRes.headerTextview).setSelected(!read);
        findViewById(ResourceIds.IdRes.headerTextview1).setSelected(read);
        tabMessages.clear();
        // The list's order is kept; a message marked read while the dialog is open moves to the
        // read tab the next time a tab is opened.
        for (Metadata metadata : metadataList) {
            if (metadata.isRead == read) {
                tabMessages.add(metadata);
            }
        }
        // With no messages the content is hidden but keeps its space, and the counter still reads
        // 0 of 0.
        findViewById(ResourceIds.IdRes.in_app_scroll_view).setVisibility(tabMessages.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        showMessage(0);
    }

    private void showMessage(int position) {
        int count = tabMessages.size();
        // Out-of-range steps from the arrows are ignored, while position 0 passes for an empty tab
        // so that the counter and arrows are still reset.
        if (count > 0 && (position < 0 || position >= count)) {
            return;
        }
        // The counter reads position plus one of count, for example 3 of 5 for position 2;
        // Math.min keeps it at 0 of 0 when the tab is empty.
        index = position;
        ((TextView) findViewById(ResourceIds.IdRes.counter_textview)).setText(getContext().getString(ResourceIds.StringRes.showing_)
                + Math.min(position + 1, count) + getContext().getString(ResourceIds.StringRes._of_) + count
                + getContext().getString(ResourceIds.StringRes._inappmessages));
        // With count 1 both arrows are disabled; with count 0, next is disabled too, since 0 < -1
        // is false.
        findViewById(ResourceIds.IdRes.btn_previous).setEnabled(position > 0);
        findViewById(ResourceIds.IdRes.btn_next).setEnabled(position < count - 1);
        if (count == 0) {
            return;
        }
        final Metadata metadata = tabMessages.get(position);
        // The message is read from InAppManager's cache by mid and marked read only once it
        // arrives and is bound; a null message leaves the views showing what they showed before.
        InAppManager.getInstance().getCachedMessage(getContext(), metadata.mid, new InAppManager.MessageCallback() {
            @Override
            public void onMessageReady(Message message) {
                if (message != null) {
                    bind(message);
                    metadata.isRead = true;
                }
            }
        });
    }

    private void bind(final Message message) {
        // These styles are restored first, so a colour the previous template set does not remain
        // when this template leaves it unset.
        for (int i = 0; i < STYLED_IDS.length; i++) {
            View view = findViewById(STYLED_IDS[i]);
            view.setBackground(layoutBackgrounds[i]);
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(layoutTextColors[i]);
            }
        }
        TextView titleView = (TextView) findViewById(ResourceIds.IdRes.title);
        TextView messageView = (TextView) findViewById(ResourceIds.IdRes.msgTextview);
        titleView.setText(message.title);
        messageView.setText(message.body);

        ImageView imageView = (ImageView) findViewById(ResourceIds.IdRes.mainImage);
        // The image, its tag, the spinner and all the buttons are cleared before the template
        // check, so a message without template data shows only its text.
        imageView.setImageDrawable(null);
        imageView.setTag(null);
        findViewById(ResourceIds.IdRes.in_app_image_download_progress).setVisibility(View.GONE);
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            findViewById(BUTTON_IDS[i]).setVisibility(View.GONE);
        }
        if (message.templateData == null) {
            return;
        }
        setColor(titleView, message.templateData.titleColor);
        setColor(messageView, message.templateData.msgColor);
        if (!TextUtils.isEmpty(message.templateData.canvasBackgroundColor)) {
            findViewById(ResourceIds.IdRes.in_app_scroll_view).setBackgroundColor(Color.parseColor(message.templateData.canvasBackgroundColor));
        }
        // The tag holds the URL this message wants, possibly null or empty; ImageTask compares
        // against it when its download ends, so a stale image is not drawn over a newer message.
        imageView.setTag(message.templateData.imageUrl);
        if (!TextUtils.isEmpty(message.templateData.imageUrl)) {
            new ImageTask(message.templateData.imageUrl, imageView).execute();
        }
        // At most BUTTON_IDS.length buttons are shown: a template with five buttons fills the
        // three views and the other two are dropped.
        for (int i = 0; message.templateData.buttons != null && i < Math.min(BUTTON_IDS.length, message.templateData.buttons.size()); i++) {
            final Button button = message.templateData.buttons.get(i);
            TextView buttonView = (TextView) findViewById(BUTTON_IDS[i]);
            buttonView.setVisibility(View.VISIBLE);
            buttonView.setText(button.title);
            setColor(buttonView, button.titleColor);
            if (!TextUtils.isEmpty(button.backgroundColor)) {
                buttonView.setBackgroundColor(Color.parseColor(button.backgroundColor));
            }
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClicked(message, button);
                }
            });
        }
    }

    /**
     * A null or empty colour keeps the colour that bind restored from the layout.
     */
    private static void setColor(TextView view, String color) {
        if (!TextUtils.isEmpty(color)) {
            view.setTextColor(Color.parseColor(color));
        }
    }

    private void onButtonClicked(Message message, Button button) {
        // The status stays NotProvided when there is no action, becomes CallSuccessfull when an
        // activity opens the link, and becomes CallFailed when no activity can handle it.
        Constants.DeeplinkStatus status = Constants.DeeplinkStatus.PyzeDeepLinkNotProvided;
        if (!TextUtils.isEmpty(button.action)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(button.action)));
                status = Constants.DeeplinkStatus.PyzeDeepLinkCallSuccessfull;
            } catch (ActivityNotFoundException e) {
                status = Constants.DeeplinkStatus.PyzeDeepLinkCallFailed;
            }
        }
        if (callback != null) {
            Pyze.MessageInfo info = new Pyze.MessageInfo();
            info.actionUrl = button.action;
            info.title = message.title;
            info.message = message.body;
            // message.templateData is non-null here, because bind wires buttons only after it has
            // found template data.
            info.imageUrl = message.templateData.imageUrl;
            info.dismissable = TextUtils.isEmpty(button.action);
            // The type follows the tab the button was tapped in and is sent as the enum's ordinal;
            // a button with no action is reported as dismissable.
            info.messageType = (previousTab ? Constants.PyzeInAppMessageType.PyzeInAppTypeRead
                    : Constants.PyzeInAppMessageType.PyzeInAppTypeUnread).ordinal();
            callback.onButtonClicked(status, info);
        }
        dismiss();
    }

    /**
     * Downloads one message image off the main thread; the spinner shows from the start of the
     * download until a matching result is drawn.
     */
    private class ImageTask extends AsyncTask<Void, Void, Bitmap> {
        private final String url;
        private final ImageView target;

        ImageTask(String url, ImageView target) {
            this.url = url;
            this.target = target;
        }

        @Override
        protected void onPreExecute() {
            findViewById(ResourceIds.IdRes.in_app_image_download_progress).setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try (InputStream in = new URL(url).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Logger.debug("In-app image can't be loaded: " + url);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The message shown may have changed meanwhile
            if (url.equals(target.getTag())) {
                // The spinner is hidden only by the download for the current message; a stale task
                // leaves the spinner and the image to the newer message.
                findViewById(ResourceIds.IdRes.in_app_image_download_progress).setVisibility(View.GONE);
                target.setImageBitmap(bitmap);
            }
        }
    }
}
