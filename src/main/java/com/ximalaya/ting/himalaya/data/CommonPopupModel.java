/*
 * Wraps the ordered item list of a popup; the string and resource constructors number the items
 * from 0 in argument order.
 */
package com.ximalaya.ting.himalaya.data;

import android.support.annotation.StringRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommonPopupModel implements Serializable {
    private static final long serialVersionUID = -1271234174679769931L;

    public List<PopupDataModel> modelList;

    public CommonPopupModel(@StringRes int... resIds) {
        modelList = new ArrayList<>(resIds.length);
        for (int i = 0; i < resIds.length; i++) {
            modelList.add(new PopupDataModel(resIds[i], i));
        }
    }

    public CommonPopupModel(String... titles) {
        modelList = new ArrayList<>(titles.length);
        for (int i = 0; i < titles.length; i++) {
            modelList.add(new PopupDataModel(titles[i], i));
        }
    }

    public CommonPopupModel(PopupDataModel... models) {
        // This is a fixed-size list backed by the given array: each model keeps its own position,
        // and the list cannot grow or shrink.
        modelList = Arrays.asList(models);
    }


}
