/*
 * Shows the notes returned by the database's queryAllNotes in a list and hands viewing, creating
 * and deleting notes to other screens. The arguments choose the database file and a page style.
 * setupList runs from onViewCreated and builds the database helper, the adapter, the modal
 * multi-choice list and loader 0, whose cursor the adapter swaps in. The loader is restarted on
 * resume, when the fragment is shown again and after a delete is confirmed, so the list follows
 * edits made on other screens. The open action mode is kept in a field so it can be closed when
 * the fragment is hidden or stops being visible.
 */
package com.branelor.modules.notes;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.app.LoaderManager;
import android.content.Loader;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.branelor.App;
import com.branelor.BaseListFragment;
import com.branelor.FragmentInfo;
import com.branelor.ResourceIds;
import com.branelor.theme.ThemeHelper;
import com.branelor.util.CursorLoaderBase;
import com.branelor.util.PageStyleUtils;

public class NotesListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		AbsListView.MultiChoiceModeListener
{
	public static final String TAG = "f";

	/**
	 * Static, so every instance shares it; when it is set, setupList calls clearState once and
	 * resets it to false.
	 */
	private static boolean needsReset = false;

	private View rootView = null;
	private NotesDatabaseHelper database;
	private NotesListAdapter adapter;
	private String databaseName;
	private ActionMode actionMode;
	private Bundle pageStyle;
	
	/**
	 * True for 500 ms after a view is restored from saved state; during that time
	 * setUserVisibleHint(false) leaves the action mode open.
	 */
	private boolean suppressAutoClose = false;

	@Override
	public void onResume()
	{
		super.onResume();

		// Reloading here picks up notes that were added, edited or deleted while this fragment was
		// paused.
		restartLoader();
	}

	public NotesListFragment()
	{
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// The query uses the database field, which setupList assigns before initLoader, so the
		// helper exists by the time loadCursor runs.
		return new CursorLoaderBase(getActivity())
		{
			@Override
			protected Cursor loadCursor()
			{
				return database.queryAllNotes();
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(ResourceIds.layout.notes_list, container, false);
		
		// Only a restored view gets the grace period; a fresh view leaves the flag false.
		if (savedInstanceState != null)
		{
			// Keep the action mode open for a moment while the fragment is re-created
			suppressAutoClose = true;
			rootView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					suppressAutoClose = false;
				}
			}, 500);
		}
		
		return rootView;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		// Dropping the cursor stops the adapter from reading one that the loader is about to
		// close.
		adapter.swapCursor(null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		adapter.swapCursor(cursor);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(ResourceIds.menu.notes, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// setupList needs getView and getListView, and both are available once onCreateView has
		// returned the root view.
		setupList();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);

		openNote(position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == ResourceIds.id.note_create_new)
		{
			createNote();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		// Showing the fragment again reloads the list; hiding it closes any open selection.
		if (!hidden)
		{
			restartLoader();
		} else
		{
			finishActionMode();
		}
		super.onHiddenChanged(hidden);
	}

	public void setupList()
	{
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			// pageStyle stays null when there are no arguments or no PAGE_STYLE entry, and it is
			// passed on unchanged to PageStyleUtils, the adapter and the screens opened from here.
			pageStyle = bundle.getBundle("PAGE_STYLE");
		}

		PageStyleUtils.applyStyle(getView(), pageStyle);
		
		resolveDatabaseName();
		// A new helper is created each time the view is set up, and onDestroyView closes it.
		database = new NotesDatabaseHelper(getActivity(), databaseName);

		if (needsReset)
		{
			clearState();
			needsReset = false;
		}

		adapter = new NotesListAdapter(getActivity(), pageStyle);
		setListAdapter(adapter);
		
		getListView().setMultiChoiceModeListener(this);
		// In modal multi-choice mode, checking a row starts the action mode, which is driven by
		// this fragment's MultiChoiceModeListener callbacks.
		getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		
		// initLoader reuses loader 0 if it already exists and otherwise calls onCreateLoader.
		getLoaderManager().initLoader(0, null, this);

		setTitle(ResourceIds.string.notes_title);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);

		// Leaving the page closes the selection, unless the fragment was re-created within the
		// last 500 ms.
		if (!isVisibleToUser && !suppressAutoClose)
		{
			finishActionMode();
		}
	}

	@Override
	public void onDestroyView()
	{
		if (database != null)
		{
			database.close();
		}
		super.onDestroyView();
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	{
		if (item.getItemId() == ResourceIds.id.note_delete)
		{
			confirmDelete();
			return true;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu)
	{
		// Kept so finishActionMode can close it from visibility changes; onDestroyActionMode
		// clears it.
		actionMode = mode;
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(ResourceIds.menu.notes_context_menu, menu);
		
		ThemeHelper.styleMenu(getContext(), getActivity(), menu);
		
		updateActionTitle(mode);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode)
	{
		actionMode = null;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position,
			long id, boolean checked)
	{
		updateActionTitle(mode);
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	{
		// Returning false tells the framework the menu did not change.
		return false;
	}

	private void openNote(int index, long id)
	{
		Bundle bundle = new Bundle();

		bundle.putString("databaseName", databaseName);
		bundle.putInt("position", index);
		// The pager chooses its starting page from this _ID value.
		bundle.putLong(android.provider.BaseColumns._ID, id);
		bundle.putBundle("PAGE_STYLE", pageStyle);
		App.showFragment(
				new FragmentInfo(NotesPagerFragment.class
						.getName(), bundle), this);
	}

	private void updateActionTitle(ActionMode mode)
	{
		int checkedCount = getListView().getCheckedItemCount();
		// The title is blank when nothing is checked; for example, three checked rows give the
		// title "3".
		mode.setTitle(checkedCount > 0 ? String.valueOf(checkedCount) : "");
	}

	private void resolveDatabaseName()
	{
		String storeId = null;
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			storeId = bundle.getString("storeId");
		}

		// A missing or blank storeId uses the default file; for example, storeId "work" gives
		// notes-work.db. The untrimmed id goes into the name.
		if (storeId == null || storeId.trim().equals(""))
		{
			databaseName = "notes.db";
		} else
		{
			databaseName = "notes-" + storeId + ".db";
		}
	}

	private void createNote()
	{
		Bundle bundle = new Bundle();
		// No _ID is put here, so the pager keeps its default id of -1 and opens in new-note mode.
		bundle.putString("databaseName", databaseName);
		bundle.putBundle("PAGE_STYLE", pageStyle);
		App.showFragment(
				new FragmentInfo(NotesPagerFragment.class
						.getName(), bundle), this);
	}

	private void confirmDelete()
	{
		// The ids of all checked rows go to the dialog, and the list reloads only when the
		// dialog's click listener fires.
		NoteDeleteDialog.confirmDelete(getActivity(), database, getListView()
				.getCheckedItemIds(), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				restartLoader();
			}
		});
	}

	private void restartLoader()
	{
		getLoaderManager().restartLoader(0, null, this);
	}

	private void clearState()
	{
	}

	private void finishActionMode()
	{
		// Does nothing when no action mode is open.
		if (actionMode != null)
		{
			actionMode.finish();
		}
	}
}
