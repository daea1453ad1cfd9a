/*
 * Stores the app's small persistent settings in the default SharedPreferences and exposes two
 * private app directories, one for projects and one for saved modified layers. Each value has a
 * fixed key field and a getter that supplies a default when the key is absent. Most values also
 * have a setter or incrementer that writes through an editor with apply, so the in-memory value
 * changes at once while the disk write happens later. Hint flags default to true until a setter
 * stores false, the rate flag defaults to false, counters start at zero, and the saved projects
 * list is a JSON string that defaults to an empty array.
 */
package app.data;

import kotlin.jvm.internal.Intrinsics;

import androidx.preference.PreferenceManager;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public final class AppPreferences {

    /**
     * The key strings are the names the values are stored under; changing one orphans the value
     * already saved, and its getter then falls back to the default.
     */
    private final String addCustomHintNeededKey = "pref_add_custom_hint_needed";
    private final String addLayerHintNeededKey = "pref_add_layer_hint_needed";
    private final String crashCountKey = "PreferencesLabels.CRASH_AMOUNT";
    private final String deleteSavedLayerHintNeededKey = "pref_delete_saved_layer_hint_needed";
    private final String lassoHintNeededKey = "pref_lasso_hint_needed";
    private final String projectsDirName = "projects";
    private final File projectsDir;
    private final String rateDisabledKey = "RateDialog.RATE_DISABLED";
    private final String saveLayerHintNeededKey = "pref_save_layer_hint_needed";
    private final String savedModifiedLayersDirName = "savedmodifiedlayers";
    private final File savedModifiedLayersDir;
    private final String savedProjectsKey = "pref_saved_projects_list";
    private final SharedPreferences prefs;
    private final String sharingAttemptKey = "com.tallevan.core.ui.edit.fragment.EditFragment.SHARING_ATTEMPT";
    private final String sharingInfoNeededKey = "pref_sharing_info_needed";
    private final String swapLayersHintNeededKey = "pref_swap_layers_hint_needed";

    public AppPreferences(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The preferences and both directories are resolved once here, so the getters never touch
        // the context again.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // getDir creates the directory when absent; MODE_PRIVATE makes it private to the app.
        this.savedModifiedLayersDir = context.getDir(this.savedModifiedLayersDirName, Context.MODE_PRIVATE);
        this.projectsDir = context.getDir(this.projectsDirName, Context.MODE_PRIVATE);
    }

    public final void incrementCrashCount() {
        SharedPreferences.Editor edit = this.prefs.edit();
        String key = this.crashCountKey;
        // Reads the current count, treating an absent key as 0, and stores one more: a stored 2
        // becomes 3, and the very first call stores 1.
        edit.putInt(key, this.prefs.getInt(key, 0) + 1);
        edit.apply();
    }

    public final void incrementSharingAttempts() {
        SharedPreferences.Editor edit = this.prefs.edit();
        String key = this.sharingAttemptKey;
        // Same read, add one and store step as the crash counter, under its own key.
        edit.putInt(key, this.prefs.getInt(key, 0) + 1);
        edit.apply();
    }

    public final boolean isCustomHintNeeded() {
        return this.prefs.getBoolean(this.addCustomHintNeededKey, true);
    }

    public final boolean isAddLayerHintNeeded() {
        return this.prefs.getBoolean(this.addLayerHintNeededKey, true);
    }

    public final int getCrashCount() {
        return this.prefs.getInt(this.crashCountKey, 0);
    }

    public final boolean isDeleteSavedLayerHintNeeded() {
        return this.prefs.getBoolean(this.deleteSavedLayerHintNeededKey, true);
    }

    public final boolean isLassoHintNeeded() {
        return this.prefs.getBoolean(this.lassoHintNeededKey, true);
    }

    public final boolean isSwapLayersHintNeeded() {
        return this.prefs.getBoolean(this.swapLayersHintNeededKey, true);
    }

    public final String getSavedProjectsList() {
        // The default "[]" is an empty JSON array, so a caller parsing the result gets an empty
        // list before any project list has been saved.
        return this.prefs.getString(this.savedProjectsKey, "[]");
    }

    public final boolean isRateDisabled() {
        // Unlike the hint flags, this defaults to false when the key is absent.
        return this.prefs.getBoolean(this.rateDisabledKey, false);
    }

    public final boolean isSaveLayerHintNeeded() {
        return this.prefs.getBoolean(this.saveLayerHintNeededKey, true);
    }

    public final File getSavedModifiedLayersDir() {
        // Returns the directory resolved in the constructor; it is not created again if it is
        // deleted later.
        return this.savedModifiedLayersDir;
    }

    public final File getProjectsDir() {
        return this.projectsDir;
    }

    public final int getSharingAttempts() {
        return this.prefs.getInt(this.sharingAttemptKey, 0);
    }

    public final boolean isSharingInfoNeeded() {
        return this.prefs.getBoolean(this.sharingInfoNeededKey, true);
    }

    public final void setCustomHintNeeded(boolean needed) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean(this.addCustomHintNeededKey, needed);
        edit.apply();
    }

    public final void setAddLayerHintNeeded(boolean needed) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean(this.addLayerHintNeededKey, needed);
        edit.apply();
    }

    public final void setDeleteSavedLayerHintNeeded(boolean needed) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean(this.deleteSavedLayerHintNeededKey, needed);
        edit.apply();
    }

    public final void setLassoHintNeeded(boolean needed) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean(this.lassoHintNeededKey, needed);
        edit.apply();
    }

    public final void setSwapLayersHintNeeded(boolean needed) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean(this.swapLayersHintNeededKey, needed);
        edit.apply();
    }

    public final void setSavedProjectsList(String json) {
        SharedPreferences.Editor edit = this.prefs.edit();
        // The JSON string is stored exactly as given, and a later getSavedProjectsList returns it
        // unchanged.
        edit.putString(this.savedProjectsKey, json);
        edit.apply();
    }

    public final void setSaveLayerHintNeeded(boolean needed) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean(this.saveLayerHintNeededKey, needed);
        edit.apply();
    }

    public final void setSharingInfoNeeded(boolean needed) {
        SharedPreferences.Editor edit = this.prefs.edit();
        edit.putBoolean(this.sharingInfoNeededKey, needed);
        edit.apply();
    }

}
