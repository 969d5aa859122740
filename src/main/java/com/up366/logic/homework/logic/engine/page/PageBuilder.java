/*
 * Turns a paper XML plus student, standard, and mark XML into the flat page list of the answer
 * screen. The three answer sources are indexed by element id once per build. The paper's top-level
 * section and question children are then walked in order, and each section adds a title page
 * before its questions. Each question becomes a QuestionDTO joined by id to its answers and mark.
 */
package com.up366.logic.homework.logic.engine.page;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.up366.common.utils.StringUtils;
import com.up366.logic.homework.logic.engine.answer.AnswerBuilder;
import com.up366.logic.homework.logic.engine.media.base.BaseMediaData;
import com.up366.logic.homework.logic.engine.media.live.Live;
import com.up366.logic.homework.logic.engine.media.vod.Vod;
import com.up366.logic.homework.logic.engine.question.basequestion.BaseQuestion;
import com.up366.logic.homework.logic.engine.question.oral.OralQuestion;
import com.up366.logic.homework.logic.utils.XmlUtils;

import org.dom4j.Attribute;
import org.dom4j.Element;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 试卷 XML(格式见 README) + 学生答案/标准答案/批改 XML → 答题页
 */
public class PageBuilder {
    /**
     * Group 1 is the media kind; only img tags whose media attribute is media or live match, and
     * the whole matched tag is then scanned with ATTR.
     */
    private static final Pattern MEDIA = Pattern.compile("<img[^>]*media=\"(media|live)\"[^>]*>");
    private static final Pattern ATTR = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final Map<String, Element> stu, std, mark;
    /**
     * Running number for one build, shared by all pages; section pages and group stems take none.
     */
    private int no = 0;

    private PageBuilder(String stuXml, String stdXml, String markXml) {
        stu = XmlUtils.parseXmlById(stuXml);
        std = XmlUtils.parseXmlById(stdXml);
        mark = XmlUtils.parseXmlById(markXml);
    }

    public static List<PageData> getPageDatas(String paperXml, String stuXml, String stdXml) {
        return getPageDatas(paperXml, stuXml, stdXml, null);
    }

    public static List<PageData> getPageDatas(String paperXml, String stuXml, String stdXml, String markXml) {
        List<PageData> pages = new ArrayList<>();
        Element paper = XmlUtils.parseXmlElement(paperXml);
        if (paper == null)
            return pages;
        PageBuilder builder = new PageBuilder(stuXml, stdXml, markXml);
        for (Element e : paper.elements()) {
            if ("section".equals(e.getName())) {
                PageData section = new PageData(-2, null);
                section.setTitle(e.attributeValue("title"));
                pages.add(section);
                for (Element q : e.elements("question"))
                    pages.add(builder.page(q));
            } else if ("question".equals(e.getName())) {
                pages.add(builder.page(e));
            }
        }
        return pages;
    }


    private PageData page(Element q) {
        List<Element> subs = q.elements("question");
        PageData page;
        if (subs.isEmpty()) {
            // Pre-increment makes numbering start at 1 and count leaf questions across the whole
            // paper: a group with two sub-questions followed by a single question gives 1, 2, 3.
            page = new PageData(Integer.parseInt(q.attributeValue("type")), dto(q, "" + (++no)));
        } else {
            // A group stem gets page type -1 and an empty number; its sub-questions go to the
            // bottom list and add their own media.
            page = new PageData(-1, dto(q, ""));
            for (Element sub : subs) {
                page.getBottomDatas().add(dto(sub, "" + (++no)));
                addMedia(page, sub);
            }
        }
        // This runs after the loop, so on a group page the stem's media come after the
        // sub-questions' media.
        addMedia(page, q);
        return page;
    }

    private QuestionDTO dto(Element e, String questionNo) {
        JSONObject d = new JSONObject();
        // Attributes are copied first, so the parsed type and the number put below overwrite any
        // attributes of the same name.
        for (Attribute a : e.attributes())
            d.put(a.getName(), a.getValue());
        d.put("type", Integer.parseInt(e.attributeValue("type")));
        d.put("no", questionNo);
        d.put("content", e.elementText("content"));
        d.put("analysis", e.elementText("analysis"));
        JSONArray options = new JSONArray();
        for (Element o : e.elements("option")) {
            JSONObject option = new JSONObject();
            option.put("id", o.attributeValue("id"));
            option.put("text", o.getText());
            options.add(option);
        }
        d.put("options", options);
        BaseQuestion question;
        // For type 9, netfiles "a.mp3,b.mp3" becomes ["a.mp3","b.mp3"]; an empty or absent
        // attribute gives an empty array.
        if (d.getIntValue("type") == 9) {
            String netfiles = e.attributeValue("netfiles");
            d.put("netfiles", StringUtils.isEmptyOrNull(netfiles)
                    ? new JSONArray() : new JSONArray(new ArrayList<Object>(Arrays.asList(netfiles.split(",")))));
            question = new OralQuestion(d);
        } else {
            question = new BaseQuestion(d);
        }
        // The id joins the question to its student, standard, and mark elements; without a student
        // or standard element, the DTO gets the empty shape from parseElement(null).
        String id = question.getQuestionId();
        JSONObject markJson = null;
        Element m = mark.get(id);
        if (m != null) {
            // The mark JSON copies the mark element's attributes and adds its trimmed text as
            // comment; without a mark element it stays null.
            markJson = new JSONObject();
            for (Attribute a : m.attributes())
                markJson.put(a.getName(), a.getValue());
            markJson.put("comment", m.getTextTrim());
        }
        return new QuestionDTO(question, AnswerBuilder.parseElement(stu.get(id)),
                AnswerBuilder.parseElement(std.get(id)), markJson);
    }

    private static void addMedia(PageData page, Element q) {
        String content = q.elementText("content");
        if (content == null)
            return;
        Matcher m = MEDIA.matcher(content);
        while (m.find()) {
            Map<String, String> attrs = new HashMap<>();
            Matcher a = ATTR.matcher(m.group());
            while (a.find())
                attrs.put(a.group(1), a.group(2));
            BaseMediaData media;
            // A live tag always becomes Live, even with lessonid; a media tag becomes Vod only
            // when it has lessonid.
            if ("live".equals(m.group(1))) {
                media = new Live();
                ((Live) media).setLessonId(attrs.get("lessonid"));
            } else if (attrs.containsKey("lessonid")) {
                media = new Vod();
                ((Vod) media).setLessionId(attrs.get("lessonid"));
            } else {
                media = new BaseMediaData();
            }
            media.setKey(attrs.get("key"));
            media.setPath(attrs.get("url"));
            page.getMediaDatas().add(media);
        }
    }
}
