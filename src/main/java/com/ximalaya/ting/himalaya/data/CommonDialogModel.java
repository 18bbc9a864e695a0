/*
 * Holds the content of a list dialog: its item models plus an optional title and bottom text. The
 * varargs constructors leave title and bottomText null.
 */
package com.ximalaya.ting.himalaya.data;

import android.support.annotation.StringRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommonDialogModel implements Serializable {
    private static final long serialVersionUID = -1271234174679769931L;

    public List<BaseDialogModel> modelList;
    public String title;
    public String bottomText;

    public CommonDialogModel(List<BaseDialogModel> modelList, String title, String bottomText) {
        this.modelList = modelList;
        this.title = title;
        this.bottomText = bottomText;
    }

    /**
     * Each resource id becomes an item whose position is its index, so ids {a, b} give items at
     * positions 0 and 1.
     */
    public CommonDialogModel(@StringRes int... resIds) {
        modelList = new ArrayList<>(resIds.length);
        for (int i = 0; i < resIds.length; i++) {
            modelList.add(new BaseDialogModel(resIds[i], i));
        }
    }

    public CommonDialogModel(String... titles) {
        modelList = new ArrayList<>(titles.length);
        for (int i = 0; i < titles.length; i++) {
            modelList.add(new BaseDialogModel(titles[i], i));
        }
    }

    public CommonDialogModel(BaseDialogModel... models) {
        // Arrays.asList gives a fixed-size list backed by the array, so adding to or removing from
        // modelList throws, unlike with the other constructors.
        modelList = Arrays.asList(models);
    }

}
