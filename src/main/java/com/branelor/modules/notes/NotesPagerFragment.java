package com.branelor.modules.notes;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.LongSparseArray;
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
		public int a(Object object)
		{
			
			long noteId = ((NoteFragment) object).getNoteId();
			int index = noteIds.indexOf(noteId);
			
			if (pendingRemovePosition == -1) {
				return -1;
			}
			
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
		public Fragment a(int position)
		{
			return NoteFragment
					.newInstance(isNew ? -1 : noteIds.get(position),
							databaseName, pageStyle);
		}

		@Override
		public int b()
		{
			return isNew ? 1 : noteIds.size();
		}

		@Override
		public long b(int position)
		{
			return isNew ? position : noteIds.get(position);
		}
		
		@Override
		public void b(ViewGroup container, int position, Object object)
		{
			super.b(container, position, object);

			currentFragment = (T) object;
			currentFragment
					.setNoteSavedListener(NotesPagerFragment.this);
		}

		@Override
		public CharSequence c(int position)
		{
			return isNew ? "" : titles.a(noteIds.get(position));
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
	private com.branelor.modules.notes.NotesPagerFragment.NotePagerAdapter<NoteFragment> adapter;
	private Long noteId = -1L;
	private boolean isNew = false;
	private int titleLength = 11;
	private Bundle pageStyle;

	private int pendingRemovePosition = -1;

	public NotesPagerFragment()
	{
		super();
	}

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
				titles.b(id, title);
			} while (cur.moveToNext());
		}
		cur.close();
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View root = inflater.inflate(ResourceIds.layout.note_pager, container, false);
		adapter = new NotePagerAdapter<NoteFragment>(
				v(), noteId == -1);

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
			pager
					.setCurrentItem(Math.max(noteIds.indexOf(noteId), 0));
			screenTitle = ResourceIds.string.notes_edit_title;
		}

		setTitle(screenTitle);
		return root;
	}

	@Override
	public void a(Bundle savedInstanceState)
	{
		super.a(savedInstanceState);

		Bundle bundle = m();
		if (bundle != null)
		{
			databaseName = bundle
					.getString("databaseName");
			noteId = bundle.getLong(android.provider.BaseColumns._ID,
					noteId);
			pageStyle = bundle
					.getBundle("PAGE_STYLE");
		}

		if (StringUtils.isEmpty(databaseName))
		{
			databaseName = "notes.db";
		}

		database = new NotesDatabaseHelper(s(),
				databaseName);
		isNew = noteId == -1L;

		if (DisplayUtils.getScreenWidth(s()) > DisplayUtils
				.getScreenHeight(s()))
		{
			// Wider title in landscape mode
			titleLength = 17;
		}
	}

	@Override
	public void a(Menu menu, MenuInflater inflater)
	{
		super.a(menu, inflater);
		
		if (!isNew)
		{
			inflater.inflate(ResourceIds.menu.note, menu);
		}
	}

	@Override
	public void onNoteSaved(NoteFragment noteFragment, long noteId, String text, Date date)
	{
		titles.b(noteId, StringUtils.truncate(text, titleLength));
		adapter.c();
	}

	@Override
	public boolean a(MenuItem item)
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
		return super.a(item);
	}

	private void shareNote()
	{
		NoteFragment noteFragment = adapter.getCurrentFragment();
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
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, StringUtils.truncate(text,
				30));
		i.putExtra(android.content.Intent.EXTRA_TEXT, text);

		a(Intent.createChooser(i, null));
	}

	private void deleteCurrentNote()
	{
		final int position = pager.getCurrentItem();
		final long id = noteIds.get(position);
		
		NoteDeleteDialog.confirmDeleteOne(s(), database, id,
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						titles.c(id);
						noteIds.remove(position);
						
						adapter.getCurrentFragment().setSuppressSave(true);
						
						// Check if last note was deleted
						if (noteIds.size() == 0)
						{
							App.closeFragment(NotesPagerFragment.this);
							return;
						}
						
						// Calculate the position of the note we should display
						// after deletion
						final int newIndex = Math.max(0,
								Math.min(position - 1, noteIds.size() - 1));

						pendingRemovePosition = position;
						adapter.c();
						pendingRemovePosition = -1;
						
						pager.a(newIndex, true);
					}
				});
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
	public void e(Bundle bundle)
	{
		super.e(bundle);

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
    public void k(Bundle savedInstanceState)
    {
        super.k(savedInstanceState);
        
        if (savedInstanceState != null)
        {
        	long[] ids = savedInstanceState.getLongArray("noteIdsList");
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
