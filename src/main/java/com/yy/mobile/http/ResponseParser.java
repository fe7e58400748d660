/*
 * Converts a response of one type into a result of another.
 */
package com.yy.mobile.http;

/**
 * 数据响应解析接口
 *
 */
public interface ResponseParser<RESPONSE,RESULT> {
    RESULT parse(RESPONSE response);
}
