/*
 * Converts answer XML into the JSON the answer page reads, and tests whether a student's JSON
 * holds any answer. Every parser goes through parseElement, so all of them return the same three
 * keys even when the input is missing.
 */
package com.up366.logic.homework.logic.engine.answer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.up366.logic.homework.logic.utils.XmlUtils;

import org.dom4j.Element;

/**
 * 答案 XML 转为答题页使用的结构:
 * &lt;answers&gt;&lt;answer&gt;文本&lt;/answer&gt;…&lt;url&gt;图片&lt;/url&gt;…&lt;answer_url&gt;录音&lt;/answer_url&gt;&lt;/answers&gt;
 * → {"answers":[文本…],"urls":[图片…],"record":"录音"}
 */
public class AnswerBuilder {

    /**
     * @param elementXml &lt;element id="…"&gt;&lt;answers&gt;…&lt;/answers&gt;&lt;/element&gt;
     */
    public static JSONObject parseOneQuestionElement(int type, String elementXml) {
        return parseElement(XmlUtils.parseXmlElement(elementXml));
    }

    public static JSONObject parseAnswers(String answersXml) {
        // Wraps the bare answers fragment in an element so that parseElement can find it as a
        // child.
        return parseElement(XmlUtils.parseXmlElement("<element>" + answersXml + "</element>"));
    }

    public static JSONObject parseElement(Element element) {
        JSONObject o = new JSONObject();
        JSONArray answers = new JSONArray();
        JSONArray urls = new JSONArray();
        o.put("answers", answers);
        o.put("urls", urls);
        o.put("record", "");
        // A null element, or one without answers, yields empty lists and an empty record, never
        // null.
        Element ans = element == null ? null : element.element("answers");
        if (ans == null)
            return o;
        // Children with other tag names are skipped, and a second answer_url overwrites the first.
        for (Element e : ans.elements()) {
            if ("answer".equals(e.getName()))
                answers.add(e.getTextTrim());
            else if ("url".equals(e.getName()))
                urls.add(e.getTextTrim());
            else if ("answer_url".equals(e.getName()))
                o.put("record", e.getTextTrim());
        }
        return o;
    }

    public static boolean hasAnswer(JSONObject stu) {
        if (stu.getJSONArray("urls").size() > 0 || stu.getString("record").length() > 0)
            return true;
        // Each entry is cast to String; an entry of only whitespace was trimmed to empty during
        // parsing, so it does not count as an answer.
        for (Object answer : stu.getJSONArray("answers")) {
            if (((String) answer).length() > 0)
                return true;
        }
        return false;
    }
}
