/*
 * Static helpers for checking account input, reading JSON, picking album fields and building share
 * links, plus country lookups kept in shared preferences. The save methods turn a country list
 * into maps stored under fixed keys. getCallNumber, getCountryId and getFullCountryName read those
 * maps back, so they find entries only after the matching save has run. getCountryId feeds both
 * share-link builders and getFullCountryName.
 */
package com.ximalaya.ting.himalaya.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.himalaya.constant.AppConstants;
import com.ximalaya.ting.himalaya.data.item.Country;
import com.ximalaya.ting.himalaya.data.response.Album.AlbumModel;
import com.ximalaya.ting.himalaya.manager.ShareManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

    /**
     * 验证客户端号码
     * @param mobiles 手机号码
     * @return 是否为手机号码
     */
    public static boolean isMobileNum2(String mobiles){
        Pattern p = null ;
        String qq = "" ;
        if(TextUtils.isEmpty(qq)){
            // Accepts exactly 11 digits whose first is 1 and second is 3, 4, 5, 7 or 8; matches()
            // needs the whole string to fit, so "13800000000" passes and a 12-digit string does
            // not.
            p =
                    Pattern.compile("^[1][34578]\\d{9}$"); // 验证手机号

        } else {
            p = Pattern.compile("");
        }

        Matcher m = p.matcher(mobiles);
        return m.matches();
    }
    /**
     * 去除字符串内的所有空格，包括"\t \r \n"等
     *
     * @param str 要去除空格的字符串
     * @return 去除空格之后的字符串
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str != null) {
            // The \s* branch also matches empty runs, but replacing those with nothing changes no
            // text, so the net effect removes every whitespace run, e.g. " a\tb\n" becomes "ab";
            // null gives "".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * 把 Json转成具有缩进格式的Json字符串
     *
     * @param jsonStr 要转换的JSON串
     * @return 转换后的格式化字符串
     */
    public static String jsonFormatter(String jsonStr) {
        // The input is parsed as it is, so whitespace inside string values is kept; null is treated as empty.
        String compactStr = jsonStr == null ? "" : jsonStr;
        //格式化json字符串
        try {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            JsonParser jp = new JsonParser();
            JsonElement je = jp.parse(compactStr);
            jsonStr = gson.toJson(je);
        } catch(Exception e) {
            //解析失败时返回原字符串
        }
        // If parsing or printing threw, jsonStr was never reassigned, so the caller gets its input
        // back unchanged.
        return jsonStr;
    }

    /**
     * Reads one flat JSON object into a map of key to optString value, so numbers and booleans
     * come back as text and nested objects or arrays as their JSON text; input that is not a JSON
     * object throws JSONException, and key order is lost in the HashMap.
     */
    public static Map<String,String> jsonParse(String jsonStr) throws JSONException {
        Map<String,String> map=new HashMap<String,String>();
        JSONObject json=new JSONObject(jsonStr);
        if (json!=null){
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()){
                String key = iterator.next();
                map.put(key,json.optString(key));
            }
        }
        return map;
    }

    public static boolean isEmpty(String content) {
        // The four-letter text "null" counts as empty as well as null and "".
        return content == null || content.length() == 0||content.equals("null");
    }

    public static List<Country> getValidCountry(List<Country> countries) {
        List<Country> validCountries=new ArrayList<>();
        if (countries != null && countries.size() > 0) {
            for (Country country : countries) {
                // Only countries with status 1 are kept; the kept objects are the caller's own
                // instances, and their selected flag is reset to false, so the input list sees
                // that change too.
                if (1 == country.getStatus()) {
                    country.setSelected(false);
                    validCountries.add(country);
                }
            }
        }
        return validCountries;
    }

    public static void saveShortNameToCallNumMap(List<Country> countryList) {
        if (countryList != null && countryList.size() > 0) {
            Map<String,String> shortNameToCallNumMap=new HashMap<>();
            for (Country country : countryList) {
                // If two countries share a short name, the later call number wins; a null or empty
                // list skips the save, so any map stored earlier stays.
                shortNameToCallNumMap.put(country.getShortName(),country.getCallNum());
            }
            SharedPrefUtil.getInstance().saveHashMap("shortname_to_callnum_map",shortNameToCallNumMap);
        }
    }

    public static String getCallNumber() {
        // The device locale's region code, e.g. "US", is the key; "" comes back when no map was
        // saved or the region is not in it.
        String shortName=Locale.getDefault().getCountry();
        HashMap<String,String> map = SharedPrefUtil.getInstance().getHashMapByKey("shortname_to_callnum_map");
        if (map != null && map.containsKey(shortName)) {
            return map.get(shortName);
        } else {
            return "";
        }
    }

    public static void saveShortNameToCountryId(List<Country> countries) {
        if (countries != null && countries.size() > 0) {
            Map<String,String> shortNameToCountryIdMap=new HashMap<>();
            for (Country country : countries) {
                shortNameToCountryIdMap.put(country.getShortName(),country.getId());
            }
            SharedPrefUtil.getInstance().saveHashMap("shortname_to_countryid_map",shortNameToCountryIdMap);
        }
    }
    public static void saveFullNameToCountryId(List<Country> countries) {
        if (countries != null && countries.size() > 0) {
            Map<String,String> fullNameByCountryIdMap=new HashMap<>();
            for (Country country : countries) {
                // Despite the map's name, keys are country ids and values display names, the
                // direction getFullCountryName looks them up in.
                fullNameByCountryIdMap.put(country.getId(),country.getDisplayName());
            }
            SharedPrefUtil.getInstance().saveHashMap("fullname_to_countryid_map",fullNameByCountryIdMap);
        }
    }

    public static String getCountryId() {
        String savedCountryId = SharedPrefUtil.getInstance().getString("country_id");
        String countryId="";
        // An id stored under "country_id" wins; otherwise the locale region is looked up in the
        // map from saveShortNameToCountryId, and "4" is used when that fails.
        if (TextUtils.isEmpty(savedCountryId)) {
            HashMap<String, String> sMap = SharedPrefUtil.getInstance().getHashMapByKey("shortname_to_countryid_map");
            String shortName = Locale.getDefault().getCountry();
            if (sMap != null && sMap.containsKey(shortName)) {
                countryId= sMap.get(shortName);
            } else {
                countryId="4";
            }
        }else{
            countryId=savedCountryId;
        }
        return countryId;
    }
    public static String getFullCountryName() {
        String countryId=getCountryId();
        HashMap<String, String> fullnameMap = SharedPrefUtil.getInstance().getHashMapByKey("fullname_to_countryid_map");
        String fullName="";
        // The id from getCountryId is matched against the map saved by saveFullNameToCountryId; a
        // miss yields "USA".
        if (fullnameMap != null && fullnameMap.containsKey(countryId)) {
            fullName= fullnameMap.get(countryId);
        } else {
            fullName="USA";
        }
        return fullName;
    }



    public static String generateTrackShareUrl(Track track) {
        if (track == null) return null;

        StringBuffer sb = new StringBuffer("");

        if (AppConstants.currentEnVironment == AppConstants.EnvironmentEnum.ENVIRONMENT_TEST) {
            sb.append("http://m.test.himalaya.fm/");
        } else {
            sb.append("http://m.himalaya.fm/");
        }

        // The announcer id is preferred over the track uid for the owner segment; when neither is
        // positive the segment is skipped and the link is still built.
        if (track.getAnnouncer() != null && track.getAnnouncer().getAnnouncerId() > 0) {
            sb.append(track.getAnnouncer().getAnnouncerId() + "/");
        } else if (track.getUid() > 0) {
            sb.append(track.getUid() + "/");
        }

        // A positive album id and a positive data id are both required; missing either returns
        // null instead of a partial link.
        if (track.getAlbum() != null && track.getAlbum().getAlbumId() > 0) {
            sb.append("album/").append(track.getAlbum().getAlbumId() + "/");
        } else {
            return null;
        }

        if (track.getDataId() > 0) {
            sb.append("sound/").append(track.getDataId() + "/").append(getCountryId() + "/").append(LocationUtils.getCurrentContentLanguage());
        } else {
            return null;
        }
        return sb.toString();
    }

    public static String generateAlbumShareUrl(AlbumModel album) {
        if (album == null) return null;

        StringBuffer sb = new StringBuffer("");

        if (AppConstants.currentEnVironment == AppConstants.EnvironmentEnum.ENVIRONMENT_TEST) {
            sb.append("http://m.test.himalaya.fm/");
        } else {
            sb.append("http://m.himalaya.fm/");
        }

        if (album.getUid() > 0) {
            sb.append(album.getUid() + "/");
        }

        if (album.getAlbumId() > 0) {
            sb.append("album/").append(album.getAlbumId() + "/").append(getCountryId() + "/").append(LocationUtils.getCurrentContentLanguage());
        } else {
            return null;
        }
        return sb.toString();
    }

    public static boolean isValidPhoneNumber(String account){
        if(TextUtils.isEmpty(account))return false;
        // Any non-empty run of ASCII digits passes, with no length limit and no leading plus sign.
        String regex="^[0-9]+$";
        Pattern pattern=Pattern.compile(regex);
        Matcher matcher=pattern.matcher(account);
        return matcher.matches();
    }
    public static boolean isValidEmail(String account){
        if(TextUtils.isEmpty(account))return false;
        String regex="^\\s*\\w[\\w-]*(?:\\.[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
        Pattern pattern=Pattern.compile(regex);
        Matcher matcher=pattern.matcher(account);
        return matcher.matches();
    }
    public static boolean isValidPassword(String password){
        if(TextUtils.isEmpty(password))return false;
        // Only ASCII letters, digits and the listed punctuation are allowed, with no length check;
        // a space or any non-ASCII character fails.
        String regex="[A-Za-z0-9`~!@#$%^&*()_\\-=+{}\\[\\]|\\\\;:'\"<>?\\.,/]+";
        Pattern pattern=Pattern.compile(regex);
        Matcher matcher=pattern.matcher(password);
        return matcher.matches();
    }

    /**
     * 校验登录密码：8-20位可见ASCII字符，且同时包含数字和字母
     */
    public static boolean isValidLoginPassword(String password)  {
        if(TextUtils.isEmpty(password))return false;

        // [!-~] is the printable ASCII range from '!' to '~', which leaves out the space, and 8 to
        // 20 of these are required.
        String regex1="^[!-~]{8,20}$";
        Pattern p = Pattern.compile(regex1);
        Matcher m = p.matcher(password);
        if(!m.matches()){
            return false;
        }

        boolean hasDigit=false;
        boolean hasLetter=false;

        // The regex leaves only ASCII, so isDigit and isLetter see only 0-9 and letters;
        // "abc12345" returns true at index 3, while "abcdefgh" reaches the end and returns false.
        for(int i=0;i<password.length();i++){
            if(Character.isDigit(password.charAt(i))){
                hasDigit=true;
            }else if(Character.isLetter(password.charAt(i))){
                hasLetter=true;
            }

            if(hasDigit&&hasLetter){
                return true;
            }

        }

        return false;
    }


    /**
     * 去空格
     */
    public static String trimAll(String str) {
        StringBuilder sb = new StringBuilder();
        // Only the plain space character is dropped; tabs and newlines stay, and str must not be
        // null.
        for (int index = 0; index < str.length(); index++) {
            if (str.charAt(index) != ' ')
                sb.append(str.charAt(index));
        }
        return sb.toString();
    }

    public static byte[] hexStr2ByteArray(String s) {
        // Each pair of hex digits becomes one byte, high digit first, and an odd trailing
        // character is ignored; e.g. "1f" gives 1 shifted left 4 to 16, OR 15, one byte of 31.
        byte[] bytes = new byte[s.length() / 2];

        for (int i = 0; i < bytes.length; ++i) {
            bytes[i] = (byte) ((byte) ((byte) (Character.digit(s.charAt(2 * i), 16) & 255) << 4) | (byte) (Character.digit(s.charAt(2 * i + 1), 16) & 255));
        }

        return bytes;
    }

    public static String getAlbumIntro(AlbumModel album) {
        if (album == null) return "";
        // Returns the first non-empty of rich intro, plain intro and short intro, else "".
        if (!TextUtils.isEmpty(album.getIntroRich())) {
            return album.getIntroRich();
        } else if (!TextUtils.isEmpty(album.getIntro())) {
            return album.getIntro();
        } else if (!TextUtils.isEmpty(album.getShortIntro())) {
            return album.getShortIntro();
        } else {
            return "";
        }
    }

    public static String getAlbumCover(AlbumModel album) {
        if (album == null) return "";
        // Prefers the middle cover, then the large one; the small cover is returned without an
        // emptiness check.
        if (!TextUtils.isEmpty(album.getCoverMiddle())) {
            return album.getCoverMiddle();
        } else if (!TextUtils.isEmpty(album.getCoverLarge())) {
            return album.getCoverLarge();
        } else {
            return album.getCoverSmall();
        }
    }

    public static void sortArrayListByIndex(List<ShareManager.ShareToType> shareToTypes) {
        // Sorts the caller's list in place, ascending by getIndex.
        Collections.sort(shareToTypes, new Comparator<ShareManager.ShareToType>() {
            @Override
            public int compare(ShareManager.ShareToType lhs, ShareManager.ShareToType rhs) {
                return lhs.getIndex() < rhs.getIndex() ? -1 : 1;
            }
        });
    }
    public static void checkIsValidOnLineUrl(String requestUrl) {
        // Throws only when the URL contains "test.", the online environment is selected and the
        // SDK debug flag is on; otherwise it does nothing.
        if (requestUrl.contains("test.") && AppConstants.currentEnVironment == AppConstants.EnvironmentEnum.ENVIRONMENT_ON_LINE&& ConstantsOpenSdk.isDebug ) {
            throw new RuntimeException("线上环境url中含有test字段,url = "+requestUrl);
        }
    }

}
