/*
 * Wraps a speech-evaluation engine for an exercise web page. startRecord turns a comma-separated
 * list of net file names into full paths under a base path, checks they exist, asks for
 * permissions, then starts the engine for a record id. endRecord stops it. Engine state changes
 * and scores come back through recordCallBack, which formats them as onRecorderStateChange(...)
 * JavaScript calls and hands them to the ICallBack set by setCallBack. The no-argument constructor
 * leaves the engine null, so only forceStopAll and setCallBack check for that.
 */
package com.up366.mobile.flipbook.gjsbook.exercise.recorder;

import android.app.Activity;
import android.content.Context;

import com.up366.asecengine.asecmgr.IAsecMgrCallBack;
import com.up366.asecengine.englishengine.AsecEngineHelper;
import com.up366.asecengine.englishengine.AsecSession;
import com.up366.asecengine.model.PartBRecordInfo;
import com.up366.asecengine.model.RecordInfo;
import com.up366.asecengine.model.WordInfo;
import com.up366.common.log.Logger;
import com.up366.common.utils.FileUtils;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.logic.callback.CommonCallBack;
import com.up366.logic.common.utils.ToastUtils;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.mobile.common.ui.baseui.IPermissionsCallback;
import com.up366.mobile.common.utils.CuDialog;
import com.up366.mobile.common.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class SpeechRecordHelper {
    private AsecEngineHelper engineHelper;
    private Context context;

    public SpeechRecordHelper() {
    }

    public SpeechRecordHelper(Context context) {
        this.context = context;
        engineHelper = AsecEngineHelper.create(context);
    }

    public void forceStopAll() {
        if (engineHelper != null) {
            engineHelper.forceStopAll();
        }
    }

    /**
     * Returns 0 on every path, even when files are missing. Recording starts inside the permission
     * callback, so it can begin after this method returns. Record types map to engine modes: 0 to
     * 0, 1 to 1 (or 11 when it has no files), 2 to 2. Any other type starts nothing.
     */
    public int startRecord(final String recordId, String netFile, int recordType, final String voiceRecordPath, final String curPath) {
        final List<String> netFiles = getNetFiles(netFile, curPath, recordType);
        if (!existsNetFile(netFiles, netFile, recordType)) {
            ToastUtils.showToastMessage("启动录音失败！！缺少必备文件");
            return 0;
        }
        long free = FileUtils.getExternalStoreAvailableSize();
        // 100 * 1024 * 1024 = 104857600 bytes. Below that the user is only warned and recording
        // still goes ahead.
        if (free < 100 * 1024 * 1024) {
            ToastUtils.showToastMessage("存储已经不足100M，录音可能会存在问题，请清理一下存储");
        }
        PermissionUtils.permisionIndexCount = 5;
        PermissionUtils.requestToUserPermission(context, new IPermissionsCallback() {
            @Override
            public void onResult(int permisionIndexCount) {
                try {
                    if (recordType == 0) {
                        assert netFiles != null;
                        engineHelper.startRecord(recordId, 0,
                            StringUtils.join(netFiles.toArray(), ','), voiceRecordPath);
                    } else if (recordType == 1) {
                        // Type 1 reaches this with no files, for example when netFile is
                        // "undefined" and curPath is not a file, so getNetFiles returns null. In
                        // that case mode 11 starts with a null file list.
                        if (netFiles == null || netFiles.size() == 0)
                            engineHelper.startRecord(recordId, 11, null, voiceRecordPath);
                        else
                            engineHelper.startRecord(recordId, 1,
                                StringUtils.join(netFiles.toArray(), ','), voiceRecordPath);
                    } else if (recordType == 2) {
                        assert netFiles != null;
                        engineHelper.startRecord(recordId, 2,
                            StringUtils.join(netFiles.toArray(), ','), voiceRecordPath);
                    }
                } catch (Exception e) {
                    Logger.error(e.getMessage(), e);
                    ToastUtils.showToastMessage("启动录音失败：" + e.getMessage());
                }
            }
        });

        return 0;
    }

    private void showGetPermissionDialog() {
        // Casts context to Activity, so it works only when the helper was built with an Activity.
        // The dialog callback simply defers to the base onResult.
        CuDialog.showDialog((Activity) context,
            "天学网需要开启录音\n您可以在\"手机管家\">\"权限管理\"中配置权限",
            new CommonCallBack<String>() {
                @Override
                public void onResult(int result) {
                    super.onResult(result);
                }
            });
    }

    /**
     * A null list means getNetFiles hit a missing entry. Type 1 still passes when netFile is empty
     * or "undefined", because it can record without files. Every other type needs a non-null list.
     */
    private boolean existsNetFile(List<String> netFiles, String netFile, int recordType) {
        if (recordType == 1) {
            if (StringUtils.isEmptyOrNull(netFile) || "undefined".equals(netFile))
                return true;
            if (netFiles == null)
                return false;
        } else if (netFiles == null)
            return false;
        return true;
    }

    /**
     * Each name is joined to currentPath by plain concatenation, so the base path needs its own
     * trailing separator. For example, "/a/" with "x.txt,y.txt" gives ["/a/x.txt", "/a/y.txt"].
     * Type 2 also accepts directories. The first entry that is not a file returns null and
     * discards the whole list.
     */
    private List<String> getNetFiles(String netFile, String currentPath, int recordType) {
        if (StringUtils.isEmptyOrNull(netFile) || "undefined".equals(netFile)) {
            netFile = "";
        }
        List<String> netFiles = new ArrayList<String>();
        for (String aNetFile : netFile.split(",")) {
            String startingTxt = currentPath + aNetFile;
            if (recordType == 2 && FileHelper.isDir(startingTxt)) {
                netFiles.add(startingTxt);
            } else if (!FileHelper.isFile(startingTxt)) {
                Logger.warn("net wen jian bu cun zai : " + startingTxt);
                return null;
            } else {
                netFiles.add(startingTxt);
            }
        }
        return netFiles;
    }

    /**
     * Needs the Context constructor, because the engine is null otherwise.
     */
    public void endRecord(String recordId) {
        engineHelper.endRecord(recordId);
    }

    ICallBack callBack;

    public interface ICallBack {
        void callJsMethod(String jsMethod);

        void callJsMethod(String jsMethod, Object... params);
    }

    /**
     * The engine listener is registered here rather than in the constructor, so no engine events
     * reach the page before this call.
     */
    public void setCallBack(ICallBack callBack) {
        this.callBack = callBack;
        if (engineHelper != null) {
            engineHelper.setOnStateChangeListener(recordCallBack);
        }
    }

    /**
     * Only a session the engine marks as current counts, so a stale session reports false.
     */
    public boolean isRecord() {
        AsecSession s = engineHelper.getCurSession();
        return s != null && s.isCurrentSession() && s.isRecord();
    }

    public String getRecordId() {
        AsecSession s = engineHelper.getCurSession();
        return s != null && s.isCurrentSession() ? s.getRecordId() : null;
    }

    private IAsecMgrCallBack recordCallBack = new IAsecMgrCallBack() {

        @Override
        public void onMediaStateResult(AsecSession asecSession, int state) {
            // State 2 is skipped here because the onRecordTestResult methods report it together
            // with the scores. For example, state 1 sends onRecorderStateChange('id',1,'',0).
            if (2 != state) {
                callBack.callJsMethod("onRecorderStateChange('%s',%d,'',0)", asecSession.getRecordId(), state);
            }
        }

        @Override
        public void onRecordTestResult(AsecSession asecSession, RecordInfo recordInfo) {
            Logger.debug("onRecordParamTestResult(RecordInfo recordInfo) ");
            if (recordInfo == null) {
                Logger.error("Record param finished with error: parameter is invalid!");
                return;
            }
            StringBuilder result = new StringBuilder();
            // The total is 0 when there is no score info or the recording was rejected. A
            // rejection also forces every word score to 0, so all words turn red.
            int totalScore = recordInfo.getScoreInfo() == null ? 0 : recordInfo.getScoreInfo().totalScore;
            boolean isRej = recordInfo.isRej();
            if (isRej) {
                totalScore = 0;
            }
            int recoredSentenceCount = recordInfo.getSentenceCount();
            for (int i = 0; i < recoredSentenceCount; i++) {
                List<WordInfo> wordInfoList = recordInfo.getSentence(i).getWords();
                for (int idx = 0; idx < wordInfoList.size(); ++idx) {
                    int score = (isRej ? 0 : wordInfoList.get(idx).getScore().totalScore);
                    result.append(getScoreWords(wordInfoList.get(idx).getText(), score));
                }
            }
            // The word HTML sits inside single quotes in the script, which is why getScoreWords
            // replaces quotes in the word text.
            callBack.callJsMethod("onRecorderStateChange('" + asecSession.getRecordId() + "',2,'" + result.toString() + "'," + totalScore + ")");
        }

        private static final String SINGLE_DIT_REPLACE_DATA = "#&#";

        // Wraps the word in a coloured span by score; single quotes are replaced so the text fits in a JS string literal
        private String getScoreWords(String words, int score) {
            words = words.replaceAll("'", SINGLE_DIT_REPLACE_DATA);
            String word = "";
            // Boundaries are inclusive: 65 gives red, 66 to 80 give blue, and 81 and above give
            // green.
            if (score <= 65)
                word = "<span style=\"color:red;\">" + words + "</span>";
            else if (score <= 80)
                word = "<span style=\"color:blue;\">" + words + "</span>";
            else
                word = "<span style=\"color:green;\">" + words + "</span>";
            return word;
        }

        @Override
        public void onMediaStateResult(int state) {
        }

        @Override
        public void onRecordTestResult(AsecSession asecSession, PartBRecordInfo recordInfo) {
            // Part B sends score and score100 as two trailing arguments, one more than the other
            // result calls.
            callBack.callJsMethod("onRecorderStateChange('" + asecSession.getRecordId() + "',2,'part b'," + recordInfo.getScore() + "," + recordInfo.getScore100() + ")");
        }

        @Override
        public void onRecordTestResult(AsecSession asecSession, float iSNR, double score) {
            // Part C reports only the score; iSNR is not passed to the page.
            callBack.callJsMethod("onRecorderStateChange('" + asecSession.getRecordId() + "',2,'part c'," + score + ")");
        }

        @Override
        public void onLoadNetText(AsecSession asecSession, String netText) {
        }

    };
}
