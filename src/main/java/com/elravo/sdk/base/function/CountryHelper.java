/*
 * Resolves the user's country code and maps it to a region code, caching both in static fields.
 * getCountry tries the country in the JF_AIM_INFO property JSON, then the default locale's
 * country. getRegionCode looks that country up in the unisdk_country_codes string-array resource.
 */
package com.elravo.sdk.base.function;

import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.elravo.sdk.base.SdkMgr;

import java.util.Locale;

import org.json.JSONObject;

public class CountryHelper {

    private static String countryCache;
    private static String regionCache;

    private static String getCountryFromAimInfo() {
        String aimInfo = SdkMgr.getInst().getPropStr("JF_AIM_INFO");
        String country = null;
        try {
            // A missing or malformed JF_AIM_INFO lands in the catch and leaves country null, which
            // triggers the locale fallback.
            country = new JSONObject(aimInfo).optString("country");
        } catch (Exception ignored) {
        }
        return country;
    }

    public static String getCountry() {
        // Empty results are not kept, so each call retries both sources until one yields a
        // country.
        if (TextUtils.isEmpty(countryCache)) {
            countryCache = getCountryFromAimInfo();
        }
        if (TextUtils.isEmpty(countryCache)) {
            countryCache = getLocaleCountry();
        }
        return countryCache;
    }


    private static String getLocaleCountry() {
        Locale locale;
        // From API 24 the first entry of the locale list is used instead of the single default
        // locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = LocaleList.getDefault();
            locale = localeList.get(0);
        } else {
            locale = Locale.getDefault();
        }

        if (locale != null) {
            return locale.getCountry();
        }
        return null;
    }


    public static String getRegionCode(Context context) {
        String country = getCountry();
        if (TextUtils.isEmpty(country)) {
            return null;
        }
        // regionCache is never cleared, so once set it is returned even if the country would later
        // differ.
        if (TextUtils.isEmpty(regionCache)) {
            int resId = context.getResources().getIdentifier("unisdk_country_codes", "array", context.getPackageName());
            if (resId <= 0) {
                return null;
            }

            // Each entry is read as "region,country"; e.g. "12, AB" yields region "12" for country
            // AB, with only the country part trimmed.
            for (String code : context.getResources().getStringArray(resId)) {
                String[] temp = code.split(",");
                if (temp[1].trim().equals(country)) {
                    regionCache = temp[0];
                    break;
                }
            }
        }
        return regionCache;
    }
}
