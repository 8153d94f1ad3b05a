// Stand-in of Cloud Firestore's Query for running here: filters, ordering and limit run over the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

/**
 * Each filter or order call returns a copy of the query with one more test or comparator. get()
 * keeps the documents that db.readAll gives for the path and that pass every filter. It sorts them
 * by the orders, with the document id as the final tie-break, and then cuts the list to the limit.
 * In this stub limit() accepts any number: a negative one means no limit and 0 gives no documents,
 * unlike Firestore, which throws IllegalArgumentException for a limit that is not positive.
 */
public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private final List<Predicate<DocumentSnapshot>> filters = new ArrayList<>();
    private final List<Comparator<DocumentSnapshot>> orders = new ArrayList<>();
    private boolean lastDescending;
    private long limit = -1;

    Query(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.filters.addAll(filters);
        q.orders.addAll(orders);
        q.lastDescending = lastDescending;
        q.limit = limit;
        return q;
    }

    /** Only documents that have the field, with a value that passes the test. */
    private Query where(Object field, Predicate<Object> test) {
        Query q = copy();
        q.filters.add(d -> {
            Object v = d.value(field);
            return v != Values.MISSING && test.test(v);
        });
        return q;
    }

    private Query range(String field, Object value, IntPredicate ok) {
        Object n = Values.normalize(value);
        return where(field, v -> Values.typeOrder(v) == Values.typeOrder(n) && ok.test(Values.compare(v, n)));
    }

    public Query whereEqualTo(String field, Object value) {
        Object n = Values.normalize(value);
        return where(field, v -> Values.same(v, n));
    }

    public Query whereNotEqualTo(String field, Object value) {
        Object n = Values.normalize(value);
        return where(field, v -> !Values.same(v, n));
    }

    public Query whereIn(String field, List<?> values) {
        return in(field, values);
    }

    public Query whereIn(FieldPath field, List<?> values) {
        return in(field, values);
    }

    private Query in(Object field, List<?> values) {
        if (values.isEmpty()) throw new IllegalArgumentException("Invalid Query. A non-empty array is required for 'in' filters.");
        if (values.size() > 30) throw new IllegalArgumentException("Invalid Query. 'in' filters support a maximum of 30 elements in the value array.");
        List<?> n = (List<?>) Values.normalize(values);
        return where(field, v -> n.stream().anyMatch(x -> Values.same(v, x)));
    }

    public Query whereArrayContains(String field, Object value) {
        Object n = Values.normalize(value);
        return where(field, v -> v instanceof List && ((List<?>) v).stream().anyMatch(x -> Values.same(x, n)));
    }

    public Query whereLessThan(String field, Object value) {
        return range(field, value, c -> c < 0);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return range(field, value, c -> c <= 0);
    }

    public Query whereGreaterThan(String field, Object value) {
        return range(field, value, c -> c > 0);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return range(field, value, c -> c >= 0);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    /** Documents without the field drop out, as in Firestore. */
    public Query orderBy(String field, Direction direction) {
        Query q = where(field, v -> true);
        Comparator<DocumentSnapshot> c = (a, b) -> Values.compare(a.value(field), b.value(field));
        q.orders.add(direction == Direction.DESCENDING ? c.reversed() : c);
        q.lastDescending = direction == Direction.DESCENDING;
        return q;
    }

    public Query limit(long limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    public Task<QuerySnapshot> get() {
        return FirebaseFirestore.run(() -> {
            Comparator<DocumentSnapshot> byId = Comparator.comparing(DocumentSnapshot::getId);
            Comparator<DocumentSnapshot> order = (a, b) -> 0;
            for (Comparator<DocumentSnapshot> c : orders) order = order.thenComparing(c);
            order = order.thenComparing(lastDescending ? byId.reversed() : byId);
            List<QueryDocumentSnapshot> result = new ArrayList<>();
            for (QueryDocumentSnapshot d : db.readAll(path)) {
                if (filters.stream().allMatch(f -> f.test(d))) result.add(d);
            }
            result.sort(order);
            if (limit >= 0 && result.size() > limit) result.subList((int) limit, result.size()).clear();
            return new QuerySnapshot(result);
        });
    }
}
