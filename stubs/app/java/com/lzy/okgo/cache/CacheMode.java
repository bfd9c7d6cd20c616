/*
 * Stand-in for OkGo's CacheMode (com.lzy.okgo, not served): the modes this app names. Nothing
 * is cached by the replacement, so every mode asks the network.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    DEFAULT,
    NO_CACHE
}
