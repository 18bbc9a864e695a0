/*
 * Holds one audio item's transcode state string and reduces it to a numeric status with
 * getProcessStatus.
 */
package com.ximalaya.ting.himalaya.data.response.track;

import android.text.TextUtils;

public class TranscodeStateModel {

  /**
   * ERROR and UNKNOWN have no case of their own in getProcessStatus and map to 3, like any
   * unlisted string.
   */
  public static final String ERROR = "error";
  public static final String UNKNOWN = "unknown";
  public static final String QUEUEING = "queueing";
  public static final String PROCESSING = "processing";
  public static final String SUCCESS = "success";

  private long audioId;

  private String state;

  private String value;

  public long getAudioId() {
    return audioId;
  }

  public void setAudioId(long audioId) {
    this.audioId = audioId;
  }

  public String getState() {
    return state;
  }

  public void setState(String state) {
    this.state = state;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  // 0 = queueing, 1 = processing, 2 = success, 3 = any other or empty state
  public int getProcessStatus(){
    // Checked before the switch because switching on a null String throws NullPointerException.
    if (TextUtils.isEmpty(state)){
      return 3;
    }
    switch (state){
      case QUEUEING:
        return 0;
      case PROCESSING:
        return 1;
      case SUCCESS:
        return 2;
        default:
          return 3;
    }
  }
}
