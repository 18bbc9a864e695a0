package com.evbevo.ting.base.model;

import com.evbevo.ting.base.a.BaseReplyModel;

/**
 * Reply whose payload is one object under "data".
 */
public class BaseDataModel<T> extends BaseReplyModel<T> {
}
