/*
 * A serializable popup item with a title, its index, and enabled and selected flags, which default
 * to true and false. The string-resource constructors look up the title once, when the item is
 * built, rather than on display.
 */
package com.ximalaya.ting.himalaya.data;

import android.support.annotation.StringRes;

import com.evbevo.ting.base.AppConfig;

import java.io.Serializable;

public class PopupDataModel implements Serializable {

    public String title;
    /** 选中下标 */
    public int position;
    /** true:可用,false:不可用 */
    public boolean isEnabled = true;
    public boolean isSelected = false;

    public PopupDataModel() {
    }

    public PopupDataModel(String title, int position) {
        this.title = title;
        this.position = position;
    }

    public PopupDataModel(String title, int position, boolean isEnabled, boolean isSelected) {
        this.title = title;
        this.position = position;
        this.isEnabled = isEnabled;
        this.isSelected = isSelected;
    }

    /**
     * AppConfig.context must already be set before this constructor runs, because the title is
     * resolved from it right away.
     */
    public PopupDataModel(@StringRes int stringId, int position) {
        this.title = AppConfig.context.getString(stringId);
        this.position = position;
    }

    public PopupDataModel(@StringRes int stringId, int position, boolean isEnabled) {
        this.title = AppConfig.context.getString(stringId);
        this.position = position;
        this.isEnabled = isEnabled;
    }

}
