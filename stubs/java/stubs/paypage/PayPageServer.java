// Stand-in for the pay server's web pay page (the host of DomainFactory's PAY_CORE setting, the pay kit's revenue
// config httpUrl), on 127.0.0.1 over plain HTTP. GET /pay.html is a plain page whose script reads the app's values
// through the pay kit's JS bridge, pays one product through Alipay and shows the result, then closes itself.
package stubs.paypage;

import stubs.LocalHttp;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class PayPageServer extends LocalHttp {
    public static final String PAY_PAGE = "/pay.html";

    private static final String PAGE = "<!DOCTYPE html>\n"
        + "<html><head><meta charset=\"utf-8\"><title>Pay</title></head>\n"
        + "<body><p id=\"user\"></p><p id=\"result\">Paying...</p>\n"
        + "<script>\n"
        + "var bridge = window.YYPaySdkJsInterface;\n"
        + "function onPayResult(result) {\n"
        + "  document.getElementById('result').textContent = result.code === 0 ? 'Paid' : 'Not paid: ' + result.msg;\n"
        + "  bridge.callAndroidAction('closeWebPage', '{}');\n"
        + "}\n"
        + "var env = JSON.parse(bridge.callAndroidAction('getEnvValues', '{}') || '{}');\n"
        + "document.getElementById('user').textContent = 'uid ' + env.uid;\n"
        + "bridge.callAndroidAction('openOrderPayChannel', '{\"payChannel\":\"alipay\",\"payMethod\":\"app\",\"productId\":\"p6\","
        + "\"srcAmount\":6.0,\"callbackMethod\":\"onPayResult\"}');\n"
        + "</script></body></html>\n";

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        boolean found = PAY_PAGE.equals(exchange.getRequestURI().getPath());
        byte[] body = (found ? PAGE : "not found").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", found ? "text/html; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
