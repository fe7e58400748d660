// Stand-in for the sign-in service's QR login and credit login endpoints (the login host of
// com.yy.torlenor's Constant.sLoginHost / sTestLoginHost setting), on 127.0.0.1 over HTTPS
// (stubs.LocalHttps). The sign-in service is not rebuilt: this keeps the state of each QR code that
// a screen on another device would show, so that scan, confirm and cancel requests meet a code's
// real life cycle, and the one credit of each account that signIn gave out (a sign-in on another
// device replaces it), which a credit login must show.
//   GET /lgn/qrlogin/scan.do?qrcodeId&uid       issued -> scanned, answers an stoken
//   GET /lgn/qrlogin/confirm.do?qrcodeId&uid&stoken&otp   issued or scanned -> confirmed by uid
//   GET /lgn/qrlogin/cancel.do?qrcodeId&uid&stoken&otp    issued or scanned -> cancelled
//   POST /lgn/login/verifyCredit.do  uid&credit      the account's current credit -> signed in again
// Answers {"rescode":"0",...} on success, else {"rescode":"-13"} (unknown or used code, or not the
// account's current credit) or "-1"
// (no uid or one-time password); every request is kept in requests().
package stubs.udb;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.LocalHttps;

public class SignInServer extends LocalHttps {
    /** One request: its path and query (or form) parameters. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    private final Map<String, String> codeStates = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> credits = new ConcurrentHashMap<>();

    /** Signs the account in, as the service's sign-in page does: a new credit, which replaces the one given before. */
    public String signIn(long uid) {
        String credit = UUID.randomUUID().toString().replace("-", "");
        credits.put(String.valueOf(uid), credit);
        return credit;
    }

    /** Issues a new QR login code, as the service does for a screen that offers QR login. */
    public String issueQrCode() {
        String id = UUID.randomUUID().toString().replace("-", "");
        codeStates.put(id, "issued");
        return id;
    }

    /** issued, scanned, confirmed:<uid>, cancelled, or null for a code never issued. */
    public String stateOf(String qrcodeId) {
        return codeStates.get(qrcodeId);
    }

    public List<Request> requests() {
        return Collections.unmodifiableList(requests);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        requests.add(new Request(path, params));
        if (path.endsWith("/login/verifyCredit.do")) {
            String credit = params.getOrDefault("credit", "");
            String uid = params.getOrDefault("uid", "");
            reply(exchange, 200, "application/json", !credit.isEmpty() && credit.equals(credits.get(uid))
                    ? "{\"rescode\":\"0\",\"resmsg\":\"ok\",\"data\":{\"uid\":\"" + uid + "\",\"credit\":\"" + credit
                    + "\",\"ck\":{\"osudb_c\":\"" + credit + "\",\"osudb_uid\":\"" + uid + "\"}}}"
                    : "{\"rescode\":\"-13\",\"resmsg\":\"credit expired\"}");
            return;
        }
        String id = params.getOrDefault("qrcodeId", "");
        String uid = params.getOrDefault("uid", "");
        String state = codeStates.get(id);
        String reply;
        if (uid.isEmpty() || uid.equals("0")) {
            reply = "{\"rescode\":\"-1\",\"resmsg\":\"not logged in\"}";
        } else if (state == null || !(state.equals("issued") || state.equals("scanned"))) {
            reply = "{\"rescode\":\"-13\",\"resmsg\":\"code expired\"}";
        } else if (path.endsWith("/qrlogin/scan.do")) {
            codeStates.put(id, "scanned");
            reply = "{\"rescode\":\"0\",\"resmsg\":\"ok\",\"stoken\":\"" + UUID.randomUUID() + "\"}";
        } else if (params.getOrDefault("otp", "").isEmpty()) {
            reply = "{\"rescode\":\"-1\",\"resmsg\":\"no otp\"}";
        } else if (path.endsWith("/qrlogin/confirm.do")) {
            codeStates.put(id, "confirmed:" + uid);
            reply = "{\"rescode\":\"0\",\"resmsg\":\"ok\"}";
        } else if (path.endsWith("/qrlogin/cancel.do")) {
            codeStates.put(id, "cancelled");
            reply = "{\"rescode\":\"0\",\"resmsg\":\"ok\"}";
        } else {
            reply = "{\"rescode\":\"-2\",\"resmsg\":\"unknown\"}";
        }
        reply(exchange, 200, "application/json", reply);
    }
}
