package xyz.calretra.common.v2.model;

import android.content.ContentValues;
import android.database.Cursor;

/** A row of a table; the table is named after the class and has the primary key column "id". */
public interface IDatabaseModel {
    /** The columns after "id", e.g. "key TEXT, data BLOB". */
    String columns();

    ContentValues toContentValues();

    void fromCursor(Cursor cursor);

    long getPrimaryID();

    void setPrimaryID(long id);
}
