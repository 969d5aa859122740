/*
 * Holds total, pronunciation and rhythm scores read from the Ps engine. Separate loaders handle a
 * word or sentence in a single-sentence session, and a paragraph, sentence or word in a paragraph
 * session. Each loader makes one native query per score with the session handle, then copies
 * totalScore into rejScore.
 */
package com.up366.asecengine.model;

import com.up366.asecengine.jni.AsecJni;

/**
 * 测评得分信息
 *
 */
public class ScoreInfo {

    public int totalScore = 0;
    public int rejScore = 0;
    public int pronounceScore = 0;			// 发音得分
    public int rhythmScore = 0;

    public void loadSentenceWordScore(AsecJni regEngine, long ptrSession, int index){
        // index selects the word, and the values for types 0, 1 and 2 are stored as the native
        // call returns them, with no range check.
        totalScore = regEngine.PsGetWordResult(ptrSession, index, AsecJni.PS_RES_SENTENCE_TOTAL);
        pronounceScore = regEngine.PsGetWordResult(ptrSession, index, AsecJni.PS_RES_SENTENCE_PRONOUNCE);
        rhythmScore = regEngine.PsGetWordResult(ptrSession, index, AsecJni.PS_RES_SENTENCE_RHYTHM);
        rejScore = totalScore;
    }

    public void loadParamWordScore(AsecJni regEngine, long ptrSession, int index,int sentenceIndex){
        // sentenceIndex is passed as the paraId argument, and index selects the word.
        totalScore = regEngine.PsGetWordResultPara(ptrSession, index, AsecJni.PS_RES_SENTENCE_TOTAL,sentenceIndex);
        pronounceScore = regEngine.PsGetWordResultPara(ptrSession, index, AsecJni.PS_RES_SENTENCE_PRONOUNCE,sentenceIndex);
        rhythmScore = regEngine.PsGetWordResultPara(ptrSession, index, AsecJni.PS_RES_SENTENCE_RHYTHM,sentenceIndex);
        rejScore = totalScore;
    }



    public void loadSentenceScore(AsecJni regEngine, long ptrSession){
        totalScore = regEngine.PsGetSentenceResult(ptrSession, AsecJni.PS_RES_SENTENCE_TOTAL);
        pronounceScore = regEngine.PsGetSentenceResult(ptrSession, AsecJni.PS_RES_SENTENCE_PRONOUNCE);
        rhythmScore = regEngine.PsGetSentenceResult(ptrSession, AsecJni.PS_RES_SENTENCE_RHYTHM);
        rejScore = totalScore;
    }

    public void loadParamScore(AsecJni regEngine, long ptrSession){
        // This is the only loader that uses the PS_RES_PARA constants and PsGetParaResult.
        totalScore = regEngine.PsGetParaResult(ptrSession, AsecJni.PS_RES_PARA_TOTAL);
        pronounceScore = regEngine.PsGetParaResult(ptrSession, AsecJni.PS_RES_PARA_PRONOUNCE);
        rhythmScore = regEngine.PsGetParaResult(ptrSession, AsecJni.PS_RES_PARA_RHYTHM);
        rejScore = totalScore;
    }

    
    public void loadParamSentenceScore(AsecJni regEngine, long ptrSession,int sentenceIndex){
        totalScore = regEngine.PsGetSentenceResultPara(ptrSession, AsecJni.PS_RES_SENTENCE_TOTAL,sentenceIndex);
        pronounceScore = regEngine.PsGetSentenceResultPara(ptrSession, AsecJni.PS_RES_SENTENCE_PRONOUNCE,sentenceIndex);
        rhythmScore = regEngine.PsGetSentenceResultPara(ptrSession, AsecJni.PS_RES_SENTENCE_RHYTHM,sentenceIndex);
        rejScore = totalScore;
    }


    /**
     * rejScore keeps its value, and the next load call overwrites it with the new total.
     */
    public void reset(){
        totalScore = 0;
        pronounceScore = 0;
        rhythmScore = 0;
    }

}
