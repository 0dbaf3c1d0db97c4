/*
 * Pages through the notes of one database with one NoteFragment per page, or shows a single empty
 * page for writing a new note. onCreate reads the database name, target note id and page style
 * from the arguments; an id of -1 puts the screen in new-note mode. In edit mode, onCreateView
 * loads the note ids in cursor order plus a shortened title for each, and the inner adapter serves
 * them as pages and titles. onNoteSaved updates the title map. Deleting a note removes its id,
 * then sets pendingRemovePosition around one notifyDataSetChanged so the adapter knows which pages
 * moved. The id list is written to saved state and restored in onActivityCreated.
 */
package com.branelor.modules.notes;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.LongSparseArray;
import android.support.v4.view.PagerTitleStrip;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.branelor.App;
import com.branelor.BaseFragment;
import com.branelor.ResourceIds;
import com.branelor.util.DisplayUtils;
import com.branelor.util.PageStyleUtils;
import com.branelor.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;

public class NotesPagerFragment extends BaseFragment implements
		NoteFragment.OnNoteSavedListener
{
	/**
	 * Pages come from the outer noteIds list and isNew flag, so changes to those fields appear
	 * after notifyDataSetChanged. The adapter remembers the primary page so menu actions can act
	 * on the note in view.
	 */
	private class NotePagerAdapter<T extends NoteFragment> extends
			FragmentPagerAdapter
	{
		private T currentFragment = null;

		public NotePagerAdapter(FragmentManager fm,
				boolean isNew)
		{
			super(fm);
		}

		@Override
		public int getItemPosition(Object object)
		{
			
			long noteId = ((NoteFragment) object).getNoteId();
			int index = noteIds.indexOf(noteId);
			
			// Outside a delete, pages never move, so every existing fragment is kept.
			if (pendingRemovePosition == -1) {
				return POSITION_UNCHANGED;
			}
			
			// During a delete, take ids [10,20,30] with position 1 (id 20) removed, leaving
			// [10,30]. Id 20 is not found, so its page is dropped. Id 10 at index 0 is below 1 and
			// stays unchanged. Id 30 reports its new index, 1.
			if (index == -1) {
				return POSITION_NONE;
			} else
				if (index < pendingRemovePosition) {
					return POSITION_UNCHANGED;
				} else {
					return index;
				}
		}

		@Override
		public Fragment getItem(int position)
		{
			// In new-note mode the single page gets id -1; otherwise it gets the id at this
			// position.
			return NoteFragment
					.newInstance(isNew ? -1 : noteIds.get(position),
							databaseName, pageStyle);
		}

		@Override
		public int getCount()
		{
			return isNew ? 1 : noteIds.size();
		}

		@Override
		public long getItemId(int position)
		{
			// FragmentPagerAdapter tags each page's fragment with this value, so using the note id
			// lets a surviving fragment be found again after pages shift.
			return isNew ? position : noteIds.get(position);
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object)
		{
			super.setPrimaryItem(container, position, object);

			// Each page that becomes primary is registered as the save listener, so its saves
			// reach onNoteSaved.
			currentFragment = (T) object;
			currentFragment
					.setNoteSavedListener(NotesPagerFragment.this);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// A new note has no page title, and its title strip is hidden.
			return isNew ? "" : titles.get(noteIds.get(position));
		}

		public T getCurrentFragment()
		{
			return currentFragment;
		}

	}

	private NotesDatabaseHelper database;
	private String databaseName;
	private LongSparseArray<String> titles = new LongSparseArray<String>();
	private ArrayList<Long> noteIds = new ArrayList<Long>(0);
	private ViewPager pager;
	private PagerTitleStrip titleStrip;
	private NotePagerAdapter<NoteFragment> adapter;
	/**
	 * -1 means no note was given, which makes the screen a new-note editor.
	 */
	private Long noteId = -1L;
	private boolean isNew = false;
	/**
	 * Number of characters kept for page titles; raised to 17 in landscape.
	 */
	private int titleLength = 11;
	private Bundle pageStyle;

	/**
	 * Holds the deleted position only while one notifyDataSetChanged runs; it is -1 at all other
	 * times.
	 */
	private int pendingRemovePosition = -1;

	public NotesPagerFragment()
	{
		super();
	}

	/**
	 * Rebuilds both the id list and the title map from a fresh query and closes the cursor
	 * afterwards; a cursor with no rows leaves both empty.
	 */
	private void loadNotes()
	{
		Cursor cur = database.queryAllNotes();

		noteIds = new ArrayList<Long>(cur.getCount());
		titles = new LongSparseArray<String>(cur.getCount());
		int idColumn = cur.getColumnIndex("_id");
		int textColumn = cur.getColumnIndex("text");

		if (cur.moveToFirst())
		{
			do
			{
				long id = cur.getLong(idColumn);
				noteIds.add(id);

				String title = StringUtils.truncate(
						cur.getString(textColumn), titleLength);
				titles.put(id, title);
			} while (cur.moveToNext());
		}
		cur.close();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View root = inflater.inflate(ResourceIds.layout.note_pager, container, false);
		adapter = new NotePagerAdapter<NoteFragment>(
				getChildFragmentManager(), noteId == -1);

		pager = (ViewPager) root.findViewById(ResourceIds.id.view_pager);
		
		PageStyleUtils.applyStyle(root, pageStyle);
		titleStrip = (PagerTitleStrip) root.findViewById(ResourceIds.id.pager_title_strip);
		PageStyleUtils.applyStyle(titleStrip, pageStyle);

		int screenTitle;
		if (isNew)
		{
			pager.setAdapter(adapter);
			titleStrip.setVisibility(View.GONE);
			pager.setCurrentItem(0);
			screenTitle = ResourceIds.string.notes_new_title;
		} else
		{
			loadNotes();
			pager.setAdapter(adapter);
			// If the requested id is not among the loaded notes, indexOf returns -1 and the first
			// page is shown.
			pager
					.setCurrentItem(Math.max(noteIds.indexOf(noteId), 0));
			screenTitle = ResourceIds.string.notes_edit_title;
		}

		setTitle(screenTitle);
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null)
		{
			databaseName = bundle
					.getString("databaseName");
			// The default is the field's current value of -1, so a bundle without _ID keeps
			// new-note mode.
			noteId = bundle.getLong(android.provider.BaseColumns._ID,
					noteId);
			pageStyle = bundle
					.getBundle("PAGE_STYLE");
		}

		// A missing or empty name falls back to notes.db, the same default file the list uses.
		if (StringUtils.isEmpty(databaseName))
		{
			databaseName = "notes.db";
		}

		database = new NotesDatabaseHelper(getActivity(),
				databaseName);
		isNew = noteId == -1L;

		// A screen that is wider than it is tall counts as landscape.
		if (DisplayUtils.getScreenWidth(getActivity()) > DisplayUtils
				.getScreenHeight(getActivity()))
		{
			// Wider title in landscape mode
			titleLength = 17;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		
		// Share and delete are offered only for existing notes.
		if (!isNew)
		{
			inflater.inflate(ResourceIds.menu.note, menu);
		}
	}

	@Override
	public void onNoteSaved(NoteFragment noteFragment, long noteId, String text, Date date)
	{
		// Only the title map changes; since no delete is pending, getItemPosition keeps every page
		// and only the strip text refreshes.
		titles.put(noteId, StringUtils.truncate(text, titleLength));
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == ResourceIds.id.note_share)
		{
			shareNote();
			return true;
		}
		if (itemId == ResourceIds.id.note_delete)
		{
			deleteCurrentNote();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void shareNote()
	{
		NoteFragment noteFragment = adapter.getCurrentFragment();
		// Nothing is shared when no page is primary yet or the page has no text.
		if (noteFragment == null)
		{
			return;
		}
		String text = noteFragment.getText();
		if (text == null)
		{
			return;
		}
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		// The subject is the first 30 characters of the text, and the body is the full text.
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, StringUtils.truncate(text,
				30));
		i.putExtra(android.content.Intent.EXTRA_TEXT, text);

		startActivity(Intent.createChooser(i, null));
	}

	private void deleteCurrentNote()
	{
		// The position and id are captured before the dialog opens, so the confirm handler removes
		// exactly the note that was shown.
		final int position = pager.getCurrentItem();
		final long id = noteIds.get(position);
		
		NoteDeleteDialog.confirmDeleteOne(getActivity(), database, id,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						titles.delete(id);
						noteIds.remove(position);
						
						// The page in view is the deleted note, so it is told to suppress saving
						// before the pager drops it.
						adapter.getCurrentFragment().setSuppressSave(true);
						
						// Check if last note was deleted
						if (noteIds.size() == 0)
						{
							// When no notes are left, the pager closes itself.
							App.closeFragment(NotesPagerFragment.this);
							return;
						}
						
						// Calculate the position of the note we should display
						// after deletion
						final int newIndex = Math.max(0,
								Math.min(position - 1, noteIds.size() - 1));

						// getItemPosition reads this marker while the pager recomputes its pages,
						// so it must be set only around this call.
						pendingRemovePosition = position;
						adapter.notifyDataSetChanged();
						pendingRemovePosition = -1;
						
						pager.setCurrentItem(newIndex, true);
					}
				});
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
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);

		// Bundle stores long[], so the Long objects are unboxed into a primitive array.
		long[] ids = new long[noteIds.size()];
		int ii = 0;
		for (Long id : noteIds)
		{
			ids[ii] = id;
			ii++;
		}
		bundle.putLongArray("noteIdsList", ids);
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        if (savedInstanceState != null)
        {
        	long[] ids = savedInstanceState.getLongArray("noteIdsList");
        	// An absent or empty saved array leaves the current list in place.
        	if (ids != null && ids.length != 0)
        	{
        		noteIds = new ArrayList<Long>(ids.length);
        		for (long id : ids)
        		{
        			noteIds.add(id);
        		}
        	}
        }
    }

}
