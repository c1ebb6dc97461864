// Replacement (real work): the cache modes the app passes; OkHttpUtils/BaseRequest implement them.
package com.lzy.okhttputils.cache;

public enum CacheMode {
    /** plain request, no cache */
    DEFAULT,
    /** on failure, answer with the stored body of the same request (fromCache = true) */
    REQUEST_FAILED_READ_CACHE
}
