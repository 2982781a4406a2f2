/*
 * Groups static helpers for two private SharedPreferences files, SQLite schema checks, adding a
 * column, deleting and rebuilding the database, and calling a method by name through reflection.
 * Apart from addColumn, every helper catches its failures and returns null or false, or does
 * nothing, instead of throwing, so callers must check the results. resetDatabase fills
 * AdRepository.appContext, if it is empty, before it asks DatabaseHolder to reinitialize.
 */
package app.deviceid;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;

import app.common.PayTypeParser;

public abstract class SupportUtils {

    public static final PayTypeParser cache = new PayTypeParser(8);

    /**
     * Returns null when context is null or when opening the file throws. MODE_PRIVATE limits the
     * file to this app.
     */
    public static SharedPreferences getCcgPreferences(Context context) {
        SharedPreferences sp = null;
        if (context != null) {
            try {
                sp = context.getSharedPreferences("ccg_sp_config_file",
                        Context.MODE_PRIVATE);
            } catch (Throwable t) {
            }
        }
        return sp;
    }

    /**
     * Same contract as getCcgPreferences, but for the ncc_sp_config_file store.
     */
    public static SharedPreferences getNccPreferences(Context context) {
        SharedPreferences sp = null;
        if (context != null) {
            try {
                sp = context.getSharedPreferences("ncc_sp_config_file",
                        Context.MODE_PRIVATE);
            } catch (Throwable t) {
            }
        }
        return sp;
    }

    /**
     * Adds a TEXT column. Nothing here catches errors, so failures from execSQL, such as a column
     * name that already exists, reach the caller.
     */
    public static void addColumn(SQLiteDatabase db, String tableName,
            String columnName) {
        String sql = "alter table " + tableName + " add " + columnName + " TEXT";
        db.execSQL(sql);
    }

    /**
     * Deletes the database file and lets the holder set it up again.
     */
    public static void resetDatabase(Context context) {
        // A null context makes the reset do nothing, and any failure while deleting or
        // reinitializing is dropped without notice.
        if (context != null) {
            try {
                // The database file is looked up under the name held in AgentConfig.userAgent.
                File file = context
                        .getDatabasePath(AgentConfig.userAgent);
                if (file != null && file.exists()) {
                    file.delete();
                }
                // An existing appContext is kept. Otherwise the application context, not the
                // caller's, is stored before reinitialize runs.
                if (AdRepository.appContext == null) {
                    AdRepository.appContext = context
                            .getApplicationContext();
                }
                DatabaseHolder.database.reinitialize();
            } catch (Throwable t) {
            }
        }
    }

    public static boolean hasAvColumn(SQLiteDatabase db, String tableName) {
        boolean hasAvColumn = false;
        Cursor cursor = null;
        try {
            // Fetch no rows, only the column names
            cursor = db.query(tableName, null, null, null, null, null, null, "0");
            if (cursor != null) {
                // getColumnIndex returns -1 for a missing column. A table that has __av gives
                // true, and a table that does not exist makes query throw, so the method returns
                // false.
                if (cursor.getColumnIndex("__av") != -1) {
                    hasAvColumn = true;
                }
            }
        } catch (Exception npe) {
            return false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return hasAvColumn;
    }

    public static boolean tableExists(String tableName, SQLiteDatabase db) {
        boolean exists = false;
        Cursor cursor = null;
        try {
            // Counts sqlite_master rows of type table with the trimmed name, so " events " matches
            // a table named events. Views and indexes are not counted, and a null tableName throws
            // on trim, which gives false.
            cursor = db.query("sqlite_master", new String[]{
                    "count(*)"}, "type=? and name=?", new String[]{
                    "table", tableName.trim()}, null, null, null, null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    exists = true;
                }
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    public static Object invokeMethod(String className,
            Object obj, String method, Class[] parameterTypes, Object[] parameterValues) {
        Method declaredMethod = null;
        // Null or empty names skip the lookup. getDeclaredMethod finds only methods declared on
        // that exact class, not inherited ones, and a missing method leaves declaredMethod null.
        if (!TextUtils.isEmpty(className) && !TextUtils.isEmpty(method)) {
            Class declaredClass = loadClass(className);
            if (declaredClass != null) {
                try {
                    declaredMethod = declaredClass
                            .getDeclaredMethod(method, parameterTypes);
                } catch (Throwable th) {
                }
            }
        }
        if (declaredMethod != null) {
            try {
                // setAccessible lets private methods be called, and obj may be null for a static
                // method. A null result can mean failure or a method that returns null or void,
                // and callers cannot tell these apart.
                if (!declaredMethod.isAccessible()) {
                    declaredMethod.setAccessible(true);
                }
                return declaredMethod.invoke(obj, parameterValues);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Loads a class with the thread's context class loader, falling back to
     * this class's own loader.
     */
    public static Class loadClass(String className) {
        ClassLoader systemClassLoader = null;
        Class forName = null;
        try {
            ClassLoader threadClassLoader = Thread.currentThread()
                    .getContextClassLoader();
            if (threadClassLoader != null) {
                systemClassLoader = threadClassLoader;
            } else {
                systemClassLoader = SupportUtils.class
                        .getClassLoader();
            }
            // Passing true for initialize runs the class's static initializers when it first
            // loads.
            forName = Class.forName(className,
                    true, systemClassLoader);
        } catch (Throwable e) {
        }
        // Retries with this class's own loader when the first attempt failed. If both attempts
        // fail, null is returned.
        if (forName == null) {
            try {
                forName = Class.forName(className,
                        true, SupportUtils.class
                                .getClassLoader());
            } catch (Throwable e) {
            }
        }
        return forName;
    }
}
