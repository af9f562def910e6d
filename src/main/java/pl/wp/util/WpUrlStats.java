/*
 * Builds a static query string of usage statistics: a hashed device ID, manufacturer and model,
 * SDK level, network country and the application ID from manifest meta-data. init must run first;
 * getStatParams and appendParams call validate, which throws IllegalStateException while the
 * string is still null. md5 produces the hex digest used to hash the device ID.
 */
package pl.wp.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class WpUrlStats {
    
    private static final String TAG = "WpUrlStats";
    
    private static final String PARAM_DEVICE_ID = "statDeviceId";
    private static final String PARAM_DEVICE_INFO = "statDeviceInfo";
    private static final String PARAM_DEVICE_SYSTEM = "statDeviceSystem";
    private static final String PARAM_DEVICE_COUNTRY = "statDeviceCountry";
    private static final String PARAM_APP_ID = "statAppId";
    
    private static final String META_APP_ID = "pl.wp.appId";
    
    private static final String UNKNOWN = "unknown";
    
    /**
     * Written only by init; null until then, which is what validate checks.
     */
    private static String mUrlParams;
    
    
    
    public static void init(Context context) {
        String appId;

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            Object id = appInfo.metaData == null ? null : appInfo.metaData.get(META_APP_ID);
            appId = id == null ? null : id.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // A missing own package is treated as fatal instead of falling back to a default ID.
            throw new RuntimeException(e);
        }
        
        if (appId == null || appId.equals("-1")) {
            throw new RuntimeException("You must specify value for 'pl.wp.appId' metadata in you application manifest");
        }
        
        // One-character IDs are left-padded to two, e.g. "7" becomes "07"; longer IDs are used as
        // they are.
        if (appId.length() < 2) {
            appId = "0" + appId;
        }
        
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        
        String deviceId = UNKNOWN; 
        String deviceCountry = UNKNOWN;
        if (telephonyManager != null) {
            // Either the device ID or its hash may be missing; in both cases the parameter stays
            // "unknown".
            String did = telephonyManager.getDeviceId();
            if (did != null) {
                String encodedDeviceId = md5(did);
                if (encodedDeviceId != null) {
                    deviceId = encodedDeviceId;
                }
            }
            
            deviceCountry = telephonyManager.getNetworkCountryIso();
            // Only two-letter country codes are kept; an empty or otherwise sized value becomes
            // "unknown".
            if (deviceCountry == null || deviceCountry.length() != 2) {
                deviceCountry = UNKNOWN;
            }
        }
        
        // Only the device info is URL-encoded, with the platform default charset, so the space
        // between manufacturer and model becomes "+". The other values are used raw.
        mUrlParams = PARAM_DEVICE_ID + "=" + deviceId
                + "&"
                + PARAM_DEVICE_INFO + "=" + URLEncoder.encode(Build.MANUFACTURER + " " + Build.MODEL)
                + "&"
                + PARAM_DEVICE_SYSTEM + "=" + Build.VERSION.SDK_INT
                + "&"
                + PARAM_DEVICE_COUNTRY + "=" + deviceCountry
                + "&"
                + PARAM_APP_ID + "=" + appId;
    }
    
    
    public static String getStatParams() {
        validate();
        return mUrlParams;
    }
    
    
    public static String appendParams(String baseUrl) {
        validate();
        
        StringBuffer sb = new StringBuffer(baseUrl);
        
        if (baseUrl.contains("?")) {
            if (baseUrl.endsWith("&") || baseUrl.endsWith("?")) {
                sb.append(mUrlParams);
            } else {
                sb.append('&').append(mUrlParams);
            }
        } else {
            sb.append('?').append(mUrlParams);
        }
        
        return sb.toString();
    }
    
    /**
     * Generates hex-encoded MD5 sum of the given string.
     * 
     * @param input String that will be hashed
     * @return hex-encoded MD5 sum of the given string
     */
    public static final String md5(String input) {
        String result = null;
        
        try {
            MessageDigest digest = MessageDigest.getInstance( "MD5" );
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // across platforms.
            digest.update( input.getBytes() );
            byte[] messageDigest = digest.digest();
            
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; ++i) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // toHexString drops leading zeros, e.g. byte 0x0A gives "a", padded to "0a", so
                // the 16-byte digest always yields 32 characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            result = hexString.toString();
        
        } catch (NoSuchAlgorithmException e) {
            // When MD5 is unavailable the exception is only printed and null is returned; init
            // treats null as an unknown device ID.
            e.printStackTrace();
        }
        
        return result;
    }
    
    
    private static void validate() {
        if (mUrlParams == null) {
            throw new IllegalStateException("URL stat params are not initialized. Call init() first");
        }
    }

}
