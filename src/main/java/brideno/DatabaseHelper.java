/*
 * Opens a SQLite database through SQLiteOpenHelper and, when the database file is first created,
 * creates the one table chosen by the helper's table-name string. That name comes from the third
 * constructor or from setTableName called before the first open. onCreate matches it against fixed
 * CREATE TABLE statements. onUpgrade only logs, so raising the version number changes no schema.
 * The database and table names are kept in fields with getters and setters.
 */
package brideno;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String SWORD = "SWORD";
    private static final int VERSION = 1;

    private String dbname = null;
    private String tableName = null;

    /**
     * Leaves tableName null. setTableName must therefore be called before the database file is
     * first created, because the switch in onCreate throws NullPointerException on a null String.
     */
    public DatabaseHelper(Context context, String name, CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
        this.dbname = name;
        System.out.println("===========1========"+name+"=================");
    }

    /**
     * Same as the constructor above, but passes errorHandler to SQLiteOpenHelper, which calls it
     * when it finds the database corrupt; tableName is likewise left null.
     */
    public DatabaseHelper(Context context, String name, CursorFactory factory,
                          int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
        this.dbname = name;
        System.out.println("===========1========"+name+"=================");
    }


    /**
     * version goes straight to SQLiteOpenHelper. It calls onCreate only when the database file
     * does not yet exist, and onUpgrade when the stored version is lower than this one.
     */
    public DatabaseHelper(Context context, String dbname,String tablename, CursorFactory factory,
                          int version){
        super(context, dbname, factory, version);
        this.dbname=dbname;
        this.tableName=tablename;

        System.out.println("========datahelper dbname="+dbname+"=== tablename="+tableName+"==============");
    }
    //数据库第一次被创建时调用的方法
    public void onCreate(SQLiteDatabase db) {
        System.out.println("====Database OnCreate=======dbname="+dbname+"=== tablename="+tableName+"==============");
        String create = "";
        // The case label only selects the statement; the table created is the one named in the
        // SQL. For example, label MengQUser2Friends creates QuateRiaUser2Friends, so queries must
        // use the SQL name.
        switch (tableName) {
            case "QuateRiaChatList":
                // create table 中列名若与关键字相同 需要加 `` 如 Date
                create = "create table QuateRiaChatList(_FriendId int primary key  not null,Name varchar(64),LastMessage varchar(512) not null,LoginName varchar(512) not null,Portrait varchar(512),utype int not null,LastChatDateTime date not null)";
                break;
            case "MengQUser2MyFriends":
                create = "create table QuateRiaUser2MyFriends(FriendId int not null,Message varchar(512), State int not null,`date` date not null, sex int,Name varchar(20),Portrait varchar(512),PhoneNo varchar(20),LoginName varrchar(20),utype int not null,status int not null,RetDt date null)";
                break;
            case "MengQUser2Friends":
                create = "create table QuateRiaUser2Friends(FriendId int not null,State int not null,date date not null,sex int not null,Name varchar(20),Portrait varchar(512) not null,LoginName varchar(20) not null,utype int,status int not null,RetDt date not null)";
                break;
            case "QuateRiaChatRecords":
                create = "create table QuateRiaChatRecords(_MsgID int primary key not null,MsgOwnerID varchar(20) not null,Name varchar(20) not null,Message varchar(512),ImagePath varchar(512),MediaPath varchar(512),LayoutID int not null,MsgDirection int not null,MsgType int,DateTime date,MediaSize int,MediaDuration int,IsRead int)";
                break;
            case "QuateRiaUserLogin":
                create="create table QuateRiaUserLogin(uid int not null,Name varchar(20)  not null ,Portrait varchar(256),sex int,LoginName vachar(20) not null ,utype int,real_name varchar(10),born date,PhoneNo varchar(15) not null ,RsaPubKey varchar(1024) not null ,RsaKeyVersion varchar(20),rsaid varchar(64) not null ,introduction varchar(256),status int,RegDt date)";
                System.out.println("==========="+create+"============");
                break;
            // For this label, and for any name not listed, create stays the empty string and is
            // still passed to execSQL.
            case "MengQUser2Groups":
                break;
            default:
                break;
        }

        System.out.println("=################ create database table sql=[" + create + "]##################");
        db.execSQL(create);
    }


    /**
     * Only logs. SQLiteOpenHelper still records the new version afterwards, so existing tables
     * keep their old columns and onCreate is not run again.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("====Database onUpgrade=======dbname="+dbname+"=== tablename="+tableName+"==============");
    }

    public String getDbname() {
        return dbname;
    }

    /**
     * Changes only the field used in logs and returned by getDbname; the helper keeps opening the
     * file named in the constructor.
     */
    public void setDbname(String dbname) {
        this.dbname = dbname;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Affects only a later onCreate, which runs only while the database file does not yet exist.
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
