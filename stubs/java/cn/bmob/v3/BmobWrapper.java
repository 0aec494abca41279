// Stand-in for the Bmob cloud SDK's BmobWrapper (cn.bmob.v3), which is not on Maven Central: the SDK's
// one instance. The cloud is kept in memory: a table per class, named by the class's simple name, and
// the answers are handed back on the main looper as the SDK does.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BmobWrapper {
    private static BmobWrapper instance;

    /**
     * Rows live only in this map, so every table starts empty on each launch, unlike the server's
     * tables.
     */
    private final Map<String, List<Object>> tables = new HashMap<String, List<Object>>();

    private BmobWrapper() {
    }

    public static synchronized BmobWrapper getInstance() {
        if (instance == null) {
            instance = new BmobWrapper();
        }
        return instance;
    }

    /** The rows of the table of the given class (made empty on first use). */
    synchronized List<Object> table(Class<?> type) {
        List<Object> rows = tables.get(type.getSimpleName());
        if (rows == null) {
            rows = new ArrayList<Object>();
            tables.put(type.getSimpleName(), rows);
        }
        return rows;
    }

    /** Runs the answer on the main looper. */
    void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
