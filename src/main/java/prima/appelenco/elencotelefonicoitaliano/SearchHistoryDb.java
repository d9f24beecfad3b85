/*
 * Stores the user's search history in the ricerche table that DatabaseHelper creates. open() must
 * run first, because it creates the helper and the writable database that every other method uses.
 * close() releases them through the helper.
 */
package prima.appelenco.elencotelefonicoitaliano;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SearchHistoryDb {

    private SQLiteDatabase database;
    private DatabaseHelper helper;
    private Context context;

    public SearchHistoryDb(Context context) {
        this.context = context;
    }

    private ContentValues buildValues(String item, String date) {
        ContentValues values = new ContentValues();

        values.put("element", item);
        values.put("date", date.toString());

        return values;
    }

    // accessori per i database
    public void close() {
        helper.close();
    }

    // conta il numero di ricerche
    public int countSearches() {
        // Loads every row only to count them.
        Cursor cursor = database.rawQuery("SELECT * FROM ricerche", null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    // aggiunge un elemento al database
    public long insertSearch(String item, String date) {
        ContentValues values = buildValues(item, date);

        // Returns the new row id; insertOrThrow raises SQLException instead of returning -1 when
        // the insert fails.
        return database.insertOrThrow("ricerche", null, values);
    }

    // rimuove tutte le ricerche
    public void clearSearches() {
        database.delete("ricerche", null, null);
    }

    // elimina il primo elemento
    public void removeFirstSearch() {
        // With no ORDER BY, the row removed is simply the first one SQLite returns; an empty table
        // deletes nothing.
        Cursor cursor = database.query("ricerche", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            String rowId = cursor.getString(cursor.getColumnIndex("_id"));
            database.delete("ricerche", "_id=?", new String[]{rowId});
        }
        cursor.close();
    }

    // prende i dati dal database
    public Cursor getSearches() {

        // The caller owns the returned cursor and must close it; the _id column is included
        // because cursor adapters require it.
        return database.query("ricerche", new String[]{
                "_id",
                "element",
                "date"}, null, null, null, null, null);
    }

    // apertura del database in lettura e scrittura
    public SearchHistoryDb open() {
        helper = new DatabaseHelper(context);
        database = helper.getWritableDatabase();
        return this;
    }

}
