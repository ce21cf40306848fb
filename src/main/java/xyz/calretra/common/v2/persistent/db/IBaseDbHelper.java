package xyz.calretra.common.v2.persistent.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import xyz.calretra.common.v2.model.IDatabaseModel;

/** A database of the tables a subclass accepts, named by the subclass and a suffix. */
public abstract class IBaseDbHelper {
    private final Context context;
    private final String suffix;
    private SQLiteOpenHelper openHelper;

    public IBaseDbHelper(Context context, String suffix) {
        this.context = context.getApplicationContext();
        this.suffix = suffix;
    }

    public abstract String createDBNameWithoutSuffix();

    public abstract List<Class<? extends IDatabaseModel>> acceptTable();

    public synchronized SQLiteDatabase getDatabase() {
        if (openHelper == null) {
            openHelper = new SQLiteOpenHelper(context, createDBNameWithoutSuffix() + "_" + suffix + ".db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    for (Class<? extends IDatabaseModel> table : acceptTable()) {
                        try {
                            db.execSQL("CREATE TABLE " + table.getSimpleName() + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                    + table.newInstance().columns() + ")");
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return openHelper.getWritableDatabase();
    }
}
