/*
 * Carries a token and its expiry time between Android components as a Parcelable. writeToParcel
 * writes the token and then the expiry, and both the Parcel constructor and readFromParcel read
 * them back in that same order. A Parcel stores no field names, so changing one order without
 * changing the others would misread the values.
 */
package com.dalvoza.itbgp.clockIn.bean.mq;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 包名: com.dalvoza.itbgp.clockIn.bean.mq
 * 类说明: mq secrettoken bean 参数
 */
public class AccessKeySecurity implements Parcelable {

    private long expireTime;//过期时间
    private String token;//秘钥


    public long getExpireTime() {
        return expireTime;
    }

    public String getToken() {
        return token;
    }

    public void readFromParcel(Parcel in) {
        this.token = in.readString();
        this.expireTime = in.readLong();
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setToken(String token) {
        this.token = token;
    }


    /**
     * <P>描述: 返回0</P>
     *
     * @return int
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * <P>描述: 将token和过期时间写入Parcel</P>
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.token);
        dest.writeLong(this.expireTime);
    }

    public AccessKeySecurity() {
    }

    protected AccessKeySecurity(Parcel in) {
        this.token = in.readString();
        this.expireTime = in.readLong();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel, and
     * newArray creates correctly typed arrays when arrays of this class are parcelled.
     */
    public static final Creator<AccessKeySecurity> CREATOR = new Creator<AccessKeySecurity>() {
        @Override
        public AccessKeySecurity createFromParcel(Parcel source) {
            return new AccessKeySecurity(source);
        }

        @Override
        public AccessKeySecurity[] newArray(int size) {
            return new AccessKeySecurity[size];
        }
    };
}
