package com.drarilio.adas.net;

/**
 * @ClassName IReponseListener
 * @Description 接口请求监听回调
 */

public interface IReponseListener<T> {

    /**
     * 操作成功回调
     *
     * @param result
     */
    void onSuccess(Result<T> result);

    /**
     * 操作失败回调
     *
     * @param errorDesc
     */
    void onFail(String errorDesc);

    /**
     * 网络连接失败
     */
    void connectNetworkFail(String networkFailDesc);

    /**
     * 请求前操作,比如显示等待加载框
     */
    void beforeRequest();

    /**
     * 请求结束后的操作，比如隐藏掉等待加载框
     */
    void afterRequest();


}
