/*
 * Exposes native scoring engines to Java. A static block loads five native libraries when the
 * class is initialized. The native methods then pass opaque long handles from call to call. The Ps
 * methods load nets, stream PCM audio, calculate, and read back sentence, word or paragraph
 * results chosen by the int type constants below. The MA and Ret groups have their own start,
 * session, scoring and end calls, and they take file paths for nets and audio.
 */
package com.up366.asecengine.jni;

import android.util.Log;

public class AsecJni {

    private final static String TAG = "AsecJni";

    static {

        // Any Throwable, UnsatisfiedLinkError included, is caught and logged, so class
        // initialization still completes. Any native method whose library did not load will then
        // throw UnsatisfiedLinkError when it is called.
        try{
            String libPath = "";

            System.loadLibrary(libPath+"AsecPsEngine");
            System.loadLibrary(libPath+"ASEC_SPHINX");
            System.loadLibrary(libPath+"ASEC4_MA");
            System.loadLibrary(libPath+"ASEC_RET");
            System.loadLibrary(libPath+"asec_engine");

        }catch(Throwable e){
            Log.e(TAG,e.getMessage(),e);
        }
    }

    // vad states
    public static int VAD_STATUS_SILENCE_FRONT = 0x01;
    public static int VAD_STATUS_SILENCE_REAR = 0x04;
    public static int VAD_STATUS_VOICE = 0x02;

    // ps result types
    public static int PS_RES_PARA_TOTAL = 0;
    public static int PS_RES_PARA_PRONOUNCE = 1;								//发音得分
    public static int PS_RES_PARA_RHYTHM = 2;									//节奏得分
    public static int PS_RES_PARA_REJ = 3;

    /**
     * Sentence result types 0 to 7 are passed as the type argument of PsGetSentenceResult and
     * PsGetSentenceResultPara. ScoreInfo reads types 0, 1 and 2, and SentenceInfo reads 0 and 6 to
     * decide rejection.
     */
    public static int PS_RES_SENTENCE_TOTAL = 0;
    public static int PS_RES_SENTENCE_PRONOUNCE = 1;
    public static int PS_RES_SENTENCE_RHYTHM = 2;
    public static int PS_RES_SENTENCE_FLUENCY = 3;								// 流利度
    public static int PS_RES_SENTENCE_SPEED = 4;								// 语句语速
    // 语句语调
    public static int PS_RES_SENTENCE_TONE = 5;
    public static int PS_RES_SENTENCE_REJ = 6;
    public static int	PS_RES_SENTENCE_STRESS_SCORE = 7;

    /* 语句中（词）得分项 */
    public static int PS_RES_WORD_TOTAL = 0;									// 词得分
    public static int PS_RES_WORD_PRONOUNCE = 1;							// 句子某词拼音发音得分
    public static int PS_RES_WORD_STRESS = 2;									// 句子某词重音得分
    public static int PS_RES_WORD_ACCENT = 3;									// 句子某词调型得分

    public static int PS_WORD_POS_END = -1;

    public native long PsStartEngine(String dataPath);

    public native int PsEndEngine();


    /**
     * Takes no arguments, unlike AsecMAStartSession, which is given the MA handle.
     */
    public native long PsStartSession();


    public native int PsLoadNet(long ptrPs, byte[] netData, int dataLen);

    public native boolean PsNetIsExist(long ptrPs);


    public native int PsLoadNetPara(long ptrPs, byte[] netData, int dataLen, int paraId);
    public native int PsSetSentNumInPara(long ptrPs, int SentNum);

    public native boolean PsNetIsExistPara(long ptrPs, int paraId);


    public native int PsStreamPcmIn(long ptrPs, byte[] data, int len);

    public native int PsStreamCal(long ptrPs);


    public native int PsGetSentenceResult(long ptrPs, int type);

    public native int PsGetWordResult(long ptrPs, int index, int type);


    /**
     * The Para variants take paraId as the last argument, and ScoreInfo and SentenceInfo pass a
     * sentence index there.
     */
    public native int PsGetSentenceResultPara(long ptrPs, int type, int paraId);

    public native int PsGetWordResultPara(long ptrPs, int index, int type, int paraId);


    public native int PsGetParaResult(long ptrPs, int type);

    public native byte[] PsGetOrgText(long ptrPs);


    public native boolean PsEndSession(long ptrPs);

    public native int PsGetTextSplitCount(long ptrPs);

    public native String PsGetTextSplitItemW(long ptrPs, int nIndex);

    public native String PsGetTextSplitItem(long ptrPs, int nIndex);

    public native int PsGetTextSplitCountPara(long ptrPs, int paraId);

    public native String PsGetTextSplitItemWPara(long ptrPs, int paraId, int nIndex);

    public native String PsGetTextSplitItemPara(long ptrPs, int paraId, int nIndex);

    public native int PsGetSentNumInPara(long ptrPs);

    public native byte[] PsGetOrgTextPara(long ptrPs, int paraId);

    // asec ma
    public native long AsecMAStart(String engineCfg);

    public native int AsecMAEnd(long ptr);

    public native long AsecMAStartSession(long ptrMA);

    public native int AsecMALoadNet(long ptrMA, String netfile);

    public native int AsecMAScoring(long ptrMA, String wavefile);

    public native int AsecMAEndSession(long ptrSession);

    public native float AsecMAGetSnr(long ptrSession);

    public native float AsecMAGetScore(long ptrSession);

    public native float AsecMAGetScore100(long ptrSession);

    // reg scoring
    public native long AsecRetEngineStart(String cfg);

    public native int AsecRetEngineEnd(long ptrEngine);

    public native int AsecRetScStart(long ptrSession, String netfile);

    public native int AsecRetScPcmIn(long ptrSession, byte[] data, int len);

    public native int AsecRetScEnd(long ptrSession);

    public native float AsecRetGetSnr(long ptrSession);

    public native float AsecRetGetScore(long ptrSession);

    /**
     * These three MA queries take ptrMA rather than the ptrSession argument used by AsecMAGetSnr
     * and the score getters above.
     */
    public native int AsecMAGetWordNum(long ptrMA);
    public native int AsecMAGetAnswerID(long ptrMA);
    public native int AsecMAGetWordScore(long ptrMA,int wordIndex);


}
