/*
 * A serializable item for a dialog list: a title, an optional drawable id, an extra object of any
 * type, its index, and enabled and selected flags. Some constructors take the title text directly,
 * and others look up a string resource through the shared application context. Fields a
 * constructor does not set keep their defaults, so an item is enabled and unselected unless told
 * otherwise.
 */
package com.ximalaya.ting.himalaya.data;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.evbevo.ting.base.AppConfig;

import java.io.Serializable;

public class BaseDialogModel implements Serializable {
    private static final long serialVersionUID = -5287516889938324463L;

    public int resId;
    /**
     * The extra object is serialized along with the model, so it must itself be Serializable
     * whenever the model is written out.
     */
    public Object extra;
    public String title;
    /** 选中下标 */
    public int position;
    /** true:可用,false:不可用 */
    public boolean isEnabled = true;
    public boolean isSelected = false;

    public BaseDialogModel() {
    }

    public BaseDialogModel(String title, int position) {
        this.title = title;
        this.position = position;
    }

    public BaseDialogModel(String title, int position, boolean isEnabled, boolean isSelected) {
        this.title = title;
        this.position = position;
        this.isEnabled = isEnabled;
        this.isSelected = isSelected;
    }


    public BaseDialogModel(@DrawableRes int resId, String title, int position) {
        this.resId = resId;
        this.title = title;
        this.position = position;
    }

    public BaseDialogModel(@DrawableRes int resId, String title, int position, Object extra) {
        this.resId = resId;
        this.title = title;
        this.extra = extra;
        this.position = position;
    }

    /**
     * The text is looked up once, here, through AppConfig.context, which must already be set; the
     * title will not follow later locale or resource changes.
     */
    public BaseDialogModel(@StringRes int stringId, int position) {
        this.title = AppConfig.context.getString(stringId);
        this.position = position;
    }

    public BaseDialogModel(@StringRes int stringId, int position, boolean isEnabled) {
        this.title = AppConfig.context.getString(stringId);
        this.position = position;
        this.isEnabled = isEnabled;
    }


}
