/*
 * Read-only holder of a language id and name. It has no setters, so only reflection, such as a
 * JSON reader, fills its fields.
 */
package com.ximalaya.ting.himalaya.data.response;

/**
 * A content language the server offers.
 */
public class LanguageModel {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
