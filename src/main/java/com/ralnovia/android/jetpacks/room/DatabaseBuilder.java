/*
 * Declares the Room database that holds distance_table and hands out one process-wide instance.
 * Companion.getDatabase builds it lazily under a lock, with the version 1 to 3 migration and a
 * destructive fallback.
 */
package com.ralnovia.android.jetpacks.room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.dao.DistanceDao;

public abstract class DatabaseBuilder extends RoomDatabase {
    /**
     * The migration adds the three columns that version 3 has over version 1. Existing rows get
     * NULL in the two text columns and 2 in sos_active.
     */
    private static DatabaseBuilder instance; public static final Companion Companion=new Companion(); public abstract DistanceDao distanceDao(); private static final androidx.room.migration.Migration MIGRATION_1_3=new androidx.room.migration.Migration(1,3){
    @Override public void migrate(androidx.sqlite.db.SupportSQLiteDatabase database){database.execSQL("ALTER TABLE 'distance_table' ADD COLUMN 'distanceCovered' TEXT");
    database.execSQL("ALTER TABLE 'distance_table' ADD COLUMN 'speedAvgSoFar' TEXT");
    database.execSQL("ALTER TABLE 'distance_table' ADD COLUMN 'sos_active' INTEGER DEFAULT 2");}};
    public static final class Companion{ private Companion(){}
    /**
     * Locking on the single Companion object lets only one caller build the instance. A null
     * context skips the build and returns whatever is stored, which may be null. The destructive
     * fallback lets Room drop and recreate tables for version steps that have no migration.
     */
    public final DatabaseBuilder getDatabase(Context context){synchronized(this){if(getInstance()==null&&context!=null){RoomDatabase.Builder databaseBuilder=Room.databaseBuilder(context,DatabaseBuilder.class,"virtual_marshal_db");databaseBuilder.addMigrations(getMigration());databaseBuilder.fallbackToDestructiveMigration();setInstance((DatabaseBuilder)databaseBuilder.build());}
    return getInstance();}}}
    /**
     * setInstance replaces the shared instance directly, without the lock getDatabase holds.
     */
    public static final DatabaseBuilder getInstance(){return instance;} public static final void setInstance(DatabaseBuilder instance){DatabaseBuilder.instance=instance;} public static final androidx.room.migration.Migration getMigration(){return MIGRATION_1_3;}

    public static DatabaseBuilder getDatabase(Context context) {
        return Companion.getDatabase(context);
    }
}
