package com.pelmevel.yfc.cache;

/** Stand-in for the platform's cache change event: the listener is only told that a cached table changed. */
public class CacheChangeEvent {
}
