/*
 * Reads and changes two SQLite tables reached through MySQLiteHelper: "freguesias", whose rows
 * form a three-level hierarchy, and "notificacoes", which records what the user selected for
 * notifications. In "freguesias", rows with idconcelho and idfreguesia both '0' are what
 * getAllDistritos returns, rows with only idfreguesia '0' are returned as concelhos, and the rest
 * are freguesia rows. open() must run before any other method, because each one uses the database
 * field it sets, and close() ends that session. Query methods turn cursor rows into Freguesia
 * objects. The notification methods delete the matching rows before inserting, so adding again
 * replaces rather than duplicates; tipo '1' rows hold freguesia codes and tipo '2' rows hold
 * funeraria codes.
 */
package dravadex.infofunerais.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import dravadex.infofunerais.model.Freguesia;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one helper per instance; the database field stays null until open() assigns it, so any
 * query before that fails.
 */
public class FreguesiaDataSource {

    // Database fields
    private SQLiteDatabase database;
    /**
     * Created in the constructor; open() gets the writable database from it and close() closes it,
     * which also ends the handle kept in database.
     */
    private MySQLiteHelper dbHelper;
    /**
     * Order matters: cursorToFreguesia reads positions 0 to 7, and the notification methods read
     * iddistrito at 5, idconcelho at 6 and idfreguesia at 7 by index. fullnameclean at 8 is
     * fetched, but cursorToFreguesia does not read it.
     */
    private String[] allColumns = { "freguesia_id","fullname", "fulldistrito", "fullconcelho","fullfreguesia","iddistrito","idconcelho","idfreguesia","fullnameclean"};
    /**
     * Position 1 is "codigo"; getAllNotificacoes, getUrlNotificacoes and notificacoesExist read it
     * by that index.
     */
    private String[] allColumnsNotificacoes = { "notificacoes_id","codigo", "tipo", "iddistrito","idconcelho"};



    public FreguesiaDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
    }

    /**
     * Call before any query. getWritableDatabase lets the helper create or upgrade the database if
     * needed, and it throws if the file cannot be opened.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Inserts a row, then reads it back by the id that insert returned, so the result carries the
     * generated freguesia_id. fullnameclean and active are not set here, so the search methods and
     * readActive will not match this row. If insert fails it returns -1, no row matches, and
     * reading the empty cursor throws.
     */
    public Freguesia createFreguesia(String fullname,String distrito,String concelho,String freguesia,String iddistrito,String idconcelho,String idfreguesia) {
        ContentValues values = new ContentValues();
        values.put("fullname", fullname);
        values.put("fulldistrito", distrito);
        values.put("fullconcelho", concelho);
        values.put("fullfreguesia", freguesia);
        values.put("iddistrito", iddistrito);
        values.put("idconcelho", idconcelho);
        values.put("idfreguesia", idfreguesia);



        long insertId = database.insert("freguesias", null,
                values);
        // The id is concatenated rather than bound because it is a long that insert produced, not
        // user text.
        Cursor cursor = database.query("freguesias",
                allColumns, "freguesia_id = " + insertId, null,
                null, null, null);
        cursor.moveToFirst();
        Freguesia newFreguesia = cursorToFreguesia(cursor);
        cursor.close();
        return newFreguesia;
    }

    /**
     * Returns every row, including distrito-level and concelho-level rows, in whatever order
     * SQLite gives without ORDER BY. On an empty table the cursor starts after the last row, so
     * the list comes back empty.
     */
    public List<Freguesia> getAllFreguesias() {
        List<Freguesia> freguesias = new ArrayList<Freguesia>();

        Cursor cursor = database.query("freguesias",
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Freguesia freguesia = cursorToFreguesia(cursor);
            freguesias.add(freguesia);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return freguesias;
    }

    /**
     * Matches the search term as given, without the accent stripping that readBySearchTerm
     * applies, as a substring of fullnameclean, with no row limit. For example, "lis" becomes the
     * pattern "%lis%". SQLite LIKE ignores case only for ASCII letters, and any % or _ in the term
     * acts as a wildcard.
     */
    public List<Freguesia> read(String searchTerm) {

        List<Freguesia> recordsList = new ArrayList<Freguesia>();

        // select query
        String sql = "";
        sql += "SELECT * FROM freguesias";
        sql += " WHERE fullnameclean LIKE ?";
        sql += " ORDER BY freguesia_id ASC";

        // execute the query
        Cursor cursor = database.rawQuery(sql, new String[]{"%" + searchTerm + "%"});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Freguesia freguesia = new Freguesia();

                // Columns are looked up by name because SELECT * returns the table's own column
                // order, which includes active and need not match allColumns.
                freguesia.setId(cursor.getInt(cursor.getColumnIndex("freguesia_id")));
                freguesia.setFullname(cursor.getString(cursor.getColumnIndex("fullname")));
                freguesia.setDistrito(cursor.getString(cursor.getColumnIndex("fulldistrito")));
                freguesia.setConcelho(cursor.getString(cursor.getColumnIndex("fullconcelho")));
                freguesia.setFreguesia(cursor.getString(cursor.getColumnIndex("fullfreguesia")));
                freguesia.setIddistrito(cursor.getString(cursor.getColumnIndex("iddistrito")));
                freguesia.setIdconcelho(cursor.getString(cursor.getColumnIndex("idconcelho")));
                freguesia.setIdfreguesia(cursor.getString(cursor.getColumnIndex("idfreguesia")));

                recordsList.add(freguesia);

            } while (cursor.moveToNext());
        }

        // return the list of records
        cursor.close();
        return recordsList;
    }

    /**
     * Returns the rows whose active column is '1'. That column is not in allColumns and is changed
     * only by updateActive.
     */
    public List<Freguesia> readActive() {

        List<Freguesia> recordsList = new ArrayList<Freguesia>();

        // select query
        String sql = "";
        sql += "SELECT * FROM freguesias";
        sql += " WHERE active LIKE '1'";
        sql += " ORDER BY freguesia_id ASC";

        // execute the query
        Cursor cursor = database.rawQuery(sql, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Freguesia freguesia = new Freguesia();

                freguesia.setId(cursor.getInt(cursor.getColumnIndex("freguesia_id")));
                freguesia.setFullname(cursor.getString(cursor.getColumnIndex("fullname")));
                freguesia.setDistrito(cursor.getString(cursor.getColumnIndex("fulldistrito")));
                freguesia.setConcelho(cursor.getString(cursor.getColumnIndex("fullconcelho")));
                freguesia.setFreguesia(cursor.getString(cursor.getColumnIndex("fullfreguesia")));
                freguesia.setIddistrito(cursor.getString(cursor.getColumnIndex("iddistrito")));
                freguesia.setIdconcelho(cursor.getString(cursor.getColumnIndex("idconcelho")));
                freguesia.setIdfreguesia(cursor.getString(cursor.getColumnIndex("idfreguesia")));


                recordsList.add(freguesia);

            } while (cursor.moveToNext());
        }

        // return the list of records
        cursor.close();
        return recordsList;
    }

    /**
     * Normalises the term before matching it against fullnameclean. For example, "Évora"
     * decomposes under NFD to E plus a combining accent, the non-ASCII mark is stripped, and
     * lowercasing gives "evora", so the pattern is "%evora%". A character with no ASCII base is
     * dropped entirely. At most 30 rows are returned, ordered by freguesia_id.
     */
    public List<Freguesia> readBySearchTerm(String searchTerm) {

        List<Freguesia> recordsList = new ArrayList<Freguesia>();
        // Normalizer.normalize throws on a null term, so callers must pass a string.
        String searchtermmodified = Normalizer.normalize(searchTerm, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();

        // select query
        String sql = "";
        sql += "SELECT * FROM freguesias";
        sql += " WHERE fullnameclean LIKE ? ";
        sql += " ORDER BY freguesia_id ASC";
        // "LIMIT 0,30" means offset 0 and at most 30 rows.
        sql += " LIMIT 0,30";

        // execute the query
        Cursor cursor = database.rawQuery(sql, new String[]{"%" + searchtermmodified + "%"});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Freguesia freguesia = new Freguesia();

                freguesia.setId(cursor.getInt(cursor.getColumnIndex("freguesia_id")));
                freguesia.setFullname(cursor.getString(cursor.getColumnIndex("fullname")));
                freguesia.setDistrito(cursor.getString(cursor.getColumnIndex("fulldistrito")));
                freguesia.setConcelho(cursor.getString(cursor.getColumnIndex("fullconcelho")));
                freguesia.setFreguesia(cursor.getString(cursor.getColumnIndex("fullfreguesia")));
                freguesia.setIddistrito(cursor.getString(cursor.getColumnIndex("iddistrito")));
                freguesia.setIdconcelho(cursor.getString(cursor.getColumnIndex("idconcelho")));
                freguesia.setIdfreguesia(cursor.getString(cursor.getColumnIndex("idfreguesia")));


                recordsList.add(freguesia);

            } while (cursor.moveToNext());
        }

        // return the list of records
        cursor.close();
        return recordsList;
    }

    /**
     * Uses the same normalisation and matching as readBySearchTerm, but with LIMIT 1. The list
     * therefore holds either nothing or the single match with the lowest freguesia_id.
     */
    public List<Freguesia> readLocalidadeIdBySearchTerm(String searchTerm) {

        List<Freguesia> recordsList = new ArrayList<Freguesia>();
        String searchtermmodified = Normalizer.normalize(searchTerm, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "").toLowerCase();


        // select query
        String sql = "";
        sql += "SELECT * FROM freguesias";
        sql += " WHERE fullnameclean LIKE ? ";
        sql += " ORDER BY freguesia_id ASC";
        sql += " LIMIT 1";

        // execute the query
        Cursor cursor = database.rawQuery(sql, new String[]{"%" + searchtermmodified + "%"});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Freguesia freguesia = new Freguesia();

                freguesia.setId(cursor.getInt(cursor.getColumnIndex("freguesia_id")));
                freguesia.setFullname(cursor.getString(cursor.getColumnIndex("fullname")));
                freguesia.setDistrito(cursor.getString(cursor.getColumnIndex("fulldistrito")));
                freguesia.setConcelho(cursor.getString(cursor.getColumnIndex("fullconcelho")));
                freguesia.setFreguesia(cursor.getString(cursor.getColumnIndex("fullfreguesia")));
                freguesia.setIddistrito(cursor.getString(cursor.getColumnIndex("iddistrito")));
                freguesia.setIdconcelho(cursor.getString(cursor.getColumnIndex("idconcelho")));
                freguesia.setIdfreguesia(cursor.getString(cursor.getColumnIndex("idfreguesia")));


                recordsList.add(freguesia);

            } while (cursor.moveToNext());
        }

        // return the list of records
        cursor.close();
        return recordsList;
    }

    /**
     * Returns only the rows with both idfreguesia and idconcelho equal to '0', ordered by
     * freguesia_id.
     */
    public List<Freguesia> getAllDistritos() {

        List<Freguesia> recordsList = new ArrayList<Freguesia>();

        // select query
        String sql = "";
        sql += "SELECT * FROM freguesias";
        sql += " WHERE idfreguesia = '0' AND idconcelho = '0' ";
        sql += " ORDER BY freguesia_id ASC";

        // execute the query
        Cursor cursor = database.rawQuery(sql, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Freguesia freguesia = new Freguesia();

                freguesia.setId(cursor.getInt(cursor.getColumnIndex("freguesia_id")));
                freguesia.setFullname(cursor.getString(cursor.getColumnIndex("fullname")));
                freguesia.setDistrito(cursor.getString(cursor.getColumnIndex("fulldistrito")));
                freguesia.setConcelho(cursor.getString(cursor.getColumnIndex("fullconcelho")));
                freguesia.setFreguesia(cursor.getString(cursor.getColumnIndex("fullfreguesia")));
                freguesia.setIddistrito(cursor.getString(cursor.getColumnIndex("iddistrito")));
                freguesia.setIdconcelho(cursor.getString(cursor.getColumnIndex("idconcelho")));
                freguesia.setIdfreguesia(cursor.getString(cursor.getColumnIndex("idfreguesia")));


                recordsList.add(freguesia);

            } while (cursor.moveToNext());
        }

        // return the list of records
        cursor.close();
        return recordsList;
    }

    /**
     * searchTerm is an iddistrito. The query returns the rows of that distrito with idfreguesia
     * '0' and a non-zero idconcelho.
     */
    public List<Freguesia> getConcelhosById(String searchTerm) {

        List<Freguesia> recordsList = new ArrayList<Freguesia>();

        // select query
        String sql = "";
        sql += "SELECT * FROM freguesias";
        sql += " WHERE idfreguesia = '0' AND iddistrito = ? AND idconcelho != '0'";
        sql += " ORDER BY freguesia_id ASC";

        // execute the query
        Cursor cursor = database.rawQuery(sql, new String[]{searchTerm});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Freguesia freguesia = new Freguesia();

                freguesia.setId(cursor.getInt(cursor.getColumnIndex("freguesia_id")));
                freguesia.setFullname(cursor.getString(cursor.getColumnIndex("fullname")));
                freguesia.setDistrito(cursor.getString(cursor.getColumnIndex("fulldistrito")));
                freguesia.setConcelho(cursor.getString(cursor.getColumnIndex("fullconcelho")));
                freguesia.setFreguesia(cursor.getString(cursor.getColumnIndex("fullfreguesia")));
                freguesia.setIddistrito(cursor.getString(cursor.getColumnIndex("iddistrito")));
                freguesia.setIdconcelho(cursor.getString(cursor.getColumnIndex("idconcelho")));
                freguesia.setIdfreguesia(cursor.getString(cursor.getColumnIndex("idfreguesia")));


                recordsList.add(freguesia);

            } while (cursor.moveToNext());
        }

        // return the list of records
        cursor.close();
        return recordsList;
    }

    /**
     * searchTerm is an idconcelho. The query returns the rows with a non-zero idfreguesia that
     * match on idconcelho alone, without checking iddistrito.
     */
    public List<Freguesia> getFreguesiasById(String searchTerm) {

        List<Freguesia> recordsList = new ArrayList<Freguesia>();

        // select query
        String sql = "";
        sql += "SELECT * FROM freguesias";
        sql += " WHERE idfreguesia != '0' AND idconcelho = ?";
        sql += " ORDER BY freguesia_id ASC";

        // execute the query
        Cursor cursor = database.rawQuery(sql, new String[]{searchTerm});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Freguesia freguesia = new Freguesia();

                freguesia.setId(cursor.getInt(cursor.getColumnIndex("freguesia_id")));
                freguesia.setFullname(cursor.getString(cursor.getColumnIndex("fullname")));
                freguesia.setDistrito(cursor.getString(cursor.getColumnIndex("fulldistrito")));
                freguesia.setConcelho(cursor.getString(cursor.getColumnIndex("fullconcelho")));
                freguesia.setFreguesia(cursor.getString(cursor.getColumnIndex("fullfreguesia")));
                freguesia.setIddistrito(cursor.getString(cursor.getColumnIndex("iddistrito")));
                freguesia.setIdconcelho(cursor.getString(cursor.getColumnIndex("idconcelho")));
                freguesia.setIdfreguesia(cursor.getString(cursor.getColumnIndex("idfreguesia")));


                recordsList.add(freguesia);

            } while (cursor.moveToNext());
        }

        // return the list of records
        cursor.close();
        return recordsList;
    }

    /**
     * Counts every row at all three levels. count(*) always yields exactly one row, so reading
     * column 0 is safe even on an empty table.
     */
    public int countRowsFreguesia() {
        Cursor cursor = database.rawQuery("select count(*) from freguesias",null);
        cursor.moveToFirst();
        int freguesias = cursor.getInt(0);
        cursor.close();
        return freguesias;
    }

    /**
     * Flips the active flag of the row with these three ids. A stored '1' becomes '0', and any
     * other value becomes '1'. The row must exist: otherwise moveToFirst finds nothing and
     * getString throws, and a null active makes equals throw. The update then writes the new value
     * to every row that matches the triple.
     */
    public void updateActive(String iddistrito, String idconcelho, String idfreguesia) {
        String strFilter;
        String new_active;
        String[] whereArgs = new String[]{iddistrito, idconcelho, idfreguesia};
        String sql_cursor_active = "select active from freguesias WHERE iddistrito= ? AND idconcelho= ? AND idfreguesia= ?";
        Cursor cursor_active = database.rawQuery(sql_cursor_active, whereArgs);
        cursor_active.moveToFirst();
        String current_active = cursor_active.getString(cursor_active.getColumnIndex("active"));
        cursor_active.close();

        if(current_active.equals("1")) new_active="0"; else new_active="1";

        strFilter = "iddistrito= ? AND idconcelho= ? AND idfreguesia= ?";
        ContentValues args = new ContentValues();
        args.put("active", new_active);
        database.update("freguesias", args, strFilter, whereArgs);

    }

    /**
     * Reads columns by position, so it is valid only for cursors queried with allColumns.
     * freguesia_id is read as a long here, while the raw-query methods read it with getInt.
     */
    private Freguesia cursorToFreguesia(Cursor cursor) {
        Freguesia freguesia = new Freguesia();
        freguesia.setId(cursor.getLong(0));
        freguesia.setFullname(cursor.getString(1));
        freguesia.setDistrito(cursor.getString(2));
        freguesia.setConcelho(cursor.getString(3));
        freguesia.setFreguesia(cursor.getString(4));
        freguesia.setIddistrito(cursor.getString(5));
        freguesia.setIdconcelho(cursor.getString(6));
        freguesia.setIdfreguesia(cursor.getString(7));

        return freguesia;
    }

    //############################################# FUNERARIAS ###################
    public List<String> getAllNotificacoes() {
        // Collects the codigo (index 1) of every notification row, both tipo '1' and tipo '2', in
        // table order.
        List<String> notificacoes = new ArrayList<String>();

        Cursor cursor = database.query("notificacoes",
                allColumnsNotificacoes, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String notificacao= cursor.getString(1);
            notificacoes.add(notificacao);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return notificacoes;
    }

    /**
     * Deleting first keeps one tipo '2' row per code however often this runs. iddistrito and
     * idconcelho are filled with '0' for these rows.
     */
    public void adicionaNotificacaoFuneraria(String codigofuneraria) {
        database.delete("notificacoes", "codigo = ? AND tipo = '2'", new String[]{codigofuneraria});
        ContentValues values = new ContentValues();
        values.put("codigo", codigofuneraria);
        values.put("tipo", "2");
        values.put("iddistrito", "0");
        values.put("idconcelho", "0");
        database.insert("notificacoes", null, values);
    }

    public void deleteNotificacaoFuneraria(String codigofuneraria) {
        database.delete("notificacoes", "codigo = ? AND tipo = '2'", new String[]{codigofuneraria});
    }

    /**
     * Returns true when at least one tipo '2' row holds this code.
     */
    public boolean getNotificacaoFunerariaEstado(String codigofuneraria) {
        Cursor cursor = database.query("notificacoes",
                allColumnsNotificacoes, "codigo = ? AND tipo = '2'", new String[]{codigofuneraria}, null, null, null);
        boolean existe;
        if(cursor.getCount() > 0) {
            existe=true;
            cursor.close();
        } else {
            existe=false;
            cursor.close();
        }

        return existe;
    }

    //############################################# DISTRITOS ###################
    public void adicionaNotificacaoDistrito(String codigodistrito) {
        // Replaces every tipo '1' row of the distrito, including rows added per concelho or per
        // freguesia, with one row for each freguesia-level row of that distrito. For example, a
        // distrito with 3 freguesia rows ends with exactly 3 notification rows, each whose codigo
        // is an idfreguesia.
        database.delete("notificacoes", "iddistrito = ? AND tipo = '1'", new String[]{codigodistrito});
        //buscar todas as freguesias do distrito
        Cursor cursor = database.query("freguesias",
                allColumns, "iddistrito = ? AND idfreguesia != '0'", new String[]{codigodistrito}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String idfreguesia= cursor.getString(7);
            String idconcelho= cursor.getString(6);

            ContentValues values = new ContentValues();
            values.put("codigo", idfreguesia);
            values.put("tipo", "1");
            values.put("iddistrito", codigodistrito);
            values.put("idconcelho", idconcelho);
            database.insert("notificacoes", null, values);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
    }

    public void deleteNotificacaoDistritos(String codigodistrito) {
        database.delete("notificacoes", "iddistrito = ? AND tipo = '1'", new String[]{codigodistrito});
    }

    /**
     * Compares only totals, not which freguesias are stored. It returns true when the distrito's
     * freguesia rows and its tipo '1' notification rows have the same count, so a distrito with 0
     * of each also counts as on.
     */
    public boolean getNotificacaoDistritoEstado(String codigodistrito) {
        //se o total de freguesias selecionadas for igual ao total de freguesias do distrito, estamos no estado ON
        Cursor cursorTodasFreguesias = database.query("freguesias",
                allColumns, "iddistrito = ? AND idfreguesia != '0'", new String[]{codigodistrito}, null, null, null);
        int totalFreguesias=cursorTodasFreguesias.getCount();
        cursorTodasFreguesias.close();

        //total de freguesias já selecionadas
        Cursor cursor = database.query("notificacoes",
                allColumnsNotificacoes, "iddistrito = ? AND tipo = '1'", new String[]{codigodistrito}, null, null, null);
        int totalNotificacoes=cursor.getCount();
        cursor.close();

        return(totalFreguesias==totalNotificacoes);
    }

    //############################################# CONCELHOS ###################
    public void adicionaNotificacaoConcelho(String codigoconcelho) {
        // Same as adicionaNotificacaoDistrito, but scoped by idconcelho. Both the delete and the
        // freguesia lookup match idconcelho without checking iddistrito.
        database.delete("notificacoes", "idconcelho = ? AND tipo = '1'", new String[]{codigoconcelho});
        //buscar todas as freguesias do concelho
        Cursor cursor = database.query("freguesias",
                allColumns, "idconcelho = ? AND idfreguesia != '0'", new String[]{codigoconcelho}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String idfreguesia = cursor.getString(7);
            String iddistrito = cursor.getString(5);

            ContentValues values = new ContentValues();
            values.put("codigo", idfreguesia);
            values.put("tipo", "1");
            values.put("iddistrito", iddistrito);
            values.put("idconcelho", codigoconcelho);
            database.insert("notificacoes", null, values);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
    }

    public void deleteNotificacaoConcelhos(String codigoconcelho) {
        database.delete("notificacoes", "idconcelho = ? AND tipo = '1'", new String[]{codigoconcelho});
    }

    /**
     * Applies the count comparison from getNotificacaoDistritoEstado at concelho level, with the
     * same rule that 0 equals 0 gives true.
     */
    public boolean getNotificacaoConcelhosEstado(String codigoconcelho) {
        //se o total de freguesias selecionadas for igual ao total de freguesias do concelho, estamos no estado ON
        Cursor cursorTodasFreguesias = database.query("freguesias",
                allColumns, "idconcelho = ? AND idfreguesia != '0'", new String[]{codigoconcelho}, null, null, null);
        int totalFreguesias = cursorTodasFreguesias.getCount();
        cursorTodasFreguesias.close();

        //total de freguesias já selecionadas
        Cursor cursor = database.query("notificacoes",
                allColumnsNotificacoes, "idconcelho = ? AND tipo = '1'", new String[]{codigoconcelho}, null, null, null);
        int totalNotificacoes = cursor.getCount();
        cursor.close();

        return (totalFreguesias == totalNotificacoes);
    }
    
    //############################################# FREGUESIAS ###################
    public void adicionaNotificacaoFreguesia(String codigofreguesia) {
        // After the delete, inserts one row for each freguesias row with this idfreguesia, copying
        // its distrito and concelho ids. If no row matches, the code ends up with no notification.
        // If several rows share the id, several rows are inserted.
        database.delete("notificacoes", "codigo = ? AND tipo = '1'", new String[]{codigofreguesia});
        //buscar a freguesia com este identificador
        Cursor cursor = database.query("freguesias",
                allColumns, "idfreguesia = ?", new String[]{codigofreguesia}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String idconcelho= cursor.getString(6);
            String iddistrito= cursor.getString(5);

            ContentValues values = new ContentValues();
            values.put("codigo", codigofreguesia);
            values.put("tipo", "1");
            values.put("iddistrito", iddistrito);
            values.put("idconcelho", idconcelho);
            database.insert("notificacoes", null, values);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
    }

    /**
     * Removes every tipo '1' row with this code, whatever distrito or concelho it was stored
     * under.
     */
    public void deleteNotificacaoFreguesias(String codigofreguesia) {
        database.delete("notificacoes", "codigo = ? AND tipo = '1'", new String[]{codigofreguesia});
    }

    /**
     * Returns true when at least one tipo '1' row holds this code.
     */
    public boolean getNotificacaoFreguesiasEstado(String codigofreguesia) {
        Cursor cursor = database.query("notificacoes",
                allColumnsNotificacoes, "codigo = ? AND tipo = '1'", new String[]{codigofreguesia}, null, null, null);
        boolean existe;
        if(cursor.getCount() > 0) {
            existe=true;
            cursor.close();
        } else {
            existe=false;
            cursor.close();
        }

        return existe;
    }

    /**
     * Builds "freguesia codes|funeraria codes|", with each code followed by "_". For example, tipo
     * '1' codes 101 and 102 plus tipo '2' code F7 give "101_102_|F7_|", and an empty table gives
     * "||".
     */
    public String getUrlNotificacoes() {
        String stringNotificacoes="";
        Cursor cursor = database.query("notificacoes",
                allColumnsNotificacoes, "tipo = '1'", null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String notificacao= cursor.getString(1);
            stringNotificacoes = stringNotificacoes + notificacao + "_";
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        stringNotificacoes = stringNotificacoes + "|";

        Cursor cursor2 = database.query("notificacoes",
                allColumnsNotificacoes, "tipo = '2'", null, null, null, null);

        cursor2.moveToFirst();
        while (!cursor2.isAfterLast()) {
            String notificacao= cursor2.getString(1);
            stringNotificacoes = stringNotificacoes + notificacao + "_";
            cursor2.moveToNext();
        }
        // Make sure to close the cursor
        cursor2.close();

        stringNotificacoes = stringNotificacoes + "|";

        return stringNotificacoes;
    }

    /**
     * Returns true when any tipo '1' or tipo '2' row exists. Each row adds at least "_" to the
     * string, so even an empty or null codigo makes it non-empty. Rows of any other tipo are not
     * read.
     */
    public Boolean notificacoesExist() {
        String stringNotificacoes="";
        Cursor cursor = database.query("notificacoes",
                allColumnsNotificacoes, "tipo = '1'", null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String notificacao= cursor.getString(1);
            stringNotificacoes = stringNotificacoes + notificacao + "_";
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        Cursor cursor2 = database.query("notificacoes",
                allColumnsNotificacoes, "tipo = '2'", null, null, null, null);

        cursor2.moveToFirst();
        while (!cursor2.isAfterLast()) {
            String notificacao= cursor2.getString(1);
            stringNotificacoes = stringNotificacoes + notificacao + "_";
            cursor2.moveToNext();
        }
        // Make sure to close the cursor
        cursor2.close();

        if(stringNotificacoes.equals(""))
            return false;
        else
            return true;
    }
}
