// Part of the platform stand-in for tests and the start example: file upload and download of stored files.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Files are kept in memory under an id; GET /files/ID/NAME serves the bytes. */
public class FileArea {

    public static final String UPLOAD_PATH = "/client/file/upload";
    private final Map<String, Req.Part> stored = new HashMap<>();
    private int seq;

    FileArea(PlatformServer s) {
        s.api.on(UPLOAD_PATH, this::upload);
        s.api.onPrefix("/files/", this::download);
    }

    /** Stores bytes (also for other areas' seed files); returns the download path /files/ID/NAME. */
    public String put(String name, String contentType, byte[] bytes) {
        String id = "F" + (++seq);
        stored.put(id, new Req.Part(id, name, contentType, bytes));
        return "/files/" + id + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** Multipart POST: the first part with a file name becomes a StorageObject. */
    private Object upload(Req req) {
        if (req.files.isEmpty()) {
            return Reply.of(-1, "没有上传文件", null);
        }
        Req.Part f = req.files.get(0);
        String path = put(f.fileName, f.contentType, f.bytes);
        JSONObject o = new JSONObject(true);
        o.put("objectId", path.split("/")[2]);
        o.put("objectName", f.fileName);
        o.put("objectSize", f.bytes.length);
        o.put("downloadUrl", req.base() + path);
        return o;
    }

    private Object download(Req req) {
        String[] parts = req.path.split("/");
        Req.Part f = parts.length > 2 ? stored.get(parts[2]) : null;
        if (f == null) {
            return Reply.of(-404, "文件不存在", null).status(404);
        }
        String type = f.contentType != null ? f.contentType : URLConnection.guessContentTypeFromName(f.fileName);
        return Reply.bytes(f.bytes, type != null ? type : "application/octet-stream");
    }
}
