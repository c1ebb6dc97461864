package com.aldano.vr.server.net;

/**
 *  请求地址类型
 */
public enum NetworkHost {
    
    /**
     * Build target read through RT.HOST to choose which server set to use.
     */
    DEVELOP, // 开发
    
    DEBUG,   // 外网测试
    
    PUBLISH, // 正式服务器
    
}
