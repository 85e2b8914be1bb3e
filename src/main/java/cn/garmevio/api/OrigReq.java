package cn.garmevio.api;

import okhttp3.MediaType;

public class OrigReq {
    public final static MediaType jsonMediaType = MediaType.a("application/json; charset=utf-8");
}
