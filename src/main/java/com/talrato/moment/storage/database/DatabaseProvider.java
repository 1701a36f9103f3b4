package com.talrato.moment.storage.database;

import android.content.Context;

import com.talrato.moment.service.avatar.AvatarDatabaseHelper;

/**
 * The older Unity bridge's way to the app's database: the avatar resources' database
 * (AvatarDatabaseHelper), one per process.
 */
public class DatabaseProvider {
	private static DatabaseProvider instance;

	public final AvatarDatabaseHelper database;

	private DatabaseProvider(Context context) {
		database = new AvatarDatabaseHelper(context);
	}

	public static synchronized DatabaseProvider getInstance(Context context) {
		if (instance == null) instance = new DatabaseProvider(context.getApplicationContext());
		return instance;
	}
}
