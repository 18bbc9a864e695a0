/*
 * Response wrapper whose data payload is an OpmlListModel, through BaseDataModel's generic
 * parameter.
 */
package com.ximalaya.ting.himalaya.data.response.opml;

import com.evbevo.ting.base.model.BaseDataModel;

public class OpmlDataModel extends BaseDataModel<OpmlListModel> {

}
