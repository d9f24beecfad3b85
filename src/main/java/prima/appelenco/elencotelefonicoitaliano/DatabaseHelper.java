/*
 * Creates and versions the SQLite file database.db, whose one table, ricerche, holds search
 * entries with an autoincrement _id, the searched element and its date as text.
 */
package prima.appelenco.elencotelefonicoitaliano;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "database.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table ricerche (_id integer primary key autoincrement, element text not null, date text not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so stored history is lost, not migrated.
        db.execSQL("DROP TABLE IF EXISTS ricerche");
        onCreate(db);
    }

}
