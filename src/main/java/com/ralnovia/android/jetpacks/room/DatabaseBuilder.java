package com.ralnovia.android.jetpacks.room;

import android.content.Context;

import androidx.room.i_2;
import androidx.room.j;

import app.dao.DistanceDao;

public abstract class DatabaseBuilder extends j {
    /**
     * Goes from version 1 straight to 3. Existing rows get null in the two text columns and 2 in
     * sos_active.
     */
    private static DatabaseBuilder instance; public static final Companion companion=new Companion(); public abstract DistanceDao getDao(); private static final androidx.room.s.a MIGRATION_1_3=new androidx.room.s.a(1,3){
    @Override public void a(e.q.a.b database){database.j("ALTER TABLE 'distance_table' ADD COLUMN 'distanceCovered' TEXT");
    database.j("ALTER TABLE 'distance_table' ADD COLUMN 'speedAvgSoFar' TEXT");
    database.j("ALTER TABLE 'distance_table' ADD COLUMN 'sos_active' INTEGER DEFAULT 2");}};
    public static final class Companion{ private Companion(){}
    /**
     * Builds once under the companion's lock. A null context returns whatever instance exists,
     * which may still be null.
     */
    public final DatabaseBuilder getDatabase(Context context){synchronized(this){if(getInstance()==null&&context!=null){j.a databaseBuilder=i_2.a(context,DatabaseBuilder.class,"virtual_marshal_db");databaseBuilder.b(getMigration());databaseBuilder.e();setInstance((DatabaseBuilder)databaseBuilder.d());}
    return getInstance();}}}
    public static final DatabaseBuilder getInstance(){return instance;} public static final void setInstance(DatabaseBuilder instance){DatabaseBuilder.instance=instance;} public static final androidx.room.s.a getMigration(){return MIGRATION_1_3;}}
