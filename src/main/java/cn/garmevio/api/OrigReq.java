/*
 * Holds one shared OkHttp media type for UTF-8 JSON bodies.
 */
package cn.garmevio.api;

import okhttp3.MediaType;

public class OrigReq {
    public final static MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
}
