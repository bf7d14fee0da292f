/*
 * Provides city lookups from a bundled SQLite file. copyDBFile copies the asset into the app's
 * database path once. Each query then opens that copy read-only, reads name and pinyin rows into
 * City objects sorted by pinyin, and closes it. copyDBFile must have succeeded before any query,
 * or opening the file fails.
 */
package com.veltanix.zhxc.vendor.citylist.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltanix.zhxc.vendor.citylist.model.City;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市数据库：把assets里的china_cities.db复制到应用的数据库目录后查询
 */
public class DBManager {
    private static final String DB_NAME = "china_cities.db";
    private static final String TABLE_NAME = "city";
    private final Context context;
    private final File dbFile;

    public DBManager(Context context) {
        this.context = context;
        this.dbFile = context.getDatabasePath(DB_NAME);
    }

    public void copyDBFile() {
        if (dbFile.exists()) {
            return;
        }
        // Creates the databases directory if needed, because FileOutputStream does not create
        // parent directories.
        dbFile.getParentFile().mkdirs();
        try (InputStream is = context.getAssets().open(DB_NAME);
             OutputStream os = new FileOutputStream(dbFile)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = is.read(buffer)) > 0; ) {
                os.write(buffer, 0, n);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failed copy deletes the partial file, so the exists check won't skip the copy next
            // time.
            dbFile.delete();
        }
    }

    public List<City> getAllCities() {
        return query("select name, pinyin from " + TABLE_NAME + " order by pinyin", null);
    }

    public List<City> searchCity(String keyword) {
        // keyword is bound as a parameter, so quotes in it can't break the SQL, though % and _ in
        // it still act as wildcards; "bao" matches any name or pinyin containing bao.
        String like = "%" + keyword + "%";
        return query("select name, pinyin from " + TABLE_NAME + " where name like ? or pinyin like ? order by pinyin",
                new String[]{like, like});
    }

    private List<City> query(String sql, String[] args) {
        List<City> result = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                result.add(new City(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            db.close();
        }
        return result;
    }
}
