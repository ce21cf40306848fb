package xyz.calretra.common.v2.persistent.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import xyz.calretra.common.v2.model.IDatabaseModel;

/** Inserts, reads and deletes the rows of one database. */
public class IBaseDBOperator {
    private final IBaseDbHelper dbHelper;

    public IBaseDBOperator(IBaseDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void insert(IDatabaseModel model) {
        model.setPrimaryID(dbHelper.getDatabase().insert(model.getClass().getSimpleName(), null, model.toContentValues()));
    }

    public void deleteByPrimaryKey(Class<?> table, long id) {
        dbHelper.getDatabase().delete(table.getSimpleName(), "id = ?", new String[]{String.valueOf(id)});
    }

    public <T extends IDatabaseModel> List<T> queryAll(Class<T> table) {
        List<T> rows = new ArrayList<>();
        try (Cursor cursor = dbHelper.getDatabase().query(table.getSimpleName(), null, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                T row = table.newInstance();
                row.setPrimaryID(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                row.fromCursor(cursor);
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }
}
