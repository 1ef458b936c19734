package com.drarilio.adas.net;

/**
 * 接口请求结果，IReponseListener.onSuccess 的参数
 */
public class Result<T> {
}
