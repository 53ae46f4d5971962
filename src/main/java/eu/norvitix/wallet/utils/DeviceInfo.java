/*
 * Gathers device and app facts for display or diagnostics: the installed version code and name
 * from PackageManager, a readable device name from Build fields, screen density and size, total
 * RAM from /proc/meminfo, and random identifiers. Methods that query PackageManager or the window
 * pick an API path by Build.VERSION.SDK_INT, because the older calls are deprecated and the newer
 * ones are missing on old releases. Failures are absorbed and turned into default values rather
 * than thrown.
 */
package eu.norvitix.wallet.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public final class DeviceInfo {
    /**
     * Uppercases the first letter at the start or after any whitespace and leaves every other
     * character as is; non-letters do not reset the flag, so "1abc def" becomes "1Abc Def".
     */
    private static String  capitalizeWords(String string)
    {
        if(TextUtils.isEmpty(string)) return string;

        char[] car = string.toCharArray();

        final StringBuilder modified = new StringBuilder();

        boolean capitalizeNext = true;
        for ( char c: car)
        {
            if (capitalizeNext && Character.isLetter(c))
            {
                modified.append(Character.toUpperCase(c));
                capitalizeNext = false;
            }
            else
            {
                if (Character.isWhitespace(c))
                {
                    capitalizeNext = true;
                }
                modified.append(c);
            }
        }
        return modified.toString();
    }

    /**
     * Returns 0 when the package lookup fails; before API 28 the int versionCode field is widened
     * to long.
     */
    public static long getVersionCode(Context context) {
        long versionCode = 0;
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                versionCode = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.PackageInfoFlags.of(0)).getLongVersionCode();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(),0).getLongVersionCode();
            }else{
                versionCode = (long)context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionCode;
            }
        }
        catch(PackageManager.NameNotFoundException exception) {

        }
        return versionCode;
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                versionName = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), PackageManager.PackageInfoFlags.of(0)).versionName;
            } else {
                versionName = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName;
            }
        }
        catch(PackageManager.NameNotFoundException exception) {

        }
        return versionName;
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // The case-sensitive prefix check avoids repeating the maker: maker "acme" with model
        // "acme x1" yields "Acme X1", while model "X1" yields "Acme X1" with the model left
        // unchanged.
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    public static int getDensityDpi(Context context) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return context.getResources().getConfiguration().densityDpi;
        } else {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            DisplayMetrics displaymetrics = new DisplayMetrics();
            display.getMetrics(displaymetrics);

            return displaymetrics.densityDpi;
        }
    }

    /**
     * On API 30 and above the size comes from the current window's bounds, so it follows the
     * window rather than the physical display.
     */
    public static Point getScreenSize(Context context) {
        Point size = new Point();

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect bounds = windowManager.getCurrentWindowMetrics().getBounds();
            size.x = bounds.right - bounds.left;
            size.y = bounds.bottom - bounds.top;
        } else {
            windowManager.getDefaultDisplay().getSize(size);
        }

        return size;
    }

    /**
     * Falls back to 1000 MB if the file cannot be read.
     */
    public static synchronized int getTotalMemoryMb() {
        int memory = 1000;

        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();
            // The first meminfo line looks like "MemTotal:   3906252 kB"; cutting at " kB" and
            // taking the last space-separated token gives "3906252", which divided by 1024 and
            // rounded is 3815.
            String[] totalRamNoSpaces = load.split(" kB")[0].split(" ");
            memory = Integer.parseInt(totalRamNoSpaces[totalRamNoSpaces.length - 1]);
            memory = Math.round(memory / 1024.0f);
            memory = Integer.parseInt(totalRamNoSpaces[totalRamNoSpaces.length-1]);
            memory = Math.round(memory / 1024.0f);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return memory;
    }

    public static String generateUniqueId() {
        // A fixed prefix plus a random UUID, so every call returns a new value.
        return "YourWallet_3_" + UUID.randomUUID().toString();
    }
}
