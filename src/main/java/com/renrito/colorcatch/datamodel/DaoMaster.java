/*
 * Owns the schema for the twelve DAO tables. createAllTables and dropAllTables run each DAO's DDL
 * in a fixed order, and the constructor registers every DAO class so the base class builds a
 * config for it against the database. newSession turns those configs into a DaoSession. OpenHelper
 * creates the tables when the database is first created, and DevOpenHelper handles an upgrade by
 * dropping every table and creating it again, which discards all stored rows.
 */
package com.renrito.colorcatch.datamodel;

import android.content.Context;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.Database;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper and to the base class; a database stored with a lower version
     * triggers onUpgrade when it is opened.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        ApplicationStateDao.createTable(db, ifNotExists);
        ColorDao.createTable(db, ifNotExists);
        ColorSampleDao.createTable(db, ifNotExists);
        HarmonyDao.createTable(db, ifNotExists);
        HarmonyColorDao.createTable(db, ifNotExists);
        PhotoDao.createTable(db, ifNotExists);
        ProjectDao.createTable(db, ifNotExists);
        SwatchDao.createTable(db, ifNotExists);
        SwatchColorDao.createTable(db, ifNotExists);
        SwatchPageDao.createTable(db, ifNotExists);
        TextureDao.createTable(db, ifNotExists);
        TextureGroupDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        ApplicationStateDao.dropTable(db, ifExists);
        ColorDao.dropTable(db, ifExists);
        ColorSampleDao.dropTable(db, ifExists);
        HarmonyDao.dropTable(db, ifExists);
        HarmonyColorDao.dropTable(db, ifExists);
        PhotoDao.dropTable(db, ifExists);
        ProjectDao.dropTable(db, ifExists);
        SwatchDao.dropTable(db, ifExists);
        SwatchColorDao.dropTable(db, ifExists);
        SwatchPageDao.dropTable(db, ifExists);
        TextureDao.dropTable(db, ifExists);
        TextureGroupDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // ifNotExists is false because onCreate runs for a new database, so CREATE TABLE fails
            // if a table is already there.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade and creates them again. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            new StringBuilder().append("Upgrading schema from version ").append(oldVersion).append(" to ")
                    .append(newVersion).append(" by dropping all tables");
            // ifExists is true so a table missing from the old schema does not stop the upgrade;
            // onCreate then rebuilds every table empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ApplicationStateDao.class);
        registerDaoClass(ColorDao.class);
        registerDaoClass(ColorSampleDao.class);
        registerDaoClass(HarmonyDao.class);
        registerDaoClass(HarmonyColorDao.class);
        registerDaoClass(PhotoDao.class);
        registerDaoClass(ProjectDao.class);
        registerDaoClass(SwatchDao.class);
        registerDaoClass(SwatchColorDao.class);
        registerDaoClass(SwatchPageDao.class);
        registerDaoClass(TextureDao.class);
        registerDaoClass(TextureGroupDao.class);
    }
    
    public DaoSession newSession() {
        // Uses Session identity scope, so within one session a given key maps to one cached entity
        // instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose another identity scope for the new session.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
