/*
 * Applies a pushed purchase result to a locally stored book and decides whether a book or chapter
 * counts as bought. onBuyResult changes the BookInfo in place and reports whether it changed it,
 * leaving storage to the caller. hasBuy reads back the same flag, valid and date fields, comparing
 * end dates against NTP-corrected time.
 */
package com.up366.logic.mine.logic.account.buystate;

import com.up366.common.log.Logger;
import com.up366.logic.common.utils.TimeUtils;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.flipbook.db.ChapterInfo;
import com.up366.pay.eventbus.BuyResult;

public class BuyStateUtil {

    /**
     * 推送购买数据后，更新本地数据库信息
     */
    public static boolean onBuyResult(BookInfo info, BuyResult e) {
        boolean flipBookBuyStatus = false;
        // Only codes 21 and 31 update anything. Every other code returns false and leaves the book
        // untouched.
        switch (e.getCode()) {
            case 21:
            case 31: {
                if (info == null) {
                    Logger.info("BuyResult book : info == null || flipbook == null");
                    return flipBookBuyStatus;
                }
                // The result must carry spid "9" or "11" and the same product id as the book
                // before the book is marked bought.
                if("9".equals(e.getSpid()) || "11".equals(e.getSpid()))
                {
                    if (info.getProductId() == e.getProductId()) {
                        flipBookBuyStatus = true;
                        info.setFlag(1); // 已经购买的书，flag设置为1
                        info.setValid(1); // 是否购买成功，根据支付结果设置为valid
                        if(info.getValidTime() > 0){
                            // Days are turned into milliseconds in long arithmetic. For example,
                            // 30 days gives 30 × 86,400,000 = 2,592,000,000 ms, which would
                            // overflow an int. A valid time of 0 or less sets no dates.
                            long endTime = TimeUtils.getCurrentTimeNtpInMillis()  + info.getValidTime() * 24L * 3600L * 1000L;
                            info.setEndDate(endTime);
                            info.setStartTime(TimeUtils.getCurrentTimeNtpInMillis());
                            info.setEndTime(endTime);
                        }
                    }
                    else
                    {
                        Logger.info("BuyResult book : flipbook.getProductId() != info.getProductId()");
                    }
                }
                else
                {
                    Logger.info("BuyResult book : Product.FLIPBOOK_SPID.equals(info.getSpid()) = false");
                }
            }
            break;

        }
        return flipBookBuyStatus;
    }

    public static boolean hasBuy(BookInfo bookInfo) {
        boolean bbuy = false;
        // flag 3 and valid 0 mean the book is not usable as bought
        if (bookInfo.getFlag() != 3 && bookInfo.getValid() != 0) {
            // A negative valid time means the purchase never expires, so the end date is ignored.
            if(bookInfo.getValidTime() < 0){
                bbuy = true;
            }else{
                // An end date of 0 or less counts as bought. Otherwise the book stays bought up to
                // and including the end instant.
                long endTime = bookInfo.getEndDate();
                if (endTime <= 0) { // TODO 购买时，本地没有endTime为0还没更新
                    bbuy = true;
                }else {
                    long now = TimeUtils.getCurrentTimeNtpInMillis();
                    if (endTime >= now) {
                        bbuy = true;
                    } else {
                        bbuy = false;
                    }
                }
            }
        }
        return bbuy;
    }

    public static boolean hasBuy(BookInfo bookInfo,ChapterInfo chapterInfo) {
        // A free chapter (isFree 1) is readable even when the book itself is not bought.
        if((hasBuy(bookInfo) || chapterInfo.getIsFree() == 1))
            return true;
        else
            return false;
    }

}
