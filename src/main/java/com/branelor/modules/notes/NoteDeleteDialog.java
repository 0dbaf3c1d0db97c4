/*
 * Asks the user to confirm before deleting one or more notes from the given database. On OK it
 * deletes every id in turn and then passes the click on to the caller's listener; Cancel only
 * dismisses the dialog.
 */
package com.branelor.modules.notes;

import android.content.Context;
import android.content.DialogInterface;
import android.app.AlertDialog;

import com.branelor.ResourceIds;

public class NoteDeleteDialog
{
	public static void confirmDeleteOne(Context ctx,
			final NotesDatabaseHelper db, long id,
			final DialogInterface.OnClickListener listener)
	{
		// Wraps the single id in a one-element array so both entry points share the same dialog
		// text choice and delete loop.
		confirmDelete(ctx, db, new long[] { id }, listener);
	}

	public static void confirmDelete(Context ctx, final NotesDatabaseHelper db,
			final long[] ids, final DialogInterface.OnClickListener listener)
	{
		int title;
		String message;
		// Two or more ids choose the plural title and a message formatted with the count (3 ids
		// put 3 into the string); one id, or an empty array, gets the singular wording.
		if (ids.length > 1)
		{
			title = ResourceIds.string.note_delete_multiple;
			message = ctx.getString(ResourceIds.string.note_delete_confirmation_multiple,
					ids.length);
		} else
		{
			title = ResourceIds.string.note_delete;
			message = ctx.getString(ResourceIds.string.note_delete_confirmation);
		}

		new AlertDialog.Builder(ctx).setMessage(message).setTitle(title).setCancelable(true)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						for (long id : ids)
						{
							db.deleteNote(id);
						}
						// The listener is optional and runs only after all deletes have been
						// issued, so the caller sees the updated table.
						if (listener != null)
						{
							listener.onClick(dialog, which);
						}
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				}).show();
	}

}
