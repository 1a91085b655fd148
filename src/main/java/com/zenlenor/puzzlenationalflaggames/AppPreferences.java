/*
 * Static helpers that read, write, test and clear values in named private SharedPreferences files,
 * plus the file names and key strings the app stores data under. getValue and putValue pick the
 * typed accessor from the runtime class of the default or the value, so a key must be read with
 * the same boxed type it was written with. Writes use apply: the in-memory copy changes at once
 * and the disk write finishes later. Each of the four helpers rejects null arguments through
 * Intrinsics before touching preferences.
 */
package com.zenlenor.puzzlenationalflaggames;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class AppPreferences {
    /**
     * Changing any of these strings leaves data saved under the old string unreachable through the
     * new one.
     */
    public static final String appRatedKey = "app_rated";
    public static final String borderColorKey = "key_border_color";
    public static final String resultsPrefsName = "app_results";
    public static final String settingsPrefsName = "app_settings";
    public static final String imageSourceKey = "key_image_source";
    public static final String isFirstRunKey = "key_is_first_run";
    public static final String unlockedKey = "key_unlocked";
    public static final String numberColorKey = "key_number_color";
    public static final String numberSizeKey = "key_number_size";
    public static final String categoryIndexStartedKey = "puzzle_category_index_started";
    public static final String indexStartedKey = "puzzle_index_started";
    public static final String puzzleLevelKey = "puzzle_level";
    public static final String puzzleSizeKey = "key_puzzle_size";
    public static final String puzzleTypeKey = "key_puzzle_type";
    public static final String rateCountKey = "key_ratecount";
    public static final String rotatePiecesKey = "key_rotate_pieces";
    public static final String showBordersKey = "key_show_borders";
    public static final String showImageKey = "key_show_image";
    public static final String showNumbersKey = "key_show_numbers";
    public static final String showTimerKey = "key_show_timer";
    public static final String soundKey = "key_sound";
    public static final String userLocaleKey = "key_user_locale";

    /**
     * The helpers are static, so this single instance serves only the instance getters below.
     */
    public static final AppPreferences INSTANCE = new AppPreferences();

    private AppPreferences() {
    }

    /**
     * Removes every key in the file, not only the keys listed here; later reads fall back to their
     * defaults.
     */
    public static void clearPreferences(Context context, String fileName) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(fileName, "fileName");

        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();

        editor.clear();
        editor.apply();
    }

    public static Boolean hasKey(Context context, String fileName, String key) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(fileName, "fileName");
        Intrinsics.checkParameterIsNotNull(key, "key");

        // Returns true even when the stored value has a different type from what a later getValue
        // call expects.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).contains(key);
    }

    public static Object getValue(Context context, String fileName, String key, Object defaultObject) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(fileName, "fileName");
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(defaultObject, "defaultObject");

        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

        // The default's class picks the accessor; for example, a default of 0 (Integer) calls
        // getInt and a default of 0L calls getLong. If the key holds another type, the
        // SharedPreferences getter throws ClassCastException.
        if (defaultObject instanceof String) {
            return prefs.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return Integer.valueOf(prefs.getInt(key, ((Number) defaultObject).intValue()));
        } else if (defaultObject instanceof Boolean) {
            return Boolean.valueOf(prefs.getBoolean(key, ((Boolean) defaultObject).booleanValue()));
        } else if (defaultObject instanceof Float) {
            return Float.valueOf(prefs.getFloat(key, ((Number) defaultObject).floatValue()));
        } else if (defaultObject instanceof Long) {
            return Long.valueOf(prefs.getLong(key, ((Number) defaultObject).longValue()));
        }

        // Any other default class, such as Double, returns null without reading the key, even if
        // the key exists.
        return null;
    }

    /**
     * The instance getters return the same constants as the static fields and are reached through
     * INSTANCE.
     */
    public final String getAppRatedKey() {
        return appRatedKey;
    }

    public final String getBorderColorKey() {
        return borderColorKey;
    }

    public final String getResultsPrefsName() {
        return resultsPrefsName;
    }

    public final String getSettingsPrefsName() {
        return settingsPrefsName;
    }

    public final String getImageSourceKey() {
        return imageSourceKey;
    }

    public final String getIsFirstRunKey() {
        return isFirstRunKey;
    }

    public final String getUnlockedKey() {
        return unlockedKey;
    }

    public final String getNumberColorKey() {
        return numberColorKey;
    }

    public final String getNumberSizeKey() {
        return numberSizeKey;
    }

    public final String getCategoryIndexStartedKey() {
        return categoryIndexStartedKey;
    }

    public final String getIndexStartedKey() {
        return indexStartedKey;
    }

    public final String getPuzzleLevelKey() {
        return puzzleLevelKey;
    }

    public final String getPuzzleSizeKey() {
        return puzzleSizeKey;
    }

    public final String getPuzzleTypeKey() {
        return puzzleTypeKey;
    }

    public final String getRateCountKey() {
        return rateCountKey;
    }

    public final String getRotatePiecesKey() {
        return rotatePiecesKey;
    }

    public final String getShowBordersKey() {
        return showBordersKey;
    }

    public final String getShowImageKey() {
        return showImageKey;
    }

    public final String getShowNumbersKey() {
        return showNumbersKey;
    }

    public final String getShowTimerKey() {
        return showTimerKey;
    }

    public final String getSoundKey() {
        return soundKey;
    }

    public final String getUserLocaleKey() {
        return userLocaleKey;
    }

    public static void putValue(Context context, String fileName, String key, Object object) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(fileName, "fileName");
        Intrinsics.checkParameterIsNotNull(key, "key");
        Intrinsics.checkParameterIsNotNull(object, "object");

        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // The instanceof checks run in the same order as in getValue, so a value written here
        // reads back when getValue is given a default of the same class.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, ((Number) object).intValue());
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, ((Boolean) object).booleanValue());
        } else if (object instanceof Float) {
            editor.putFloat(key, ((Number) object).floatValue());
        } else if (object instanceof Long) {
            editor.putLong(key, ((Number) object).longValue());
        } else {
            // Any other type is stored as its toString text. For example, Double 1.5 becomes the
            // string "1.5", which reads back only with a String default; a Double default yields
            // null.
            editor.putString(key, object.toString());
        }

        // apply returns before the disk write ends, but a read made right after it already sees
        // the new value from memory.
        editor.apply();
    }
}
