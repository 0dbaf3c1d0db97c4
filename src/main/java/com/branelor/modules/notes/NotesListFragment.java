package com.branelor.modules.notes;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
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

	private static boolean needsReset = false;

	private View rootView = null;
	private NotesDatabaseHelper database;
	private NotesListAdapter adapter;
	private String databaseName;
	private ActionMode actionMode;
	private Bundle pageStyle;
	
	private boolean suppressAutoClose = false;

	@Override
	public void J()
	{
		super.J();

		restartLoader();
	}

	public NotesListFragment()
	{
	}

	@Override
	public Loader<Cursor> a(int id, Bundle args)
	{
		return new CursorLoaderBase(s())
		{
			@Override
			protected Cursor loadCursor()
			{
				return database.queryAllNotes();
			}
		};
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		rootView = inflater.inflate(ResourceIds.layout.notes_list, container, false);
		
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
	public void a(Loader<Cursor> loader)
	{
		adapter.b(null);
	}

	@Override
	public void a(Loader<Cursor> loader, Cursor cursor)
	{
		adapter.b(cursor);
	}

	@Override
	public void a(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(ResourceIds.menu.notes, menu);
		super.a(menu, inflater);
	}

	@Override
	public void a(View view, Bundle savedInstanceState)
	{
		setupList();
		super.a(view, savedInstanceState);
	}

	@Override
	public void a(ListView l, View v, int position, long id)
	{
		super.a(l, v, position, id);

		openNote(position, id);
	}

	@Override
	public boolean a(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == ResourceIds.id.note_create_new)
		{
			createNote();
			return true;
		}
		return super.a(item);
	}

	@Override
	public void c(boolean isVisibleToUser)
	{
		if (!isVisibleToUser)
		{
			restartLoader();
		} else
		{
			finishActionMode();
		}
		super.c(isVisibleToUser);
	}

	public void setupList()
	{
		Bundle bundle = m();
		if (bundle != null)
		{
			pageStyle = bundle.getBundle("PAGE_STYLE");
		}

		PageStyleUtils.applyStyle(I(), pageStyle);
		
		resolveDatabaseName();
		database = new NotesDatabaseHelper(s(), databaseName);

		if (needsReset)
		{
			clearState();
			needsReset = false;
		}

		adapter = new NotesListAdapter(s(), pageStyle);
		a(adapter);
		
		b().setMultiChoiceModeListener(this);
		b().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		
		H().a(0, null, this);

		setTitle(ResourceIds.string.notes_title);
	}

	@Override
	public void g(boolean isVisibleToUser)
	{
		super.g(isVisibleToUser);

		if (!isVisibleToUser && !suppressAutoClose)
		{
			finishActionMode();
		}
	}

	@Override
	public void i()
	{
		if (database != null)
		{
			database.close();
		}
		super.i();
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	{
		if (item.getItemId() == ResourceIds.id.note_delete)
		{
			confirmDelete();
			return true;
		}

		return super.b(item);
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu)
	{
		actionMode = mode;
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(ResourceIds.menu.notes_context_menu, menu);
		
		ThemeHelper.styleMenu(c(), (android.support.v7.app.e) s(), menu);
		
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
		return false;
	}

	private void openNote(int index, long id)
	{
		Bundle bundle = new Bundle();

		bundle.putString("databaseName", databaseName);
		bundle.putInt("position", index);
		bundle.putLong(android.provider.BaseColumns._ID, id);
		bundle.putBundle("PAGE_STYLE", pageStyle);
		App.showFragment(
				new FragmentInfo(NotesPagerFragment.class
						.getName(), bundle), this);
	}

	private void updateActionTitle(ActionMode mode)
	{
		int checkedCount = b().getCheckedItemCount();
		mode.setTitle(checkedCount > 0 ? String.valueOf(checkedCount) : "");
	}

	private void resolveDatabaseName()
	{
		String storeId = null;
		Bundle bundle = m();
		if (bundle != null)
		{
			storeId = bundle.getString("storeId");
		}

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
		bundle.putString("databaseName", databaseName);
		bundle.putBundle("PAGE_STYLE", pageStyle);
		App.showFragment(
				new FragmentInfo(NotesPagerFragment.class
						.getName(), bundle), this);
	}

	private void confirmDelete()
	{
		NoteDeleteDialog.confirmDelete(s(), database, b()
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
		H().b(0, null, this);
	}

	private void clearState()
	{
	}

	private void finishActionMode()
	{
		if (actionMode != null)
		{
			actionMode.finish();
		}
	}
}
