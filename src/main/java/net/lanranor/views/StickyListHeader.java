/*
 * Builds the section header row of a sticky list: a grey, padded horizontal layout holding one
 * bold text view in the app's section colour. Its static helper computes the letter that a cursor
 * row belongs under, which callers can show in that text view.
 */
package net.lanranor.views;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lanranor.AppgradeApplication;
import net.lanranor.util.StringNormalizer;

import java.util.Locale;

/**
 * Section header of a sticky list: one letter in mText.
 */
public class StickyListHeader extends LinearLayout {

	public TextView mText;

	public StickyListHeader(Context context) {
		super(context);
		// The base unit is 8dp in pixels. At density 2.0 it is 16 px, so the padding is 32 px on
		// the left, 16 px on the right and 8 px on the top and bottom.
		int padding = (int) (context.getResources().getDisplayMetrics().density * 8);

		setBackgroundColor(Color.rgb(238, 238, 238));
		setPadding(padding * 2, padding / 2, padding, padding / 2);

		mText = new TextView(context);
		mText.setTextColor(AppgradeApplication.listSectionColor);
		mText.setTypeface(Typeface.DEFAULT_BOLD);
		addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	/** The header letter of a row: the first letter of its normalized name, upper-cased. */
	public static String firstLetter(Cursor cursor, int position) {
		// This moves the caller's cursor and leaves it on that row.
		cursor.moveToPosition(position);
		String normalized = StringNormalizer.normalize(cursor.getString(cursor.getColumnIndex("name")));
		// A name that normalizes to empty gives "", so such rows share one empty header.
		// Upper-casing follows the device's default locale.
		return TextUtils.isEmpty(normalized) ? "" : normalized.substring(0, 1).toUpperCase(Locale.getDefault());
	}
}
