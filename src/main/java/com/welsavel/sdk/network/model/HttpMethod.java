package com.welsavel.sdk.network.model;

public enum HttpMethod {
    GET,
    POST
}
