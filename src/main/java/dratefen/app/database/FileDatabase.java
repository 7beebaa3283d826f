/*
 * Manages a SQLite table, files, that maps a fid key to a filesize string. insert, delete,
 * queryAll and updateVote all hold the same lock. Each one opens the database through openDatabase
 * and closes it through closeDatabase, so no connection stays open between calls.
 */
package dratefen.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import dratefen.app.utils.CommonUtil;

import dratefen.app.DratefenApp;

import java.util.HashMap;

/**
 * Single shared wrapper around "dratefen.db"; every public operation opens the database and
 * closes it again before returning.
 */
public final class FileDatabase
{
  private SqliteHelper helper = null;
  private Context context = null;
  /**
   * Empty array used only as the monitor that serializes every open/use/close sequence.
   */
  private byte[] lock = new byte[0];
  private SQLiteDatabase database = null;
  
  private static FileDatabase instance;
  
  final class SqliteHelper extends SQLiteOpenHelper
  {
    public SqliteHelper(final Context context)
    {
      // Version 7. When an older database is opened, onUpgrade runs.
      super(context, "dratefen.db", null, 7);
      CommonUtil.logDebug("DratefenDatabase", "SqliteHelper");
    }
    
    @Override
    public final void onCreate(final SQLiteDatabase db)
    {
      CommonUtil.logDebug("DratefenDatabase", "+++++++++++++++onCreate CREATE TABLE " + "files");
      db.execSQL("CREATE TABLE files( fid varchar(32) PRIMARY KEY, filesize varchar(20));");
    }
    
    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion)
    {
      CommonUtil.logDebug("DratefenDatabase", "onUpgrade");
      // Drops two other table names along with files but recreates only files, so all stored rows
      // are lost on upgrade.
      db.execSQL("DROP TABLE IF EXISTS " + "cache_article");
      db.execSQL("DROP TABLE IF EXISTS " + "userInfo");
      db.execSQL("DROP TABLE IF EXISTS " + "files");
      onCreate(db);
    }
  }
  
  private FileDatabase(final Context context)
  {
    this.context = context;
    this.helper = new SqliteHelper(this.context);
  }
  
  public static FileDatabase getInstance()
  {
    FileDatabase instance = null;
    
    try
    {
      // Built lazily from DratefenApp.appContext. If construction throws, the exception is printed
      // and null is returned.
      if (FileDatabase.instance == null)
        FileDatabase.instance = new FileDatabase(DratefenApp.appContext);
      
      instance = FileDatabase.instance;
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    return instance;
  }
  
  public final long insert(String table, HashMap<String, String> args)
  {
    CommonUtil.logDebug("DratefenDatabase","+++++++++++++++++insert+++++++++++"+table);
    ContentValues values = new ContentValues();
    for (String key: args.keySet()) {
      values.put(key, args.get(key));
    }
    // 0 means the replace ran without an exception and -1 means something threw. The row id from
    // replace is not returned.
    long insertStatus = 0;// insert ok
    synchronized (lock) {
    try
    {
      openDatabase();
      CommonUtil.logDebug("DratefenDatabase","insert sdb:"+database);
      if (database != null) {
    	CommonUtil.logDebug("DratefenDatabase","insert sdb open:"+database.isOpen());
      	if (!database.isOpen()) {
          openDatabase();
          CommonUtil.logDebug("DratefenDatabase","insert sdb open2:"+database.isOpen());
        }
      }
      // replace inserts a new row or overwrites the row with the same fid primary key. Inserting
      // fid "a" twice leaves one row holding the latest filesize.
      database.replace(table, null, values);
      
    } catch (Exception e) {
      insertStatus = -1;
      e.printStackTrace();
    } finally {
    	CommonUtil.logDebug("DratefenDatabase","insert close");
    	// Runs even after a failure, so the database is closed on both paths.
    	closeDatabase();
    }
    }
    return insertStatus;
  }
  
  private boolean openDatabase() {
    // Reopens through the helper when the database was never opened or a previous closeDatabase
    // closed it. The return value is always true.
    if (database == null)
    {
    	database = helper.getWritableDatabase();
    }
    else
	{
	    if (!database.isOpen())
	      database = helper.getWritableDatabase();
	}
    return true;
  }
  
  private void closeDatabase() {
    CommonUtil.logDebug("DratefenDatabase", "close");
    if (database.isOpen())
      database.close();
  }
  
  public final void delete(String table, final String key)
  {
	CommonUtil.logDebugCaller("++++++++++++delete:"+key);
	synchronized(lock)
	{
	  openDatabase();
	  database.delete(table, "fid=? ", new String[] { key });
	  CommonUtil.logDebug("DratefenDatabase", "delete close");
	  closeDatabase();
	}
  }
  
  public final HashMap queryAll()
  {
    HashMap map = new HashMap();
    synchronized (lock)
    {
      openDatabase();
      // select * returns columns in table order, so column 0 is fid and column 1 is filesize. For
      // an empty table the cursor is already after the last row, which yields an empty map.
      Cursor cursor = database.rawQuery("select * from files", null);
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        map.put(cursor.getString(0), cursor.getString(1));
        
        cursor.moveToNext();
      }
      cursor.close();
      CommonUtil.logDebug("DratefenDatabase", "query close");
      closeDatabase();
    }
    return map;
  }
  
  public static void updateVote()
  {
    CommonUtil.logDebug("DratefenDatabase", "updateVote");
    HashMap values = new HashMap();
    values.put("state", "1");
    // Reads the static field directly, so getInstance must already have created the instance.
    FileDatabase db = instance;
    CommonUtil.logDebug("DratefenDatabase", "update");
    // only opens and closes the database; no row is changed
    new ContentValues();
    if (!values.keySet().iterator().hasNext()) {
      byte[] lock = db.lock;
    }
    synchronized (db.lock) {
    try
    {
      db.openDatabase();
    } catch (SQLiteException e) {
      return;
    } finally {
      CommonUtil.logDebug("DratefenDatabase", "update close");
      db.closeDatabase();
    }
    }
  }
}
