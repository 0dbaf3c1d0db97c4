/*
 * Gathers device, app and environment facts for the library: identifiers, battery, network, Wi-Fi,
 * location, screen, memory and manifest metadata, along with small formatting, JSON and file
 * helpers. Most methods are static one-shot reads of Android services or settings. The stateful
 * ones cache results in static fields and in the preferences returned by PyzeCore.getPreferences.
 * Device IDs resolve through three tiers: the static field, then a preference entry, then a file
 * holding a random UUID, which is encoded to Base64 and written back to preferences. getLocation
 * is throttled by shouldRefresh, which reads the "<name>-msSince1970" timestamp that getLocation
 * writes after each attempt.
 */
package com.valravik.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.valravik.android.location.GeoLocation;
import com.valravik.android.cache.CacheEntry;
import com.valravik.android.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public class used to fetch all the device specific data that is collected from the device.
 * 
 *
 */
public class DeviceInfo
{
	/**
	 * Filled lazily by getDeviceUuid; once set, preferences are not consulted again for the life
	 * of the process.
	 */
	private static UUID deviceUuid = null;
    /**
     * Created on the first getLocation call. cacheLocation writes into this object, so it must
     * exist before any fix is copied.
     */
    private static GeoLocation cachedLocation;
    /**
     * Raw UUID text read from the INSTALLATION file. It is kept so the file is read at most once
     * per process.
     */
    private static String installationId;
    private static String installationId2;
    /**
     * "xxx" and "xxxx" are sentinels meaning "not resolved yet". The getters compare against these
     * exact strings and also pass them as preference defaults, so a field and its default must
     * change together.
     */
    private static String encodedDeviceId = "xxx";
    private static String encodedDeviceId2 = "xxxx";

    /**
     * Called to indicate that we should refresh a specific attribute.
     * 
     * @param ttl
     *            The time interval between two refreshes (in minutes). A value of -1 means the attribute
     *            should always be refreshed.
     * @param attributeName
     *            The name of the attribute.
     */
    public static Boolean shouldRefresh(int ttl, String attributeName, Context context)
    {
        boolean refresh;

        // A missing timestamp reads as 0, which forces a refresh. This method only reads the
        // timestamp; the caller must store it after refreshing, as getLocation does for "l".
        long msSince1970 = PyzeCore.getPreferences(context).getLong(attributeName + "-msSince1970", 0);
        // Example with ttl 1: a timestamp 30 s old gives 30000 < 60000, so no refresh; one 90 s
        // old gives a refresh. ttl is multiplied by 60000L so the product is a long and large ttl
        // values cannot overflow int.
        if (ttl <= 0 || msSince1970 == 0)
        {
            refresh = true;
        }
        else if (((System.currentTimeMillis() - msSince1970) < (ttl * 60000L)))
        {
            refresh = false;
        }
        else
        {
            refresh = true;
        }
        return refresh;
    }

    public static String formatTimestamp()
    {
        Date date = new Date();

        // The English locale keeps the digits ASCII. The Z field appends the default time zone's
        // offset in the form "-0800".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", new Locale("en"));
        return sdf.format(date);

    }

    public static String formatDouble(double number, int precision)
    {

        // A precision of 2 builds "%.2f". Locale.US forces a '.' decimal separator whatever the
        // device locale, so 0.456 becomes "0.46". formatFloat below builds the same template.
        String template = "%." + precision + "f";
        return String.format(Locale.US, template, number);
    }

    public static String formatFloat(float number, int precision)
    {

        String template = "%." + precision + "f";
        return String.format(Locale.US, template, number);
    }

    public static String getAppKey(Context appContext)
    {
        SharedPreferences prefs = PyzeCore.getPreferences(appContext);

        // An empty stored key means "unset" and falls back to the manifest. Note that the
        // preference key "pyzeAppKey" and the meta-data key "PyzeAppKey" differ in case.
        String appKey = prefs.getString("pyzeAppKey", "");

        if (appKey.equals(""))
        {
            appKey = getAppKeyFromManifest(appContext);
        }
        return appKey;
    }

    private static String readFile(File file) throws IOException
    {
        // Reads the whole file into a buffer sized by its length and decodes it with the platform
        // default charset. Here it reads the UUID text written by writeRandomUuid.
        RandomAccessFile f = new RandomAccessFile(file, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    public static String nullToEmpty(String s)
    {
        return (s == null) ? "" : s;
    }

    public static JSONObject readJson(InputStream inputStream)
            {
                BufferedReader r = null;
                try {
                    // Lines are concatenated without separators, which JSON tolerates because
                    // whitespace between tokens is optional. A read or parse failure prints the
                    // trace and returns null.
                    r = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    StringBuilder total = new StringBuilder();
                    for (String line; (line = r.readLine()) != null; )
                    {
                        total.append(line);
                    }
                    return new JSONObject(total.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                return null;
    }

    public static void setAppKey(Context context, String appKey)
    {
        // apply writes asynchronously, unlike the commit calls used for the IDs and the location
        // timestamp.
        PyzeCore.getPreferences(context).edit().putString("pyzeAppKey", appKey).apply();
    }

    private static void cacheLocation(Location location, Context context)
    {
        // Only latitude, longitude and altitude are copied into the shared cached object,
        // overwriting any earlier fix.
        cachedLocation.setLatitude(location.getLatitude());
        cachedLocation.setLongitude(location.getLongitude());
        cachedLocation.setAltitude(location.getAltitude());
    }

    public static String getSerialNumber()
    {
        try
        {
            // Build.SERIAL is read by reflection. Any failure, such as a missing field or an
            // access error, yields "NOT_AVAILABLE" instead of an exception.
            return (String) Build.class.getField("SERIAL").get(null);
        }
        catch (Exception e)
        {
            return "NOT_AVAILABLE";
        }

    }

    public static String getAppKeyFromManifest(Context context)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Missing meta-data, or a non-String value such as a number, yields "". Only a missing
            // package escapes, as a RuntimeException.
            Object value = ai.metaData != null ? ai.metaData.get("PyzeAppKey") : null;
            if (value instanceof String)
            {
                return (String) value;
            }
            return "";
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new RuntimeException(e);
        }
    }

    public static String getInAppDirectory(Context context, String messageId)
    {
        // For messageId "abc" the result is <filesDir>/InApp/abc/inAppData. The directory is
        // created if absent, but the file itself is not.
        String path = context.getFilesDir().getAbsolutePath() + File.separator + "InApp"
                + File.separator + messageId;
        File dir = new File(path);
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        File file = new File(dir.getAbsolutePath() + File.separator + "inAppData");
        return file.getAbsolutePath();
    }

    private static void writeRandomUuid(File installation) throws IOException
    {
        // Writes the 36-character UUID text, which getDeviceId64 and getDeviceId2_64 later read
        // back through readFile.
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }

    /**
     * 
     * @param uuid
     * @return whether a input string is a valid uuid or not. Does NOT garuntee whether the uuid is valid/ returned from server or not. 
     */
    public static boolean isUuid(String uuid)
    {
        if (uuid == null)
        {
            return false;
        }
        // Pattern.matches must match the entire string, so the 8-4-4-4-12 hex form must appear
        // with nothing around it. Case is ignored.
        boolean matches = Pattern.matches("[a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}"
                + "-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}", uuid);
        if (matches)
        {
            return true;
        }
        return false;
    }

    /**
     * Get the os version number.
     */
    public static String getOsVersion()
    {
        return Build.VERSION.RELEASE;
    }

    @SuppressWarnings("unused")
    public static boolean isDevMode(Context context)
    {
       
        boolean devmode =false;
        try
        {
            ApplicationInfo aInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing "devmode" entry leaves the result false. A present entry is cast to
            // Boolean.
            if(aInfo.metaData.get("devmode") != null)
                devmode = (Boolean) aInfo.metaData.get("devmode");
            return devmode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            devmode = false;
            return devmode;
        }
        
       
    }

    public static boolean isBinaryPresent(String binaryFilename)
    {
        boolean isPresent = false;
        // Each directory is probed for the given file name, stopping at the first existing path.
        String[] places =
        {
                "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
                "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"
        };

        for (String place : places)
        {
            File f = new File(place + binaryFilename);
            if (f.exists())
            {
                isPresent = true;
                break;
            }
        }
        return isPresent;
    }

    public static int getSdkVersion(){
    	int sdkVersion = -1;
    	try   
    	{   
    		// Returns -1 only if reading SDK_INT throws NoSuchMethodError.
    		sdkVersion = Build.VERSION.SDK_INT;
    	} catch (NoSuchMethodError E){
    		return sdkVersion;
    	}
    	return sdkVersion;
    }
    
    public static int getBatteryChargeState(Context context)
    {
        int state = -1;
        if (getSdkVersion() >= Build.VERSION_CODES.ECLAIR)
        {
            // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns
            // the last battery intent without registering anything.
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
            // Result codes: -1 below ECLAIR, 0 when not charging or charging from another plug
            // type, 2 for USB and 3 for AC. No path yields 1.
            state = 0;

            // Are we charging / charged?
            int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;

            if (isCharging)
            {
                // How are we charging?
                int chargePlug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
                boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
                if (usbCharge)
                {
                    state = 2;
                }
                else if (acCharge)
                {
                    state = 3;
                }
                else
                    state = 0;
            }
        }
        return state;
    }

    private static String toBase64Uuid(String uuidStr)
    {
        UUID tempUuid;
        // Input that is not a valid UUID is replaced by a random one, so this never throws on bad
        // text.
        if (isUuid(uuidStr))
            tempUuid = UUID.fromString(uuidStr);
        else
            tempUuid = UUID.randomUUID();
        // Packs the 128 bits big-endian into 16 bytes, most significant half first. Base64.DEFAULT
        // encodes them as 22 characters plus "==" padding plus a line terminator. Callers cut at
        // lastIndexOf("==") to keep only the 22 characters.
        ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        bb.putLong(tempUuid.getMostSignificantBits());
        bb.putLong(tempUuid.getLeastSignificantBits());
        return Base64.encodeToString(bb.array(), Base64.DEFAULT);
    }

    public static float getBatteryLevel(Context context)
    {
        float percentage = -1;
        if (getSdkVersion() >= Build.VERSION_CODES.ECLAIR)
        {
            Intent batteryIntent = context.registerReceiver(null, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Yields a fraction, not a percent: level 45 with scale 100 gives 0.45. -1 is returned
            // below ECLAIR.
            percentage = level / (float) scale;
        }

        return percentage;
    }

    public static String getSdkVersionString()
    {
        // A fixed version string reported for the library itself.
        return "11-a-4.5.0";
    }

    public static double getRelativeTimestamp()
    {
        double startFrom = 475574000;
        // Current time in seconds, with millisecond fraction, minus a fixed offset of 475574000
        // seconds.
        return (System.currentTimeMillis() / 1000.0 - startFrom);
    }

    public static int getOrientation(Context context)
    {

        // Returns Configuration orientation constants, such as ORIENTATION_PORTRAIT (1) or
        // ORIENTATION_LANDSCAPE (2).
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * @return The current version code.
     */
    public static int getVersionCode(Context context)
    {
        int versionCode = -1;
        try
        {
            // Stays -1 if the package lookup fails; the error is logged instead of thrown.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (android.content.pm.PackageManager.NameNotFoundException e)
        {
            Logger.errorWithException("unable to find version code", e);
        }
        return versionCode;
    }

    public static String generateUuid64()
    {
        // A fresh 22-character Base64 ID on every call. Unlike the device IDs, it is not stored
        // anywhere.
        String tempUuid64 = toBase64Uuid(UUID.randomUUID().toString());
        return tempUuid64.substring(0, tempUuid64.lastIndexOf("=="));
    }

    /**
     * @return The current version name.
     */
    public static String getVersionName(Context context)
    {
        String versionName = "";
        try
        {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName.toString();
        }
        catch (android.content.pm.PackageManager.NameNotFoundException e)
        {
            Logger.errorWithException("unable to find version name", e);
        }
        return versionName;
    }

    public static String getBrightness(Context context)
    {
        String value = "0";
        try
        {
            // SCREEN_BRIGHTNESS runs from 0 to 255 and is scaled to a fraction: 128 gives 0.50196,
            // formatted as "0.50". A missing setting leaves "0".
            int b1 = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            double brightness = b1 / 255.0;

            value = formatDouble(brightness, 2);
        }
        catch (Settings.SettingNotFoundException e)
        {
            Logger.errorWithException("unable to get brightness", e);
        }
        return value;

    }

    @SuppressLint("MissingPermission")
    public static String getWifiSsid(Context context)
    {
        // Returns "NA" without ACCESS_WIFI_STATE, null when no WifiManager is available, and
        // otherwise the SSID exactly as WifiInfo reports it.
        if (PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(
                Manifest.permission.ACCESS_WIFI_STATE, context.getPackageName()))
        {

            WifiManager mainWifi = (WifiManager) context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);

            if (mainWifi != null)
            {
                WifiInfo info = mainWifi.getConnectionInfo();
                return info.getSSID();
            }
        }
        else
        {
            return "NA";
        }

        return null;
    }

    @SuppressLint("MissingPermission")
    public static String getWifiBssid(Context context)
    {

        // Same permission and null handling as getWifiSsid, but returns the access point's BSSID.
        if (PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(
                Manifest.permission.ACCESS_WIFI_STATE, context.getPackageName()))
        {
            WifiManager mainWifi = (WifiManager) context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            if (mainWifi != null)
            {
                WifiInfo info = mainWifi.getConnectionInfo();
                return info.getBSSID();
            }
        }
        else
        {
            return "NA";
        }

        return null;
    }

    @SuppressLint("MissingPermission")
    public static GeoLocation getLocation(Context context)
    {
        if (cachedLocation == null)
        {
        	 cachedLocation = new GeoLocation();
        }
        // Refreshes at most once per minute (ttl 1), or at any call while the cached latitude is
        // -1.
        if (shouldRefresh(1, "l", context)
                || cachedLocation.getLatitude() == -1)
        {
            // Location Provider
       
            Location location;
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // With fine permission, the GPS last-known fix is preferred and the network provider
            // is the fallback. With only coarse permission, just the network provider is asked. If
            // no fix is found, the previous cached values stay.
            if (PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(
                    Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName()))
            {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                // Prefer the GPS fix, fall back to the network provider
                if (location != null)
                {
                    cacheLocation(location, context);
                }
                else
                {
                    location = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null)
                    {
                        cacheLocation(location, context);
                    }
                }
            }
            else if (PackageManager.PERMISSION_GRANTED == context.getPackageManager()
                    .checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
                            context.getPackageName()))
            {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                if (location != null)
                {
                    cacheLocation(location, context);
                }
            }

            // The timestamp is committed even when no fix or no permission was found, so the next
            // attempt waits a minute unless latitude is still -1.
            PyzeCore.getPreferences(context).edit()
                    .putLong("l-msSince1970", System.currentTimeMillis()).commit();
        }

        return cachedLocation;

    }

    public static String getAppLabel(Context context)
    {
        if (getSdkVersion() >= Build.VERSION_CODES.ECLAIR)
        {
            final PackageManager pm = context.getPackageManager();
            // Returns the label cast to String, or "NA" below ECLAIR.
            return (String) pm.getApplicationLabel(context.getApplicationInfo());
        }
        else
        {
            return "NA";
        
        }
        
    }
    
    public static String getPackageName(Context context){
    	try
        {
             // Returns "" instead of throwing if the package lookup fails.
             return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        }
        catch (android.content.pm.PackageManager.NameNotFoundException e)
        {
            return "";
        }
    }

    public static int getScreenSizeCategory(Context context)
    {
        if (getSdkVersion() >= Build.VERSION_CODES.ECLAIR)
        {

            // Masked screen size maps to small=1, normal=2, large=3 and xlarge=4. Undefined sizes
            // and pre-ECLAIR devices give 0.
            if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
                return 1;
            if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
                return 2;
            if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
                return 3;
            if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
                return 4;
            return 0;
        }
        return 0;
    }
    /**
     * Gets ID64 of the device, used to differentiate this instance of PYZE
     * installation.
     * 
     * @param context
     *            The current mContext.
     * 
     * @return A unique ID64 identifying this device.
     */
    public synchronized static String getDeviceId64(Context context)
    {
        // The synchronized static method locks the DeviceInfo class, so concurrent first calls
        // cannot both create the file. getDeviceId2_64 shares the same lock.
        if (!encodedDeviceId.equals("xxx"))
        {
            return encodedDeviceId;
        }
        // A null context returns "UNKOWN" without caching it, so a later call with a context still
        // resolves the real ID.
        if (context == null)
        {
            return "UNKOWN";
        }
        encodedDeviceId = PyzeCore.getPreferences(context).getString("uuid64", "xxx");
        if (!encodedDeviceId.equals("xxx"))
        {
            return encodedDeviceId;
        }

        // If the file content is not a valid UUID, toBase64Uuid encodes a random one instead. That
        // value then becomes permanent once stored under "uuid64". File errors surface as
        // RuntimeException.
        if (installationId == null)
        {
            File installation = new File(CacheEntry.getPyzeDir(context),
                    "INSTALLATION");
            try
            {
                if (!installation.exists())
                    writeRandomUuid(installation);
                installationId = readFile(installation);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
        String tempUuid64 = toBase64Uuid(installationId);
        // 16 bytes become 22 Base64 characters after stripping the padding and line terminator,
        // and this is the ID persisted below.
        encodedDeviceId = tempUuid64.substring(0, tempUuid64.lastIndexOf("=="));

        PyzeCore.getPreferences(context).edit().putString("uuid64", encodedDeviceId).commit();

        return encodedDeviceId;

    }

    /**
     * Gets ID2_64 of the device, kept in a second installation file.
     * 
     * @param context
     *            The current mContext.
     * 
     * @return A unique ID64 identifying this device.
     */
    public synchronized static String getDeviceId2_64(Context context)
    {
        // Same three-tier resolution as getDeviceId64, but with its own sentinel "xxxx", the file
        // INSTALLATION2 and the preference key "uuid2_64", so the two IDs are independent.
        if (!encodedDeviceId2.equals("xxxx"))
        {
            return encodedDeviceId2;
        }
        if (context == null)
        {
            return "UNKOWN";
        }
        encodedDeviceId2 = PyzeCore.getPreferences(context).getString("uuid2_64", "xxxx");
        if (!encodedDeviceId2.equals("xxxx"))
        {
            return encodedDeviceId2;
        }

        if (installationId2 == null)
        {
            File installation = new File(CacheEntry.getPyzeDir(context),
                    "INSTALLATION2");
            try
            {
                if (!installation.exists())
                    writeRandomUuid(installation);
                installationId2 = readFile(installation);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }

        }

        String tempUuid64 = toBase64Uuid(installationId2);
        encodedDeviceId2 = tempUuid64.substring(0, tempUuid64.lastIndexOf("=="));

        PyzeCore.getPreferences(context).edit().putString("uuid2_64", encodedDeviceId2).commit();

        return encodedDeviceId2;

    }

   
    
    /**
     * Gets the UUID of the device, used to differentiate this instance of PYZE installation
     * 
     * @return A unique id identifying this device.
     */
    @SuppressLint("MissingPermission")
    public static UUID getDeviceUuid(Context context)
    {
        // A null context falls back to PyzeCore.getContext().
        if (context == null)
        {
            context = PyzeCore.getContext();
        }

        if (deviceUuid == null)
        {
            SharedPreferences prefs = PyzeCore.getPreferences(context);
            String id = prefs.getString("device_id", null);

            // A stored "device_id" is parsed back into a UUID; otherwise a random one is created.
            // Either way it is committed, so later processes reuse it.
            if (!TextUtils.isEmpty(id))
            {
                deviceUuid = UUID.fromString(id);
            }
            else
            {
                deviceUuid = UUID.randomUUID();
            }
            prefs.edit().putString("device_id", deviceUuid.toString()).commit();
        }
        
        return deviceUuid;
    }

    @SuppressLint("MissingPermission")
    public static boolean isNetworkConnected(Context context)
    {
        // Without ACCESS_NETWORK_STATE this reports connected (true), so callers behave as online.
        // With the permission, it needs an active network that reports isConnected.
        if (PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(
                Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName()))
        {
            boolean connected = false;
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null)
            {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected())
                {
                    connected = true;
                }
            }
            return connected;
        }
        else
        {
            return true;
        }
    }

    public static boolean isRooted(Context context)
    {
        // The device counts as rooted when an "su" file exists in any directory probed by
        // isBinaryPresent.
        return isBinaryPresent("su");
    }

    public static Long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // availMem is in bytes, and dividing by 1048576 gives whole MiB with truncation:
        // 1,610,612,736 bytes gives 1536.
        return mi.availMem / 1048576L;

    }



}
