/*
 * Maps each service interface to a concrete manager class and hands out one lazily built instance
 * per interface for the current user. The static table fixes which implementation backs each
 * interface. The instance cache holds what this factory has already built, so repeated getService
 * calls for the same interface return the same object. Each implementation is built reflectively
 * through a public constructor taking this factory, which lets managers fetch other services and
 * the shared DbUtils from it. The auth manager passed in is never built here; it is returned
 * directly for any type it is an instance of. Failures while building are logged and yield null.
 */
package com.up366.logic.common.logic.service;

import com.lidroid.xutils.DbUtils;
import com.up366.common.log.Logger;
import com.up366.logic.common.logic.dao.DbConfig;
import com.up366.logic.common.logic.log.ILogMgr;
import com.up366.logic.common.logic.log.LogMgr;
import com.up366.logic.course.logic.course.CourseMgr;
import com.up366.logic.course.logic.course.ICourseMgr;
import com.up366.logic.course.logic.detail.active.ActivityMgr;
import com.up366.logic.course.logic.detail.active.IActivityMgr;
import com.up366.logic.course.logic.detail.attachment.AttachmentAudioMgr;
import com.up366.logic.course.logic.detail.attachment.IAttachmentAudioMgr;
import com.up366.logic.course.logic.detail.attachment.video.AttachmentVideoMgr;
import com.up366.logic.course.logic.detail.attachment.video.IAttachmentVideoMgr;
import com.up366.logic.course.logic.detail.book.CourseBookMgr;
import com.up366.logic.course.logic.detail.book.ICourseBookMgr;
import com.up366.logic.course.logic.detail.count.CountMgr;
import com.up366.logic.course.logic.detail.count.ICountMgr;
import com.up366.logic.course.logic.detail.homework.CourseHomeMgr;
import com.up366.logic.course.logic.detail.homework.ICourseHomeMgr;
import com.up366.logic.course.logic.detail.hwpreview.CourseHomeworkPreviewMgr;
import com.up366.logic.course.logic.detail.hwpreview.ICourseHomeworkPreviewMgr;
import com.up366.logic.course.logic.detail.live.CourseLiveMgr;
import com.up366.logic.course.logic.detail.live.ICourseLiveMgr;
import com.up366.logic.course.logic.detail.note.INoteMgr;
import com.up366.logic.course.logic.detail.note.NoteMgr;
import com.up366.logic.course.logic.detail.question.CourseQuestionMgr;
import com.up366.logic.course.logic.detail.question.ICourseQuestionMgr;
import com.up366.logic.course.logic.detail.similarquestion.CourseSimilarQueMgr;
import com.up366.logic.course.logic.detail.similarquestion.ICourseSimilarQueMgr;
import com.up366.logic.flipbook.logic.gjsbook.GJSFlipbookMgr;
import com.up366.logic.flipbook.logic.gjsbook.IGJSFlipbookMgr;
import com.up366.logic.flipbook.logic.gjsbook.booklog.BookLogMgr;
import com.up366.logic.flipbook.logic.gjsbook.booklog.IBookLogMgr;
import com.up366.logic.flipbook.logic.listenbook.FlipbookMgr;
import com.up366.logic.flipbook.logic.listenbook.IFlipbookMgr;
import com.up366.logic.flipbook.logic.listenbook.exercise.AudioMgr;
import com.up366.logic.flipbook.logic.listenbook.exercise.BigAudioMgr;
import com.up366.logic.flipbook.logic.listenbook.exercise.IAudioMgr;
import com.up366.logic.flipbook.logic.listenbook.exercise.IBigAudioMgr;
import com.up366.logic.flipbook.logic.speech.ISpeechMgr;
import com.up366.logic.flipbook.logic.speech.SpeechMgr;
import com.up366.logic.flipbook.logic.speech.audio.ISpeechAudioMgr;
import com.up366.logic.flipbook.logic.speech.audio.SpeechAudioMgr;
import com.up366.logic.flipbook.logic.speech.video.ISpeechMulitVideoMgr;
import com.up366.logic.flipbook.logic.speech.video.SpeechMulitVideoMgr;
import com.up366.logic.flipbook.logic.video.IVideoMgr;
import com.up366.logic.flipbook.logic.video.VideoMgr;
import com.up366.logic.homework.logic.audio.HWAudioMgr;
import com.up366.logic.homework.logic.audio.IHWAudioMgr;
import com.up366.logic.homework.logic.dictdata.DictDataMgr;
import com.up366.logic.homework.logic.dictdata.IDictDataMgr;
import com.up366.logic.homework.logic.video.HWVideoMgr;
import com.up366.logic.homework.logic.video.IHWVideoMgr;
import com.up366.logic.homework.logic.video.IOnlineVideoMgr;
import com.up366.logic.homework.logic.video.OnlineVideoMgr;
import com.up366.logic.homework.logic.wrongnote.IWrongnoteMgr;
import com.up366.logic.homework.logic.wrongnote.WrongnoteMgr;
import com.up366.logic.market.logic.IMarketMgr;
import com.up366.logic.market.logic.MarketMgr;
import com.up366.logic.mine.logic.account.AccountMgr;
import com.up366.logic.mine.logic.account.IAccountMgr;
import com.up366.logic.mine.logic.account.buy.BuyMgr;
import com.up366.logic.mine.logic.account.buy.IBuyMgr;
import com.up366.logic.mine.logic.alertuserinfo.AlertInfoMgr;
import com.up366.logic.mine.logic.alertuserinfo.IAlertInfoMgr;
import com.up366.logic.mine.logic.authlogin.IAuthMgr;
import com.up366.logic.mine.logic.feedback.FeedBackMgr;
import com.up366.logic.mine.logic.feedback.IFeedBackMgr;
import com.up366.logic.mine.logic.interal.IIntegralRuleMgr;
import com.up366.logic.mine.logic.interal.IntegralRuleMgr;
import com.up366.logic.mine.logic.joinclass.IJoinClassMgr;
import com.up366.logic.mine.logic.joinclass.JoinClassMgr;
import com.up366.logic.mine.logic.messages.IMessageMgr;
import com.up366.logic.mine.logic.messages.MessageMgr;
import com.up366.logic.mine.logic.personalinfo.IPersonalMgr;
import com.up366.logic.mine.logic.personalinfo.PersonalMgr;
import com.up366.logic.mine.logic.register.IRegisterMgr;
import com.up366.logic.mine.logic.register.RegisterMgr;
import com.up366.logic.mine.logic.versionupgrade.IVersionUpgradeMgr;
import com.up366.logic.mine.logic.versionupgrade.VersionUpgradeMgr;
import com.up366.logic.resources.logic.IResourcesMgr;
import com.up366.logic.resources.logic.ResourcesMgr;
import com.up366.logic.vcourse.logic.IVCourseMgr;
import com.up366.logic.vcourse.logic.VCourseMgr;
import com.up366.logic.vcourse.logic.video.IVKVideoMgr;
import com.up366.logic.vcourse.logic.video.VKVideoMgr;

import java.lang.reflect.Constructor;
import java.util.HashMap;

public class MgrFactory {

    /**
     * Supplied by the caller and returned as-is from getService; may be null, in which case no
     * database is opened.
     */
    private final IAuthMgr authMgr;
    /**
     * Stays null when the factory is built without an auth manager, so getDbUtils then returns
     * null.
     */
    private DbUtils dbUtils = null;
    /**
     * Static and shared by every factory, keyed by interface and holding the implementation class;
     * it is filled once when the class loads and only read afterwards.
     */
    private static final HashMap<Class<?>, Class<?>> serviceImpMap = new HashMap<>();
    /**
     * Per-factory cache keyed by the requested interface; an entry is added only after a
     * successful construction, so a failed build is tried again on the next call.
     */
    private final HashMap<Class<?>, BaseMgr> serviceMap = new HashMap<>();

    static {
        // Adding a manager needs an entry here; an interface missing from this table cannot be
        // built and getService returns null for it.
        serviceImpMap.put(IVersionUpgradeMgr.class, VersionUpgradeMgr.class);
        serviceImpMap.put(IFlipbookMgr.class, FlipbookMgr.class);
        serviceImpMap.put(IAudioMgr.class, AudioMgr.class);
        serviceImpMap.put(IBigAudioMgr.class, BigAudioMgr.class);
        serviceImpMap.put(IBuyMgr.class, BuyMgr.class);
        serviceImpMap.put(IRegisterMgr.class, RegisterMgr.class);
        serviceImpMap.put(IJoinClassMgr.class, JoinClassMgr.class);
        serviceImpMap.put(IAccountMgr.class, AccountMgr.class);
        serviceImpMap.put(IPersonalMgr.class, PersonalMgr.class);
        serviceImpMap.put(IAlertInfoMgr.class, AlertInfoMgr.class);
        serviceImpMap.put(IIntegralRuleMgr.class, IntegralRuleMgr.class);
        serviceImpMap.put(IMessageMgr.class, MessageMgr.class);
        serviceImpMap.put(ILogMgr.class, LogMgr.class);
        serviceImpMap.put(ISpeechAudioMgr.class, SpeechAudioMgr.class);
        serviceImpMap.put(ISpeechMulitVideoMgr.class, SpeechMulitVideoMgr.class);
        serviceImpMap.put(ISpeechMgr.class, SpeechMgr.class);
        serviceImpMap.put(IDictDataMgr.class, DictDataMgr.class);
        serviceImpMap.put(IWrongnoteMgr.class, WrongnoteMgr.class);
        serviceImpMap.put(IHWVideoMgr.class, HWVideoMgr.class);
        serviceImpMap.put(IOnlineVideoMgr.class, OnlineVideoMgr.class);
        serviceImpMap.put(IMarketMgr.class, MarketMgr.class);
        serviceImpMap.put(IActivityMgr.class, ActivityMgr.class);
        serviceImpMap.put(ICountMgr.class, CountMgr.class);
        serviceImpMap.put(ICourseMgr.class, CourseMgr.class);
        serviceImpMap.put(IGJSFlipbookMgr.class, GJSFlipbookMgr.class);
        serviceImpMap.put(ICourseQuestionMgr.class, CourseQuestionMgr.class);
        serviceImpMap.put(ICourseBookMgr.class, CourseBookMgr.class);
        serviceImpMap.put(IVideoMgr.class, VideoMgr.class);
        serviceImpMap.put(ICourseHomeMgr.class, CourseHomeMgr.class);
        serviceImpMap.put(IAttachmentAudioMgr.class, AttachmentAudioMgr.class);
        serviceImpMap.put(IAttachmentVideoMgr.class, AttachmentVideoMgr.class);
        serviceImpMap.put(ICourseLiveMgr.class, CourseLiveMgr.class);
        serviceImpMap.put(IFeedBackMgr.class, FeedBackMgr.class);
        serviceImpMap.put(INoteMgr.class, NoteMgr.class);
        serviceImpMap.put(IVCourseMgr.class, VCourseMgr.class);
        serviceImpMap.put(IResourcesMgr.class, ResourcesMgr.class);
        serviceImpMap.put(IVKVideoMgr.class, VKVideoMgr.class);
        serviceImpMap.put(ICourseSimilarQueMgr.class, CourseSimilarQueMgr.class);
        serviceImpMap.put(IHWAudioMgr.class, HWAudioMgr.class);

        serviceImpMap.put(IBookLogMgr.class, BookLogMgr.class);
        serviceImpMap.put(ICourseHomeworkPreviewMgr.class, CourseHomeworkPreviewMgr.class);
    }

    public MgrFactory(IAuthMgr authMgr) {
        this.authMgr = authMgr;
        if (authMgr != null) {
            // Opens the database for the user id taken from the auth manager, so each factory is
            // bound to one user; getUserInfo() must return non-null here or construction fails.
            dbUtils = DbConfig.getDbUtilsByStuId(String.valueOf(authMgr.getUserInfo().getUid()));
            // Enables transactions on that DbUtils before any manager can use it.
            dbUtils.configAllowTransaction(true);
        }
    }

    /**
     * Synchronized so that checking the cache and building a missing instance happen as one step;
     * otherwise two threads could each build and store their own instance of the same manager.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(Class<T> clazz) {

        // for AuthMgr or IAuthMgr or subinterface of IAuthMgr
        if (clazz.isInstance(authMgr)) {
            // Checked first because the auth manager has no entry in either map. The test is
            // isInstance, so any supertype matches too: getService(Object.class) returns the auth
            // manager. With a null auth manager isInstance is false and lookup continues.
            return (T) authMgr;
        }

        // 如果保存在Map中，则直接返回
        BaseMgr service = serviceMap.get(clazz);
        // Cache hit: a stored instance of the requested type is returned without building a new
        // one.
        if (clazz.isInstance(service))
            return (T) service;

        // A cached entry that is not an instance of the requested type is reported and null is
        // returned rather than handing it back.
        if (service != null) {
            Logger.error("service != null");
            return null;
        }

        try {
            // For an interface with no entry, implClass is null, the next line's call on it
            // throws, and the catch block leads to the null return at the end.
            Class<?> implClass = serviceImpMap.get(clazz);
            if (implClass != BaseMgr.class && BaseMgr.class.isAssignableFrom(implClass.getClass())) {
                service = null;
                Logger.error(implClass + " is NOT extended from BaseMgr");
                return null;
            }
            // Requires a public constructor taking exactly one MgrFactory; without one this throws
            // NoSuchMethodException, which is caught below.
            Constructor<?> constructor = implClass.getConstructor(MgrFactory.class);
            // Passing this lets the new manager reach the factory's DbUtils and other services; if
            // the constructor throws or the class is not a BaseMgr, the exception is caught and
            // nothing is cached.
            service = (BaseMgr) constructor.newInstance(this);
            // Cached under the requested interface, not the implementation class, so later calls
            // must ask by the same key to get this instance.
            serviceMap.put(clazz, service);
            return (T) service;
        } catch (Exception e) {
            Logger.error(e);
        }

        // Reached only after an exception above; callers must handle a null service.
        Logger.error("unknown reason to here, will return null implementation for " + clazz);
        return null;
    }

    /**
     * Null when the factory was created without an auth manager.
     */
    public DbUtils getDbUtils() {
        return dbUtils;
    }
}
