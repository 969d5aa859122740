// Part of the platform stand-in for tests and the start example: books, chapter trees, chapter zips and book task scores.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Seed data/book.json: book kinds, videos and books (market books and the chapters of course
 * books). A chapter holds pages (each with its text, and optionally a recording kind, a task and a
 * video) and tasks; a chapter of a paper book holds papers. At start each chapter's pages are made
 * into a zip from data/book/page.html (with a scoring file for recording pages), and each catalog
 * book gets a book zip with data/book/catalog.html; all are stored in the FileArea. A paid book is
 * never bought (purchases answer unpaid). A market book's cover is data/book/PICTURE.
 */
public class BookArea {

    public final JSONObject seed;
    /** Per uid: the task scores received (task id -> the AnswerEleAttrInfo record). */
    public final Map<Integer, Map<String, JSONObject>> scores = new HashMap<>();
    /** Per uid: the page reading logs received. */
    public final Map<Integer, List<Map<String, String>>> pageLogs = new HashMap<>();
    private final Map<String, JSONObject> zips = new HashMap<>();
    private final Map<String, String> videoPaths = new HashMap<>();
    private final Map<String, byte[]> videoBytes = new HashMap<>();

    BookArea(PlatformServer s) {
        seed = s.data.object("book.json");
        FileArea files = s.area(FileArea.class);
        String template = new String(s.data.bytes("book/page.html"), StandardCharsets.UTF_8);
        for (Object o : seed.getJSONArray("books")) {
            JSONObject book = (JSONObject) o;
            if (book.containsKey("picture")) {
                String picture = book.getString("picture");
                book.put("pictureUrl", files.put(picture, "image/png", s.data.bytes("book/" + picture)));
            }
            for (Object c : book.getJSONArray("chapters")) {
                JSONObject chapter = (JSONObject) c;
                if (chapter.containsKey("pages")) {
                    zips.put(chapter.getString("id"), stored(files, chapter.getString("id") + ".zip", chapterZip(chapter, template)));
                }
            }
            if (book.getBooleanValue("catalog")) {
                zips.put(book.getString("bookId"), stored(files, book.getString("bookId") + ".zip",
                        zip(Map.of("index.html", s.data.bytes("book/catalog.html")))));
            }
        }
        for (Object o : seed.getJSONArray("videos")) {
            JSONObject v = (JSONObject) o;
            byte[] bytes = s.data.bytes(v.getString("seed"));
            videoBytes.put(v.getString("fileId"), bytes);
            videoPaths.put(v.getString("fileId"), files.put(v.getString("name"), "video/mp4", bytes));
        }
        s.api.on("/mobile/flipbook/getAllFlipBookTypeV20.action", req -> seed.getJSONArray("types"));
        s.api.on("/mobile/flipbook/getFlipbookOfAllV20.action", this::marketBooks);
        s.api.on("/mobile/flipbook/getFlipbookOfChaptersV21.action", req -> chapters(req, req.param("bookId")));
        s.api.on("/client/course/textbook/chaptersV10", req -> chapters(req, req.param("bookId")));
        s.api.on("/client/textbook/chapter/weight/list", this::weights);
        s.api.on("/client/flipbook/getViewUrlByFileIdV10.action", this::video);
        s.api.on("/client/taskscore/add", this::addScores);
        s.api.on("/client/flipbook/uploadActionsLogIsmartV20.action", this::pageLog);
    }

    private static JSONObject stored(FileArea files, String name, byte[] bytes) {
        JSONObject z = new JSONObject(true);
        z.put("path", files.put(name, "application/zip", bytes));
        z.put("md5", md5(bytes));
        z.put("size", bytes.length);
        return z;
    }

    /** The chapter's pages as <pageId>.html, with <pageId>.net (read aloud, answers) or <pageId>/text.txt (retelling). */
    private static byte[] chapterZip(JSONObject chapter, String template) {
        Map<String, byte[]> entries = new HashMap<>();
        for (Object p : chapter.getJSONArray("pages")) {
            JSONObject page = (JSONObject) p;
            String id = page.getString("id");
            int record = page.containsKey("record") ? page.getIntValue("record") : -1;
            String net = record == 2 ? id : id + ".net";
            String html = template.replace("{{id}}", id).replace("{{name}}", page.getString("name"))
                    .replace("{{text}}", page.getString("text")).replace("{{answer}}", page.getString("text").toLowerCase())
                    .replace("{{net}}", net).replace("{{recordType}}", String.valueOf(record))
                    .replace("{{recordDisplay}}", record < 0 ? "none" : "block")
                    .replace("{{video}}", String.valueOf(page.getString("video")))
                    .replace("{{videoDisplay}}", page.containsKey("video") ? "block" : "none");
            entries.put(id + ".html", html.getBytes(StandardCharsets.UTF_8));
            if (record >= 0) {
                entries.put(record == 2 ? id + "/text.txt" : net, page.getString("text").getBytes(StandardCharsets.UTF_8));
            }
        }
        return zip(entries);
    }

    private static byte[] zip(Map<String, byte[]> entries) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                    zip.putNextEntry(new ZipEntry(e.getKey()));
                    zip.write(e.getValue());
                    zip.closeEntry();
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject book(String bookId) {
        for (Object o : seed.getJSONArray("books")) {
            if (((JSONObject) o).getString("bookId").equals(bookId)) {
                return (JSONObject) o;
            }
        }
        throw Reply.of(-1, "没有这本书: " + bookId, null);
    }

    /** The market books as the course book lists give books (UrlCourseBook). */
    private Object marketBooks(Req req) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : seed.getJSONArray("books")) {
            JSONObject b = (JSONObject) o;
            if (!b.getBooleanValue("market")) {
                continue;
            }
            JSONObject book = new JSONObject(true);
            for (String key : new String[]{"bookId", "bookName", "packType", "bookType", "price", "productId"}) {
                book.put(key, b.get(key));
            }
            boolean free = b.getFloatValue("price") == 0;
            book.put("flag", free ? 1 : 0);
            book.put("valid", free ? 1 : 0);
            book.put("book_valid_time", b.getIntValue("validDays"));
            book.put("displayOrder", out.size() + 1);
            book.put("pictureUrl", CourseArea.absolute(req, b.getString("pictureUrl")));
            JSONObject zip = zips.get(b.getString("bookId"));
            if (zip != null) {
                JSONObject z = new JSONObject(true);
                z.put("extname", "zip");
                z.put("filemd5", zip.getString("md5"));
                z.put("filesize", zip.getIntValue("size"));
                z.put("viewurl", req.base() + zip.getString("path"));
                book.put("zipfile_url", z);
            }
            out.add(book);
        }
        return out;
    }

    /** The book's tree as flat nodes (UrlTreeChapterInfo): chapters, their pages, tasks and papers. */
    private Object chapters(Req req, String bookId) {
        List<JSONObject> out = new ArrayList<>();
        for (Object c : book(bookId).getJSONArray("chapters")) {
            JSONObject chapter = (JSONObject) c;
            JSONObject zip = zips.get(chapter.getString("id"));
            JSONObject node = node(out, chapter, "", 1);
            node.put("isFree", chapter.getIntValue("free"));
            if (zip != null) {
                node.put("isContent", 1);
                node.put("zipUrl", req.base() + zip.getString("path"));
                node.put("filemd5", zip.getString("md5"));
                node.put("filesize", zip.getIntValue("size"));
                node.put("version", zip.getString("md5"));
            }
            for (Object p : listOf(chapter, "pages")) {
                node(out, (JSONObject) p, chapter.getString("id"), 2).put("taskId", ((JSONObject) p).getString("task"));
            }
            for (Object t : listOf(chapter, "tasks")) {
                node(out, (JSONObject) t, chapter.getString("id"), 4);
            }
            for (Object p : listOf(chapter, "papers")) {
                JSONObject paper = node(out, (JSONObject) p, chapter.getString("id"), 1);
                paper.put("isContent", 1);
                paper.put("zipUrl", ((JSONObject) p).getString("paperId"));
            }
        }
        return out;
    }

    private static JSONArray listOf(JSONObject o, String key) {
        return o.containsKey(key) ? o.getJSONArray(key) : new JSONArray();
    }

    private static JSONObject node(List<JSONObject> out, JSONObject src, String pid, int nodeType) {
        JSONObject node = new JSONObject(true);
        node.put("id", src.getString("id"));
        node.put("pid", pid);
        node.put("name", src.getString("name"));
        node.put("orderNo", out.size() + 1);
        node.put("nodeType", nodeType);
        out.add(node);
        return node;
    }

    /** Every task of the book with the signed-in user's latest score. */
    private Object weights(Req req) {
        Map<String, JSONObject> mine = scores.getOrDefault(req.uid(), Map.of());
        List<JSONObject> out = new ArrayList<>();
        for (Object n : (List<?>) chapters(req, req.param("bookId"))) {
            JSONObject node = (JSONObject) n;
            boolean task = node.getIntValue("nodeType") == 4 || (node.getIntValue("nodeType") == 1 && !node.getString("pid").isEmpty());
            if (!task) {
                continue;
            }
            JSONObject score = mine.get(node.getString("id"));
            JSONObject w = new JSONObject(true);
            w.put("id", node.getString("id"));
            w.put("bookId", req.param("bookId"));
            w.put("weight", 1);
            w.put("score", score == null ? 0 : score.getFloatValue("score"));
            w.put("isFinished", score == null ? 0 : 1);
            w.put("updateTime", score == null ? 0 : score.getLongValue("studyDate"));
            out.add(w);
        }
        return out;
    }

    private Object video(Req req) {
        String fileId = req.param("fileId");
        if (!videoPaths.containsKey(fileId)) {
            return Reply.of(-1, "没有这个资源: " + fileId, null);
        }
        JSONObject v = new JSONObject(true);
        v.put("viewurl", req.base() + videoPaths.get(fileId));
        v.put("filemd5", md5(videoBytes.get(fileId)));
        v.put("filesize", videoBytes.get(fileId).length);
        return v;
    }

    /** tasksJson: an array of task score records; each replaces the user's earlier one of its task. */
    private Object addScores(Req req) {
        JSONArray tasks = JSON.parseArray(req.param("tasksJson"));
        if (tasks == null || req.param("ut") == null) {
            return Reply.of(-1, "参数错误", null);
        }
        Map<String, JSONObject> mine = scores.computeIfAbsent(req.uid(), k -> new HashMap<>());
        for (Object t : tasks) {
            mine.put(((JSONObject) t).getString("taskId"), (JSONObject) t);
        }
        return null;
    }

    private Object pageLog(Req req) {
        pageLogs.computeIfAbsent(req.uid(), k -> new ArrayList<>()).add(new HashMap<>(req.form));
        return null;
    }
}
