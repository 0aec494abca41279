/*
 * Keeps observers through weak references, so being listed does not keep an observer alive, and
 * calls them through forEach methods that pass up to three extra arguments. Each pass walks the
 * list from the end, calls live observers newest first and drops references whose object was
 * collected. add rejects an observer that is already listed, compared by identity; register and
 * addListener add, and unregister and removeListener remove. decodeString and decode are static
 * string helpers.
 */
package com.valledor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WeakObserverList<T> {
    private final ArrayList<WeakReference<T>> listeners = new ArrayList<>();

    public final void forEachAlive(ElementAction<T> listenerInvoker) {
        // Walking backwards lets remove(i) drop a cleared entry without shifting the entries still
        // to be visited.
        for (int i = listeners.size() - 1; i >= 0; i --) {
            T listener = listeners.get(i).get();
            if (listener == null) {
                listeners.remove(i);
            } else {
                listenerInvoker.apply(listener);
            }
        }
    }
    public final void add(T observer) {
        for (WeakReference<T> weakRef : listeners) {
            // Same-object check, not equals; cleared references stay in the list until a pass or a
            // remove drops them.
            if (weakRef.get() == observer) {
                throw new IndexOutOfBoundsException(SoundManager.decode(""));
            }
        }
        listeners.add(new WeakReference<>(observer));
    }

    public final void register(T observer) { add(observer); }

    public final void addListener(T observer) { add(observer); }

    public final void unregister(T observer) { remove(observer); }

    public final void removeListener(T observer) { remove(observer); }

    public final void remove(T observer) {
        for (int i = listeners.size() - 1; i >= 0; i --) {
            T listener = listeners.get(i).get();
            // Also drops any cleared references met on the way, so each remove tidies the whole
            // list.
            if (listener == null || listener == observer) {
                listeners.remove(i);
            }
        }
    }

    // Walks the string from the end, XOR-ing characters with two alternating keys.
    public static String decodeString(String str) {
        char[] cArr = new char[str.length()];
        // Same two-key scheme as SaveState.decode but with different keys; the last character
        // always takes the first key.
        int length = str.length() - 1;
        while (length >= 0) {
            int i = length - 1;
            cArr[length] = (char) (str.charAt(length) ^ 'n');
            if (i < 0) {
                break;
            }
            length = i - 1;
            cArr[i] = (char) (str.charAt(i) ^ 'y');
        }
        return new String(cArr);
    }

    public final <Arg1> void forEachWith(ElementBiAction<T, Arg1> listenerInvoker, Arg1 arg1) {
        for (int i = listeners.size() - 1; i >= 0; i --) {
            T listener = listeners.get(i).get();
            if (listener == null) {
                listeners.remove(i);
            } else {
                listenerInvoker.apply(listener, arg1);
            }
        }
    }

    public final <Arg1, Arg2> void forEachWith2(ElementTriAction<T, Arg1, Arg2> listenerInvoker, Arg1 arg1, Arg2 arg2) {
        for (int i = listeners.size() - 1; i >= 0; i --) {
            T listener = listeners.get(i).get();
            if (listener == null) {
                listeners.remove(i);
            } else {
                listenerInvoker.apply(listener, arg1, arg2);
            }
        }
    }

    public final <Arg1, Arg2, Arg3> void forEachWith3(ElementQuadAction<T, Arg1, Arg2, Arg3> listenerInvoker, Arg1 arg1, Arg2 arg2, Arg3 arg3) {
        for (int i = listeners.size() - 1; i >= 0; i --) {
            T listener = listeners.get(i).get();
            if (listener == null) {
                listeners.remove(i);
            } else {
                listenerInvoker.apply(listener, arg1, arg2, arg3);
            }
        }
    }

    public static String decode(String s) { return decodeString(s); }
}
