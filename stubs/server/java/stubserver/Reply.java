// Part of the platform stand-in for tests and the start example: an answer, enveloped or raw bytes.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {"code":int,"info":String,"data":payload} plus extra top-level fields. A RuntimeException so
 * helpers can end a request by throwing it (e.g. Reply.of(-1, "...", null)).
 */
public class Reply extends RuntimeException {

    final int code;
    final String info;
    final Object data;
    final Map<String, Object> extra = new LinkedHashMap<>();
    byte[] raw;
    String type = "application/json;charset=UTF-8";
    int status = 200;

    private Reply(int code, String info, Object data) {
        super(code + " " + info, null, false, false);
        this.code = code;
        this.info = info;
        this.data = data;
    }

    public static Reply ok(Object data) {
        return new Reply(0, "成功", data);
    }

    public static Reply of(int code, String info, Object data) {
        return new Reply(code, info, data);
    }

    public static Reply bytes(byte[] body, String contentType) {
        Reply r = new Reply(0, null, null);
        r.raw = body;
        r.type = contentType;
        return r;
    }

    public Reply with(String field, Object value) {
        extra.put(field, value);
        return this;
    }

    public Reply status(int httpStatus) {
        status = httpStatus;
        return this;
    }
}
