// Stand-in for the Bmob cloud SDK's BmobObject (cn.bmob.v3), which is not on Maven Central: a row of the
// in-memory table named by its class. save adds a copy of it with a new objectId; update writes its non-null
// fields over the row with that id. Answers come on the main looper.
package cn.bmob.v3;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject implements Cloneable {
    private static int lastId;

    private String objectId;
    private String createdAt;
    private String updatedAt;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** Adds this object as a new row of its table; the listener gets the row's objectId. */
    public void save(final SaveListener<String> listener) {
        BmobWrapper cloud = BmobWrapper.getInstance();
        final BmobObject row;
        synchronized (cloud) {
            // Ids here are a hex count shared by all tables ("1", "2", … "a"); the real SDK gets
            // each id from the server.
            objectId = Integer.toHexString(++lastId);
            createdAt = now();
            updatedAt = createdAt;
            row = copy();
            cloud.table(getClass()).add(row);
        }
        cloud.post(new Runnable() {
            public void run() {
                listener.done(row.objectId, null);
            }
        });
    }

    /** Writes the fields of this object that are set (not null) over the row with that objectId. */
    public void update(String objectId, final UpdateListener listener) {
        BmobWrapper cloud = BmobWrapper.getInstance();
        BmobObject found = null;
        synchronized (cloud) {
            for (Object row : cloud.table(getClass())) {
                if (((BmobObject) row).objectId.equals(objectId)) {
                    found = (BmobObject) row;
                }
            }
            if (found != null) {
                found.setFrom(this);
                found.updatedAt = now();
            }
        }
        final BmobException error = found == null ? new BmobException(101, "object not found for " + objectId) : null;
        cloud.post(new Runnable() {
            public void run() {
                listener.done(error);
            }
        });
    }

    /** A copy of the row, so that the caller's object and the table's row change apart. */
    BmobObject copy() {
        try {
            return (BmobObject) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    private void setFrom(BmobObject values) {
        for (Class<?> type = getClass(); type != BmobObject.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    Object value = field.get(values);
                    if (value != null) {
                        field.set(this, value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The row class's field with that name, or null when it has none. */
    static Field fieldNamed(Class<?> type, String name) {
        for (Class<?> t = type; t != null && t != Object.class; t = t.getSuperclass()) {
            for (Field field : t.getDeclaredFields()) {
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }
}
