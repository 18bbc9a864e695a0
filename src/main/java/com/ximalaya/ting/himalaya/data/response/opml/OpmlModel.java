/*
 * Plain data holder with getters and setters for an album id, an XML URL, a success flag and a
 * title; it holds no logic of its own.
 */
package com.ximalaya.ting.himalaya.data.response.opml;

public class OpmlModel {

  private long albumId;
  private String xmlUrl;
  /**
   * Stays false until a setter or the parser sets it.
   */
  private boolean succeed;
  private String title;

  public long getAlbumId() {
    return albumId;
  }

  public void setAlbumId(long albumId) {
    this.albumId = albumId;
  }

  public String getXmlUrl() {
    return xmlUrl;
  }

  public void setXmlUrl(String xmlUrl) {
    this.xmlUrl = xmlUrl;
  }

  public boolean isSucceed() {
    return succeed;
  }

  public void setSucceed(boolean succeed) {
    this.succeed = succeed;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
