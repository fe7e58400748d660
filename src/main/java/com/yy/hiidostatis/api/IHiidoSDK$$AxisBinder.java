/*
 * Builds a new HiidoSDK each time an IHiidoSDK is requested, ignoring the class argument.
 */
package com.yy.hiidostatis.api;

import tv.athena.core.axis.AxisProvider;

public final class IHiidoSDK$$AxisBinder implements AxisProvider<IHiidoSDK> {
  @Override
  public IHiidoSDK buildAxisPoint(Class<IHiidoSDK> forClz) {
    return new HiidoSDK();
  }
}
