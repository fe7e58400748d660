// Stand-in for the revenue (billing) SDK: the token source the SDK asks when the login ticket has to be renewed.
package com.yy.mobile.framework.revenuesdk.baseapi;

public interface IToken {
    String onUpdateToken();
}
