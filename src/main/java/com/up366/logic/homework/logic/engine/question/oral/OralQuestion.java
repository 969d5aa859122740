/*
 * BaseQuestion that reads two more keys from the same data map.
 */
package com.up366.logic.homework.logic.engine.question.oral;

import com.alibaba.fastjson.JSONObject;
import com.up366.logic.homework.logic.engine.question.basequestion.BaseQuestion;

import java.util.List;

/**
 * 口语题(type 9): 评测所需的网络文件 netfiles 在 baseurl 下
 */
public class OralQuestion extends BaseQuestion {

    public OralQuestion(JSONObject data) {
        super(data);
    }

    public List<String> getNetfiles() {
        // Needs netfiles to be a JSON array; PageBuilder puts one for every type 9 question, empty
        // when no files are listed.
        return data.getJSONArray("netfiles").toJavaList(String.class);
    }

    public String getBaseurl() {
        return data.getString("baseurl");
    }
}
