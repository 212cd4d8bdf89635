// Stand-in for the Firebase Realtime Database (not served): a local, read-only replacement whose
// tree is the JSON file <filesDir>/firebase_database.json of the app (no file = empty tree). As
// getInstance() takes no Context, the app is found through
// android.app.ActivityThread.currentApplication() (by reflection; it works on devices and on
// Robolectric), looked up for each reference so that a new app (a new test) reads its own file.
package com.google.firebase.database;

import android.content.Context;

import java.io.File;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return new DatabaseReference(new File(context.getFilesDir(), "firebase_database.json"), path);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application to read the database from", e);
        }
    }
}
