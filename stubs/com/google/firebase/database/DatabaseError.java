// Stand-in for the Firebase Realtime Database's DatabaseError (not served): reported when the
// local database file can't be read.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
