/*
 * Third-party login listener that must also return a string tag.
 */
package com.yy.torlenor.callback;

import tv.athena.thirdparty.api.IThirdPartyListener;

public interface IUDBThirdPartyListener extends IThirdPartyListener {
    String getTag();
}
