/*
 * Fills list rows from a notes cursor with the note text, passed through StringUtils.truncate, and
 * a formatted date. The adapter is built without a cursor, so it shows nothing until one is
 * supplied. Each view made in newView carries a holder in its tag, which bindView reuses.
 */
package com.branelor.modules.notes;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branelor.ResourceIds;
import com.branelor.util.DateUtils;
import com.branelor.util.PageStyleUtils;
import com.branelor.util.StringUtils;

import java.util.Date;

public class NotesListAdapter extends CursorAdapter {

	private LayoutInflater inflater;
	private Bundle pageStyle;

	public NotesListAdapter(Context context, Bundle pageStyle) {
		// Flags of 0 register no content observer, so the list changes only when a new cursor is
		// given.
		super(context, null, 0);

		inflater = LayoutInflater.from(context);
		this.pageStyle = pageStyle;
	}

	private static class ViewHolder {
		public TextView titleView;
		public TextView dateView;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(ResourceIds.layout.notes_list_item, parent, false);

		// Caches both TextViews and applies the page style once per inflated row, so binding does
		// no lookups.
		ViewHolder holder = new ViewHolder();

		holder.titleView = (TextView) view.findViewById(ResourceIds.id.title_text);
		holder.dateView = (TextView) view.findViewById(ResourceIds.id.date_text);

		PageStyleUtils.applyStyle(holder.titleView, pageStyle);
		PageStyleUtils.applyStyle(holder.dateView, pageStyle);

		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();

		// Expects the cursor to have text and date columns, as queryAllNotes returns.
		String text = cursor.getString(cursor
				.getColumnIndex("text"));
		holder.titleView.setText(StringUtils.truncate(text, 200));

		Date date = new Date(cursor.getLong(cursor
				.getColumnIndex("date")));

		holder.dateView.setText(DateUtils
				.formatDate(context, date));
	}
}
