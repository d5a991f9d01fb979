/*
 * Callback that ApiPublic.deliver posts to the main thread with each result.
 */
package com.welrotro.cartoon.api;

/**
 * 接口回调：每次请求在主线程回调一次
 */
public interface ApiRequest {

	void onResult(BeanRequest bean);
}
