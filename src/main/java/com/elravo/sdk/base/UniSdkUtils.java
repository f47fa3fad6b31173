/*
 * Static helpers for logging through android.util.Log and for device and app facts: ids, network
 * addresses, build fields, memory, display and CPU. Most lookups catch their failures and return
 * an empty string, null, zero or a fallback instead of throwing. Two ids are kept. One is a
 * per-install random id in the "UniSDK" preferences. The other is a per-process transid, built
 * once from the device id and cached in a static field.
 */
package com.elravo.sdk.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.elravo.sdk.base.utils.NetConnectivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * Logging and device facts for the channel layer.
 */
public class UniSdkUtils {
    private static final String PREFS = "UniSDK";
    /**
     * Built on the first getTransid call and kept until the process ends. It is guarded by the
     * class lock.
     */
    private static String transid;

    public static void i(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null" before it reaches Log.
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    /**
     * d2 and e2 log exactly as d and e do.
     */
    public static void d2(String tag, String msg) {
        d(tag, msg);
    }

    public static void e2(String tag, String msg) {
        e(tag, msg);
    }

    /** The sauth step values: 0x00 is the emulator flag, 0x01 the root flag, each "1" or "0". */
    public static String a(Context ctx, int which) {
        // Any value of which other than 0x00 picks the root check. Example: a(ctx, 1) is "1" on a
        // device with a su binary at a checked path.
        boolean flag = which == 0x00 ? isEmulator(ctx) : isDeviceRooted();
        return flag ? "1" : "0";
    }

    /** The device's IP address. */
    public static String a(Context ctx) {
        return getDeviceIp(ctx);
    }

    /** One id for this run of the app: the device id, the start time and a random part. */
    public static synchronized String getTransid(Context ctx) {
        if (transid == null) {
            // The result looks like "<udid>_<millis>_<n>", where n is from 0 to 99999. Later calls
            // return the same string.
            transid = getDeviceUDID(ctx) + "_" + System.currentTimeMillis() + "_"
                    + (int) (Math.random() * 100000);
        }
        return transid;
    }

    public static String getDeviceUDID(Context ctx) {
        String id = null;
        if (ctx != null) {
            id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Falls back to the stored random id when ANDROID_ID is empty or ctx is null. With a null
        // ctx that fallback is "" as well.
        return TextUtils.isEmpty(id) ? getUnisdkDeviceId(ctx) : id;
    }

    /** A random id made on first use and kept in the app's preferences. */
    public static synchronized String getUnisdkDeviceId(Context ctx) {
        if (ctx == null) {
            return "";
        }
        SharedPreferences sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString("unisdk_deviceid", null);
        // A missing or empty stored id is replaced by a new UUID and saved with apply. Because the
        // method is synchronized, two threads can't each make a different id.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("unisdk_deviceid", id).apply();
        }
        return id;
    }

    /** No advertising-id service is bound here, so there is no OAID. */
    public static String getOAID(Context ctx) {
        return "";
    }

    public static String getDeviceIdentifier(Context ctx, SdkBase base) {
        // A non-empty UDID prop on the SDK wins over the device's own id. A null base uses the
        // device id.
        String udid = base != null ? base.getPropStr("UDID") : null;
        return TextUtils.isEmpty(udid) ? getDeviceUDID(ctx) : udid;
    }

    public static String getMobileIMEI(Context ctx) {
        try {
            // Any exception here, such as a missing permission or no telephony service, gives null
            // instead.
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMobileIMSI(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getMacAddress(Context ctx) {
        try {
            // Only the interface named wlan0 counts, and it is skipped if it has no hardware
            // address. Its bytes become lowercase hex pairs joined by colons: {0x0a, 0xff} gives
            // "0a:ff".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (!"wlan0".equals(ni.getName()) || mac == null) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            d("UniSDK Base", "getMacAddress:" + e.getMessage());
        }
        // Returns "" when there is no usable wlan0 interface or the lookup threw.
        return "";
    }

    public static String getDeviceIp(Context ctx) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    // The first non-loopback IPv4 address, in the order the interfaces are listed,
                    // wins. IPv6 addresses are skipped. If none is found, or the lookup fails, the
                    // result is "".
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            d("UniSDK Base", "getDeviceIp:" + e.getMessage());
        }
        return "";
    }

    private static PackageInfo packageInfo(Context ctx) {
        try {
            // Flags 0 asks for basic package info. A failed lookup gives null, which the version
            // getters turn into "" and 0.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersionName(Context ctx) {
        PackageInfo pi = packageInfo(ctx);
        return pi != null && pi.versionName != null ? pi.versionName : "";
    }

    public static int getAppVersionCode(Context ctx) {
        PackageInfo pi = packageInfo(ctx);
        return pi != null ? pi.versionCode : 0;
    }

    public static String getAppPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    public static boolean isEmulator(Context ctx) {
        // One matching build marker is enough to count as an emulator. The ctx argument is not
        // used.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.PRODUCT.contains("sdk") || "robolectric".equals(Build.FINGERPRINT);
    }

    public static boolean isDeviceRooted() {
        // A su binary or Superuser app at one of these fixed paths, or a build tagged test-keys,
        // counts as rooted.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};
        for (String p : paths) {
            if (new File(p).exists()) {
                return true;
            }
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    /** Total and available memory in bytes, as text. */
    public static String[] getRamMemory(Context ctx) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        // With no ActivityManager, the fields keep their default of 0, so both strings are "0".
        if (am != null) {
            am.getMemoryInfo(mi);
        }
        return new String[]{String.valueOf(mi.totalMem), String.valueOf(mi.availMem)};
    }

    public static int[] getDisplayPixels(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static String ntGetNetworktype(Context ctx) {
        return NetConnectivity.getNetworkType(ctx);
    }

    public static String getMobileModel() {
        return Build.MODEL;
    }

    /** Manufacturer and model. */
    public static String getMobileModel2() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getMobildBrand() {
        return Build.BRAND;
    }

    public static String getMobileVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String ntGetCpuName() {
        String line = readFirstLine("/proc/cpuinfo", "Hardware");
        // Keeps the text after the colon of the first cpuinfo line that starts with "Hardware":
        // "Hardware : XYZ" gives "XYZ". If there is no such line or the file can't be read, it
        // falls back to Build.HARDWARE.
        return line != null ? line.substring(line.indexOf(':') + 1).trim() : Build.HARDWARE;
    }

    /** The current frequency of the first core in kHz, or "N/A". */
    public static String getCurCpuFreq() {
        // An empty prefix matches any line, so this takes the file's first line.
        String line = readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq", "");
        return line != null ? line.trim() : "N/A";
    }

    /**
     * Returns the first line that starts with prefix, or null when no line does or the file can't
     * be opened or read.
     */
    private static String readFirstLine(String path, String prefix) {
        try (BufferedReader r = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.startsWith(prefix)) {
                    return line;
                }
            }
        } catch (Exception e) {
            // not readable on this device
        }
        return null;
    }

    /**
     * onInitStart and onFirstInit only write an info log.
     */
    public static void onInitStart() {
        i("UniSDK Base", "init start");
    }

    public static void onFirstInit() {
        i("UniSDK Base", "first init");
    }
}
