/*
 * dom4j helpers that parse XML text into its root element, the root's children, or those children
 * indexed by id. Empty input and parse failures both give an empty result, and failures are also
 * logged.
 */
package com.up366.logic.homework.logic.utils;

import com.up366.common.log.Logger;
import com.up366.common.utils.StringUtils;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XmlUtils {

    /**
     * 根元素的子元素; 空或无法解析时为空列表
     */
    public static List<Element> parseXml(String xml) {
        List<Element> elements = new ArrayList<>();
        Element root = parseXmlElement(xml);
        if (root != null)
            elements.addAll(root.elements());
        return elements;
    }

    /**
     * 根元素; 空或无法解析时为 null
     */
    public static Element parseXmlElement(String xml) {
        if (StringUtils.isEmptyOrNull(xml))
            return null;
        try {
            return DocumentHelper.parseText(xml).getRootElement();
        } catch (DocumentException e) {
            Logger.error("parse xml error: " + xml, e);
            return null;
        }
    }

    /**
     * 根元素的子元素, 按 id 属性索引
     */
    public static Map<String, Element> parseXmlById(String xml) {
        Map<String, Element> map = new HashMap<>();
        for (Element e : parseXml(xml))
            map.put(e.attributeValue("id"), e);
        return map;
    }
}
