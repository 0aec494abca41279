/*
 * Looks each data text up as a string resource name in package com.dalrodex.jianrpg2 and caches
 * the answer, found or not. Each distinct text therefore reaches Resources only once until reset.
 */
package com.valledor;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.util.HashMap;

/**
 * Resolves the texts of the data files: a text that names a string resource of the app stands for
 * that resource's text; any other text is used as it is. Resolved texts are kept until {@link #reset}.
 */
public final class AssetResolver {
    private final Resources resources;
    private final HashMap<String, String> resolved = new HashMap<>();

    public AssetResolver(AssetManager assets, Resources resources) {
        this.resources = resources;
    }

    public String resolve(String text) {
        // Null and empty texts skip both the lookup and the cache.
        if (text == null || text.length() == 0) {
            return text;
        }
        String result = resolved.get(text);
        if (result == null) {
            int id = resources.getIdentifier(text, "string", "com.dalrodex.jianrpg2");
            // getIdentifier returns 0 when no such resource exists, and then the text itself is
            // cached as its own result.
            result = id == 0 ? text : resources.getString(id);
            resolved.put(text, result);
        }
        return result;
    }

    /** Frees what the parse used. */
    public void reset() {
        resolved.clear();
    }

    public void release() {
        // release only clears the cache, and the object can still be used afterwards.
        reset();
    }
}
