/*
 * Adds one transient flag to the datatrack album model. Gson and Java serialization skip transient
 * fields by default, so the chooser's marks are not written out when this model is serialized.
 */
package com.ximalaya.ting.himalaya.data.response.Album;

/**
 * The album model of the older screens (legacy home, library list, my albums). It carries the
 * same fields as the app's album model, plus the selection state of the album chooser.
 */
public class AlbumModel extends com.evbevo.ting.datatrack.AlbumModel {

    private transient boolean selected;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
