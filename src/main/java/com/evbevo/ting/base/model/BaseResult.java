package com.evbevo.ting.base.model;

import com.evbevo.ting.base.a.BaseReplyModel;

/**
 * Reply read field by field by its subclass (e.g. a raw JSON payload under "data").
 */
public class BaseResult<T> extends BaseReplyModel<T> {
}
