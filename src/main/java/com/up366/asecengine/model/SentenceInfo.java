/*
 * Holds one sentence of a recording: its sound and net paths, its position index, its ScoreInfo, a
 * rejection flag and its WordInfo list. Two init methods set the rejection flag from the Ps
 * engine, one for a standalone sentence session and one for a sentence inside a paragraph.
 */
package com.up366.asecengine.model;

import com.up366.asecengine.jni.AsecJni;

import java.util.ArrayList;
import java.util.List;

/**
 * 语句记录信息
 *
 */
public class SentenceInfo {

    private String soundFile = null;
    private String netFile = null;
    /**
     * Stays -1 until set, and RecordInfo.createSentence assigns the list position.
     */
    private int index = -1;
    private ScoreInfo scoreInfo = null;
    private boolean isRej = false;
    private List<WordInfo> words = new ArrayList<WordInfo>();


    //  设置语句测评数据文件
    public void setSoundFile(String sndFile){
        this.soundFile = sndFile;
    }

    // 获取语句测评数据文件
    public  String getSoundFile(){
        return this.soundFile;
    }

    // 设置语句测评net
    public void setNetFile(String netfile){
        this.netFile = netfile;
    }

    public String getNetFile(){
        return this.netFile;
    }

    public void setIndex(int index){
        this.index = index;
    }

    public int getIndex(){
        return this.index;
    }

    // 清除单词
    public void clearWords(){
        this.words.clear();
    }

    // 设置语句得分
    public void setScoreInfo(ScoreInfo score){
        this.scoreInfo = score;
    }

    // 获取语句得分
    public ScoreInfo getScoreInfo(){
        return this.scoreInfo;
    }

    public void addWord(WordInfo word){
        // A word that equals one already listed is skipped, so adding the same word twice keeps
        // one entry.
        if(!words.contains(word)){
            words.add(word);
        }
    }

    public void addWords(List<WordInfo> words){
        int wordCount = words.size();
        for(int i = 0; i < wordCount; i++){
            addWord(words.get(i));
        }
    }

    /**
     * Returns the live list, so a caller's changes alter this sentence's words.
     */
    public List<WordInfo> getWords(){
        return this.words;
    }

    public int getWordCount(){
        return this.words.size();
    }

    public WordInfo getWord(int index){
        return (index >= 0 && index < words.size())?
                words.get(index):null;
    }

    public boolean isRej(){
        return this.isRej;
    }

    public void setRej(boolean isRej){
        this.isRej = isRej;
    }

    public void initParamRej(AsecJni regEngine, long ptrSession,int sentenceIndex){
        int score = regEngine.PsGetSentenceResultPara(ptrSession, AsecJni.PS_RES_SENTENCE_TOTAL,sentenceIndex);
        // A total of -1 marks the sentence rejected and skips the second query. Otherwise, a
        // rejection result of exactly 1 marks it. No path sets the flag back to false, so a true
        // set earlier stays true.
        if(-1 == score){
            isRej = true;
            return;
        }
        if(1 == regEngine.PsGetSentenceResultPara(ptrSession, AsecJni.PS_RES_SENTENCE_REJ,sentenceIndex)){
            isRej = true;
        }
    }



    /**
     * Makes the same two-step check as initParamRej, using the single-sentence calls that take no
     * paraId.
     */
    public void initSectenceRej(AsecJni regEngine, long ptrSession){
        int score = regEngine.PsGetSentenceResult(ptrSession, AsecJni.PS_RES_SENTENCE_TOTAL);
        if(-1 == score){
            isRej = true;
            return;
        }
        if(1 == regEngine.PsGetSentenceResult(ptrSession, AsecJni.PS_RES_SENTENCE_REJ)){
            isRej = true;
        }
    }

}
