/*
 * Holds one recording's file paths, rejection flag, type, state, own ScoreInfo and list of
 * SentenceInfo objects. The type decides how getScore works: a paragraph record reports its own
 * total, and a sentence record reports the highest total among its sentences. Either kind reports
 * 0 until the state is 3.
 */
package com.up366.asecengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音信息
 *
 */
public class RecordInfo {

    public final static int kRecordTypeUnknown = 0;					// 未知记录类型
    public final static int kRecordTypeParam = 1;					// 段落记录类型
    public final static int kRecordTypeSentence = 2;				// 语句记录类型
    public final static int kRecordTypeNoTest = 3;

    public final static int kRecordStateIdle = 0;					// 空闲状态
    public final static int kRecordStateRecording = 1;				// 录音状态
    public final static int kRecordStateTesting = 2;				// 测评状态
    public final static int kRecordStateTested = 3;						// 测评完成状态

    private String soundFile = null;
    private String answerFile = null;
    private String recordFile = null;
    private ScoreInfo scoreInfo = null;
    private List<SentenceInfo> sentences = new ArrayList<SentenceInfo>();
    private boolean isRej = false;
    /**
     * Starts at 0 (unknown), and isSentence throws until setType gives 1 or 2.
     */
    private int type = 0;
    private int state = 0;

    public void setType(int type){
        this.type = type;
    }
    /**
     * Only types 1 and 2 are answered, so unknown and kRecordTypeNoTest both throw
     * IllegalStateException instead of returning false.
     */
    public boolean isSentence(){
        if(this.type == kRecordTypeSentence){
            return true;
        }else if(this.type == kRecordTypeParam){
            return false;
        }else{
            throw new IllegalStateException("unknown recorde type ...");
        }
    }

    public int getType(){
        return this.type;
    }

    // 设置一条录音状态
    public void setState(int state){
        this.state = state;
    }

    public int getState(){
        return this.state;
    }

    public void setSoundFile(String sndFile){
        this.soundFile = sndFile;
    }

    public String getSoundFile(){
        return this.soundFile;
    }

    public void setAnswerFile(String answerFile){
        this.answerFile = answerFile;
    }

    public String getAnswerFile(){
        return this.answerFile;
    }

    public void setRecordFile(String recFile){
        this.recordFile = recFile;
    }

    public String getRecordFile(){
        return this.recordFile;
    }

    public void setScoreInfo(ScoreInfo  score){
        this.scoreInfo = score;
    }

    public ScoreInfo getScoreInfo(){
        return this.scoreInfo;
    }

    public boolean isRej(){
        return this.isRej;
    }

    public void setRej(boolean isRej){
        this.isRej = isRej;
    }

    // 获取录音得分
    public int getScore(){
        int score = 0;

        // 3 is kRecordStateTested, so idle, recording and testing records all score 0.
        if(getState() != 3){
            return score;
        }

        if(getType() == kRecordTypeParam){
            score = (scoreInfo != null)?scoreInfo.totalScore:0;
        }else if(getType() == kRecordTypeSentence){
            // Example: sentences with totals 40, a null score and 75 give 75. Null scores are
            // skipped, and an empty list leaves 0.
            int wordCount = sentences.size();
            for(int i = 0; i < wordCount; i++){
                ScoreInfo scoreInfo = sentences.get(i).getScoreInfo();
                if(null == scoreInfo){
                    continue;
                }
                if(score < scoreInfo.totalScore){
                    score = scoreInfo.totalScore;
                }
            }
        }
        return score;
    }

    public SentenceInfo createSentence(){
        SentenceInfo sentence = new SentenceInfo();
        // The index is the list size before the add, so the first sentence gets 0 and the next
        // gets 1, matching getSentence positions.
        sentence.setIndex(sentences.size());
        sentences.add(sentence);
        return sentence;
    }

    public int getSentenceCount(){
        return sentences.size();
    }

    public SentenceInfo getSentence(int index){
        return (index >= 0 && index < sentences.size())?sentences.get(index):null;
    }

    /**
     * Unlike createSentence, this does not set the sentence's index, so it may not match the list
     * position.
     */
    public void addSentence(SentenceInfo sentence){
        sentences.add(sentence);
    }
}
