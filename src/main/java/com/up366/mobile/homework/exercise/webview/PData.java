/*
 * Holds one page's type, question text and answer, plus the bit flags that control how a page is
 * shown. Both getState overloads map a paper model number to a combination of those flags and
 * throw for models they do not handle. HWJSInterface ORs isBottom into that state for the bottom
 * pane.
 */
package com.up366.mobile.homework.exercise.webview;

import com.up366.common.log.Logger;

public class PData {

    /**
     * Each flag is a distinct power of two, so flags combine with | and are tested with &;
     * isBottom takes the lowest bit.
     */
    public static  final  int               isShowAnswer              = 2;
    public static  final  int               isShowMarkData            = 4;

    public static  final  int               isShowStdAnswer           = 8;
    public static  final  int               isShowAnalysis            = 16;
    public static  final  int               isWrongNote               = 32;
    public static  final  int               isCannotAnswer            = 64;
    public static  final  int               isNotShowScore            = 128;
    public static  final  int               isBottom                  = 1;

    private String question;
    private String answer;// answers部分
    private int type;

    public PData(int type,String data){
        this.type = type;
        this.question = data;
    }
    public PData(int type,String question,String answer){
        this.type = type;
        this.question = question;
        this.answer = answer;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Logs the full question text on every call.
     */
    public String getQuestion() {
        Logger.debug("page data : " + question);
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * 获取试卷状态
     * @param model 试卷类型
     * @param addMark 是否有批注权
     * @return 状态标志位组合
     */
    public static int getState(int model, boolean addMark){
        int type = isShowAnswer | isShowMarkData | isShowStdAnswer | isShowAnalysis;
        switch (model){
            case 2:
                if (!addMark) {
                    type = isShowAnswer | isCannotAnswer;
                }
                break;
            case 5:
                if (!addMark) {
                    type = isShowAnswer;
                }
                break;
            default:
                throw new IllegalStateException("model 错误。。。");
        }
        return type;
    }

    /**
     * Models 1, 6 and 7 keep 2. Models 3 and 4 give 8|16|32 = 56, model 8 gives 158 and model 9
     * gives 30. Models 2 and 5 throw here and are handled by the two-argument overload.
     */
    public static  int getState(int model){
        int type  = PData.isShowAnswer;
        switch (model){
            case 1:
            case 6:
            case 7:
                break;
            case 3:
                type = isShowStdAnswer | isShowAnalysis | isWrongNote;
                break;
            case 4:
                type = isShowStdAnswer | isShowAnalysis | isWrongNote;
                break;
            case 8:
                type = isShowAnswer | isShowMarkData | isShowStdAnswer | isShowAnalysis | isNotShowScore;
                break;
            case 9:
                type = isShowAnswer | isShowMarkData | isShowStdAnswer | isShowAnalysis;
                break;
            default:
                throw new IllegalStateException("model 错误。。。");
        }
        return type;
    }
}
