package com.evbevo.ting.base.model;

import com.evbevo.ting.base.a.g;

/**
 * Reply read field by field by its subclass (e.g. a raw JSON payload under "data").
 */
public class BaseResult<T> extends g<T> {
}
