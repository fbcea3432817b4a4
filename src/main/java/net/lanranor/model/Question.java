/*
 * Models a question interaction with a moderation status and loads it from AppgradeDatabase,
 * either one by id or as a list for one on-going item filtered by status. Both loaders map the
 * row's columns onto the question and, when the row's bookmark_value is nonzero, store a "like"
 * Bookmark pointing back at the question id. The list loader also builds a minimal Person from the
 * author columns of the same row, so no extra query runs per question.
 */
package net.lanranor.model;

import android.database.Cursor;

import java.util.ArrayList;

import net.lanranor.database.AppgradeDatabase;

public class Question extends Interaction {

	public final static String ENTITY = "question";
	public static final String ONGOING = "question:ongoing";
	
	/**
	 * Stored in status; retrieveQuestionsByOnGoing passes one of them to the database as a filter
	 * and reads each row's value back.
	 */
	public static final int STATUS_PENDING = 0;
	public static final int STATUS_DECLINED = 1;
	public static final int STATUS_APPROVED = 2;
	public static final int STATUS_ANSWERED = 3;
	
	private Person person;
	private int status;
	private int comments;

	public Question() {
		super(ENTITY);
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getStatus() {
		return status;
	}

	public static Question retrieveQuestionById(long questionId) {
		// This query exposes the counts as like_count and comment_count, while the on-going query
		// names the same counts like and comment.
		Cursor cursor = AppgradeDatabase.getInstance().retrieveInteractionEntityById(ENTITY, questionId);
		cursor.moveToFirst();

		Question question = new Question();
		question.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		question.setInfo(cursor.getString(cursor.getColumnIndex("info")));
		question.setPubDate(cursor.getLong(cursor.getColumnIndex("pub_date")));
		question.setType(cursor.getString(cursor.getColumnIndex("type")));
		question.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
		question.setLikes(cursor.getInt(cursor.getColumnIndex("like_count")));
		question.setComments(cursor.getInt(cursor.getColumnIndex("comment_count")));

		Bookmark bookmark = new Bookmark();
		int value = cursor.getInt(cursor.getColumnIndex("bookmark_value"));
		Long bookmarkId = cursor.getLong(cursor.getColumnIndex("bookmark__id"));
		// A bookmark_value of 0 means no like, and the "like" key is then left absent. Example:
		// value 1 with bookmark__id 42 on question 17 stores Bookmark id 42, value 1, mode
		// "question", link "17", type "like".
		if (value != 0) {
			bookmark.setId(bookmarkId);
			bookmark.setValue(value);
			bookmark.setMode(ENTITY);
			bookmark.setLink(String.valueOf(question.getId()));
			bookmark.setType("like");
			question.getBookmarks().put("like", bookmark);
		}

		cursor.close();

		return question;
	}

	public static ArrayList<Question> retrieveQuestionsByOnGoing(long onGoingId, int status) {
		Cursor cursor = AppgradeDatabase.getInstance().retrieveQuestionsByOnGoingId(onGoingId, status);

		ArrayList<Question> questionList = new ArrayList<Question>();
		// moveToNext starts before the first row, so every row is visited and an empty result
		// gives an empty list.
		while (cursor.moveToNext()) {
			Question question = new Question();
			question.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			question.setInfo(cursor.getString(cursor.getColumnIndex("info")));
			question.setFromPerson(cursor.getLong(cursor.getColumnIndex("from_person")));
			question.setLikes(cursor.getInt(cursor.getColumnIndex("like")));
			question.setComments(cursor.getInt(cursor.getColumnIndex("comment")));
			question.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			
			// Only id and name are filled, taken from the joined columns of this row; other Person
			// fields stay unset.
			Person person = new Person();
			person.setId(cursor.getLong(cursor.getColumnIndex("from_person")));
			person.setName(cursor.getString(cursor.getColumnIndex("name")));
			question.setPerson(person);
			
			Bookmark bookmark = new Bookmark();
			int value = cursor.getInt(cursor.getColumnIndex("bookmark_value"));
			Long bookmarkId = cursor.getLong(cursor.getColumnIndex("bookmark__id"));
			if (value != 0) {
				bookmark.setId(bookmarkId);
				bookmark.setValue(value);
				bookmark.setMode(ENTITY);
				bookmark.setLink(String.valueOf(question.getId()));
				bookmark.setType("like");
				question.getBookmarks().put("like", bookmark);
			}

			questionList.add(question);
		}
		
		cursor.close();
		return questionList;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments; 
	}

	public Person getPerson() {
		return person;
	}

	public void setPerson(Person person) {
		this.person = person;
	}
}
