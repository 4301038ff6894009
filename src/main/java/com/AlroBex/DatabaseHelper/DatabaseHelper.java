/*
 * Opens a SQLite database holding a single login table, which is created on first open and seeded
 * with one row of empty strings. Upgrades change nothing.
 */
package com.AlroBex.DatabaseHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * - 생성자 
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// The version parameter is not used: 1 is always passed, so the stored schema version
		// stays 1 whatever the caller supplies.
		super(context, name, factory, 1);
	}
	
	/**
	 * - DB가 처음 생성될 때 필요한 테이블을 생성
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE login (id INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL , user_phone VARCHAR, password VARCHAR, session_token VARCHAR, sns_user_id VARCHAR, user_id VARCHAR , user_name VARCHAR, user_type VARCHAR)";
        db.execSQL( sql );
        // The seeded row gives later code one existing row to work with.
        sql = "INSERT INTO login (user_phone, password , session_token , sns_user_id , user_id , user_name , user_type) VALUES ('' , '' , '' , '' , '' , '' , '')";
        db.execSQL(sql);
	}

	/**
	 * - DB가 업그레이드 될 때 호출
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
