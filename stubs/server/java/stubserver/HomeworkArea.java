// Part of the platform stand-in for tests and the start example: a student's homework (papers, paper zips, answers, marks, media logs), dictionaries, the wrong-answer notebook and similar-question practice.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Seed data/homework.json: dictionaries, media "files" (a tone as WAV, or text), "papers" in the
 * paper format of the README ({file:NAME} / {dir:NAME} stand for the stored file's path / folder),
 * earlier "answers" and a question "bank" for similar questions and self practice. The homework
 * records and their results are CourseHomeworkArea's. A submitted answer is marked here: objective
 * questions (types 1-4) all-or-nothing; the work counts as marked when every scored question is
 * objective. Wrong questions are the ones marked wrong in homework and practice.
 */
public class HomeworkArea {

    private final PlatformServer server;
    private final JSONObject seed;
    private final Map<String, String> filePaths = new HashMap<>();
    private final Map<String, String> zips = new HashMap<>();
    private final Map<String, byte[]> zipBytes = new HashMap<>();
    /** Answers by testId + "_" + uid: {answerData, beginTime, endTime, markData, markComment, score}. */
    public final Map<String, JSONObject> answers = new HashMap<>();
    /** Practice results: {uid, questionId, batchId, result, answer, time}. */
    public final List<JSONObject> practice = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Practice reports (selfStudySubmitReport) and media viewing logs, as sent. */
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<Map<String, String>> mediaLogs = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<Integer, Set<String>> deletedWrong = new HashMap<>();
    private final Map<Integer, Set<String>> done = new HashMap<>();

    HomeworkArea(PlatformServer s) {
        server = s;
        seed = s.data.object("homework.json");
        for (Object o : seed.getJSONArray("files")) {
            JSONObject f = (JSONObject) o;
            byte[] bytes = f.containsKey("tone") ? wav(f.getIntValue("tone"))
                    : f.getString("text").getBytes(StandardCharsets.UTF_8);
            filePaths.put(f.getString("name"), s.area(FileArea.class).put(f.getString("name"), null, bytes));
        }
        for (Object o : seed.getJSONArray("papers")) {
            JSONObject p = (JSONObject) o;
            String xml = p.getString("paperData");
            for (Map.Entry<String, String> f : filePaths.entrySet()) {
                String path = f.getValue().substring("/files/".length());
                xml = xml.replace("{file:" + f.getKey() + "}", path).replace("{dir:" + f.getKey() + "}", path.split("/")[0]);
            }
            p.put("paperData", xml);
            s.area(CourseHomeworkArea.class).papers.add(p);
        }
        for (Object o : seed.getJSONArray("answers")) {
            JSONObject a = (JSONObject) o;
            JSONObject hw = homework().homework(a.getString("testId"));
            answers.put(a.getString("testId") + "_" + a.getIntValue("uid"), a);
            mark(a, paper(hw.getString("paper_id")));
        }
        s.api.on("/client/homework/tests/list-of-student", this::studentList);
        s.api.on("/client/homework/paper/zipinfo", this::zipInfo);
        s.api.on("/client/getResultTestingStartV10.action", this::testStart);
        s.api.on("/client/submitAnswerDataV10.action", this::submit);
        s.api.on("/client/getAnswerDataOfTestV10.action", this::answerOfTest);
        s.api.on("/client/testingLogV10.action", this::mediaLog);
        s.api.on("/client/submitViewLogV10.up", this::mediaLog);
        s.api.on("/client/getPlayUrlOfCourse.up", this::playUrl);
        s.api.on("/client/getDictOfStageV10.action", req -> seed.getJSONArray("stages"));
        s.api.on("/client/getDictOfGradeV10.action", req -> seed.getJSONArray("grades"));
        s.api.on("/client/getDictOfSubjectV10.action", req -> seed.getJSONArray("subjects"));
        s.api.on("/client/getDictOfQuestionTypeV10.action", req -> seed.getJSONArray("questionTypes"));
        s.api.on("/client/getWrongQuestionsV10.action", this::wrongQuestions);
        s.api.on("/client/updateWrongQuestionsV10.action", this::deleteWrong);
        s.api.on("/client/getSimilarQuestionV10.action", this::similarOne);
        s.api.on("/selfstudy/getSimilarQuestionList.action", this::similarList);
        s.api.on("/selfstudy/getSelfStudyQuestionList.action", this::selfStudyList);
        s.api.on("/selfstudy/submitResult.action", this::practiceResult);
        s.api.on("/selfstudy/submitReport.action", this::practiceReport);
        s.api.on("/selfstudy/delStuQuestionList.action", this::clearDone);
    }

    private CourseHomeworkArea homework() {
        return server.area(CourseHomeworkArea.class);
    }

    private JSONObject paper(String paperId) {
        return CourseBookArea.where(homework().papers, "paperId", paperId).get(0);
    }

    /** A second of a sine tone, 8 kHz 16-bit mono WAV. */
    static byte[] wav(int hz) {
        int n = 8000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] header = {0x46464952, 36 + n * 2, 0x45564157, 0x20746d66, 16, 0x10001, 8000, 16000, 0x100002, 0x61746164, n * 2};
        for (int h : header) {
            for (int i = 0; i < 4; i++) {
                out.write(h >> (8 * i));
            }
        }
        for (int i = 0; i < n; i++) {
            int v = (int) (8000 * Math.sin(2 * Math.PI * hz * i / 8000));
            out.write(v);
            out.write(v >> 8);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- homework

    /** testStatus 0: published, not submitted and not ended; any other value: the rest. */
    private Object studentList(Req req) throws Exception {
        int uid = req.uid();
        boolean current = req.intParam("testStatus", 0) == 0;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject hw : CourseBookArea.where(homework().homework, "course_id", req.param("courseId"))) {
            if (hw.getIntValue("status") != 2 || !homework().participants(hw).contains(uid)) {
                continue;
            }
            JSONObject r = hw.getJSONObject("results").getJSONObject(String.valueOf(uid));
            int stustatus = r == null ? 0 : r.getIntValue("stustatus");
            if ((stustatus < 2 && hw.getLongValue("end_time") > System.currentTimeMillis()) != current) {
                continue;
            }
            JSONObject row = new JSONObject(true);
            for (String k : hw.keySet()) {
                if (!k.endsWith("_days") && !k.equals("students") && !k.equals("results")) {
                    row.put(k, hw.get(k));
                }
            }
            JSONObject paper = paper(hw.getString("paper_id"));
            row.put("stustatus", stustatus);
            row.put("subject_id", paper.getIntValue("subjectId"));
            row.put("isShowScore", hw.getIntValue("sorce_time") != 3 || hw.getIntValue("publish_score") == 1 ? 1 : 0);
            row.put("zipPath", req.base() + zip(paper));
            int finished = 0;
            int marked = 0;
            for (Object o : hw.getJSONObject("results").values()) {
                finished += ((JSONObject) o).getIntValue("stustatus") >= 2 ? 1 : 0;
                marked += ((JSONObject) o).getIntValue("stustatus") == 3 ? 1 : 0;
            }
            row.put("join_num", homework().participants(hw).size());
            row.put("countfinished", String.valueOf(finished));
            row.put("countmarked", String.valueOf(marked));
            rows.add(row);
        }
        return CourseBookArea.page(rows);
    }

    /** The paper package: paper.xml, stdanswer.xml, its media and, per oral question, QID/netfile. */
    private synchronized String zip(JSONObject paper) throws Exception {
        String id = paper.getString("paperId");
        if (!zips.containsKey(id)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                put(zip, "paper.xml", paper.getString("paperData").getBytes(StandardCharsets.UTF_8));
                put(zip, "stdanswer.xml", paper.getString("answerData").getBytes(StandardCharsets.UTF_8));
                for (Element q : questions(paper.getString("paperData"))) {
                    for (String f : attr(q, "netfiles", "").split(",")) {
                        if (!f.isEmpty()) {
                            put(zip, q.getAttribute("id") + "/" + f, file(filePaths.get(f)));
                        }
                    }
                }
                for (String path : filePaths.values()) {
                    String rel = path.substring("/files/".length());
                    if (paper.getString("paperData").contains("\"" + rel + "\"")) {
                        put(zip, rel, file(path));
                    }
                }
            }
            zips.put(id, server.area(FileArea.class).put(id + ".zip", "application/zip", bytes.toByteArray()));
            zipBytes.put(id, bytes.toByteArray());
        }
        return zips.get(id);
    }

    /** Where the paper package of paperId is downloaded (a chapter of a paper course book). */
    private Object zipInfo(Req req) throws Exception {
        List<JSONObject> found = CourseBookArea.where(homework().papers, "paperId", req.param("paperId"));
        if (found.isEmpty()) {
            return Reply.of(-1, "试卷不存在", null);
        }
        JSONObject info = new JSONObject(true);
        info.put("downloadurl", req.base() + zip(found.get(0)));
        info.put("filemd5", BookArea.md5(zipBytes.get(req.param("paperId"))));
        info.put("filesize", zipBytes.get(req.param("paperId")).length);
        return info;
    }

    private static void put(ZipOutputStream zip, String name, byte[] bytes) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(bytes);
        zip.closeEntry();
    }

    private byte[] file(String path) {
        for (Object o : seed.getJSONArray("files")) {
            JSONObject f = (JSONObject) o;
            if (path.endsWith("/" + f.getString("name"))) {
                return f.containsKey("tone") ? wav(f.getIntValue("tone")) : f.getString("text").getBytes(StandardCharsets.UTF_8);
            }
        }
        return new byte[0];
    }

    private JSONObject result(String testId, int uid) {
        JSONObject results = homework().homework(testId).getJSONObject("results");
        JSONObject r = results.getJSONObject(String.valueOf(uid));
        if (r == null) {
            r = new JSONObject();
            results.put(String.valueOf(uid), r);
        }
        return r;
    }

    private Object testStart(Req req) {
        JSONObject r = result(req.param("testid"), req.uid());
        r.put("stustatus", Math.max(1, r.getIntValue("stustatus")));
        return null;
    }

    private Object submit(Req req) throws Exception {
        String testId = req.param("testid");
        JSONObject hw = homework().homework(testId);
        JSONObject a = new JSONObject();
        a.put("answerData", req.param("answerdata"));
        a.put("beginTime", req.param("begintime"));
        a.put("endTime", req.param("endtime"));
        a.put("duration", req.param("duration"));
        boolean complete = mark(a, paper(hw.getString("paper_id")));
        answers.put(testId + "_" + req.uid(), a);
        JSONObject r = result(testId, req.uid());
        r.put("stustatus", complete ? 3 : 2);
        r.put("score", a.getIntValue("score"));
        r.put("end_time", System.currentTimeMillis());
        return null;
    }

    private Object answerOfTest(Req req) {
        JSONArray out = new JSONArray();
        JSONObject a = answers.get(req.param("testid") + "_" + req.uid());
        if (a != null) {
            JSONObject o = new JSONObject(true);
            for (String k : new String[]{"answerData", "beginTime", "endTime", "markData", "markComment"}) {
                o.put(k, a.getString(k));
            }
            int percent = a.getIntValue("score") * 100 / Math.max(1, paper(homework().homework(req.param("testid"))
                    .getString("paper_id")).getIntValue("testTotalScore"));
            o.put("testScore", a.getString("score"));
            o.put("testGrade", percent >= 90 ? "A" : percent >= 75 ? "B" : percent >= 60 ? "C" : "D");
            out.add(o);
        }
        return out;
    }

    private Object mediaLog(Req req) {
        Map<String, String> log = new HashMap<>(req.query);
        log.put("path", req.path);
        mediaLogs.add(log);
        return null;
    }

    private Object playUrl(Req req) {
        for (JSONObject l : CourseBookArea.where(seed.getJSONArray("lessons"), "lessonId", req.param("lesson_id"))) {
            return req.base() + filePaths.get(l.getString("file"));
        }
        return Reply.of(-1, "课程不存在", null);
    }

    // ---------------------------------------------------------------- marking

    /** The leaf questions of a paper (a composite question's subs stand for it). */
    static List<Element> questions(String paperXml) {
        List<Element> out = new ArrayList<>();
        collect(parse(paperXml), out);
        return out;
    }

    private static Element parse(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The child elements, all or those with the given name. */
    static List<Element> elements(Element parent, String name) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) {
                out.add((Element) n);
            }
        }
        return out;
    }

    private static Element element(Element parent, String name) {
        List<Element> found = parent == null ? new ArrayList<Element>() : elements(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String attr(Element e, String name, String fallback) {
        return e.hasAttribute(name) ? e.getAttribute(name) : fallback;
    }

    static String xml(Element e) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter out = new StringWriter();
            t.transform(new DOMSource(e), new StreamResult(out));
            return out.toString();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static void collect(Element parent, List<Element> out) {
        for (Element e : elements(parent, null)) {
            if (e.getNodeName().equals("section") || (e.getNodeName().equals("question") && !elements(e, "question").isEmpty())) {
                collect(e, out);
            } else if (e.getNodeName().equals("question")) {
                out.add(e);
            }
        }
    }

    static Map<String, Element> byId(String elementsXml) {
        Map<String, Element> map = new HashMap<>();
        if (elementsXml != null && !elementsXml.isEmpty()) {
            for (Element e : elements(parse(elementsXml), null)) {
                map.put(e.getAttribute("id"), e);
            }
        }
        return map;
    }

    private static List<String> texts(Element element) {
        List<String> out = new ArrayList<>();
        Element answers = element(element, "answers");
        if (answers != null) {
            for (Element a : elements(answers, "answer")) {
                out.add(a.getTextContent().trim());
            }
        }
        return out;
    }

    /** Puts markData and score on the answer; true when every scored question is objective. */
    private static boolean mark(JSONObject answer, JSONObject paper) {
        Map<String, Element> std = byId(paper.getString("answerData"));
        Map<String, Element> stu = byId(answer.getString("answerData"));
        StringBuilder marks = new StringBuilder("<elements>");
        int score = 0;
        boolean complete = true;
        for (Element q : questions(paper.getString("paperData"))) {
            int type = Integer.parseInt(q.getAttribute("type"));
            int full = Integer.parseInt(attr(q, "score", "0"));
            if (type < 1 || type > 4) {
                complete &= full == 0;
                continue;
            }
            List<String> right = texts(std.get(q.getAttribute("id")));
            List<String> given = texts(stu.get(q.getAttribute("id")));
            if (type == 2) {
                Collections.sort(right);
                Collections.sort(given);
            }
            boolean ok = !right.isEmpty() && right.equals(given);
            score += ok ? full : 0;
            marks.append("<element id=\"").append(q.getAttribute("id")).append("\" score=\"").append(ok ? full : 0)
                    .append("\" result=\"").append(ok ? 1 : 0).append("\"/>");
        }
        answer.put("markData", marks.append("</elements>").toString());
        answer.put("score", score);
        return complete;
    }

    // ---------------------------------------------------------------- wrong-answer notebook

    private static Element question(String paperXml, String id) {
        for (Element q : questions(paperXml)) {
            if (id.equals(q.getAttribute("id"))) {
                return q;
            }
        }
        return null;
    }

    private JSONObject bank(String questionId) {
        List<JSONObject> found = CourseBookArea.where(seed.getJSONArray("bank"), "questionId", questionId);
        return found.isEmpty() ? null : found.get(0);
    }

    private static JSONObject note(String id, int subject, int stage, String questionXml, String stdAnswers, long time, String prefix) {
        JSONObject n = new JSONObject(true);
        n.put("questionId", id);
        n.put("subjectId", subject);
        n.put("stageId", stage);
        n.put("typeId", Integer.parseInt(questionXml.replaceAll("(?s)^<question[^>]* type=\"(-?\\d+)\".*", "$1")));
        n.put("addTime", time);
        n.put("paperData", "<paper>" + questionXml + "</paper>");
        n.put("answerData", "<elements><element id=\"" + id + "\">" + stdAnswers + "</element></elements>");
        n.put("pathPrefix", prefix);
        n.put("records", new JSONArray());
        return n;
    }

    private static JSONObject record(String guid, String id, String answer, long time, int fresult) {
        JSONObject r = new JSONObject(true);
        r.put("guid", guid);
        r.put("questionId", id);
        r.put("answer", answer);
        r.put("addTime", time);
        r.put("fresult", fresult);
        return r;
    }

    /** Questions marked wrong in the student's homework and practice, newest first, less the deleted. */
    private Object wrongQuestions(Req req) throws Exception {
        int uid = req.uid();
        String prefix = req.base() + "/files/";
        Map<String, JSONObject> notes = new HashMap<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Map.Entry<String, JSONObject> e : answers.entrySet()) {
            if (!e.getKey().endsWith("_" + uid)) {
                continue;
            }
            String testId = e.getKey().substring(0, e.getKey().lastIndexOf('_'));
            JSONObject paper = paper(homework().homework(testId).getString("paper_id"));
            Map<String, Element> std = byId(paper.getString("answerData"));
            Map<String, Element> stu = byId(e.getValue().getString("answerData"));
            String end = e.getValue().getString("endTime");
            long time = end == null ? System.currentTimeMillis() : end.contains(":") ? format.parse(end).getTime() : Long.parseLong(end);
            for (Element m : byId(e.getValue().getString("markData")).values()) {
                String id = m.getAttribute("id");
                if (!"0".equals(m.getAttribute("result"))) {
                    continue;
                }
                Element given = element(stu.get(id), "answers");
                JSONObject n = note(id, paper.getIntValue("subjectId"), paper.getIntValue("stageId"),
                        xml(question(paper.getString("paperData"), id)), xml(element(std.get(id), "answers")), time, prefix);
                n.getJSONArray("records").add(record(testId + "_" + id, id, given == null ? "" : xml(given), time, 0));
                notes.put(id, n);
            }
        }
        synchronized (practice) {
            for (JSONObject p : practice) {
                JSONObject b = bank(p.getString("questionId"));
                if (p.getIntValue("uid") != uid || b == null) {
                    continue;
                }
                JSONObject n = notes.get(b.getString("questionId"));
                if (n == null && !"1".equals(p.getString("result"))) {
                    n = note(b.getString("questionId"), b.getIntValue("subject"), b.getIntValue("stage"), b.getString("question"),
                            b.getString("answers"), p.getLongValue("time"), prefix);
                    notes.put(b.getString("questionId"), n);
                }
                if (n != null) {
                    Element given = element(byId(p.getString("answer")).get(b.getString("questionId")), "answers");
                    n.getJSONArray("records").add(record(p.getString("guid"), b.getString("questionId"),
                            given == null ? "" : xml(given),
                            p.getLongValue("time"), "1".equals(p.getString("result")) ? 1 : 0));
                }
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject n : notes.values()) {
            if (!deletedWrong.getOrDefault(uid, Collections.<String>emptySet()).contains(n.getString("questionId"))) {
                list.add(n);
            }
        }
        list.sort((a, b) -> Long.compare(b.getLongValue("addTime"), a.getLongValue("addTime")));
        int size = req.intParam("pageSize", 500);
        int from = Math.min(list.size(), (req.intParam("page", 1) - 1) * size);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private Object deleteWrong(Req req) {
        if ("1".equals(req.param("ifdeleted"))) {
            deletedWrong.computeIfAbsent(req.uid(), k -> new HashSet<>()).add(req.param("questionId"));
        }
        return null;
    }

    // ---------------------------------------------------------------- similar questions, self practice

    private JSONObject info(JSONObject b, Req req) {
        JSONObject o = new JSONObject(true);
        o.put("questionId", b.getString("questionId"));
        o.put("paperData", "<paper>" + b.getString("question") + "</paper>");
        o.put("answerData", "<elements><element id=\"" + b.getString("questionId") + "\">" + b.getString("answers") + "</element></elements>");
        o.put("pathPrefix", req.base() + "/files/");
        return o;
    }

    /** The knowledge point of a paper or bank question. */
    private String knowledge(String questionId) {
        JSONObject b = bank(questionId);
        if (b != null) {
            return b.getString("knowledge");
        }
        for (Object p : homework().papers) {
            Element q = question(((JSONObject) p).getString("paperData"), questionId);
            if (q != null) {
                return q.getAttribute("knowledge");
            }
        }
        return null;
    }

    /** Bank questions matching the filter, less the given one and the ones done since the list was cleared. */
    private List<JSONObject> pick(Req req, Map<String, String> filter, String except) {
        List<JSONObject> out = new ArrayList<>();
        Set<String> doneIds = done.getOrDefault(req.uid(), Collections.<String>emptySet());
        for (Object o : seed.getJSONArray("bank")) {
            JSONObject b = (JSONObject) o;
            boolean match = !b.getString("questionId").equals(except) && !doneIds.contains(b.getString("questionId"));
            for (Map.Entry<String, String> f : filter.entrySet()) {
                match &= f.getValue() == null || f.getValue().isEmpty() || f.getValue().equals(b.getString(f.getKey()));
            }
            if (match && out.size() < req.intParam("num", 10)) {
                out.add(info(b, req));
            }
        }
        return out;
    }

    private Object similarOne(Req req) {
        Map<String, String> filter = new HashMap<>();
        filter.put("knowledge", knowledge(req.param("questionId")));
        List<JSONObject> found = filter.get("knowledge") == null ? new ArrayList<>() : pick(req, filter, req.param("questionId"));
        return found.isEmpty() ? Reply.of(-1, "没有同类题", null) : found.get(0);
    }

    private Object similarList(Req req) {
        Map<String, String> filter = new HashMap<>();
        filter.put("knowledge", knowledge(req.param("questionId")));
        return filter.get("knowledge") == null ? new ArrayList<>() : pick(req, filter, req.param("questionId"));
    }

    private Object selfStudyList(Req req) {
        Map<String, String> filter = new HashMap<>();
        for (String[] f : new String[][]{{"stage", "stage"}, {"subject", "subject"}, {"knowledge", "knowlege"}, {"difficulty", "difficulty"}}) {
            filter.put(f[0], req.param(f[1]));
        }
        return pick(req, filter, null);
    }

    private Object practiceReport(Req req) {
        reports.add(new HashMap<>(req.query));
        return null;
    }

    /** Clears the questions done, so the lists offer them again. */
    private Object clearDone(Req req) {
        done.remove(req.uid());
        return null;
    }

    /** A similar-question (studentAnswer) or self-practice (answer) result. */
    private Object practiceResult(Req req) {
        JSONObject p = new JSONObject(true);
        p.put("uid", req.uid());
        p.put("guid", "P" + practice.size());
        p.put("questionId", req.param("questionId"));
        p.put("batchId", req.param("batchId"));
        p.put("result", req.param("result"));
        p.put("answer", req.param("studentAnswer") != null ? req.param("studentAnswer") : req.param("answer"));
        p.put("time", System.currentTimeMillis());
        practice.add(p);
        done.computeIfAbsent(req.uid(), k -> new HashSet<>()).add(req.param("questionId"));
        return null;
    }
}
