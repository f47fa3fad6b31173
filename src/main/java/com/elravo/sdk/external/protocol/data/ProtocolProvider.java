/*
 * Fetches legal protocol documents (a base protocol plus optional license and privacy
 * sub-protocols) from a configured URL or from bundled assets, saves their text in app files, and
 * tracks each user's acceptance in private SharedPreferences. Callers run checkLatestProtocol or
 * loadLocalProtocol first to fill the three ProtocolInfo fields. checkNeedShowProtocolByUid and
 * saveConfirmByUid then read those fields, and getProtocolText serves text from memory or from a
 * saved file. A downloaded version is stored per sort and id, so a later check downloads again
 * only when the server version is newer, and each accepted id-version pair is stored per uid.
 */
package com.elravo.sdk.external.protocol.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.elravo.sdk.base.SdkMgr;
import com.elravo.sdk.base.UniSdkUtils;
import com.elravo.sdk.base.utils.FileUtil;
import com.elravo.sdk.base.utils.NetUtil;

import java.io.File;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolProvider {

    private static final String TAG = "UniSDK-protocol-provider";

    /**
     * One preferences file holds the latest saved version of each protocol, each user's accepted
     * id-version strings and the shared accept flag.
     */
    private static final String PREFERENCES_NAME = "UniSDK_protocol_new";
    /**
     * Prefix shared by text files downloaded into the app files directory and by the bundled asset
     * names below.
     */
    private static final String PROTOCOL_FILE_PREFIX = "unisdk_protocol_";
    private static final String PROTOCOL_DEFAULT_FILE_NAME = PROTOCOL_FILE_PREFIX + "default_txt";
    /**
     * Used when the COMPACT_URL property is missing or blank.
     */
    private static final String PROTOCOL_HOST_DEFAULT = "https://protocol-host.example/latest_v12.json";
    private static final String PROTOCOL_BASE_TXT = PROTOCOL_FILE_PREFIX + "base_txt";
    private static final String PROTOCOL_BASE_TXT2 = PROTOCOL_FILE_PREFIX + "base_txt2";
    private static final String PROTOCOL_LICENSE_TXT = PROTOCOL_FILE_PREFIX + "license_txt";
    private static final String PROTOCOL_PRIVACY_TXT = PROTOCOL_FILE_PREFIX + "privacy_txt";
    /**
     * Id and version given to protocols built from bundled assets; version 0 also means that no
     * version has been saved yet in parseProtocolJson.
     */
    private static final int PROTOCOL_DEFAULT_ID = 0;
    private static final int PROTOCOL_DEFAULT_VERSION = 0;

    private static final String PREFERENCES_KEY_PROTOCOL_TEMPLATE = "protocol_";
    /**
     * Stored for the whole device, not per user: every saved acceptance sets it, and minor changes
     * to the base protocol check it.
     */
    private static final String ACCEPT_FLAG_KEY = "accept_flag";

    /**
     * URL the current protocol fields were fetched from; a new URL discards them so that protocols
     * from two sources are never mixed.
     */
    private String mCurCompactUrl;

    private Context mContext;

    private ProtocolInfo mBaseProtocol;
    private ProtocolInfo mLicenseProtocol;
    private ProtocolInfo mPrivacyProtocol;

    private SharedPreferences mPreferences;

    public ProtocolProvider(Context context) {
        mContext = context;
        mPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public ProtocolInfo getBaseProtocol() {
        return mBaseProtocol;
    }

    public ProtocolInfo getLicenseProtocol() {
        return mLicenseProtocol;
    }

    public ProtocolInfo getPrivacyProtocol() {
        return mPrivacyProtocol;
    }

    /**
     * Skips the network only when the URL is unchanged and a base protocol is already loaded. A
     * failed or unparsable base response sets mBaseProtocol to null, even if loadLocalProtocol had
     * filled it, and returns before the sub-protocols are touched.
     */
    public void checkLatestProtocol() {
        String url = getRequestUrl();
        UniSdkUtils.i(TAG, "Prop requestUrl = " + url);
        // The first call only records the URL and then always fetches.
        if (TextUtils.isEmpty(mCurCompactUrl)) {
            mCurCompactUrl = url;
        } else {
            if (mCurCompactUrl.equals(url)) {
                if (null != mBaseProtocol) {
                    return;
                }
            } else {
                // The URL changed, so protocols from the old source are dropped before fetching
                // again.
                mBaseProtocol = null;
                mLicenseProtocol = null;
                mPrivacyProtocol = null;
                mCurCompactUrl = url;
            }
        }
        UniSdkUtils.i(TAG, "start check !! ");

        JSONObject rootJson = getProtocolFromServer(url);
        mBaseProtocol = parseProtocolJson("base", rootJson);
        if (null == mBaseProtocol) {
            return;
        }

        // The base response lists the sub-protocols; each entry's ProtocolUrl points at another
        // JSON document of the same shape.
        JSONArray protocolList = rootJson.optJSONArray("SubProtocol");
        if (null != protocolList && protocolList.length() > 0) {
            JSONObject json;
            int length = protocolList.length();
            for (int i = 0; i < length; i++) {
                json = protocolList.optJSONObject(i);
                String protocolName = json.optString("ProtocolName");
                String link = json.optString("ProtocolUrl");
                if (!TextUtils.isEmpty(link)) {
                    link = link.trim();
                }
                // Each entry is fetched before its name is checked, so entries matching neither
                // name still cost a request.
                JSONObject childRootJson = getProtocolFromServer(link);
                // Entries are matched by their Chinese display name (privacy policy or user
                // agreement); a failed parse sets that field to null.
                if ("隐私政策".equals(protocolName)) {
                    mPrivacyProtocol = parseProtocolJson("privacy", childRootJson);
                    if (null != mPrivacyProtocol) {
                        // Keeps the JSON URL this sub-protocol was fetched from.
                        mPrivacyProtocol.link = link;
                        UniSdkUtils.i(TAG, "mPrivacyProtocol.link : " + mPrivacyProtocol.link);
                    }
                } else if ("用户协议".equals(protocolName)) {
                    mLicenseProtocol = parseProtocolJson("license", childRootJson);
                    if (null != mLicenseProtocol) {
                        mLicenseProtocol.link = link;
                        UniSdkUtils.i(TAG, "mLicenseProtocol.link : " + mLicenseProtocol.link);
                    }
                }
            }
        }
    }

    /**
     * A blank or whitespace-only property falls back to the default host; any other value is
     * returned untrimmed.
     */
    private String getRequestUrl() {
        String url = SdkMgr.getInst().getPropStr("COMPACT_URL");
        if (url == null || TextUtils.isEmpty(url.trim())) {
            return PROTOCOL_HOST_DEFAULT;
        }
        return url;
    }

    /**
     * Returns null when the body is empty or is not a JSON object; parse errors are logged, not
     * thrown.
     */
    private JSONObject getProtocolFromServer(String url) {
        String jsonStr = NetUtil.doGet(url);
        UniSdkUtils.i(TAG, "getProtocolFromServer : \n" + jsonStr);
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        JSONObject rootJson = null;
        try {
            rootJson = new JSONObject(jsonStr);
        } catch (JSONException e) {
            UniSdkUtils.e(TAG, "jsonException >> " + e.getMessage());
        }
        return rootJson;
    }

    /**
     * Builds a ProtocolInfo for one sort ("base", "license" or "privacy") and downloads and saves
     * the full text when the server version is newer than the stored one. Returns null only when
     * the JSON or its VersionId object is missing. Otherwise the version is the server version
     * after a successful save, or the stored local version when no download was needed or the
     * download or save failed.
     */
    private ProtocolInfo parseProtocolJson(String sort, JSONObject rootJson) {
        UniSdkUtils.i(TAG, "start parse : " + sort);
        if (null == rootJson) {
            return null;
        }
        JSONObject idJson = rootJson.optJSONObject("VersionId");
        if (null == idJson) {
            return null;
        }
        // VersionId.Id identifies the document; the top-level Id read further down is treated as
        // its version.
        int id = idJson.optInt("Id");
        UniSdkUtils.i(TAG, "id = " + id);
        ProtocolInfo returnProtocol = new ProtocolInfo(sort, id);

        JSONObject i18nJson = rootJson.optJSONObject("i18n");
        if (null != i18nJson) {
            GlobalInfo globalInfo = new GlobalInfo();
            globalInfo.title = i18nJson.optString("unisdk_protocol_title");
            globalInfo.confirm = i18nJson.optString("unisdk_protocol_confirm");
            globalInfo.accept = i18nJson.optString("unisdk_protocol_accept");
            globalInfo.reject = i18nJson.optString("unisdk_protocol_reject");
            returnProtocol.globalInfo = globalInfo;
        }

        returnProtocol.isMinorChange = rootJson.optBoolean("IsMinorChange", false);

        // The thanks text is downloaded on every parse, whether or not the main text is updated.
        String thanksBase64HttpsUrl = rootJson.optString("FullTextThanksBase64HttpsUrl");
        if (!TextUtils.isEmpty(thanksBase64HttpsUrl)) {
            returnProtocol.text2 = download(thanksBase64HttpsUrl, rootJson.optString("HashThanks"));
        }

        // The update text is only referenced here; checkNeedShowProtocolByUid downloads it when
        // needed.
        returnProtocol.fullTextUpdateBase64HttpsUrl = rootJson.optString("FullTextUpdateBase64HttpsUrl");
        returnProtocol.hashUpdate = rootJson.optString("HashUpdate");

        int version = rootJson.optInt("Id");
        UniSdkUtils.i(TAG, "version = " + version);
        String preferencesKey = getPreferencesKey(sort, id);
        int localVersion = mPreferences.getInt(preferencesKey, PROTOCOL_DEFAULT_VERSION);
        UniSdkUtils.i(TAG, "localVersion = " + localVersion);

        // Example: stored 3 and server 4 updates; stored 4 and server 4 does not; nothing stored
        // (0) always updates, even when the server reports 0.
        boolean needUpdateProtocol = localVersion <= 0 || version > localVersion;
        UniSdkUtils.i(TAG, "needUpdateProtocol = " + needUpdateProtocol);
        if (needUpdateProtocol) {

            String downText = downProtocolText(rootJson);
            UniSdkUtils.i(TAG, "latest protocol text :\n" + downText);
            if (!TextUtils.isEmpty(downText)) {

                String path = getProtocolTextSavePath(sort, id, version);
                UniSdkUtils.i(TAG, "latest protocol path = " + path);
                boolean success = FileUtil.writeFile(path, downText);
                // The version is committed only after the file write succeeds, so a stored version
                // is recorded only once its text file exists.
                if (success) {

                    SharedPreferences.Editor editor = mPreferences.edit();
                    editor.putInt(preferencesKey, version);
                    editor.commit();
                    UniSdkUtils.i(TAG, String.format("Protocol-%d,version-%d commit !", id, version));
                    returnProtocol.version = version;
                    // The fresh text stays in memory, so getProtocolText does not need to read the
                    // file back.
                    returnProtocol.text = downText;
                    return returnProtocol;
                } else {
                    UniSdkUtils.e(TAG, "save ProtocolText error");
                }
            } else {
                UniSdkUtils.e(TAG, "down ProtocolText error");
            }
        }
        // On this path text stays null, and getProtocolText later looks for the file saved under
        // the local version.
        returnProtocol.version = localVersion;

        return returnProtocol;
    }

    /**
     * Prefers the Base64 URL, checked against Hash; the plain-text URL is used only when the
     * Base64 URL is absent, and its content is not hash-checked.
     */
    private String downProtocolText(JSONObject rootJson) {
        String downText = null;
        String fullTextBase64HttpsUrl = rootJson.optString("FullTextBase64HttpsUrl");
        if (!TextUtils.isEmpty(fullTextBase64HttpsUrl)) {
            UniSdkUtils.i(TAG, "fullTextBase64Url = " + fullTextBase64HttpsUrl);
            downText = download(fullTextBase64HttpsUrl, rootJson.optString("Hash"));
        } else {
            String fullTextHttpsUrl = rootJson.optString("FullTextHttpsUrl");
            if (!TextUtils.isEmpty(fullTextHttpsUrl)) {
                downText = download(fullTextHttpsUrl, null);
            }
        }
        return downText;
    }

    /**
     * With a hash, the body is decoded from Base64 as UTF-8 and kept only if its lowercase hex MD5
     * equals the hash, ignoring case. Without a hash, the raw body is returned as is. An empty
     * URL, an empty body, a decode failure or a mismatch each give null.
     */
    private String download(String url, String hash) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String text = NetUtil.doGet(url);
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        if (!TextUtils.isEmpty(hash)) {
            String textDecode;
            try {
                textDecode = new String(Base64.decode(text, Base64.DEFAULT), "UTF-8");
            } catch (Exception e) {
                return null;
            }
            text = textDecode;
            String textMd5 = md5(textDecode);
            UniSdkUtils.i(TAG, "textMd5 = " + textMd5);
            if (hash.equalsIgnoreCase(textMd5)) {
                UniSdkUtils.i(TAG, "MD5 match");
            } else {
                return null;
            }
        }
        return text;
    }

    private String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            return bytesToHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
            // An empty digest cannot equal a non-empty hash, so a digest failure makes download
            // return null.
            return "";
        }
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first; for example 0x3F gives "3f".
     */
    private String bytesToHex(byte[] data) {
        final char[] hexDigits = "0123456789abcdef".toCharArray();
        char[] chars = new char[data.length * 2];
        int v;
        for (int i = 0; i < data.length; i++) {
            // Masking to 0..255 stops negative bytes from sign-extending before the shift.
            v = data[i] & 0xFF;
            chars[i * 2] = hexDigits[v >>> 4];
            chars[i * 2 + 1] = hexDigits[v & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Returns true when the user must see the protocol: either the base protocol is not accepted,
     * or it is accepted but the license or privacy protocol is not, in which case the base update
     * text is first downloaded into updateText. Returns false when no base protocol is loaded.
     * isAcceptProtocol may save acceptances of minor changes as a side effect.
     */
    public boolean checkNeedShowProtocolByUid(String uid) {
        if (null == mBaseProtocol) {
            return false;
        }

        if (isAcceptProtocol(mBaseProtocol, uid)) {
            boolean isAccept1 = isAcceptProtocol(mLicenseProtocol, uid);
            // Both checks run even when the first fails, so a minor-change acceptance is saved for
            // each protocol.
            boolean isAccept2 = isAcceptProtocol(mPrivacyProtocol, uid);
            if (isAccept1 && isAccept2) {
                return false;
            }
        } else {
            return true;
        }
        mBaseProtocol.updateText = download(mBaseProtocol.fullTextUpdateBase64HttpsUrl, mBaseProtocol.hashUpdate);
        return true;
    }

    /**
     * A missing protocol counts as accepted. Otherwise the string stored for this uid must equal
     * "id-version", for example "5-12" for id 5 and version 12. On a mismatch, a minor change is
     * accepted and saved automatically, except that the base protocol also needs the device-wide
     * accept flag.
     */
    private boolean isAcceptProtocol(ProtocolInfo protocol, String uid) {
        if (null == protocol) {
            return true;
        }
        String nowProtocolV = protocol.id + "-" + protocol.version;
        UniSdkUtils.i(TAG, "nowProtocolV : " + nowProtocolV);
        String acceptedProtocolV = getAcceptedProtocol(protocol, uid);
        UniSdkUtils.i(TAG, "acceptedProtocolV : " + acceptedProtocolV);

        if (nowProtocolV.equals(acceptedProtocolV)) {
            return true;
        } else if (protocol.isMinorChange) {

            if ("base".equals(protocol.sort)) {
                boolean acceptFlag = getAcceptFlag();
                if (acceptFlag) {
                    saveAcceptedProtocol(protocol, uid);
                    return true;
                } else {
                    return false;
                }
            }

            saveAcceptedProtocol(protocol, uid);
            return true;
        }
        return false;
    }

    /**
     * Records acceptance of every loaded protocol for the uid; does nothing for an empty uid or
     * when no base protocol is loaded.
     */
    public void saveConfirmByUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (null == mBaseProtocol) {
            return;
        }
        saveAcceptedProtocol(mBaseProtocol, uid);
        if (null != mLicenseProtocol) {
            saveAcceptedProtocol(mLicenseProtocol, uid);
        }
        if (null != mPrivacyProtocol) {
            saveAcceptedProtocol(mPrivacyProtocol, uid);
        }
    }

    /**
     * Looks first at the in-memory text, then at the file saved under sort, id and version, then
     * at the path from getProtocolTextSavePathEx; returns null when neither file exists.
     */
    public String getProtocolText(ProtocolInfo protocol) {
        if (null == protocol) {
            return null;
        }
        if (!TextUtils.isEmpty(protocol.text)) {
            return protocol.text;
        }
        String path = getProtocolTextSavePath(protocol.sort, protocol.id, protocol.version);
        File file = new File(path);
        if (!file.exists()) {
            path = getProtocolTextSavePathEx(protocol.id, protocol.version);
        }
        file = new File(path);
        if (file.exists()) {
            return FileUtil.readFile(path, "UTF-8");
        }
        return null;
    }

    /**
     * Base keys leave out the sort, for example "protocol_5"; other keys include it, for example
     * "protocol_privacy_5".
     */
    private String getPreferencesKey(String sort, int id) {
        if ("base".equals(sort)) {
            return PREFERENCES_KEY_PROTOCOL_TEMPLATE + id;
        } else {
            return PREFERENCES_KEY_PROTOCOL_TEMPLATE + sort + "_" + id;
        }
    }

    /**
     * Examples: base id 5 version 12 gives "unisdk_protocol_5_12"; license gives
     * "unisdk_protocol_license_5_12".
     */
    private String getProtocolTextSavePath(String sort, int id, int version) {
        String fileName;
        if ("base".equals(sort)) {
            fileName = PROTOCOL_FILE_PREFIX + id + "_" + version;
        } else {
            fileName = PROTOCOL_FILE_PREFIX + sort + "_" + id + "_" + version;
        }
        return new File(mContext.getFilesDir(), fileName).getAbsolutePath();
    }

    private String getProtocolTextSavePathEx(int id, int version) {
        return mContext.getFilesDir().getAbsolutePath() + PROTOCOL_FILE_PREFIX + id + "_" + version;
    }

    private String getAcceptedProtocol(ProtocolInfo protocol, String uid) {
        String key = getAcceptedProtocolPreferencesKey(protocol, uid);
        return mPreferences.getString(key, null);
    }

    /**
     * The base acceptance is stored under the bare uid; sub-protocols put the sort in front, for
     * example "license" followed by the uid.
     */
    private String getAcceptedProtocolPreferencesKey(ProtocolInfo protocol, String uid) {
        if ("base".equals(protocol.sort)) {
            return uid;
        } else {
            return protocol.sort + uid;
        }
    }

    private void saveAcceptedProtocol(ProtocolInfo protocol, String uid) {
        String key = getAcceptedProtocolPreferencesKey(protocol, uid);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, protocol.id + "-" + protocol.version);
        // Every acceptance sets the device-wide flag that later lets minor base changes be
        // accepted automatically.
        editor.putBoolean(ACCEPT_FLAG_KEY, true);
        editor.commit();
    }

    private boolean getAcceptFlag() {
        return mPreferences.getBoolean(ACCEPT_FLAG_KEY, false);
    }

    /**
     * Builds protocols from bundled assets with id and version 0. When the NT_COMPACT_NEW_OFFLINE
     * property is "1" and the base asset exists, separate base, thanks, license and privacy texts
     * are used; otherwise the single default asset serves as both text and text2. With no usable
     * asset the base protocol becomes null. The license and privacy fields are only assigned here,
     * never cleared.
     */
    public void loadLocalProtocol() {
        UniSdkUtils.i(TAG, "loadLocalProtocol");
        mBaseProtocol = new ProtocolInfo("base", PROTOCOL_DEFAULT_ID);
        mBaseProtocol.version = PROTOCOL_DEFAULT_VERSION;
        String protocolType = SdkMgr.getInst().getPropStr("NT_COMPACT_NEW_OFFLINE", null);
        if ("1".equals(protocolType)) {
            if (FileUtil.isAssetsFileExist(mContext, PROTOCOL_BASE_TXT)) {
                mBaseProtocol.text = FileUtil.readAssetsFileAsString(mContext, PROTOCOL_BASE_TXT);
                mBaseProtocol.text2 = FileUtil.readAssetsFileAsString(mContext, PROTOCOL_BASE_TXT2);
                if (FileUtil.isAssetsFileExist(mContext, PROTOCOL_LICENSE_TXT)) {
                    mLicenseProtocol = new ProtocolInfo("license", PROTOCOL_DEFAULT_ID);
                    mLicenseProtocol.version = PROTOCOL_DEFAULT_VERSION;
                    mLicenseProtocol.text = FileUtil.readAssetsFileAsString(mContext, PROTOCOL_LICENSE_TXT);
                    // The link points to a fixed online JSON document, not to the bundled text.
                    mLicenseProtocol.link = "https://protocol-host.example/latest_v10.json";
                }
                if (FileUtil.isAssetsFileExist(mContext, PROTOCOL_PRIVACY_TXT)) {
                    mPrivacyProtocol = new ProtocolInfo("privacy", PROTOCOL_DEFAULT_ID);
                    mPrivacyProtocol.version = PROTOCOL_DEFAULT_VERSION;
                    mPrivacyProtocol.text = FileUtil.readAssetsFileAsString(mContext, PROTOCOL_PRIVACY_TXT);
                    mPrivacyProtocol.link = "https://protocol-host.example/latest_v11.json";
                }
            } else if (FileUtil.isAssetsFileExist(mContext, PROTOCOL_DEFAULT_FILE_NAME)) {
                mBaseProtocol.text = FileUtil.readAssetsFileAsString(mContext, PROTOCOL_DEFAULT_FILE_NAME);
                mBaseProtocol.text2 = mBaseProtocol.text;
            } else {
                mBaseProtocol = null;
            }
        } else {
            if (FileUtil.isAssetsFileExist(mContext, PROTOCOL_DEFAULT_FILE_NAME)) {
                mBaseProtocol.text = FileUtil.readAssetsFileAsString(mContext, PROTOCOL_DEFAULT_FILE_NAME);
                mBaseProtocol.text2 = mBaseProtocol.text;
            } else {
                mBaseProtocol = null;
            }
        }
    }

}
