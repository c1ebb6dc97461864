// Replacement (real work): request parameters, strings and files (files make a POST multipart).
package com.lzy.okhttputils.model;

import java.io.File;
import java.util.LinkedHashMap;

public class HttpParams {

    public LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<String, String>();
    public LinkedHashMap<String, File> fileParamsMap = new LinkedHashMap<String, File>();

    public void put(String key, String value) {
        urlParamsMap.put(key, value);
    }

    public void put(String key, File file) {
        fileParamsMap.put(key, file);
    }
}
