/*
 * Tells whether the running app is an instant app and caches the answer in two static fields under
 * the class lock. Before Android O it probes the class loader for an instant-apps runtime class.
 */
package app.context;

import android.content.Context;

import com.google.android.gms.common.util.PlatformVersion;

public abstract class InstantAppCheck {
  private static Context appContext;
  private static Boolean cachedInstantApp;

  public static synchronized boolean isInstantApp(Context context) {
    Context applicationContext = context.getApplicationContext();

    // The cache is reused only for the identical application context; any other context drops it
    // and recomputes.
    if (appContext != null && cachedInstantApp != null && appContext == applicationContext) {
      return cachedInstantApp;
    }

    cachedInstantApp = null;

    if (PlatformVersion.isAtLeastO()) {
      cachedInstantApp   = applicationContext.getPackageManager().isInstantApp();
    } else {
      try {
        context.getClassLoader().loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
        cachedInstantApp = true;
      } catch (ClassNotFoundException e) {
        cachedInstantApp = false;
      }
    }

    appContext     = applicationContext;

    return cachedInstantApp;
  }
}
