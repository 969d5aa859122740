// Part of the platform stand-in for tests and the start example: the user's own part (profile edits, registration,
// password recovery, joining a class, notices read, feedback) and the mall account (balance, vouchers, history,
// orders). The SMS/email senders and the pay services are outside services: verify codes are kept in `codes`
// (and printed), and paying answers unpaid unless a test sets `paid`. Activation codes are purchase keys: every
// code is refused.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class MineArea {

    /** Address (mobile or email) -> the last verify code sent to it. */
    public final Map<String, String> codes = new HashMap<>();
    /** "uid:noticeId" of notices marked read. */
    public final Set<String> readNotices = new HashSet<>();
    public final List<String> feedbacks = new ArrayList<>();
    /** Orders of all users: orderNo, uid, goodsId, goodsName, orderAmount, status (0 unpaid, 1 paid, 2 cancelled), createTime, recharge. */
    public final List<JSONObject> orders = new ArrayList<>();
    /** Set only by tests: the pay services then answer paid (21 Alipay, 31 WeChat). */
    public boolean paid;
    private final JSONArray classes;
    private final JSONArray goods;
    private final JSONArray accounts;
    private final SignInArea signIn;
    private final FileArea files;
    private final Random random = new Random();
    private int seq;

    MineArea(PlatformServer s) {
        JSONObject seed = s.data.object("mine.json");
        classes = seed.getJSONArray("classes");
        goods = seed.getJSONArray("goods");
        accounts = seed.getJSONArray("accounts");
        signIn = s.area(SignInArea.class);
        files = s.area(FileArea.class);
        s.api.on("/client/user/photo/update", this::photo);
        s.api.on("/client/user/gender/update", req -> set(req, "gender", req.intParam("gender", 0)));
        s.api.on("/client/user/realname/update", req -> set(req, "realname", req.param("realname")));
        s.api.on("/client/user/student-info/save", req -> set(req, "stuId", req.param("stuId")));
        s.api.on("/client/user/username/update", req -> set(req, "username", unused("username", req.param("username"))));
        s.api.on("/client/user/birth/update", req -> {
            req.user().put("birthYear", req.intParam("year", 0));
            req.user().put("birthMonth", req.intParam("month", 0));
            return set(req, "birthDay", req.intParam("day", 0));
        });
        s.api.on("/client/security/mobile/sendVerifyForChangeME", req -> send(address(req)));
        s.api.on("/client/security/mobile/verifyFroChangME", req -> {
            String field = req.param("email") != null ? "email" : "mobile";
            check(address(req), req.param("verifyCode"));
            return set(req, field, unused(field, address(req)));
        });
        s.api.on("/client/security/password/changePassword", req -> {
            if (!req.user().getString("password").equals(req.param("oldPassword"))) {
                throw Reply.of(-1, "原密码错误", null);
            }
            return set(req, "password", req.param("newPassword"));
        });
        s.api.on("/client/user/getclassinfo", req -> find(classes, "classCode", req.param("classCode"), "班级不存在"));
        s.api.on("/client/organ/approve/save", this::joinClass);
        s.api.on("/client/notice/reply/save", req -> {
            readNotices.add(req.uid() + ":" + req.param("noticeId"));
            return Reply.of(0, "已读", null);
        });
        s.api.on("/manage/userfeedback/save", req -> {
            feedbacks.add(req.param("content"));
            return Reply.of(0, "感谢您的反馈", null);
        });
        s.api.on("/front/user/mobile/verify", req -> send(unused("mobile", req.param("mobile"))));
        s.api.on("/front/user/email/verify", req -> send(unused("email", req.param("email"))));
        s.api.on("/front/user/register", this::register);
        s.api.on("/front/user/security/sendverify_v2", req -> send(userOf(req.param("account")).getString(
                req.intParam("type", 2) == 1 ? "email" : "mobile")));
        s.api.on("/front/user/security/verify", req -> check(req.param("account"), req.param("verifyCode")));
        s.api.on("/front/user/security/password/update", req -> {
            check(req.param("account"), req.param("verifyCode"));
            userOf(req.param("account")).put("password", req.param("password"));
            codes.remove(req.param("account"));
            return Reply.of(0, "密码已修改", null);
        });
        s.api.on("/client/account/my-balance", req -> account(req).getDoubleValue("balance"));
        s.api.on("/client/bonus/my-list", req -> account(req).getJSONArray("coupons"));
        s.api.on("/client/account/detail", req -> account(req).getJSONArray("transactions"));
        s.api.on("/client/order/list", req -> ordersOf(req.uid()));
        s.api.on("/client/order/order-cancel", req -> {
            unpaidOrder(req).put("status", 2);
            return Reply.of(0, "订单已取消", null);
        });
        s.api.on("/client/order/order-del", req -> {
            orders.remove(unpaidOrder(req));
            return Reply.of(0, "订单已删除", null);
        });
        s.api.on("/client/order/submit-init", req -> goodsOf(req));
        s.api.on("/client/order/submit", req -> {
            JSONObject g = find(goods, "goodsId", JSON.parseObject(req.param("data")).getIntValue("goodsId"), "商品不存在");
            return newOrder(req.uid(), g.getIntValue("goodsId"), g.getString("goodsName"), g.getDoubleValue("goodsPrice"));
        });
        s.api.on("/client/account/recharge-init", req -> {
            double money = Double.parseDouble(req.param("moneyAmount"));
            if (money <= 0) {
                throw Reply.of(-1, "充值金额无效", null);
            }
            return newOrder(req.uid(), 0, "账户充值", money);
        });
        s.api.on("/client/alipay/mobile-go", req -> pay(req, 21));
        s.api.on("/client/weixinpay/mobile-go", req -> pay(req, 31));
        s.api.on("/client/goods/goods-info", req -> Reply.of(-1, "激活码无效", null));
        s.api.on("/client/goods/active-book", req -> Reply.of(-1, "激活码无效", null));
    }

    private Object set(Req req, String field, Object value) {
        req.user().put(field, value);
        return Reply.of(0, "修改成功", null);
    }

    private Object photo(Req req) {
        if (req.files.isEmpty()) {
            throw Reply.of(-1, "没有上传文件", null);
        }
        Req.Part f = req.files.get(0);
        return set(req, "photoUrl", req.base() + files.put(f.fileName, f.contentType, f.bytes));
    }

    private Object joinClass(Req req) {
        JSONObject c = find(classes, "classId", req.intParam("classId", 0), "班级不存在");
        for (String k : new String[]{"organId", "organName", "classId", "className", "classCode"}) {
            req.user().put(k, c.get(k));
        }
        return Reply.of(0, "已加入" + c.getString("className"), null);
    }

    private Object register(Req req) {
        String account = req.param("account");
        check(account, req.param("verifyCode"));
        unused("username", req.param("username"));
        JSONObject u = new JSONObject(true);
        int uid = 0;
        for (int i = 0; i < signIn.users.size(); i++) {
            uid = Math.max(uid, signIn.users.getJSONObject(i).getIntValue("uid"));
        }
        u.put("uid", uid + 1);
        for (String k : new String[]{"realname", "photoUrl", "email", "mobile", "organName", "className", "classCode", "stuId"}) {
            u.put(k, "");
        }
        u.put("username", req.param("username"));
        u.put("password", req.param("password"));
        u.put("realname", req.param("username"));
        u.put("uuid", "u-" + req.param("username"));
        u.put("utype", 102);
        u.put(account.contains("@") ? "email" : "mobile", account);
        signIn.users.add(u);
        codes.remove(account);
        return Reply.of(0, "注册成功", null);
    }

    /** A new verify code for the address; the SMS/email service is outside, so it is only kept and printed. */
    private Object send(String address) {
        if (address == null || address.isEmpty()) {
            throw Reply.of(-1, "请填写手机号或邮箱", null);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(address, code);
        System.out.println("stand-in: verify code for " + address + " is " + code);
        return Reply.of(0, "验证码已发送", null);
    }

    private Object check(String address, String code) {
        if (code == null || !code.equals(codes.get(address))) {
            throw Reply.of(-1, "验证码错误", null);
        }
        return Reply.of(0, "验证通过", null);
    }

    private static String address(Req req) {
        return req.param("email") != null ? req.param("email") : req.param("mobile");
    }

    /** The value itself, unless a user already has it in that field. */
    private String unused(String field, String value) {
        for (int i = 0; i < signIn.users.size(); i++) {
            if (value != null && value.equals(signIn.users.getJSONObject(i).getString(field))) {
                throw Reply.of(-1, "已被占用：" + value, null);
            }
        }
        return value;
    }

    /** The user whose mobile or email is the account. */
    private JSONObject userOf(String account) {
        for (int i = 0; i < signIn.users.size(); i++) {
            JSONObject u = signIn.users.getJSONObject(i);
            if (account != null && !account.isEmpty() && (account.equals(u.getString("mobile")) || account.equals(u.getString("email")))) {
                return u;
            }
        }
        throw Reply.of(-1, "该账号未注册", null);
    }

    private static JSONObject find(JSONArray array, String field, Object value, String missing) {
        for (int i = 0; i < array.size(); i++) {
            if (String.valueOf(value).equals(array.getJSONObject(i).getString(field))) {
                return array.getJSONObject(i);
            }
        }
        throw Reply.of(-1, missing, null);
    }

    private JSONObject goodsOf(Req req) {
        String batchId = req.param("batchId");
        return batchId != null && !batchId.isEmpty() ? find(goods, "batchId", batchId, "商品不存在")
                : find(goods, "goodsId", req.param("goodsId"), "商品不存在");
    }

    private JSONObject account(Req req) {
        for (int i = 0; i < accounts.size(); i++) {
            if (accounts.getJSONObject(i).getIntValue("uid") == req.uid()) {
                return accounts.getJSONObject(i);
            }
        }
        JSONObject a = new JSONObject(true);
        a.put("uid", req.uid());
        a.put("balance", 0.0);
        a.put("coupons", new JSONArray());
        a.put("transactions", new JSONArray());
        accounts.add(a);
        return a;
    }

    private List<JSONObject> ordersOf(int uid) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : orders) {
            if (o.getIntValue("uid") == uid) {
                list.add(o);
            }
        }
        return list;
    }

    private JSONObject newOrder(int uid, int goodsId, String goodsName, double amount) {
        JSONObject o = new JSONObject(true);
        o.put("orderNo", "NO" + System.currentTimeMillis() + (++seq));
        o.put("uid", uid);
        o.put("goodsId", goodsId);
        o.put("goodsName", goodsName);
        o.put("orderAmount", amount);
        o.put("status", 0);
        o.put("createTime", System.currentTimeMillis());
        orders.add(o);
        return o;
    }

    private JSONObject unpaidOrder(Req req) {
        for (JSONObject o : ordersOf(req.uid())) {
            if (o.getString("orderNo").equals(req.param("orderNo"))) {
                if (o.getIntValue("status") == 1) {
                    throw Reply.of(-1, "订单已支付", null);
                }
                return o;
            }
        }
        throw Reply.of(-1, "订单不存在", null);
    }

    /** Unpaid unless a test set `paid`; then the order is paid and the account gets its history entry. */
    private Object pay(Req req, int paidCode) {
        JSONObject o = unpaidOrder(req);
        if (!paid || o.getIntValue("status") != 0) {
            return Reply.of(0, "未支付", null);
        }
        o.put("status", 1);
        JSONObject a = account(req);
        boolean recharge = o.getIntValue("goodsId") == 0;
        if (recharge) {
            a.put("balance", a.getDoubleValue("balance") + o.getDoubleValue("orderAmount"));
        }
        JSONObject t = new JSONObject(true);
        t.put("transId", a.getJSONArray("transactions").size() + 1);
        t.put("remark", o.getString("goodsName"));
        t.put("amount", recharge ? o.getDoubleValue("orderAmount") : -o.getDoubleValue("orderAmount"));
        t.put("time", System.currentTimeMillis());
        a.getJSONArray("transactions").add(t);
        return Reply.of(paidCode, "支付成功", null);
    }
}
