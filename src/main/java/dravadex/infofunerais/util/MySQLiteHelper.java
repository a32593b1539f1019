/*
 * Creates and upgrades the app's local SQLite database, which holds a parish lookup table
 * (freguesias) and a table of notification subscriptions (notificacoes). On first creation both
 * tables are built, and the parish table is filled by running each entry of a string array
 * resource as SQL. An upgrade drops and rebuilds only the parish table. The notifications table is
 * created with "if not exists", so its rows survive an upgrade.
 */
package dravadex.infofunerais.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import dravadex.infofunerais.R;

public class MySQLiteHelper extends SQLiteOpenHelper {

	    /**
	     * Column names are public so query code can build statements against the same schema; the
	     * district and county id columns appear in both tables.
	     */
	    public static final String TABLE_FREGUESIAS = "freguesias";
	    public static final String COLUMN_ID = "freguesia_id";
	    public static final String COLUMN_FULLNAME = "fullname";
	    public static final String COLUMN_FULLNAMECLEAN = "fullnameclean";
	    public static final String COLUMN_DISTRITO = "fulldistrito";
	    public static final String COLUMN_CONCELHO = "fullconcelho";
	    public static final String COLUMN_FREGUESIA = "fullfreguesia";
	    public static final String COLUMN_DISTRITO_ID = "iddistrito";
	    public static final String COLUMN_CONCELHO_ID = "idconcelho";
	    public static final String COLUMN_FREGUESIA_ID = "idfreguesia";
	    
	    public static final String TABLE_NOTIFICACOES = "notificacoes";
	    public static final String COLUMN_ID_NOTIFICACOES = "notificacoes_id";
	    public static final String COLUMN_CODIGO = "codigo";	    
	    public static final String COLUMN_TIPO = "tipo";
	    public static final String COLUMN_ACTIVE = "active";
	    
	    private static final String DATABASE_NAME = "infofunerais.db";
	    /**
	     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which
	     * reloads the parish data from resources.
	     */
	    private static final int DATABASE_VERSION = 68;
	    /**
	     * Kept so onCreate can reach the resources that hold the parish insert statements.
	     */
	    public Context context;

	    // Database creation sql statement
	    private static final String DATABASE_CREATE = "create table "
	        + TABLE_FREGUESIAS + "( "
	        + COLUMN_ID + " integer primary key autoincrement,"
	        + COLUMN_FULLNAME + " text not null,"
	        + COLUMN_DISTRITO + " text not null,"
	        + COLUMN_CONCELHO + " text not null,"
	        + COLUMN_FREGUESIA + " text not null,"
	        + COLUMN_DISTRITO_ID + " text not null,"
	        + COLUMN_CONCELHO_ID + " text not null,"
	        + COLUMN_FREGUESIA_ID + " text not null,"
	        + COLUMN_FULLNAMECLEAN + " text not null);" ;
	    
	    
	    // Database creation sql statement
	    private static final String DATABASE_CREATE2 = " create table if not exists "
		        + TABLE_NOTIFICACOES + "( "
		        + COLUMN_ID_NOTIFICACOES + " integer primary key autoincrement,"		 
		        + COLUMN_CODIGO + " text not null,"
		        + COLUMN_TIPO + " text not null,"
		        + COLUMN_DISTRITO_ID + " text not null,"
		        + COLUMN_CONCELHO_ID + " text not null);" ;
		    

	    
	    public MySQLiteHelper(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	        this.context = context;
	    }

	    @Override
	    public void onCreate(SQLiteDatabase database) {
	    	Log.d("CREATEDB",DATABASE_CREATE);
	        database.execSQL(DATABASE_CREATE);
	        
	        Log.d("CREATEDBNOTIFICACOES",DATABASE_CREATE2);
	        database.execSQL(DATABASE_CREATE2);
	        
	        // Every element of R.array.freguesias is run as a complete SQL statement, so each must
	        // be valid against the table just created; an empty array leaves the table empty.
	        String[] freguesias_strings = context.getResources().getStringArray(R.array.freguesias);
	        for (String s : freguesias_strings) {
	        	database.execSQL(s);
	        }
	    }

	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        Log.w(MySQLiteHelper.class.getName(),
	            "Upgrading database from version " + oldVersion + " to "
	            + newVersion + ", which will destroy all old data");
	        // The parish table must be dropped first because its create statement lacks "if not
	        // exists" and would fail on an existing table; the notifications table is not dropped.
	        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FREGUESIAS);
	        onCreate(db);
	    }

}
