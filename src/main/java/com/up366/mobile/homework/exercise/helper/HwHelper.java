/*
 * Collects helpers for the homework screen. submit marks objective answers locally and records the
 * score, while submitHomework marks a Homework as uploading and notifies listeners. Other methods
 * build confirmation text, start camera capture and cropping that share one PicData, compute the
 * remaining countdown, and recompress JPEG images. HwData holds per-screen timer state used by
 * HwTimeHelper. getPhoto fills picOutFile, which startPhotoZoom later writes to, so capture must
 * come before cropping. HwHelper has no fields of its own.
 */
package com.up366.mobile.homework.exercise.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.up366.common.log.Logger;
import com.up366.common.task.Task;
import com.up366.common.task.TaskUtils;
import com.up366.common.utils.EventBusUtils;
import com.up366.common.utils.FileUtils;
import com.up366.common.utils.FileUtilsHelper;
import com.up366.common.utils.StringUtils;
import com.up366.logic.common.event_bus.UpdateCourseStatics;
import com.up366.logic.common.event_bus.UploadEvent;
import com.up366.logic.common.logic.service.ContextMgr;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.common.utils.ToastUtils;
import com.up366.logic.common.utils.file.FileHelper;
import com.up366.logic.course.logic.detail.homework.ICourseHomeMgr;
import com.up366.logic.flipbook.logic.gjsbook.model.BookTaskLogHelper;
import com.up366.logic.flipbook.logic.speech.ISpeechMgr;
import com.up366.logic.homework.db.homework.Homework;
import com.up366.logic.homework.logic.markservice.ObjectiveJudgeHandle;
import com.up366.logic.homework.logic.markservice.bizmodel.TestResultWithBLOBs;
import com.up366.logic.homework.logic.paper.ExcisePathMgr;
import com.up366.logic.homework.logic.utils.HwTimeUtils;
import com.up366.mobile.common.ui.baseui.IPermissionsCallback;
import com.up366.mobile.common.utils.PermissionUtils;
import com.up366.mobile.flipbook.gjsbook.exercise.BookProgressHelper;
import com.up366.mobile.homework.exercise.callback.ISplitCallActivityBack;
import com.up366.mobile.homework.exercise.model.HomeWorkAnswerData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

public class HwHelper {
    public interface IHwHelper {
        void onResult();
    }

    /**
     * lastTimer is when the last second was counted and lastMinTimer is when stay time was last
     * saved, both in milliseconds.
     */
    public static class HwData {
        public Homework homework;
        public boolean timerStart = false;
        public boolean timeDowning = true;
        public long lastTimer;
        public long lastMinTimer;

        /**
         * Returns true at most once every 10 seconds and resets the mark when it does; while
         * lastMinTimer is still 0, the first call returns true.
         */
        public boolean isTimeOut10Sec() {
            if (System.currentTimeMillis() - lastMinTimer > 10 * 1000) {
                lastMinTimer = System.currentTimeMillis();
                return true;
            }
            return false;
        }

        public void setLastTime() {
            lastTimer = System.currentTimeMillis();
        }
    }

    public void submit(final ISplitCallActivityBack callActivityBack,
                       final Intent intent,
                       final BookProgressHelper bookProgressHelper,
                       final IHwHelper callback){
        // All steps run in one Task, in order; if any step throws, the steps after it do not run.
        TaskUtils.postGlobleTask(new Task(){
            @Override
            public void run() throws Exception{
                ExcisePathMgr pathMgr = callActivityBack.getPathMgr();
                String paperXmlData = FileHelper.getFullPathFile(pathMgr.getExcisePaperXMLPath());
                String standardData = FileHelper.getFullPathFile(pathMgr.getExciseStandardAnswerXMLPath());
                ISpeechMgr speechMgr = ContextMgr.getService(ISpeechMgr.class);
                String stuSpeechData = speechMgr.loadData(pathMgr.getKey());
                // Without speech answers, an empty elements document is used so the marker still
                // gets well-formed XML.
                if (StringUtils.isEmptyOrNull(stuSpeechData)) //可能没有语音答案
                    stuSpeechData = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<elements></elements>";
                TestResultWithBLOBs result = ObjectiveJudgeHandle.handleObjectResult(
                        paperXmlData, standardData, stuSpeechData);
                // Subjective marks come before objective marks under a single elements root.
                String markXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<elements>" + result.getMarkDataS() +
                        result.getMarkDataO() + "</elements>";
                pathMgr.saveMarkDataXml(markXml);
                // The callback fires once the mark XML is saved, before the score progress is
                // stored and before the toast.
                callback.onResult();
                //保存数据进度
                String bookId = intent.getStringExtra("bookId");
                String chapterId = intent.getStringExtra("chapterId");
                HomeWorkAnswerData answerData = HomeWorkAnswerData.load(bookId, chapterId);
                answerData.setScore(result.getTestScore().floatValue());
                answerData.setTotalScore(result.getTotalScore());
                int sumNum = result.getSumNum();
                int correctNum = result.getCorrectNum();
                answerData.setQuestionNum(sumNum);
                answerData.setRightNum(correctNum);
                answerData.save();
                //交卷成功
                ToastUtils.showToastMessage("提交成功");
                // 上传提交履历
                BookTaskLogHelper.submitHWLog(result, intent, bookProgressHelper.getStudyDuration());
            }
        });
    }

    /**
     * The submit time and uploading status are set on the object first, so both updates and the
     * server submission see them. The callback then runs synchronously after the events are
     * posted.
     */
    public void submitHomework(Homework homework, IHwHelper callback){
        //修改提交时间
        homework.setSubmitTime(TimeUtils.getCurrentDateTimeString());
        homework.setStatus(Homework.UPLOADING);
        ContextMgr.getService(ICourseHomeMgr.class).updateHWSubmitTime(homework);
        ContextMgr.getService(ICourseHomeMgr.class).updateHWStatus(homework);
        ContextMgr.getService(ICourseHomeMgr.class).submitToServer(homework);
        //通知上传
        EventBusUtils.post(new UploadEvent(6, homework.getHomeworkId(), homework.getHomeworkName()));
        //设置学习量 不管是否提交成功
        UpdateCourseStatics learnStaticsEvent = new UpdateCourseStatics();
        learnStaticsEvent.setFromHome(true);
        EventBusUtils.post(learnStaticsEvent);
        callback.onResult();
    }

    /**
     * isMarking 5 gets the gentler wording. A positive notDoNum puts the unanswered count first,
     * so 3 produces a "3 questions not done" prefix; zero or a negative value gives the plain
     * prompt.
     */
    public String getTip(int isMarking, int notDoNum){
        String tip;
        if (isMarking != 5)
            tip = "交卷之后不能更改答案！确定交卷？";
        else
            tip = "确定提交？";
        if(notDoNum > 0){
            tip = "你还有"+notDoNum+"道题还没有做，"
                    + (isMarking == 5
                    ? "确定提交？" : "交卷之后不能继续作答！确定交卷？");
        }
        return tip;
    }

    /**
     * The cropped image is written to picData.picOutFile, not returned as data. The caller learns
     * of the result through onActivityResult with the PHOTO_REQUEST_CUT code.
     */
    public void startPhotoZoom(Activity context, Uri uri, PicData picData, int PHOTO_REQUEST_CUT) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 4);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 768);
        intent.putExtra("outputY", 900);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picData.picOutFile));
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        context.startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    public void getPhoto(final Activity context, final PicData picData, final int TAKEPHOTO,
                         final ExcisePathMgr pathMgr) {
        PermissionUtils.permisionIndexCount = 1;
        PermissionUtils.requestToUserPermission(context, new IPermissionsCallback() {
            @Override
            public void onResult(int permisionIndexCount) {
                // Random names keep each capture separate: the raw photo goes to the image cache
                // and the crop target goes under the student camera directory, whose parent
                // directory is created so the crop can write there.
                String filePath = FileHelper.getImgCacheDir() + UUID.randomUUID().toString() + ".png";
                String outPath = pathMgr.getExciseStuCameraDir() + UUID.randomUUID().toString() + ".png";
                picData.picFile = new File(filePath);
                picData.picOutFile = new File(outPath);
                FileUtilsHelper.mkdirParentDir(picData.picOutFile);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//action is capture
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The camera writes through a URI that FileUtils builds for picFile, and the
                // read-permission flag lets the camera app use it.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(context, picData.picFile));
                // If no camera activity can start, picFile is reset to null, so the caller can
                // tell that no capture is pending.
                try {
                    context.startActivityForResult(intent, TAKEPHOTO);
                } catch (Exception e) {
                    picData.picFile = null;
                    Logger.error("start IMAGE_CAPTURE error ...", e);
                    ToastUtils.showToastMessage("照相机不可用...");
                }
            }
        });
    }

    /**
     * Remaining seconds are duration minutes * 60 minus the seconds already spent, capped by the
     * server end time when there is one. For example, 30 minutes with 600 spent leaves 1200, but
     * an end time 900 seconds away lowers it to 900. The result can be zero or negative.
     */
    public int getCountTime(int duration, Homework homework){
        int stayTime = homework.getStayTime();
        int lastTime = duration * 60 - stayTime;
        long serverTimeSecond = HwTimeUtils.toMillis(homework.getEndTime()) / 1000;
        if (serverTimeSecond != 0L){//判断与服务器时间相比谁更能早到结束时间
            long syn = serverTimeSecond - TimeUtils.getCurrentTimeNtpInSeconds();
            if( (int)syn <= lastTime)
                lastTime = (int)syn;
        }
        return  lastTime;
    }

    public static class PicData{
        public File picFile;
        public File picOutFile;
    }

    /**
     * Quality starts at 100 and drops by 10 until the size in whole kilobytes (integer division,
     * so 1500 bytes counts as 1) is at most maxSize, or quality reaches 0. The result is a new
     * bitmap decoded from the last encoding.
     */
    public static Bitmap compressImage(Bitmap image, int maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length / 1024 > maxSize && options > 0) {	//循环判断如果压缩后图片是否大于maxSize kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            options -= 10; // 每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
        return bitmap;
    }
}
