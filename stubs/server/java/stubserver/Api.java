// Part of the platform stand-in for tests and the start example: the path -> handler registry.
package stubserver;

import java.util.HashMap;
import java.util.Map;

/** Areas register exact paths (any method) or path prefixes ending in "/". */
public class Api {

    /** Returns the payload (put under "data" with code 0) or a Reply; may throw a Reply. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    private final Map<String, Handler> exact = new HashMap<>();
    private final Map<String, Handler> prefixes = new HashMap<>();

    public void on(String path, Handler handler) {
        if (exact.put(path, handler) != null) {
            throw new IllegalStateException("path registered twice: " + path);
        }
    }

    public void onPrefix(String prefix, Handler handler) {
        prefixes.put(prefix, handler);
    }

    Handler find(String path) {
        Handler h = exact.get(path);
        String best = null;
        for (String p : prefixes.keySet()) {
            if (path.startsWith(p) && (best == null || p.length() > best.length())) {
                best = p;
            }
        }
        return h != null ? h : prefixes.get(best);
    }
}
