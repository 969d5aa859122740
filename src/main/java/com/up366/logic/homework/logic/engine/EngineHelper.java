/*
 * Base for preparing pages per data source: a subclass fills prePageDatas in doPrepareData, and
 * getPageDatas returns that list, which is null until then.
 */
package com.up366.logic.homework.logic.engine;

import com.up366.logic.homework.logic.engine.page.PageData;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 准备一次练习的答题页: doPrepareData 读取试卷与答案并生成 prePageDatas
 */
public abstract class EngineHelper<T> {
    /**
     * Group 1 is the img tag up to the opening quote of url, and group 2 is the url value. Only
     * tags whose media attribute is media or audio, placed before url, match.
     */
    private static final Pattern MEDIA_URL = Pattern.compile("(<img[^>]*media=\"(?:media|audio)\"[^>]*url=\")([^\"]*)\"");

    protected List<PageData> prePageDatas;

    public abstract void doPrepareData(T data);

    public List<PageData> getPageDatas() {
        return prePageDatas;
    }

    /**
     * 音视频的相对地址前加上试卷位置
     */
    public static String prefixMediaUrl(String paperXml, String prefix) {
        if (paperXml == null)
            return null;
        Matcher m = MEDIA_URL.matcher(paperXml);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String url = m.group(2);
            // For example, url a.mp4 with prefix dir/ becomes dir/a.mp4; empty urls, urls starting
            // with http, and absolute paths are left unchanged.
            if (url.length() > 0 && !url.startsWith("http") && !url.startsWith("/"))
                url = prefix + url;
            m.appendReplacement(sb, Matcher.quoteReplacement(m.group(1) + url + "\""));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
