/*
 * Wraps an OkHttp Cookie so it can go through Java serialization. Both Cookie fields are
 * transient, so writeObject and readObject write and read the cookie's attributes themselves as a
 * fixed sequence. readObject rebuilds a new Cookie with Cookie.Builder, and getCookie prefers that
 * rebuilt cookie over the wrapped one.
 */
package com.ximalaya.ting.himalaya.http.cookie;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import okhttp3.Cookie;

public class SerializableOkHttpCookies implements Serializable {
  private final transient Cookie cookie;
  private transient Cookie deserializedCookie;

  /**
   * Returns the cookie rebuilt by readObject when this instance came from a stream, otherwise the
   * one passed to the constructor.
   */
  public Cookie getCookie() {
    Cookie bestCookie = cookie;
    if (deserializedCookie != null) {
      bestCookie = deserializedCookie;
    }
    return bestCookie;
  }

  public SerializableOkHttpCookies(Cookie cookie) {
    this.cookie = cookie;
  }
  /**
   * The write order here is the format; readObject must read the same fields in the same order and
   * types.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.writeObject(cookie.name());
    out.writeObject(cookie.value());
    out.writeLong(cookie.expiresAt());
    out.writeObject(cookie.domain());
    out.writeObject(cookie.path());
    out.writeBoolean(cookie.secure());
    out.writeBoolean(cookie.httpOnly());
    out.writeBoolean(cookie.hostOnly());
    out.writeBoolean(cookie.persistent());
  }
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    String name = (String) in.readObject();
    String value = (String) in.readObject();
    long expiresAt = in.readLong();
    String domain = (String) in.readObject();
    String path = (String) in.readObject();
    boolean secure = in.readBoolean();
    boolean httpOnly = in.readBoolean();
    boolean hostOnly = in.readBoolean();
    boolean persistent = in.readBoolean();

    Cookie.Builder builder = new Cookie.Builder();
    builder = builder.name(name).value(value).expiresAt(expiresAt);
    // A host-only cookie must be rebuilt with hostOnlyDomain so it still matches only its exact
    // host; otherwise domain also matches subdomains.
    builder =
            hostOnly ? builder.hostOnlyDomain(domain) : builder.domain(domain);
    builder = builder.path(path);
    builder = httpOnly ? builder.httpOnly() : builder;
    builder = secure ? builder.secure() : builder;

    deserializedCookie = builder.build();
  }
}
