// Stand-in for the Firebase Realtime Database's DatabaseReference (not served): a path into the
// local JSON tree of the stand-in FirebaseDatabase.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;

public class DatabaseReference {

    private final File file;
    private final String path;

    DatabaseReference(File file, String path) {
        this.file = file;
        this.path = path;
    }

    /**
     * Reads the file now and reports on the main looper: the node at the path (empty when the file
     * or the path is absent), or onCancelled when the file can't be read as JSON.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        try {
            JsonElement node = null;
            if (file.exists()) {
                try (Reader reader = new FileReader(file)) {
                    node = JsonParser.parseReader(reader);
                }
                for (String segment : path.split("/")) {
                    if (segment.isEmpty())
                        continue;
                    node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(segment) : null;
                }
            }
            DataSnapshot snapshot = new DataSnapshot(node);
            handler.post(() -> listener.onDataChange(snapshot));
        } catch (Exception e) {
            DatabaseError error = new DatabaseError(file + ": " + e.getMessage());
            handler.post(() -> listener.onCancelled(error));
        }
    }
}
