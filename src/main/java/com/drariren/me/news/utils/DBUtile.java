/*
 * Keeps one KJDB handle for drariren.db, created on the first getInstance call; the first context
 * opens it and contexts passed on later calls are ignored.
 */
package com.drariren.me.news.utils;

import android.content.Context;

import org.kymjs.kjframe.KJDB;

public class DBUtile {

    private static DBUtile dbUtile = null;
    private Context ctx = null;
    private KJDB kjdb;

    private DBUtile(Context ctx){
        // Opens "drariren.db" at version 1.
        kjdb = KJDB.create(ctx, "drariren.db", true,1,null);
    }

    public static DBUtile getInstance(Context ctx){
        if(dbUtile==null){
            dbUtile = new DBUtile(ctx);
        }
        return dbUtile;
    }

    public KJDB getKjdb() {
        return kjdb;
    }
}
