package com.ximalaya.ting.himalaya.player;

import com.ximalaya.ting.media.data.DataFetcherException;

/**
 * 无可用地址异常
 */
public class UrlNotAvailableException extends DataFetcherException {
}
