/*
 * Supplies storage locations for the app through one lazily created shared instance: a named
 * database file, the databases directory as a path string, and a private subway directory that is
 * created when absent.
 */
package app.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import java.io.File;

public class DatabasePaths {

    public static DatabasePaths instance;

    /**
     * Synchronized so that two threads calling this first cannot each build an instance, though
     * the public field can still be assigned directly.
     */
    public static synchronized DatabasePaths getInstance() {
        if (instance == null) {
            instance = new DatabasePaths();
        }
        return instance;
    }

    /**
     * DB 파일 가져오기
     */
    public File getDatabaseFile(Context ctx, String dbName) {
        return ctx.getDatabasePath(dbName);
    }

    /**
     * DB 파일 storage 경로 가져오기
     */
    public String getDatabaseDirectory(Context ctx) {
        return Environment.getDataDirectory() + "/data/" + ctx.getPackageName() + "/databases/";
    }

    /**
     * subway 데이터 저장 경로
     */
    public File getSubwayDirectory(Context context) {
        ContextWrapper cw = new ContextWrapper(context);
        // getDir creates the directory when needed, so the mkdirs branch below only runs if it
        // vanished after that call.
        File directory = cw.getDir("subway", Context.MODE_PRIVATE);

        if (!directory.exists()) {
            directory.mkdirs();
        }

        return directory;
    }

}
