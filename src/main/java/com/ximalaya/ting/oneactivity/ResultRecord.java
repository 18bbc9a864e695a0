/*
 * Parcelable request entry that pairs a request key and code with an in-memory callback. Only the
 * key and code are written to the parcel, so a record read back from a Parcel always has a null
 * callback.
 */
package com.ximalaya.ting.oneactivity;

import android.os.Parcel;
import android.os.Parcelable;

class ResultRecord implements Parcelable {
  public final String requestKey;
  public final int requestCode;
  public final ResultCallback callback;

  public ResultRecord(String requestKey, int requestCode, ResultCallback callback) {
    this.requestKey = requestKey;
    this.requestCode = requestCode;
    this.callback = callback;
  }

  protected ResultRecord(Parcel in) {
    requestKey = in.readString();
    requestCode = in.readInt();
    // A callback cannot be parcelled, so a restored request carries no callback.
    callback = null;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(requestKey);
    dest.writeInt(requestCode);
  }

  @Override public int describeContents() {
    return 0;
  }

  public static final Creator<ResultRecord> CREATOR = new Creator<ResultRecord>() {
    @Override
    public ResultRecord createFromParcel(Parcel in) {
      return new ResultRecord(in);
    }

    @Override
    public ResultRecord[] newArray(int size) {
      return new ResultRecord[size];
    }
  };
}
