// Stand-in for the revenue (billing) SDK: one purchase request of a product.
package tv.athena.revenue.api.pay.params;

import android.app.Activity;

import com.yy.mobile.framework.revenuesdk.baseapi.IToken;
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback;
import com.yy.mobile.framework.revenuesdk.payapi.PayType;
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo;

import java.util.Map;

public class MiddlePayWithProductInfoParams {
    private Activity activity;
    private PayType payType;
    private long uid;
    private String token;
    private ProductInfo productInfo;
    private Map<String, String> expandParams;
    private int useChannel;
    private int currencyType;
    private IToken tokenCallback;
    private IPayCallback<String> callback;

    public void setActivity(Activity v) { activity = v; }
    public void setPayType(PayType v) { payType = v; }
    public void setUid(long v) { uid = v; }
    public void setToken(String v) { token = v; }
    public void setProductInfo(ProductInfo v) { productInfo = v; }
    public void setExpandParams(Map<String, String> v) { expandParams = v; }
    public void setUseChannel(int v) { useChannel = v; }
    public void setCurrencyType(int v) { currencyType = v; }
    public void setTokenCallback(IToken v) { tokenCallback = v; }
    public void setCallback(IPayCallback<String> v) { callback = v; }

    public PayType getPayType() { return payType; }
    public long getUid() { return uid; }
    public ProductInfo getProductInfo() { return productInfo; }
    public IPayCallback<String> getCallback() { return callback; }
}
