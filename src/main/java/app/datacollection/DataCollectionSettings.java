package app.datacollection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.firebase.events.Publisher;

/**
 * Holds the auto data-collection flag. It is read once at construction and cached in enabled.
 */
public class DataCollectionSettings {

  private static final String DATA_COLLECTION_ENABLED_KEY =
      "firebase_data_collection_default_enabled";

  /**
   * Context of the application to initialize settings from.
   *
   * <p>This is a direct boot aware application Context.
   */
  public final Context storageContext;

  /**
   * The settings shared preferences to read settings from.
   */
  public final SharedPreferences prefs;

  public final Publisher publisher;

  /**
   * Cached value of the enabled state.
   */
  public boolean enabled;

  public DataCollectionSettings(Context context, String persistenceKey, Publisher publisher) {
    // Device-protected storage stays readable before the user first unlocks the device.
    storageContext = context.createDeviceProtectedStorageContext();
    // Each persistenceKey gets its own preferences file.
    this.prefs =
        storageContext.getSharedPreferences(
            "com.google.firebase.common.prefs:" + persistenceKey, Context.MODE_PRIVATE);
    this.publisher = publisher;

    this.enabled = readAutoDataCollectionEnabled();
  }

  /** Reads data collection flag from shared preferences, or from manifest. */
  private boolean readAutoDataCollectionEnabled() {
    // Check preferences.
    if (prefs.contains(DATA_COLLECTION_ENABLED_KEY)) {
      // A stored preference overrides the manifest value.
      return prefs.getBoolean(DATA_COLLECTION_ENABLED_KEY, true);
    }

    try {
      // Check manifest.
      PackageManager packageManager = storageContext.getPackageManager();
      if (packageManager != null) {
        ApplicationInfo applicationInfo =
            packageManager.getApplicationInfo(
                storageContext.getPackageName(), PackageManager.GET_META_DATA);
        if (applicationInfo != null
            && applicationInfo.metaData != null
            && applicationInfo.metaData.containsKey(DATA_COLLECTION_ENABLED_KEY)) {
          // Bundle.getBoolean gives false if the meta-data value is not a boolean.
          return applicationInfo.metaData.getBoolean(DATA_COLLECTION_ENABLED_KEY);
        }
      }
    } catch (PackageManager.NameNotFoundException e) {
      // Fall through to the default state.
    }

    // With no preference, no manifest entry or a failed package lookup, collection is enabled.
    return true;
  }
}
