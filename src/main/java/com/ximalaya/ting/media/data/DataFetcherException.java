package com.ximalaya.ting.media.data;

import java.io.IOException;

/**
 * Exception thrown when there was an error fetching data.
 */
public class DataFetcherException extends IOException {
}
