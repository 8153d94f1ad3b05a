// Part of the stand-in of Cloud Firestore for running here (not a Firestore class): fills the in-memory store from a
// plain JSON seed file: { "collection": { "documentId": { "field": value, ... } } }. Whole numbers become Long, others
// Double. Special values: {"_ts": seconds} is a Timestamp, {"_ts_days_ago": n} a Timestamp n days before now, and
// {"_ms_days_ago": n} epoch milliseconds n days before now (n may be fractional; 0 is now), and {"_date_days_ago": n}
// the "yyyy-MM-dd" text of that day (the form the app stores its day fields in).
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirestoreSeed {
    private static final double DAY_MS = 24 * 60 * 60 * 1000.0;

    private FirestoreSeed() {}

    public static void load(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            load(in);
        }
    }

    @SuppressWarnings("unchecked")
    public static void load(InputStream in) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> collection : root.entrySet()) {
            for (Map.Entry<String, JsonElement> doc : collection.getValue().getAsJsonObject().entrySet()) {
                db.write(db.collection(collection.getKey()).document(doc.getKey()), (Map<String, Object>) convert(doc.getValue()), false);
            }
        }
    }

    /** Empties the store. */
    public static void reset() {
        FirebaseFirestore.getInstance().clear();
    }

    private static Object convert(JsonElement e) {
        if (e.isJsonNull()) return null;
        if (e.isJsonPrimitive()) {
            JsonPrimitive p = e.getAsJsonPrimitive();
            if (p.isBoolean()) return p.getAsBoolean();
            if (p.isString()) return p.getAsString();
            return p.getAsString().matches("-?\\d+") ? (Object) p.getAsLong() : (Object) p.getAsDouble();
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) list.add(convert(x));
            return list;
        }
        JsonObject o = e.getAsJsonObject();
        long now = System.currentTimeMillis();
        if (o.has("_ts")) return new Timestamp(o.get("_ts").getAsLong(), 0);
        if (o.has("_ts_days_ago")) return new Timestamp(new Date(now - (long) (o.get("_ts_days_ago").getAsDouble() * DAY_MS)));
        if (o.has("_ms_days_ago")) return now - (long) (o.get("_ms_days_ago").getAsDouble() * DAY_MS);
        if (o.has("_date_days_ago")) return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                .format(new Date(now - (long) (o.get("_date_days_ago").getAsDouble() * DAY_MS)));
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> f : o.entrySet()) map.put(f.getKey(), convert(f.getValue()));
        return map;
    }
}
