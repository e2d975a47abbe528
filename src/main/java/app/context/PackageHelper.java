/*
 * Wraps a Context to answer package questions: permission checks, application and package info, an
 * app label, whether the current binder caller is an instant app, and whether a uid owns a package
 * name. Lookup methods let PackageManager.NameNotFoundException reach the caller.
 */
package app.context;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

import com.google.android.gms.common.util.PlatformVersion;

public class PackageHelper {
  protected final Context context;

  public PackageHelper(Context context) {
    this.context = context;
  }

  /**
   * Inside a binder call this checks the caller's permission; outside one it grants this app's own
   * permissions.
   */
  public int checkPermission(String permission) {
    return context.checkCallingOrSelfPermission(permission);
  }

  public ApplicationInfo getApplicationInfo(String packageName, int flags)
      throws PackageManager.NameNotFoundException
  {
    return context.getPackageManager().getApplicationInfo(packageName, flags);
  }

  public CharSequence getApplicationLabel(String packageName)
      throws PackageManager.NameNotFoundException
  {
    PackageManager pm = context.getPackageManager();
    // The label lookup needs the ApplicationInfo first, which is fetched with no flags.
    ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);

    return pm.getApplicationLabel(applicationInfo);
  }

  public PackageInfo getPackageInfo(String packageName, int flags)
      throws PackageManager.NameNotFoundException
  {
    return context.getPackageManager().getPackageInfo(packageName, flags);
  }

  /**
   * Calls from this same process use the cached self check. Other callers are looked up by uid,
   * but only when PlatformVersion.isAtLeastO() holds; otherwise the result is false.
   */
  public boolean isCallerInstantApp() {
    if (Binder.getCallingUid() == Process.myUid()) {
      return InstantAppCheck.isInstantApp(context);
    }

    if (PlatformVersion.isAtLeastO()) {
      String instantAppPackage =
          context
          .getPackageManager()
          .getNameForUid(Binder.getCallingUid());

      // getNameForUid can return null for a uid it does not know, and that case gives false.
      return instantAppPackage != null
             && context
                .getPackageManager()
                .isInstantApp(instantAppPackage);
    }

    return false;
  }

  public final boolean checkPackageUid(int uid, String pkgName) {
    // checkPackage throws SecurityException when the package does not belong to the uid, and that
    // becomes false.
    if (PlatformVersion.isAtLeastKitKat()) {
      try {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);

        // A missing service raises NullPointerException, which the SecurityException handler does
        // not catch, so it reaches the caller.
        if (appOpsManager == null) {
          throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");
        }

        appOpsManager.checkPackage(uid, pkgName);
        return true;
      } catch (SecurityException e) {
        return false;
      }
    }

    String[] packages = context.getPackageManager().getPackagesForUid(uid);

    // Pre-KitKat fallback needing an exact name match among the uid's packages; a null name or a
    // null package list gives false.
    if (pkgName != null && packages != null) {
      for (int i = 0; i < packages.length; ++i) {
        if (pkgName.equals(packages[i])) {
          return true;
        }
      }
    }

    return false;
  }

}
