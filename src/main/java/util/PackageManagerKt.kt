package util

import android.content.pm.PackageInfo
import android.content.pm.PackageManager

/**
 * The installed package's info; throws NameNotFoundException when it is not installed.
 */
fun PackageManager.packageInfo(packageName: String): PackageInfo = getPackageInfo(packageName, 0)
