/*
 * Declares an empty public class, MessageTracer, with no members.
 */
package com.yy.mobile.crash;

public class MessageTracer {}
