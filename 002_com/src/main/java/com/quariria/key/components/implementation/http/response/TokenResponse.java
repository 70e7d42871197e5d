package com.quariria.key.components.implementation.http.response;

/**
 * Function 获取SDK Token的响应，token在响应头Authorization中返回.
 */
public class TokenResponse extends SimpleResponse {
}
