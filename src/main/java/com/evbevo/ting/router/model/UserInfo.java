/*
 * Holds the account built from a login reply and carries it to other processes as a Parcelable.
 * from() copies a LoginModel, picks fallbacks for missing fields and works out the guest flag. The
 * Parcel constructor and writeToParcel must read and write the same fields in the same order and
 * types, or every later field is misread. The setters let callers change fields after the object
 * is built.
 */
package com.evbevo.ting.router.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ximalaya.ting.himalaya.data.response.user.LoginModel;

/**
 * The logged-in account: who it is, its session token and how it logged in (loginFrom: "phone",
 * "facebook", "twitter", "line" or "guest"). Parcelled to the player process on login.
 */
public class UserInfo implements Parcelable {

    /**
     * This constant is matched against both the resolved loginFrom and the reply's user type.
     */
    public static final String LOGIN_FROM_GUEST = "guest";

    private long uid;
    private String token;
    private String nickname;
    private String avatarUrl;
    private String mPhone;
    private String email;
    private String country;
    private int verifyType;
    private String loginFrom;
    private boolean guest;
    private boolean isFirst;

    public UserInfo() {
    }

    /** The account a login reply describes; loginFrom is used when the reply names none. */
    public static UserInfo from(LoginModel model, String loginFrom) {
        UserInfo info = new UserInfo();
        info.uid = model.getUid();
        info.token = model.getToken();
        // A null nickname falls back to the display name, and a null avatar URL falls back to the
        // small logo. Empty strings are kept and not replaced.
        info.nickname = model.getNickname() != null ? model.getNickname() : model.getDisplayName();
        info.avatarUrl = model.getAvatarUrl() != null ? model.getAvatarUrl() : model.getSmallLogo();
        info.mPhone = model.getmPhone();
        info.email = model.getEmail();
        info.country = model.getCountry();
        info.verifyType = model.getVerifyType();
        // The reply's own login source wins. If the reply has none and the caller passes "phone",
        // the result is "phone".
        info.loginFrom = model.getLoginFrom() != null ? model.getLoginFrom() : loginFrom;
        // The account is a guest if either value equals "guest". For example, loginFrom "phone"
        // with user type "guest" still gives true. Calling equals on the constant means a null on
        // either side simply gives false.
        info.guest = LOGIN_FROM_GUEST.equals(info.loginFrom) || LOGIN_FROM_GUEST.equals(model.getUserType());
        info.isFirst = model.isFirst();
        return info;
    }

    /**
     * This must mirror writeToParcel field for field: a long, six strings, an int, a string, then
     * two bytes.
     */
    protected UserInfo(Parcel in) {
        uid = in.readLong();
        token = in.readString();
        nickname = in.readString();
        avatarUrl = in.readString();
        mPhone = in.readString();
        email = in.readString();
        country = in.readString();
        verifyType = in.readInt();
        loginFrom = in.readString();
        // Each boolean travels as one byte written as 1 or 0, and any nonzero byte reads back as
        // true.
        guest = in.readByte() != 0;
        isFirst = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeString(token);
        dest.writeString(nickname);
        dest.writeString(avatarUrl);
        dest.writeString(mPhone);
        dest.writeString(email);
        dest.writeString(country);
        dest.writeInt(verifyType);
        dest.writeString(loginFrom);
        dest.writeByte((byte) (guest ? 1 : 0));
        dest.writeByte((byte) (isFirst ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    /**
     * Parcelable needs this public static CREATOR field, and Android uses it to rebuild instances
     * and arrays.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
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

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getmPhone() {
        return mPhone;
    }

    public void setmPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    public String getLoginFrom() {
        return loginFrom;
    }

    public void setLoginFrom(String loginFrom) {
        this.loginFrom = loginFrom;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }
}
