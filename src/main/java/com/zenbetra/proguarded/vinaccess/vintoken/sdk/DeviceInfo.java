/*
 * Reads identifiers and metadata from an Android device: the telephony device ID, the Android ID,
 * the Wi-Fi MAC address, the OS and app versions, the install time and whether the JVM reports a
 * QNX OS. The require* variants throw DeviceConfigException with code 3002 when a value is
 * missing, while the get* variants log the problem and return null or -1 instead. Every
 * Context-taking method except getOsVersion uses the passed Context to reach system services,
 * settings or the package manager.
 */
package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceInfo {

    private static final Logger logger = LoggerFactory.getLogger(DeviceInfo.class);

    private DeviceInfo() {
    }

    /**
     * Asks TelephonyManager for the device ID, and returns whatever it gives, including null.
     */
    public static String getDeviceId2(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    private static final String osNameProperty = "os.name";
    private static final String qnxOsName = "qnx";

    /**
     * The match is case-sensitive, so an os.name of "QNX" would not count. A missing or blank
     * property returns false.
     */
    public static boolean isQnx() {
        String osName = System.getProperty(osNameProperty);
        if (osName == null || osName.trim().isEmpty()) return false;
        return osName.contains(qnxOsName);
    }

    /**
     * A null, empty or whitespace-only ID is treated as unavailable.
     */
    public static String requireDeviceId(Context context) throws DeviceConfigException {
        String deviceId = getDeviceId2(context);
        if (deviceId == null || deviceId.trim().isEmpty())
            throw new DeviceConfigException(3002, "Cannot retrieve deviceId (IMEI)");
        return deviceId;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String requireAndroidId(Context context) throws DeviceConfigException {
        String deviceId = getAndroidId(context);
        if (deviceId == null || deviceId.trim().isEmpty())
            throw new DeviceConfigException(3002, "Cannot retrieve androidId");
        return deviceId;
    }

    /**
     * Wraps requireMacAddress and turns its failure into a logged warning with a null result.
     */
    public static String getMacAddress(Context context) {
        String macAddress = null;
        try {
            macAddress = requireMacAddress(context);
        } catch (DeviceConfigException e) {
            logger.warn("Could not get the MAC Address", e);
        }
        return macAddress;
    }

    /**
     * Looks first for an interface named wlan0, ignoring case, and formats its bytes as uppercase
     * hex pairs joined by colons. For example, {0x0A, 0x1B} gives "0A:1B". If no such interface
     * exists, it falls back to the address reported by WifiManager.
     */
    public static String requireMacAddress(Context context) throws DeviceConfigException {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.getName().equalsIgnoreCase(wlanInterface)) {
                    byte[] macBytes = networkInterface.getHardwareAddress();
                    if (macBytes == null) {
                        throw new DeviceConfigException(3002, "Cannot retrieve macAddress: Null hardware address");
                    }
                    StringBuilder res1 = new StringBuilder();
                    for (byte b : macBytes) {
                        res1.append(String.format("%02X:", b));
                    }
                    // Removes the trailing colon left by the loop. An empty hardware address
                    // leaves the string empty, and that raises the error below.
                    if (res1.length() > 0) {
                        res1.deleteCharAt(res1.length() - 1);
                    }
                    String macAddress = res1.toString();
                    if (macAddress == null || macAddress.isEmpty())
                        throw new DeviceConfigException(3002, "Cannot retrieve macAddress: Null or empty");
                    return macAddress;
                }
            }
            // The application context is used for the Wi-Fi service instead of the caller's
            // context.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                throw new DeviceConfigException(3002, "Cannot retrieve macAddress: Null WIFI info");
            }
            String macAddress = wifiInfo.getMacAddress();
            if (macAddress == null || macAddress.isEmpty())
                throw new DeviceConfigException(3002, "Cannot retrieve macAddress: Null or empty");
            return macAddress;
        } catch (SocketException e) {
            logger.warn(e.getMessage(), e);
            throw new DeviceConfigException(3002, "Cannot retrieve macAddress", e);
        }
    }

    private static final String androidPackage = "android";

    private static final String wlanInterface = "wlan0";

    /**
     * Returns the platform release string; the context is not used.
     */
    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * Uses the calling app's own package name and returns null if the package manager cannot find
     * it.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            logger.warn(e.toString(), e);
        }
        return null;
    }

    /**
     * Same lookup as getAppVersion, but the NameNotFoundException reaches the caller.
     */
    public static String requireAppVersion(Context context)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0).versionName;
    }

    /**
     * The lookup targets the "android" package rather than the calling app, and it returns -1 if
     * that package is not found.
     */
    public static long getInstallTime(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(androidPackage, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            logger.warn(e.toString(), e);
        }
        return -1;
    }
}
