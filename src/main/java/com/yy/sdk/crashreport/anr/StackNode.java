/*
 * Holds one sampled stack and its time, plus a static free list linked through next; obtain pops a
 * pooled node under the class lock or builds a blank one.
 */
package com.yy.sdk.crashreport.anr;

class StackNode {

    public Long time;
    public StackTraceElement[] stackTrace;

    public static StackNode pool;
    public static int poolSize;
    public StackNode next;

    public StackNode() {}

    public static StackNode obtain() {
        synchronized (StackNode.class) {
            if (pool != null) {
                StackNode node = pool;
                pool = node.next;
                node.next = null;
                // A pooled node keeps its old time and stack; only next is cleared.
                poolSize--;
                return node;
            }
        }
        StackNode node = new StackNode();
        node.time = 0L;
        node.stackTrace = null;
        node.next = null;
        return node;
    }
}
