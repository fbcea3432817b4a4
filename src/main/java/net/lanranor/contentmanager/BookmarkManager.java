/*
 * Records bookmark actions on entities, stores them locally, sends them to the server, and runs a
 * three-step sync for the current participant and event. The static saveAction methods build
 * Bookmark records stamped with the current time in seconds and the participant id.
 * saveActionAsync also updates the entity's bookmark map and the local database before it sends a
 * request. An instance made by init holds the event slug, and syncBookmarks runs three steps in
 * order: post the unsynced active bookmarks, delete the unsynced inactive ones, then fetch
 * bookmarks. A step that starts a request waits for finishPost or finishDelete before the next
 * step; a step with nothing to do moves on at once.
 */
package net.lanranor.contentmanager;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import net.lanranor.contentmanager.callback.SyncManagerCallback;
import net.lanranor.contentmanager.callback.delete.DeleteBookmarkCallback;
import net.lanranor.contentmanager.callback.get.BookmarkCallback;
import net.lanranor.contentmanager.callback.post.CreateBookmarkCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.model.Bookmark;
import net.lanranor.model.Entity;
import net.lanranor.model.User;

public class BookmarkManager implements SyncManagerCallback
{
  private String mEventSlug;


	/**
	 * An action of 1 adds or reactivates the bookmark for this type, and any other value removes
	 * it; active and value both take the action number.
	 */
	public static void saveActionAsync (Entity entity, String type, int action)
	{
		Bookmark bookmark = entity.getBookmarks().get(type);

		if (bookmark == null)
		{
			bookmark = new Bookmark();
			bookmark.setType(type);
		}
		bookmark.setActive(action);
		bookmark.setValue(action);
		bookmark.setMode(entity.getEntity());
		bookmark.setLink(String.valueOf(entity.getId()));
		// Times are kept in whole seconds, so 12345678 ms is stored as 12345; pubDate uses a
		// second Calendar read and may differ by a tick.
		bookmark.setLastUpdate(Calendar.getInstance(Locale.getDefault()).getTimeInMillis() / 1000);
		bookmark.setPubDate(Calendar.getInstance(Locale.getDefault()).getTimeInMillis() / 1000);

		// Register action as not sync
		bookmark.setIsSynced(false);
		bookmark.setFromPerson(User.getParticipantId());
		// The entity map, the local row and the server request are updated in this order, so the
		// UI-side map reflects the change before any network work.
		if (action == 1)
		{
			entity.getBookmarks().put(type, bookmark);
			AppgradeDatabase.getInstance().createBookmark(bookmark);
			RequestsManager.createBookmark(bookmark);
		}
		else
		{
			entity.getBookmarks().remove(type);
			// With id 0 only the local row is deleted and no request goes out. A nonzero id keeps
			// the row, now inactive and unsynced, which is exactly what
			// retrieveBookmarksNotSynced(0) selects on a later sync.
			if (bookmark.getId() == 0)
			{
				AppgradeDatabase.getInstance().deleteBookmark(bookmark);
			}
			else
			{
				AppgradeDatabase.getInstance().updateBookmark(bookmark);
				RequestsManager.deleteBookmark(bookmark);
			}
		}
	}

	/**
	 * Builds a new active bookmark with a name and info and sends it directly; the entity's
	 * bookmark map and the local database are left untouched.
	 */
	public static void saveActionSync (Entity entity, String type, String name, String info)
	{
		Bookmark bookmark = new Bookmark();

		bookmark.setType(type);
		bookmark.setName(name);
		bookmark.setInfo(info);
		bookmark.setMode(entity.getEntity());
		bookmark.setLink(String.valueOf(entity.getId()));
		bookmark.setLastUpdate(Calendar.getInstance(Locale.getDefault()).getTimeInMillis() / 1000);
		bookmark.setPubDate(Calendar.getInstance(Locale.getDefault()).getTimeInMillis() / 1000);
		bookmark.setIsSynced(false);
		bookmark.setActive(1);
		bookmark.setFromPerson(User.getParticipantId());

		RequestsManager.createBookmarkSync(bookmark);
	}

	/**
	 * Only the id is set on the bookmark sent for deletion; nothing changes locally.
	 */
	public static void saveActionSync (long idBookmark)
	{
		Bookmark bookmark = new Bookmark();
		bookmark.setId(idBookmark);
		RequestsManager.deleteBookmarkSync(bookmark);
	}


  public void syncBookmarks ()
  {
    stepPost();
  }

  private void stepPost ()
  {
    List<Bookmark> list = retrieveBookmarksNotSynced(1);
    if (list.size() > 0)
    {
      createBookmarks(list);
    }
    else
    {
      stepDelete();
    }
  }


  /**
   * Resumes the chain after the post request has ended by moving on to deletes.
   */
  @Override
  public void finishPost ()
  {
    stepDelete();
  }

  private void stepDelete ()
  {
    List<Bookmark> listBookmarkNotSynced = retrieveBookmarksNotSynced(0);
    if (listBookmarkNotSynced.size() > 0)
    {
      deleteBookmarks(listBookmarkNotSynced);
    }
    else
    {
      stepGet();
    }
  }

  /**
   * Resumes the chain after the delete request, or right away when no row had an id, by moving on
   * to the fetch.
   */
  @Override
  public void finishDelete ()
  {
    stepGet();
  }

  private void stepGet ()
  {
    getBookmarks();
  }


	/**
	 * The only place mEventSlug is set; an instance made with new has a null slug, and every sync
	 * query and request depends on it.
	 */
	public static BookmarkManager init (String eventSlug)
  {
    BookmarkManager ret = new BookmarkManager();
    ret.mEventSlug = eventSlug;
    return ret;
  }

  private void createBookmarks (List<Bookmark> bookmarkList)
	{
    // If no params come back, nothing is sent and finishPost is never called, so the whole sync
    // chain stops here.
    RequestParams params = RequestsManager.getRequestParamsForUser("", mEventSlug);
		if (hasAuthorization(params))
		{
      params.eventSlug = mEventSlug;
      params.request.createBookmark(params.userId, bookmarkList, params.filter, params.source, new CreateBookmarkCallback(params, bookmarkList, this));
		}
	}

	/**
	 * Authorization here only means the params object is non-null.
	 */
	private boolean hasAuthorization (RequestParams params)
	{
		if (params != null)
		{
			return true;
		}
		return false;
   
	}

	private List<Bookmark> retrieveBookmarksNotSynced (int active)
	{
		// A row matches only if sync is 0, active equals the argument and from_person is this
		// event's participant; the slug is bound as an argument while the numbers are
		// concatenated.
		String selectQuery = "SELECT * FROM bookmark WHERE sync = 0 AND active=" + active + " AND from_person = " + User.getParticipantId(mEventSlug)+ " AND event_slug = ?";
		Cursor cursor = AppgradeDatabase.mSqliteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(mEventSlug)});
		List<Bookmark> bookmarks = new ArrayList<>();
		// name, info and pubDate are not read back, so posted bookmarks carry only the columns set
		// below.
		while (cursor.moveToNext())
		{
			Bookmark bookmarkInfo = new Bookmark();
			bookmarkInfo.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			bookmarkInfo.setActive(cursor.getInt(cursor.getColumnIndex("active")));
			bookmarkInfo.setExtId(cursor.getString(cursor.getColumnIndex("ext_id")));
			bookmarkInfo.setMode(cursor.getString(cursor.getColumnIndex("mode")));
			bookmarkInfo.setLink(cursor.getString(cursor.getColumnIndex("link")));
			bookmarkInfo.setValue(cursor.getInt(cursor.getColumnIndex("value")));
			bookmarkInfo.setType(cursor.getString(cursor.getColumnIndex("type")));
			bookmarkInfo.setLastUpdate(cursor.getLong(cursor.getColumnIndex("last_update")));
			bookmarkInfo.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
			bookmarks.add(bookmarkInfo);
		}
		cursor.close();
		return bookmarks;
	}

	private void deleteBookmarks (List<Bookmark> bookmarkList)
	{
    RequestParams params = RequestsManager.getRequestParamsForUser("", mEventSlug);
		if (hasAuthorization(params))
		{
      params.eventSlug = mEventSlug;
			List<Long> list = new ArrayList<>();
			// Rows with id 0 are left out of the request while the full list still goes to the
			// callback; ids 0, 5 and 9 send [5, 9].
			for (int i = 0; i < bookmarkList.size(); i++)
			{
				if (bookmarkList.get(i).getId() != 0)
				{
					list.add(bookmarkList.get(i).getId());
				}
			}
			if (list.size() > 0)
			{
				params.request.deleteAllBookmark(params.userId, list, params.filter, params.source, new DeleteBookmarkCallback(params, bookmarkList, this));
			}
			else
			{
				// With only id-0 rows there is nothing to send, so the chain goes straight to the
				// fetch step.
				finishDelete();
			}
		}
	}

	private void getBookmarks ()
	{
		// Last step of the chain: it fetches every bookmark type except comment that changed since
		// the stored last update.
		RequestParams p = RequestsManager.getRequestParamsForUser("bookmark", mEventSlug);
		if (hasAuthorization(p))
		{
    p.eventSlug = mEventSlug;
		p.request.responseBookmark(p.userId, "type!='comment'", p.lastUpdate, p.source, new BookmarkCallback(p));
		}
	}
}
