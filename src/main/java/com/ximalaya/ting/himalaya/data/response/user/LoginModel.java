/*
 * Login response data: account ids, session token, profile and location text, avatar links,
 * third-party binding details and account flags, on top of what BaseModel carries. Each field has
 * a plain getter and setter that neither validate nor copy, except guided, which has only a
 * getter. Values are returned exactly as they were stored.
 */
package com.ximalaya.ting.himalaya.data.response.user;

import com.ximalaya.ting.himalaya.data.response.BaseModel;
import com.ximalaya.ting.himalaya.data.response.thirdparty.BindStatus;

import java.util.List;

public class LoginModel extends BaseModel {
    /**
     * uid and realUid are kept separately, and nothing here keeps them related.
     */
    private long uid;
    private long realUid;
    /**
     * The token is stored and returned unchanged, with no check for null or empty.
     */
    private String token;
    private String nickname;
    private String displayName;
    private String email;
    private boolean isVEmail;
    private String thirdpartyName;
    private String thirdpartyIdentity;
    private String largeLogo;
    private String middleLogo;
    private String smallLogo;
    private String loginFrom;
    /**
     * The accessors are named getmPhone and setmPhone. Renaming them or the field can change the
     * property name that a serializer derives.
     */
    private String mPhone;
    private String checkKey;
    private String avatarUrl;
    private String country;
    private String province;
    private String city;
    private String gender;
    /**
     * type is an int that defaults to 0, separate from the String userType.
     */
    private int type;
    private long loginFromId;
    /**
     * The same list reference is stored and returned, and it is null if absent.
     */
    private List<BindStatus> bindStatus;
    private boolean isFirst;//是否第一次
    private boolean isVerified;//是否是可验证用户
    private int verifyType;
    private boolean bindMPhone; //是否绑定了手机
    private boolean forceBindMPhone;
    private boolean coupons;
    private boolean setPwd;//用户是否设置了密码
    private String userType; //用户类型
    /**
     * zoneId is a boxed Long, so an absent value stays null. Assigning getZoneId() to a long then
     * throws NullPointerException.
     */
    private Long zoneId;
    /**
     * This has the same name as the only field of PictureVerifyCodeModel.
     */
    private String checkUUID;
    /**
     * No setter exists, so this flag is false unless reflection such as deserialization sets it.
     */
    private boolean guided; // the user has seen the onboarding guide

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getRealUid() {
        return realUid;
    }

    public void setRealUid(long realUid) {
        this.realUid = realUid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The getter keeps the field's "is" prefix, and the setter is setVEmail.
     */
    public boolean isVEmail() {
        return isVEmail;
    }

    public void setVEmail(boolean VEmail) {
        isVEmail = VEmail;
    }

    public String getThirdpartyName() {
        return thirdpartyName;
    }

    public void setThirdpartyName(String thirdpartyName) {
        this.thirdpartyName = thirdpartyName;
    }

    public String getThirdpartyIdentity() {
        return thirdpartyIdentity;
    }

    public void setThirdpartyIdentity(String thirdpartyIdentity) {
        this.thirdpartyIdentity = thirdpartyIdentity;
    }

    public String getLargeLogo() {
        return largeLogo;
    }

    public void setLargeLogo(String largeLogo) {
        this.largeLogo = largeLogo;
    }

    public String getMiddleLogo() {
        return middleLogo;
    }

    public void setMiddleLogo(String middleLogo) {
        this.middleLogo = middleLogo;
    }

    public String getSmallLogo() {
        return smallLogo;
    }

    public void setSmallLogo(String smallLogo) {
        this.smallLogo = smallLogo;
    }

    public String getLoginFrom() {
        return loginFrom;
    }

    public void setLoginFrom(String loginFrom) {
        this.loginFrom = loginFrom;
    }

    public String getmPhone() {
        return mPhone;
    }

    public void setmPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public String getCheckKey() {
        return checkKey;
    }

    public void setCheckKey(String checkKey) {
        this.checkKey = checkKey;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getLoginFromId() {
        return loginFromId;
    }

    public void setLoginFromId(long loginFromId) {
        this.loginFromId = loginFromId;
    }

    public List<BindStatus> getBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(List<BindStatus> bindStatus) {
        this.bindStatus = bindStatus;
    }

    /**
     * The getter is named isFirst, matching the field rather than the usual bean form.
     */
    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    public boolean isBindMPhone() {
        return bindMPhone;
    }

    public void setBindMPhone(boolean bindMPhone) {
        this.bindMPhone = bindMPhone;
    }

    public boolean isForceBindMPhone() {
        return forceBindMPhone;
    }

    public void setForceBindMPhone(boolean forceBindMPhone) {
        this.forceBindMPhone = forceBindMPhone;
    }

    public boolean isCoupons() {
        return coupons;
    }

    public void setCoupons(boolean coupons) {
        this.coupons = coupons;
    }

    public boolean isSetPwd() {
        return setPwd;
    }

    public void setSetPwd(boolean setPwd) {
        this.setPwd = setPwd;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public Long getZoneId() {
        return zoneId;
    }

    public void setZoneId(Long zoneId) {
        this.zoneId = zoneId;
    }

    public String getCheckUUID() {
        return checkUUID;
    }

    public void setCheckUUID(String checkUUID) {
        this.checkUUID = checkUUID;
    }

    /**
     * This is a read-only accessor with no matching setter.
     */
    public boolean isGuided() {
        return guided;
    }
}
