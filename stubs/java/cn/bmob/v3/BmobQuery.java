// Stand-in for the Bmob cloud SDK's BmobQuery (cn.bmob.v3), which is not on Maven Central: finds rows of the
// in-memory table named by the listener's row class. where/order/limit work on the row's fields by name; a
// key that names no field is passed over. Answers come on the main looper.
package cn.bmob.v3;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import cn.bmob.v3.listener.FindListener;

public class BmobQuery<T> {
    private final List<String> equal = new ArrayList<String>();
    private final List<Object> equalValues = new ArrayList<Object>();
    private final List<String> greater = new ArrayList<String>();
    private final List<Object> greaterValues = new ArrayList<Object>();
    private String order;
    private int limit = 10;

    public void addWhereEqualTo(String key, Object value) {
        equal.add(key);
        equalValues.add(value);
    }

    public void addWhereGreaterThan(String key, Object value) {
        greater.add(key);
        greaterValues.add(value);
    }

    /** Field names separated by commas; a leading "-" sorts that field from the largest down. */
    public void order(String keys) {
        order = keys;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /** The cloud is in memory: there is no cache. */
    public static void clearAllCachedResults() {
    }

    /**
     * Only equal, greater-than, order and limit are kept here; the real BmobQuery also has skip,
     * include, count and cache policies.
     */
    public void findObjects(final FindListener<T> listener) {
        Class<?> type = rowClass(listener.getClass());
        BmobWrapper cloud = BmobWrapper.getInstance();
        final List<T> found = new ArrayList<T>();
        synchronized (cloud) {
            for (Object row : cloud.table(type)) {
                if (matches(type, row)) {
                    @SuppressWarnings("unchecked")
                    T copy = (T) ((BmobObject) row).copy();
                    found.add(copy);
                }
            }
        }
        if (order != null) {
            for (String key : reversed(order.split(","))) {
                sort(type, found, key.trim());
            }
        }
        while (found.size() > limit) {
            found.remove(found.size() - 1);
        }
        cloud.post(new Runnable() {
            public void run() {
                listener.done(found, null);
            }
        });
    }

    /** The row class: the type argument that the listener's class gives FindListener. */
    private static Class<?> rowClass(Class<?> listener) {
        for (Class<?> c = listener; c != null; c = c.getSuperclass()) {
            Type parent = c.getGenericSuperclass();
            if (parent instanceof ParameterizedType && ((ParameterizedType) parent).getRawType() == FindListener.class) {
                return (Class<?>) ((ParameterizedType) parent).getActualTypeArguments()[0];
            }
        }
        throw new IllegalArgumentException("no row class for " + listener);
    }

    private boolean matches(Class<?> type, Object row) {
        for (int i = 0; i < equal.size(); i++) {
            Field field = BmobObject.fieldNamed(type, equal.get(i));
            if (field != null && !String.valueOf(get(field, row)).equals(String.valueOf(equalValues.get(i)))) {
                return false;
            }
        }
        for (int i = 0; i < greater.size(); i++) {
            Field field = BmobObject.fieldNamed(type, greater.get(i));
            if (field != null && compare(get(field, row), greaterValues.get(i)) <= 0) {
                return false;
            }
        }
        return true;
    }

    private static List<String> reversed(String[] keys) {
        List<String> list = new ArrayList<String>();
        Collections.addAll(list, keys);
        Collections.reverse(list);
        return list;
    }

    private static <T> void sort(Class<?> type, List<T> rows, String key) {
        final boolean down = key.startsWith("-");
        final Field field = BmobObject.fieldNamed(type, down ? key.substring(1) : key);
        if (field == null) {
            return;
        }
        Collections.sort(rows, new Comparator<T>() {
            public int compare(T a, T b) {
                int c = BmobQuery.compare(get(field, a), get(field, b));
                return down ? -c : c;
            }
        });
    }

    private static Object get(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Numbers by value, anything else by its text; a missing value comes first. */
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
