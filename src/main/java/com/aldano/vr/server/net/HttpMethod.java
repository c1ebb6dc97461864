/*
 * HTTP request verbs available to the networking code as enum constants.
 */
package com.aldano.vr.server.net;

public enum HttpMethod
{
    GET, POST, PUT, DELETE;
}
