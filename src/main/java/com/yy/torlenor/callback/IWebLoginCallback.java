package com.yy.torlenor.callback;

/** Handed to the web login page; its result comes back through AuthHandleProxy. */
public interface IWebLoginCallback {
}
