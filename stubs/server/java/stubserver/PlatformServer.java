// Part of the platform stand-in for tests and the start example: the server, its areas and the request dispatch.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** One port for every host of Up366UrlMapper: requests are routed by path only, one at a time. */
public class PlatformServer {

    /** Each area registers its paths in its constructor; a new area adds one entry here. */
    static final List<Function<PlatformServer, Object>> AREAS = List.of(
            SignInArea::new,
            SystemArea::new,
            FileArea::new,
            MainArea::new,
            MineArea::new,
            CourseArea::new,
            DiscussArea::new,
            CourseBookArea::new,
            CourseHomeworkArea::new,
            BookArea::new,
            HomeworkArea::new);

    public final Api api = new Api();
    public final Data data = new Data();
    private final Map<Class<?>, Object> areas = new LinkedHashMap<>();
    private HttpServer http;

    public PlatformServer() {
        for (Function<PlatformServer, Object> area : AREAS) {
            Object a = area.apply(this);
            areas.put(a.getClass(), a);
        }
    }

    /** The state of an area, e.g. area(SignInArea.class). */
    public <T> T area(Class<T> type) {
        return type.cast(areas.get(type));
    }

    /** Starts listening on the loopback address; port 0 takes a free port. Returns the bound port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::dispatch);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** Paths served without a session: SSO, front pages, the version record, stored files and the market's book list. */
    static boolean isOpen(String path) {
        return path.startsWith("/v1/") || path.startsWith("/front/")
                || path.startsWith("/manage/appversion/") || path.startsWith("/files/")
                || path.startsWith("/mobile/flipbook/getAllFlipBookType") || path.startsWith("/mobile/flipbook/getFlipbookOfAll");
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Req req = null;
        Reply reply;
        try {
            req = new Req(ex);
            Api.Handler handler = api.find(req.path);
            if (handler == null) {
                reply = Reply.of(-404, "没有这个接口: " + req.path, null).status(404);
            } else {
                area(SignInArea.class).authorize(req, !isOpen(req.path));
                Object result = handler.handle(req);
                reply = result instanceof Reply ? (Reply) result : Reply.ok(result);
            }
        } catch (Reply r) {
            reply = r;
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.of(-500, String.valueOf(e), null).status(500);
        }
        if (req != null) {
            req.cookiesOut.forEach(c -> ex.getResponseHeaders().add("Set-Cookie", c));
        }
        byte[] body = reply.raw;
        if (body == null) {
            Map<String, Object> env = new LinkedHashMap<>();
            env.put("code", reply.code);
            env.put("info", reply.info);
            env.put("data", reply.data);
            env.putAll(reply.extra);
            body = JSON.toJSONString(env, SerializerFeature.DisableCircularReferenceDetect,
                    SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the stand-in alone: java -cp ... stubserver.PlatformServer [port] (default 8366). */
    public static void main(String[] args) throws IOException {
        int port = new PlatformServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8366);
        System.out.println("platform stand-in on http://"
                + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port + " (data: " + java.util.Objects.toString(Data.dir(), "class path data/") + ")");
    }
}
