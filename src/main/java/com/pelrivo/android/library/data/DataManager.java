package com.pelrivo.android.library.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Keeps data objects in SQLite. Each table holds one row per object: its id, parent, type
 * ("typ"), tag ("k1"), sort position and all its values as JSON. The "data" table is filled from
 * a raw JSON file when the database is created.
 */
public class DataManager extends SQLiteOpenHelper {
    private static final String TAG = DataManager.class.getSimpleName();
    private static final String[] TABLES = {"data", "alarm"};
    private final Context context;
    private final int initialDataResource;

    public DataManager(Context context, String databaseName, int initialDataResource) {
        super(context, databaseName, null, 1);
        this.context = context;
        this.initialDataResource = initialDataResource;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table + " (id TEXT PRIMARY KEY, parent TEXT, typ TEXT, k1 TEXT, sort INTEGER, vals TEXT)");
        }
        try (InputStream in = context.getResources().openRawResource(initialDataResource);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONArray rows = new JSONArray(scanner.next());
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                insert(db, "data", new BaseDataObject(row.getString("id"), row.optString("parent", null), null, toMap(row)));
            }
        } catch (Exception e) {
            Log.e(TAG, "could not load the initial data", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The rows of the "data" table with this type and parent, and this tag unless it is null,
     * ordered by sort position.
     */
    public <T extends BaseDataObject> List<T> getData(String typ, String parent, String k1, Class<T> type) {
        String sql = "SELECT * FROM data WHERE typ = ? AND parent = ?" + (k1 == null ? "" : " AND k1 = ?") + " ORDER BY sort";
        String[] args = k1 == null ? new String[]{typ, parent} : new String[]{typ, parent, k1};
        return read(getReadableDatabase().rawQuery(sql, args), type);
    }

    /**
     * Runs the query on the named database (this one is "db") and makes an object of the type of
     * each row.
     */
    public <T extends BaseDataObject> List<T> getDataByRawQuery(String database, String sql, Class<T> type) {
        return read(getReadableDatabase().rawQuery(sql, null), type);
    }

    /**
     * Stores the object in the table, replacing the row with the same id.
     */
    public void insertData(String table, BaseDataObject object) {
        insert(getWritableDatabase(), table, object);
    }

    private static void insert(SQLiteDatabase db, String table, BaseDataObject object) {
        ContentValues row = new ContentValues();
        row.put("id", object.getId());
        row.put("parent", object.getParent());
        row.put("typ", object.getValue("typ"));
        row.put("k1", object.getValue("k1"));
        String sort = object.getValue("sort");
        row.put("sort", sort == null ? null : Integer.valueOf(sort));
        row.put("vals", new JSONObject(object.getValues()).toString());
        db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static <T extends BaseDataObject> List<T> read(Cursor cursor, Class<T> type) {
        List<T> result = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Map<String, String> values = toMap(new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("vals"))));
                BaseDataObject base = new BaseDataObject(cursor.getString(cursor.getColumnIndexOrThrow("id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("parent")), null, values);
                result.add(type == BaseDataObject.class ? type.cast(base) : type.getConstructor(BaseDataObject.class).newInstance(base));
            }
        } catch (JSONException | ReflectiveOperationException e) {
            Log.e(TAG, "could not read " + type.getSimpleName(), e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private static Map<String, String> toMap(JSONObject json) throws JSONException {
        Map<String, String> values = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            values.put(key, json.getString(key));
        }
        return values;
    }
}
