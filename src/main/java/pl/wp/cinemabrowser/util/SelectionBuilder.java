/*
 * Accumulates a table name and AND-joined WHERE clauses with their arguments, then runs query,
 * update or delete on the given database with them. The state is never reset, so one builder
 * serves one statement, and table must be set before any of the three calls.
 */
package pl.wp.cinemabrowser.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Builds the table and the WHERE clause of a query, update or delete. Each where call adds one
 * clause joined with AND; an empty selection is ignored.
 */
public class SelectionBuilder {

    private String mTable;
    private final StringBuilder mSelection = new StringBuilder();
    private final ArrayList<String> mSelectionArgs = new ArrayList<String>();

    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    public SelectionBuilder where(String selection, String... selectionArgs) {
        // An empty or null selection also drops any arguments passed with it.
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        // Each clause is parenthesised so an OR inside it stays grouped. For example, where("a = ?
        // OR b = ?", "1", "2").where("c = ?", "3") gives (a = ? OR b = ?) AND (c = ?) with
        // arguments 1, 2, 3.
        mSelection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            mSelectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    private String getSelection() {
        // With no clauses the selection is null and the arguments are an empty array, so every row
        // matches.
        return mSelection.length() > 0 ? mSelection.toString() : null;
    }

    private String[] getSelectionArgs() {
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        return db.query(mTable, columns, getSelection(), getSelectionArgs(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(mTable, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(mTable, getSelection(), getSelectionArgs());
    }
}
