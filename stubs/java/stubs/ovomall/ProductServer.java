// Stand-in for the beauty-material mall server (lpfm2-ovomall*.example, the host of DomainFactory's OVO_SDK setting),
// on 127.0.0.1 over plain HTTP. Request bodies and the answers' "data" are JSON under AES/ECB/PKCS5 in Base64, with
// the key the app encrypts with (given to the constructor). It is a billing service: it answers unpaid; only a test's
// own call (bought()) gives the user a purchase.
//   POST /product/list              {resType, pageNo, pageSize}   -> that page of the products of resType
//   POST /product/selectUserBuyList {resTypeList, productIds}      -> the purchases of those types, and the server time
//   POST /pay/batchCheckout         {products: [{productId, amount}]} -> every product in failList (not paid); each
//                                                                       request is kept in checkouts
package stubs.ovomall;

import stubs.LocalHttp;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ProductServer extends LocalHttp {
    private final SecretKeySpec key;
    private final List<JsonObject> products = new CopyOnWriteArrayList<>();
    private final List<JsonObject> purchases = new CopyOnWriteArrayList<>();
    /** The checkout requests received, as the app sent them (decrypted). */
    public final List<JsonObject> checkouts = new CopyOnWriteArrayList<>();

    public ProductServer(String aesKey) {
        key = new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES");
    }

    /** Puts a product on sale: the effect it unlocks, its price in diamonds and the days it lasts. */
    public void sell(int id, int resType, int effectId, int price, int days) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("resType", resType);
        JsonArray resids = new JsonArray();
        resids.add(effectId);
        p.add("residList", resids);
        p.addProperty("actualPrice", price);
        p.addProperty("days", days);
        p.addProperty("name", "effect " + effectId);
        products.add(p);
    }

    /** A test's own call: the user holds product id of resType (unlocking effectId) until expiredTime (ms, server time). */
    public void bought(int id, int resType, int effectId, long expiredTime) {
        JsonObject p = new JsonObject();
        p.addProperty("productId", id);
        p.addProperty("resType", resType);
        JsonArray resids = new JsonArray();
        resids.add(effectId);
        p.add("residList", resids);
        p.addProperty("expiredTime", expiredTime);
        purchases.add(p);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject answer = new JsonObject();
        try {
            JsonObject req = JsonParser.parseString(crypt(Cipher.DECRYPT_MODE,
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).getAsJsonObject();
            JsonElement data;
            if (path.equals("/product/list")) {
                int resType = req.get("resType").getAsInt();
                int size = req.get("pageSize").getAsInt();
                int from = (req.get("pageNo").getAsInt() - 1) * size;
                JsonArray page = new JsonArray();
                int n = 0;
                for (JsonObject p : products) {
                    if (p.get("resType").getAsInt() == resType && n++ >= from && page.size() < size) {
                        page.add(p);
                    }
                }
                data = page;
            } else if (path.equals("/product/selectUserBuyList")) {
                JsonArray types = req.getAsJsonArray("resTypeList");
                JsonArray held = new JsonArray();
                for (JsonObject p : purchases) {
                    if (types == null || types.contains(p.get("resType"))) {
                        held.add(p);
                    }
                }
                JsonObject bought = new JsonObject();
                bought.add("userBuyProductList", held);
                data = bought;
                answer.addProperty("serverTimeMills", System.currentTimeMillis());
            } else if (path.equals("/pay/batchCheckout")) {
                checkouts.add(req);
                JsonObject result = new JsonObject();
                JsonArray fails = new JsonArray();
                for (JsonElement e : req.getAsJsonArray("products")) {
                    JsonObject fail = new JsonObject();
                    fail.addProperty("productId", e.getAsJsonObject().get("productId").getAsInt());
                    fail.addProperty("code", 1);
                    fails.add(fail);
                }
                result.add("successList", new JsonArray());
                result.add("failList", fails);
                data = result;
            } else {
                reply(exchange, 404, "{\"code\":404}");
                return;
            }
            answer.addProperty("code", 0);
            answer.addProperty("message", "success");
            answer.addProperty("data", crypt(Cipher.ENCRYPT_MODE, data.toString()));
        } catch (Exception e) {
            answer.addProperty("code", 400);
            answer.addProperty("message", "bad request: " + e);
        }
        reply(exchange, 200, answer.toString());
    }

    private String crypt(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, key);
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
