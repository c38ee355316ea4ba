/*
 * Keeps one process-wide record of the current user and the client id (cid), in memory and in two
 * user.xml files, one under the SD cache directory and one under the internal directory. The
 * username and cid are encrypted with a fixed key and written to both files, while openId, token,
 * platForm and unionId go only to the internal file, unencrypted. Lookups go from the in-memory
 * user to UserRepository's current user and then to the files. When reading the files, the SD copy
 * wins for username and cid, and the login fields come only from the internal copy. Several
 * methods also update ReaderApplication.isLogin and clientId as side effects.
 */
package com.telsario.literature.utils.manager;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.telsario.literature.ReaderApplication;
import com.telsario.literature.model.bean.UserInfo;
import com.telsario.literature.model.facade.UserRepository;
import com.telsario.literature.utils.AppConfig;
import com.telsario.literature.utils.CryptoUtils;
import com.telsario.literature.utils.FileUtils;
import com.telsario.literature.utils.StringUtils;
import com.telsario.literature.utils.constants.CachePaths;

import java.util.Map;

public class UserManager {

    private String cid = "0";
    private UserInfo userInfo;
    /**
     * Passed to CryptoUtils by both encrypt and decrypt. Values already on disk can only be read
     * back under the same key; otherwise decrypt falls back to an empty string.
     */
    private final String cipherKey = "dqJR+xqty08=";
    private UserManager() {
        try {
            com.b.c_2.a();
        } catch (NullPointerException e) {
            // 调用失败时以应用上下文初始化
            com.b.c_2.a(ReaderApplication.context);
        }
        // Loading must come first, because the login flag is derived from whether the loaded user
        // has a non-empty username.
        getUserInfo();
        ReaderApplication.isLogin = (null != userInfo && !StringUtils.isEmpty(userInfo.userName));
    }

    /**
     * 内部类实现单例模式
     */
    private static class SingletonHolder {
        /**
         * The holder class is initialised by the JVM on the first getInstance call, so the
         * constructor, and with it the file loading, runs lazily and only once.
         */
        private static final UserManager INSTANCE = new UserManager();
    }

    public static UserManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 持久化用户信息
     */
    private void saveUser(UserInfo userInfo, String cid) {
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        ArrayMap<String, String> sdMap = new ArrayMap<>();
        String sDCachePath = CachePaths.SD_CACHE_DIR + CachePaths.USER_DIR;
        String internalFilePath = CachePaths.INTERNAL_DIR + CachePaths.USER_DIR;

        //cid
        putIfNotEmpty(arrayMap, "cid", encrypt(cid));
        putIfNotEmpty(sdMap, "cid", encrypt(cid));

        //用户信息（登录凭证只保存在内部存储）
        if (userInfo != null) {
            putIfNotEmpty(arrayMap, "username", encrypt(userInfo.userName));
            putIfNotEmpty(sdMap, "username", encrypt(userInfo.userName));
            putIfNotEmpty(arrayMap, "openId", userInfo.openId);
            putIfNotEmpty(arrayMap, "token", userInfo.token);
            putIfNotEmpty(arrayMap, "platForm", userInfo.platForm);
            putIfNotEmpty(arrayMap, "unionId", userInfo.unionId);
        }
        FileUtils.writeMap(sDCachePath, "user.xml", sdMap);
        FileUtils.writeMap(internalFilePath, "user.xml", arrayMap);
    }

    /**
     * 将键值对存入map
     */
    private void putIfNotEmpty(Map<String, String> map, String key, String value) {
        // Empty or null values are skipped, so a failed encryption (null) or a blank field leaves
        // that key out of the file instead of writing an empty entry.
        if (map != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    /**
     * 解密
     */
    private String decrypt(String string) {
        // Decodes the stored text, then decrypts it and builds a String with the platform default
        // charset. Empty input or any failure returns "", so callers never get null.
        if (!TextUtils.isEmpty(string)) {
            byte[] b;
            try {
                b = CryptoUtils.decrypt(CryptoUtils.decode(string), cipherKey);
                return new String(b);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * 加密
     */
    private String encrypt(String string) {
        // The reverse of decrypt: string bytes are encrypted and then encoded to text. Returns
        // null for empty input or on failure, which putIfNotEmpty then drops.
        String result = null;
        if (!TextUtils.isEmpty(string)) {
            try {
                result = CryptoUtils.encode(CryptoUtils.encrypt(string.getBytes(), cipherKey));
            } catch (Exception e) {
                result = null;
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 重置用户数据
     */
    private void resetUserFile(String cid) {
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        String sDCachePath = CachePaths.SD_CACHE_DIR + CachePaths.USER_DIR;
        String internalFilePath = CachePaths.INTERNAL_DIR + CachePaths.USER_DIR;
        // Both files are deleted and rewritten with only the cid, so the device's client id
        // survives while the username and login fields are removed.
        FileUtils.deleteFile(sDCachePath, "user.xml");
        FileUtils.deleteFile(internalFilePath, "user.xml");
        //cid
        putIfNotEmpty(arrayMap, "cid", encrypt(cid));
        FileUtils.writeMap(sDCachePath, "user.xml", arrayMap);
        FileUtils.writeMap(internalFilePath, "user.xml", arrayMap);
    }

    /**
     * 加载用户信息
     */
    private void loadUser() {
        // A fresh object each time, so any field not found in either file keeps the UserInfo
        // default.
        userInfo = new UserInfo();
        String sDCachePath = CachePaths.SD_CACHE_DIR + CachePaths.USER_DIR;
        String internalFilePath = CachePaths.INTERNAL_DIR + CachePaths.USER_DIR;
        String[] keys = new String[]{"cid", "username", "openId", "platForm", "token", "unionId"};
        Map<String, String> map = FileUtils.readMap(sDCachePath, "user.xml", keys);
        Map<String, String> map2 = FileUtils.readMap(internalFilePath, "user.xml", keys);
        // The SD file takes priority whenever it has any entry. For example, if it holds only a
        // cid, the username decrypts from null to "" even when the internal file has one.
        if (map != null && map.size() > 0) {
            userInfo.userName = decrypt(map.get("username"));
            cid = decrypt(map.get("cid"));
        } else if (map2 != null && map2.size() > 0) {
            userInfo.userName = decrypt(map2.get("username"));
            cid = decrypt(map2.get("cid"));
        }
        // The login fields are read only from the internal file, and a missing key becomes ""
        // rather than null.
        if (map2 != null && map2.size() > 0) {
            userInfo.openId = map2.get("openId") == null ? "" : map2.get("openId");
            userInfo.platForm = map2.get("platForm") == null ? "" : map2.get("platForm");
            userInfo.token = map2.get("token") == null ? "" : map2.get("token");
            userInfo.unionId = map2.get("unionId") == null ? "" : map2.get("unionId");
        }
        // When the stored cid fails to decrypt, cid becomes "" and the global clientId keeps its
        // old value.
        if (!TextUtils.isEmpty(cid)) {
            ReaderApplication.clientId = cid;
        }
    }

    /**
     * 存储用户信息
     */
    public void setUserInfo(UserInfo info) {
        if (info != null) {
            //同一用户且未带openId时，沿用原有的第三方登录信息
            boolean isSameUser = userInfo.userName.equals(info.userName) && StringUtils.isEmpty(info.openId);
            if (isSameUser) {
                info.openId = userInfo.openId;
                info.platForm = userInfo.platForm;
                info.unionId = userInfo.unionId;
                info.token = userInfo.token;
            }
            userInfo = info;
            //保存用户信息
            UserRepository.getInstance().saveUser(info);
            if (!TextUtils.isEmpty(userInfo.userName)) {
                // Only ever sets the login flag to true here; it is never cleared by this method.
                ReaderApplication.isLogin = true;
            }
            //当用户发生了改变
            if (!isSameUser) {
                saveUser(userInfo, cid);
            }
        }
    }

    /**
     * 持久化cid
     */
    public void setCid(String str) {
        // The field is updated even for an empty value, but clientId and the files change only for
        // a non-empty one, written along with the current user.
        this.cid = str;
        if (!TextUtils.isEmpty(str)) {
            ReaderApplication.clientId = str;
            saveUser(userInfo, str);
        }
    }

    public String getCid() {
        // Both an empty value and "0" count as unknown, so the SD file and then the internal file
        // are read again. The internal file is consulted only when the SD file yields nothing.
        if (StringUtils.isEmpty(cid) || "0".equals(cid.trim())) {
            String sDCachePath = CachePaths.SD_CACHE_DIR + CachePaths.USER_DIR;
            String internalFilePath = CachePaths.INTERNAL_DIR + CachePaths.USER_DIR;
            String[] keys = new String[]{"cid"};
            Map<String, String> map = FileUtils.readMap(sDCachePath, "user.xml", keys);
            if (map != null && map.size() > 0) {
                cid = decrypt(map.get("cid"));
            } else {
                Map<String, String> map2 = FileUtils.readMap(internalFilePath, "user.xml", keys);
                if (map2 != null && map2.size() > 0) {
                    cid = decrypt(map2.get("cid"));
                }
            }
            if (StringUtils.isEmpty(cid)) {
                // Falls back to "0" for the caller while the field itself stays empty, so the next
                // call retries the files.
                return "0";
            }
        }
        return cid;
    }

    /**
     * 清除用户信息
     */
    public void clearUser() {
        // Resets memory and files but leaves ReaderApplication.isLogin unchanged.
        userInfo = new UserInfo();
        resetUserFile(cid);
    }

    public String getMaskedUserName() {
        return AppConfig.encodeUserName(userInfo.userName);
    }

    public UserInfo getUserInfo() {
        // A missing user or an empty username triggers the fallback chain: the repository first,
        // then the files. Only a repository hit refreshes clientId through getCid.
        if (null == userInfo || TextUtils.isEmpty(userInfo.userName)) {
            userInfo = UserRepository.getInstance().getCurrentUser();
            if (null == userInfo || TextUtils.isEmpty(userInfo.userName)){
                loadUser();
            }else {
                ReaderApplication.clientId = getCid();
            }
        }
        return userInfo;
    }

    public String getUserPhone(){
        return getUserInfo().userPhone;
    }
    //用户是否已领取道具
    public boolean hasAwarded() {
        // Both a bound phone and an award status of exactly 1 are required; getUserInfo may lazily
        // load the user on each call.
        return !TextUtils.isEmpty(getUserPhone()) && 1 == getUserInfo().getAwardStatus;
    }

    /**
     * 是否获取到用户的id，即是否登录
     *
     * @return 没有登录返回true
     */
    public boolean isGuest() {
        // Reads only the in-memory user with no lazy load. A userId of null counts as not a guest,
        // since only "0" matches.
        return null == userInfo || "0".equals(userInfo.userId);
    }

    /**
     * 获取userId
     *
     * @return 没有用户名时返回空串，没有当前用户时返回null
     */
    public String getUserId() {
        // No username gives "". Otherwise the id comes from the repository's current user, and it
        // is null when the repository has none, even if a username was loaded from the files.
        if (StringUtils.isEmpty(getUserName())) {
            return "";
        }
        if (null != UserRepository.getInstance().getCurrentUser()) {
            return UserRepository.getInstance().getCurrentUser().userId;
        } else return null;
    }

    public String getUserName() {
        UserInfo userInfo;
        // Uses the same lazy load as getUserInfo when no username is held in memory.
        if (null == this.userInfo || StringUtils.isEmpty(this.userInfo.userName)) {
            userInfo = getUserInfo();
        } else {
            userInfo = this.userInfo;
        }
        return userInfo.userName;
    }

    /**
     * 当前用户是否绑定手机
     *
     * @return true i表示绑定了手机
     */
    public boolean isPhoneBound() {
        // Checks only the in-memory user and does not trigger loading.
        if (null == userInfo) return false;
        return !TextUtils.isEmpty(userInfo.userPhone);
    }
}
