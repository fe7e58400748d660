/*
 * Holds at most one BridgeRequest in a public field, with no queue.
 */
package com.yanzhenjie.permission.bridge;

/**
 * 可执行请求体,只处理一个。
 * 不考虑放入队列的场景，直接处理，不抢不等待
 */
final class RequestExecutorWithoutQueue {
    public BridgeRequest request;

    public RequestExecutorWithoutQueue() {

    }
}
