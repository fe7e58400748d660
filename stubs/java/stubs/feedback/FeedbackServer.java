// Stand-in for the feedback server (imobfeedback*.app.example, the host of DomainFactory's FEEDBACK_SDK setting),
// on 127.0.0.1 over HTTPS (stubs.LocalHttps), trusted through trustedByTheJdk().
//   POST /task/getMyLogTasks      (form appId, uid, hdid)            -> {"code":0,"data":[the tasks ordered for that uid]}
//   POST /task/setMyLogTaskStatus (form appId, uid, taskId, taskStatus) -> {"code":0}, recorded in statuses()
//   POST /userFeedback            (multipart: nyy, file)              -> {"code":0}, recorded in uploads()
package stubs.feedback;

import stubs.LocalHttps;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;


/**
 * Records what the app's feedback code sends and hands back log tasks that a test ordered.
 * handle() routes by path: task lists are read from tasksByUid under this object's lock, status
 * reports are stored as decoded form maps, and uploads are split by parseUpload, which scans the
 * raw bytes with indexOf for the multipart delimiter and keeps the zip's entry names. Tests call
 * orderTask before the app polls, then read statuses() and uploads() as unmodifiable views.
 */
public class FeedbackServer extends LocalHttps {
    /** One uploaded feedback: its content type, its form text and the names of the files in its zip. */
    public static class Upload {
        public final String contentType;
        public final String nyy;
        public final String fileName;
        public final List<String> zipEntries;

        Upload(String contentType, String nyy, String fileName, List<String> zipEntries) {
            this.contentType = contentType;
            this.nyy = nyy;
            this.fileName = fileName;
            this.zipEntries = zipEntries;
        }
    }

    /**
     * A plain HashMap, so orderTask and the read in handle both synchronize on this object; keys
     * are the uid as decimal text so they match the form's "uid" string, e.g. orderTask(42, ...)
     * is found by uid=42.
     */
    private final Map<String, List<String>> tasksByUid = new HashMap<>();
    private final List<Map<String, String>> statuses = new CopyOnWriteArrayList<>();
    private final List<Upload> uploads = new CopyOnWriteArrayList<>();

    /** Orders a log task for a uid: taskJson is one element of getMyLogTasks' data. */
    public synchronized void orderTask(long uid, String taskJson) {
        tasksByUid.computeIfAbsent(String.valueOf(uid), k -> new ArrayList<>()).add(taskJson);
    }

    public List<Map<String, String>> statuses() {
        return Collections.unmodifiableList(statuses);
    }

    public List<Upload> uploads() {
        return Collections.unmodifiableList(uploads);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String reply;
        if (path.equals("/task/getMyLogTasks")) {
            Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
            List<String> tasks;
            synchronized (this) {
                // Copies the list while holding the lock so the join below works on a snapshot; a
                // missing or unknown uid gives an empty list and so "data":[].
                tasks = new ArrayList<>(tasksByUid.getOrDefault(form.get("uid"), Collections.emptyList()));
            }
            // Task texts are joined as they are, so each must already be a JSON value: {"a":1} and
            // {"b":2} give "data":[{"a":1},{"b":2}].
            reply = "{\"code\":0,\"data\":[" + String.join(",", tasks) + "]}";
        } else if (path.equals("/task/setMyLogTaskStatus")) {
            statuses.add(parseForm(new String(body, StandardCharsets.UTF_8)));
            reply = "{\"code\":0}";
        } else if (path.equals("/userFeedback")) {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            uploads.add(parseUpload(contentType, body));
            reply = "{\"code\":0}";
        } else {
            reply(exchange, 404, null, "{\"code\":404}");
            return;
        }
        reply(exchange, 200, "application/json", reply);
    }

    /** Reads a multipart/form-data body: the "nyy" field and the one file part (a zip). */
    private static Upload parseUpload(String contentType, byte[] body) throws IOException {
        // Takes the text after "boundary=", drops quotes and prefixes "--", the delimiter as
        // written in the body: boundary="xyz" becomes --xyz.
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String nyy = null;
        String fileName = null;
        List<String> entries = new ArrayList<>();
        byte[] sep = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, sep, 0);
        while (start >= 0) {
            // Skips the delimiter and the two bytes after it (the CRLF) to reach the part's
            // headers.
            int headerStart = start + sep.length + 2;
            // The closing delimiter "--xyz--" has no delimiter after it, so reaching it ends the
            // loop.
            int next = indexOf(body, sep, headerStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            // The content runs from after the blank line to just before the CRLF that precedes the
            // next delimiter, hence next - 2.
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            // A part with a filename is read as a zip and only its entry names are kept; a second
            // file part would replace fileName and add its names to the same list.
            if (headers.contains("filename=\"")) {
                int f = headers.indexOf("filename=\"") + 10;
                fileName = headers.substring(f, headers.indexOf('"', f));
                try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(content))) {
                    for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                        entries.add(e.getName());
                    }
                }
            } else if (headers.contains("name=\"nyy\"")) {
                nyy = new String(content, StandardCharsets.UTF_8);
            }
            start = next;
        }
        return new Upload(contentType, nyy, fileName, entries);
    }

    /**
     * Plain byte-by-byte search starting at from (a negative from counts as 0); -1 when the
     * pattern is not found or is longer than what remains.
     */
    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
