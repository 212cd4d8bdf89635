// Stand-in for the Firebase Realtime Database's DataSnapshot (not served): one node of the JSON
// tree read by the stand-in FirebaseDatabase; values are mapped to classes with gson.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataSnapshot {

    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value == null ? JsonNull.INSTANCE : value;
    }

    /**
     * The child nodes in key order: array items by index, object members sorted with integer keys
     * first (by value), then the other keys.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value.isJsonArray()) {
            for (JsonElement item : (JsonArray) value)
                children.add(new DataSnapshot(item));
        } else if (value.isJsonObject()) {
            Map<String, JsonElement> sorted = new TreeMap<>(DataSnapshot::compareKeys);
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet())
                sorted.put(entry.getKey(), entry.getValue());
            for (JsonElement child : sorted.values())
                children.add(new DataSnapshot(child));
        }
        return children;
    }

    /**
     * Null for an empty node.
     */
    public <T> T getValue(Class<T> valueType) {
        return new Gson().fromJson(value, valueType);
    }

    private static int compareKeys(String a, String b) {
        boolean aNumber = a.matches("-?\\d{1,18}");
        boolean bNumber = b.matches("-?\\d{1,18}");
        if (aNumber && bNumber)
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        if (aNumber != bNumber)
            return aNumber ? -1 : 1;
        return a.compareTo(b);
    }
}
