package com.branelor.modules.notes;

import static com.branelor.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branelor.FragmentInfo;
import com.branelor.PageHost;
import com.branelor.R;
import com.branelor.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotesTest
{
	private NotesDatabaseHelper database;
	private ActivityController<PageHost> controller;
	private PageHost host;

	@Before
	public void setUp()
	{
		// The list page reads these notes, so notes added here show up in its rows.
		database = new NotesDatabaseHelper(RuntimeEnvironment.getApplication(), "notes.db");
	}

	private long addNote(String text, long minutesAgo)
	{
		// The date is minutesAgo before now, so a larger value is an older note and sorts lower in
		// the list.
		return database.insertNote(text, new Date(System.currentTimeMillis() - minutesAgo * 60000));
	}

	private void openList()
	{
		controller = Screens.launch(new FragmentInfo(NotesListFragment.class.getName(), null));
		host = controller.get();
	}

	private ListView list()
	{
		return host.findViewById(android.R.id.list);
	}

	private List<String> rows()
	{
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list().getChildCount(); i++)
		{
			// Only rows the ListView has laid out are children, so lists here stay short.
			rows.add(((TextView) list().getChildAt(i).findViewById(R.id.title_text)).getText().toString());
		}
		return rows;
	}

	private String rowDate(int position)
	{
		return ((TextView) list().getChildAt(position).findViewById(R.id.date_text)).getText().toString();
	}

	private void tapRow(int position)
	{
		list().performItemClick(list().getChildAt(position), position, list().getItemIdAtPosition(position));
		idle();
	}

	private void clickMenu(int id)
	{
		assertTrue(shadowOf(host).clickMenuItem(id));
		idle();
	}

	private ViewPager pager()
	{
		return host.findViewById(R.id.view_pager);
	}

	private EditText editor()
	{
		// The pager's last child is taken as the page on screen.
		ViewGroup page = (ViewGroup) pager().getChildAt(pager().getChildCount() - 1);
		return page.findViewById(R.id.text);
	}

	private String stripTitle(int index)
	{
		ViewGroup strip = host.findViewById(R.id.pager_title_strip);
		// Strip children 0, 1 and 2 hold the previous, current and next page titles.
		return ((TextView) strip.getChildAt(index)).getText().toString();
	}

	private void confirm(String expectedMessage)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(expectedMessage, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private void back()
	{
		Screens.back(host);
	}

	private List<String> rowsAfterBack()
	{
		back();
		return rows();
	}

	/** The saved text and date of a note, or null when it is not saved. */
	private String note(long id)
	{
		Cursor cursor = database.queryNote(id);
		// Text and date millis are joined by "@", so a resaved note shows a new date.
		String note = cursor.getCount() == 0 ? null
				: cursor.getString(cursor.getColumnIndex("text")) + "@" + cursor.getLong(cursor.getColumnIndex("date"));
		cursor.close();
		return note;
	}

	private int noteCount()
	{
		Cursor cursor = database.queryAllNotes();
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@After
	public void tearDown()
	{
		database.close();
	}

	@Test
	public void listShowsNotesNewestFirstWithTruncatedTextAndDate()
	{
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 30; i++)
		{
			longText.append("long text ");
		}
		addNote("older", 60);
		addNote(longText.toString(), 1);
		openList();

		assertEquals("Notes", host.getTitle());
		assertEquals(2, rows().size());
		// Thirty copies of "long text " make 300 characters. A row shows the first 200 followed by
		// an ellipsis.
		assertEquals(longText.substring(0, 200) + "\u2026", rows().get(0));
		assertEquals("older", rows().get(1));
		assertFalse(rowDate(1).isEmpty());
	}

	@Test
	public void newNoteIsSavedWhenLeftAndShownInTheList()
	{
		addNote("first", 5);
		openList();

		clickMenu(R.id.note_create_new);
		assertEquals("New note", host.getTitle());
		assertEquals("", editor().getText().toString());
		editor().setText("a new note");
		// The back key while editing a new note closes the pager
		editor().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();

		assertEquals("Notes", host.getTitle());
		assertEquals(List.of("a new note", "first"), rows());
	}

	@Test
	public void blankNewNoteIsNotSaved()
	{
		openList();
		clickMenu(R.id.note_create_new);
		// Leaving a blank new note saves nothing.
		assertEquals(List.of(), rowsAfterBack());
		assertEquals(0, noteCount());
	}

	@Test
	public void newNoteIsSavedWhenTheAppPauses()
	{
		openList();
		clickMenu(R.id.note_create_new);
		editor().setText("typed before pause");
		// Pausing saves the typed text before the note is left.
		controller.pause().resume();
		idle();

		assertEquals(List.of("typed before pause"), rowsAfterBack());
	}

	@Test
	public void tappingANoteOpensThePagerWhereEditsAreSavedAndTitlesFollow()
	{
		long older = addNote("older note", 60);
		addNote("newest note", 30);
		openList();
		String oldDate = rowDate(1);

		tapRow(1);
		assertEquals("Edit note", host.getTitle());
		assertEquals(1, pager().getCurrentItem());
		assertEquals("older note", editor().getText().toString());
		assertEquals("newest note", stripTitle(0));
		assertEquals("older note", stripTitle(1));

		editor().setText("edited");
		// Paging away from an edited note saves it at once, before the list is shown again.
		pager().setCurrentItem(0);
		idle();
		assertEquals("newest note", editor().getText().toString());
		assertEquals("edited", stripTitle(2));
		assertTrue(note(older).startsWith("edited@"));

		assertEquals(List.of("edited", "newest note"), rowsAfterBack());
		// The edited note gets a new date, so it moves to the top of the list.
		assertFalse(oldDate.equals(rowDate(0)));
	}

	@Test
	public void shareSendsTheNoteText()
	{
		addNote("share me", 1);
		openList();
		tapRow(0);

		clickMenu(R.id.note_share);
		Intent chooser = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("share me", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void deleteShowsANeighbourAndClosesThePagerWithTheLastNote()
	{
		long a = addNote("a", 3);
		long b = addNote("b", 2);
		long c = addNote("c", 1);
		openList();
		tapRow(1); // b

		clickMenu(R.id.note_delete);
		confirm("Delete this note?");
		assertNull(note(b));
		// The list is c, b, a, newest first. Deleting b at index 1 shows c at index 0, and
		// deleting c then shows a.
		assertEquals(0, pager().getCurrentItem());
		assertEquals("c", editor().getText().toString());

		clickMenu(R.id.note_delete);
		confirm("Delete this note?");
		assertEquals("a", editor().getText().toString());

		clickMenu(R.id.note_delete);
		confirm("Delete this note?");
		assertNull(note(a));
		assertNull(note(c));
		assertEquals("Notes", host.getTitle());
		// Deleting the last note removes the pager instead of leaving it empty.
		assertNull(host.findViewById(R.id.view_pager));
		assertEquals(0, rows().size());
	}

	@Test
	public void checkedNotesAreCountedAndDeletedTogether()
	{
		addNote("one", 3);
		addNote("two", 2);
		addNote("three", 1);
		openList();
		ActionMode[] mode = new ActionMode[1];
		Window.Callback callback = host.getWindow().getCallback();
		// Wraps the window callback to catch the action mode that the list starts. Every call
		// still reaches the original callback.
		host.getWindow().setCallback((Window.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Window.Callback.class }, (proxy, method, args) -> {
					if (method.getName().equals("onActionModeStarted"))
					{
						mode[0] = (ActionMode) args[0];
					}
					return method.invoke(callback, args);
				}));

		list().setItemChecked(0, true);
		list().setItemChecked(2, true);
		assertNotNull(mode[0]);
		// The action mode's title is the number of checked rows.
		assertEquals("2", mode[0].getTitle());

		mode[0].getMenu().performIdentifierAction(R.id.note_delete, 0);
		confirm("Delete 2 notes?");
		assertEquals(List.of("two"), rows());
	}

	@Test
	public void unchangedNoteIsNotSavedAgain()
	{
		long id = addNote("unchanged", 60);
		String saved = note(id);
		openList();
		tapRow(0);

		assertEquals(List.of("unchanged"), rowsAfterBack());
		// The saved text and date are unchanged, so opening and leaving a note does not resave it.
		assertEquals(saved, note(id));
	}

	@Test
	public void deletingTheFirstNoteShowsTheNextAndMovesTheOthersUp()
	{
		addNote("a", 3);
		addNote("b", 2);
		long c = addNote("c", 1);
		openList();
		tapRow(0); // c
		editor().setText("c edited");

		clickMenu(R.id.note_delete);
		confirm("Delete this note?");
		assertEquals(0, pager().getCurrentItem());
		assertEquals("b", editor().getText().toString());
		// The first page has no previous page, so strip child 0 is empty.
		assertEquals(List.of("", "b", "a"), List.of(stripTitle(0), stripTitle(1), stripTitle(2)));
		pager().setCurrentItem(1);
		idle();
		assertEquals("a", editor().getText().toString());

		// The deleted note's typed text is not saved again
		assertEquals(List.of("b", "a"), rowsAfterBack());
		assertNull(note(c));
	}
}
