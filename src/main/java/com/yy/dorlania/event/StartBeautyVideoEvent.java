/*
 * Declares an empty class with no fields or methods.
 */
package com.yy.dorlania.event;

public class StartBeautyVideoEvent {

}
