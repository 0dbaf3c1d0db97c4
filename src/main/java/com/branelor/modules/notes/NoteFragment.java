/*
 * Edits a single note stored through NotesDatabaseHelper. onCreate takes the note id from the
 * arguments or from saved state, opens the database and loads the stored text and date.
 * onCreateView then shows them. saveNote writes edits back when the fragment pauses, when its page
 * is hidden, or when back is pressed on an existing note. An id of -1 marks a note not yet in the
 * database: the first non-empty save inserts it and keeps the returned id, so later saves update
 * that same row. The helper opened in onCreate is closed in onDestroy.
 */
package com.branelor.modules.notes;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.app.Fragment;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.branelor.App;
import com.branelor.PageHost;
import com.branelor.ResourceIds;
import com.branelor.theme.ThemeHelper;
import com.branelor.util.DateUtils;
import com.branelor.util.PageStyleUtils;
import com.branelor.widget.NotifyingEditText;

import java.util.Date;

public class NoteFragment extends Fragment
{
	public interface OnNoteSavedListener
	{
		void onNoteSaved(NoteFragment noteFragment, long noteId, String text, Date date);
	}
	
	/**
	 * -1 means the note has no row yet; saveNote and onCreate both branch on it.
	 */
	private long noteId = -1;
	private NotesDatabaseHelper database;
	
	private TextView dateView;
	private TextView relativeDateView;
	private NotifyingEditText editText;
	/**
	 * Text as last read from or written to the database. saveNote compares the editor against it
	 * to skip writes when nothing changed.
	 */
	private String savedText = "";
	private Date modified = new Date();
	/**
	 * True when the fragment was opened with no note id. Such a fragment focuses the editor on
	 * resume and never calls the saved listener.
	 */
	private boolean isNew = false;
	private boolean suppressSave = false;
	private OnNoteSavedListener noteSavedListener;
	private Bundle pageStyle;

	public NoteFragment()
	{
	}

	public static NoteFragment newInstance(long noteId,
			String databaseName, Bundle pageStyle)
	{
		NoteFragment result = new NoteFragment();

		Bundle args = new Bundle();
		args.putLong("_id", noteId);
		args.putString("databaseName", databaseName);
		args.putBundle("PAGE_STYLE", pageStyle);
		result.setArguments(args);

		return result;
	}

	private void openDatabase()
	{
		String databaseName = null;
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			databaseName = bundle.getString("databaseName");
		}

		// A missing or blank name falls back to the default file, so every fragment opens some
		// database.
		if (databaseName == null || databaseName.trim().equals(""))
		{
			databaseName = "notes.db";
		}
		database = new NotesDatabaseHelper(getActivity(),
				databaseName);
	}

	private void saveNote()
	{
		String text = editText.getText().toString();

		if (noteId == -1 && text.length() == 0)
		{
			// Ignore blank new docs
			return;
		}

		if (text.equals(savedText))
		{
			// Do not save if nothing has changed
			return;
		}

		// When suppressed, the edit is not written and savedText keeps its old value, so a later
		// unsuppressed save still sees the change.
		if (suppressSave)
		{
			return;
		}

		Date date = new Date();
		// insertNote returns the new row id. Storing it turns every later save of this fragment
		// into an update instead of another insert.
		if (noteId == -1)
		{
			noteId = database.insertNote(text, date);
		} else
		{
			database.updateNote(noteId, text, date);
		}
		
		savedText = text;
		modified = date;
		// For a new note the first save still sets noteId, but onNoteSaved is not called.
		if (noteSavedListener != null && !isNew)
		{
			noteSavedListener.onNoteSaved(this, noteId, text, date);
		}
	}

	private void focusEditor()
	{
		editText.requestFocus();
	}

	private void hideKeyboard()
	{
		// Both guards matter because setUserVisibleHint can run when no activity or view is
		// attached.
		if (getActivity() == null)
			return;

		if (editText == null)
			return;

		InputMethodManager inputManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if (isNew)
		{
			focusEditor();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		saveNote();
	}

	@Override
	public void onDestroy()
	{
		if (database != null)
		{
			database.close();
		}
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View result = inflater.inflate(ResourceIds.layout.note, container, false);

		dateView = (TextView) result.findViewById(ResourceIds.id.date);
		relativeDateView = (TextView) result.findViewById(ResourceIds.id.relative_date);
		editText = (NotifyingEditText) result.findViewById(ResourceIds.id.text);
		
		if (getActivity() instanceof PageHost) {
			ThemeHelper.styleEditText(((PageHost) getActivity()).getThemeInfo(), editText);
		}
		
		PageStyleUtils.applyStyle(dateView, pageStyle);
		PageStyleUtils.applyStyle(relativeDateView, pageStyle);
		PageStyleUtils.applyStyle(editText, pageStyle);

		// Shows the stored date for an existing note, or for a new note the time the fragment was
		// constructed.
		dateView.setText(DateFormat.getMediumDateFormat(getActivity())
				.format(modified)
				+ " "
				+ DateFormat.getTimeFormat(getActivity()).format(
						modified));
		relativeDateView.setText(DateUtils.formatRelative(getActivity(),
				modified));

		editText.setText(savedText);

		editText
				.setOnKeyPreImeListener(new NotifyingEditText.OnKeyPreImeListener()
				{
					@Override
					public boolean onKeyPreIme(int keyCode, KeyEvent event)
					{
						// Back on a new note closes the parent fragment and consumes the key. On
						// an existing note it saves and returns false, so the key continues as
						// usual. Focus is cleared in both cases.
						if (keyCode == KeyEvent.KEYCODE_BACK)
						{
							boolean consumed = false;

							if (isNew)
							{
								Fragment parent = getParentFragment();
								if (parent != null)
								{
									// Close the pager when editing a new note
									App.closeFragment(parent);
									consumed = true;
								}
							} else
							{
								saveNote();
							}

							editText.clearFocus();

							return consumed;
						}
						return false;
					}
				});

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		
		if (bundle != null)
		{
			noteId = bundle.getLong("_id", noteId);
			// isNew comes only from the arguments; an id restored below does not change it.
			isNew = (noteId == -1);
			pageStyle = bundle
					.getBundle("PAGE_STYLE");
		}
		
		if (savedInstanceState != null)
		{
			// A restored id overrides the argument, so a note inserted before recreation is
			// reloaded rather than inserted again.
			noteId = savedInstanceState.getLong("STATE_CURRENT_NOTE_ID");
		}
		
		openDatabase();
		
		if (noteId != -1)
		{
			Cursor c = database.queryNote(noteId);
			// If the row is gone, the defaults stay: empty text and the current date.
			if (c.getCount() > 0)
			{
				modified = new Date(c.getLong(c.getColumnIndex("date")));
				savedText = c.getString(c.getColumnIndex("text"));
			}
			c.close();
		}
	}
	
	public void setNoteSavedListener(OnNoteSavedListener noteSavedListener)
	{
		this.noteSavedListener = noteSavedListener;
	}

	public void setSuppressSave(boolean suppressSave)
	{
		this.suppressSave = suppressSave;
	}
	
	public String getText()
	{
		// Returns null before onCreateView has run.
		return editText != null ? editText.getText().toString() : null;
	}

	public long getNoteId()
	{
		return noteId;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putLong("STATE_CURRENT_NOTE_ID", noteId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);

		// The editText check skips calls that arrive before the view exists; once it exists,
		// hiding the page saves the note and closes the keyboard.
		if (!isVisibleToUser && editText != null)
		{
			saveNote();
			hideKeyboard();
		}
	}

}
