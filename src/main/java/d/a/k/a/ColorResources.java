/*
 * Resolves color state lists and drawables by resource id. On API 23 and up it defers to
 * Context.getColorStateList. Below that it inflates the color XML itself, caching each result per
 * Context and per id together with the Configuration in effect. It falls back to ContextCompat
 * when the id is a plain color or inflation fails. Cache reads and writes share one lock, and the
 * weak map lets a Context's entries go once that Context is collected.
 */
package d.a.k.a;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

@SuppressLint("RestrictedAPI")
public final class ColorResources {
    private static final ThreadLocal<TypedValue> typedValueHolder = new ThreadLocal<>();
    private static final WeakHashMap<Context, SparseArray<ColorResources.CacheEntry>> colorCache = new WeakHashMap<>(0);
    private static final Object cacheLock = new Object();

    public static ColorStateList getColorStateList(Context context, int resId) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(resId);
        } else {
            // A cache miss returns null, as does an entry dropped because the configuration
            // changed; either case leads to a fresh inflate.
            ColorStateList csl = getCachedColorStateList(context, resId);
            if(csl != null) {
                return csl;
            } else {
                csl = inflateColorStateList(context, resId);
                if(csl != null) {
                    cacheColorStateList(context, resId, csl);
                    return csl;
                } else {
                    return ContextCompat.getColorStateList(context, resId);
                }
            }
        }
    }

    private static void cacheColorStateList(Context context, int resId, ColorStateList csl) {
        synchronized(cacheLock) {
            SparseArray<ColorResources.CacheEntry> entries = colorCache.get(context);
            if(entries == null) {
                entries = new SparseArray<>();
                colorCache.put(context, entries);
            }

            // The configuration stored here is compared on each read to decide whether the entry
            // is still valid.
            entries.append(resId, new ColorResources.CacheEntry(csl, context.getResources().getConfiguration()));
        }
    }

    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized(cacheLock) {
            SparseArray<ColorResources.CacheEntry> entries = colorCache.get(context);
            if(entries != null && entries.size() > 0) {
                ColorResources.CacheEntry entry = entries.get(resId);
                if(entry != null) {
                    // After a configuration change, such as a rotation, the stale entry is removed
                    // and null is returned, so the caller re-inflates and re-caches.
                    if(entry.configuration.equals(context.getResources().getConfiguration())) {
                        return entry.colorStateList;
                    }

                    entries.remove(resId);
                }
            }

            return null;
        }
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    /**
     * One TypedValue per thread is reused across lookups, which avoids an allocation per call and
     * any sharing between threads. Callers must read it before the next lookup on the same thread.
     */
    private static TypedValue obtainTypedValue() {
        TypedValue typedValue = typedValueHolder.get();
        if(typedValue == null) {
            typedValue = new TypedValue();
            typedValueHolder.set(typedValue);
        }

        return typedValue;
    }

    private static ColorStateList inflateColorStateList(Context context, int resId) {
        // A plain color value has no XML list to parse, so null here sends getColorStateList to
        // the ContextCompat fallback.
        if(isColorResource(context, resId)) {
            return null;
        } else {
            Resources r = context.getResources();
            XmlResourceParser parser = r.getXml(resId);

            try {
                return ColorStateListInflaterCompat.createFromXml(r, parser, context.getTheme());
            } catch (Exception e) {
                Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
                return null;
            }
        }
    }

    private static boolean isColorResource(Context context, int resId) {
        Resources r = context.getResources();
        TypedValue value = obtainTypedValue();
        // Passing true resolves references, so an id that aliases a color still reports a color
        // type.
        r.getValue(resId, value, true);
        return value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    private static class CacheEntry {
        final ColorStateList colorStateList;
        final Configuration configuration;

        CacheEntry(ColorStateList csl, Configuration config) {
            this.colorStateList = csl;
            this.configuration = config;
        }
    }
}
