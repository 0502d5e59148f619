/*
 * Stand-in for the app's server: accounts (SMS codes, register, log in, passwords, phone, profile,
 * identity and supplier checks, avatar upload, WeChat bind and the WeChat access_token call) and
 * the home page's settings, rankings and news.
 */
package com.pelnoro.stubserver;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import static com.pelnoro.stubserver.StubServer.*;

class AccountApi {
    private static final Random RANDOM = new Random();

    /** The fields of a user the app reads back (user/userinfo, message/userinfo). */
    private static final String[] PUBLIC = {"user_id", "user_name", "true_name", "nick_name", "avatar", "company_name",
            "user_type", "area_id", "openid", "is_check", "identity_zheng", "identity_fan", "supply_name", "supply_zheng",
            "supply_fan", "supply_license", "supply_auth", "is_supply_check", "isreceive", "issend", "amount",
            "order_money", "contacts", "c_phone", "address", "detail", "latitude", "longitude", "query_radius",
            "user_class", "order_rate", "cash_limit"};

    static void register(StubServer s) {
        s.routes.put("index/sms", r -> {
            String phone = r.aes("phone");
            if (!phone.matches("\\d{11}")) return fail("手机号码格式不对");
            String type = r.p("type");
            Row u = byPhone(s, phone);
            if ("1".equals(type) && u != null) return fail("该手机号已注册");
            if ("2".equals(type) && u != null) return fail("该手机号已被使用");
            if ("3".equals(type) && u == null) return fail("该手机号未注册");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            s.smsCodes.put(phone, code);
            System.out.println("SMS code for " + phone + ": " + code);
            return ok("验证码发送成功");
        });
        s.routes.put("index/reg", r -> {
            String phone = r.aes("username");
            String password = r.aes("password");
            if (!checkCode(s, phone, r.p("code"))) return fail("短信验证码不对");
            if (byPhone(s, phone) != null) return fail("该手机号已注册");
            if (password.length() < 6) return fail("密码格式不对");
            Row u = new Row();
            u.put("user_id", s.newId());
            u.put("user_name", phone);
            u.put("password", password);
            String type = r.p("usertype");
            u.put("user_type", type.isEmpty() ? "1" : type);
            u.put("area_id", r.p("areaid").isEmpty() ? "0" : r.p("areaid"));
            for (String f : Arrays.asList("true_name", "nick_name", "avatar", "company_name", "openid", "identity_zheng",
                    "identity_fan", "supply_name", "supply_zheng", "supply_fan", "supply_license", "supply_auth",
                    "contacts", "c_phone", "address", "detail", "latitude", "longitude")) {
                u.put(f, "");
            }
            u.put("is_check", "0");
            u.put("is_supply_check", "0");
            u.put("isreceive", "0");
            u.put("issend", "0");
            u.put("amount", "0.00");
            u.put("order_money", "0.00");
            u.put("query_radius", "50");
            u.put("user_class", "1");
            u.put("order_rate", "0");
            u.put("cash_limit", "0");
            u.put("add_time", now());
            s.users.put(u.s("user_id"), u);
            s.smsCodes.remove(phone);
            return loginAnswer(s, u, "注册成功");
        });
        s.routes.put("index/login", r -> {
            Row u = byPhone(s, r.aes("username"));
            if (u == null) return fail("该手机号未注册");
            if (!u.s("password").equals(r.aes("password"))) return fail("密码错误");
            return loginAnswer(s, u, "登录成功");
        });
        s.routes.put("index/forget_password", r -> {
            String phone = r.aes("username");
            Row u = byPhone(s, phone);
            if (u == null) return fail("该手机号未注册");
            if (!checkCode(s, phone, r.p("code"))) return fail("短信验证码不对");
            s.smsCodes.remove(phone);
            String forget = UUID.randomUUID().toString().replace("-", "");
            u.put("forget_code", forget);
            return ok("验证成功", forget);
        });
        s.routes.put("index/repassword", r -> {
            Row u = byPhone(s, r.aes("username"));
            if (u == null) return fail("该手机号未注册");
            if (u.s("forget_code").isEmpty() || !u.s("forget_code").equals(r.p("forget_code"))) return fail("验证已失效，请重新获取验证码");
            String password = r.aes("password");
            if (password.length() < 6) return fail("密码格式不对");
            u.put("password", password);
            u.remove("forget_code");
            return ok("密码重置成功", "");
        });
        s.auth("user/pwd", r -> {
            if (!r.user.s("password").equals(r.aes("old_password"))) return fail("原密码错误");
            String password = r.aes("new_password");
            if (password.length() < 6) return fail("密码格式不对");
            r.user.put("password", password);
            return ok("密码修改成功");
        });
        s.auth("user/editphone", r -> {
            String phone = r.aes("phone");
            if (!checkCode(s, phone, r.p("code"))) return fail("短信验证码不对");
            if (byPhone(s, phone) != null) return fail("该手机号已被使用");
            s.smsCodes.remove(phone);
            r.user.put("user_name", phone);
            return ok("手机号修改成功", phone);
        });
        s.auth("user/userinfo", r -> ok("获取成功", publicView(r.user)));
        s.auth("message/userinfo", r -> {
            Row u = s.users.get(r.p("user_id"));
            return u == null ? fail("用户不存在") : ok("获取成功", publicView(u));
        });
        s.auth("user/editnick", r -> {
            if (r.p("nick_name").trim().isEmpty()) return fail("请输入昵称");
            r.user.put("nick_name", r.p("nick_name").trim());
            return ok("修改成功");
        });
        s.auth("user/edituser", r -> {
            if (r.params.containsKey("true_name")) r.user.put("true_name", r.p("true_name"));
            if (r.params.containsKey("company_name")) r.user.put("company_name", r.p("company_name"));
            return ok("修改成功", publicView(r.user));
        });
        // Identity photos are checked by the platform's staff; the stand-in passes them at once.
        s.auth("user/identity", r -> {
            if (!r.has("identity_zheng") || !r.has("identity_fan")) return fail("请上传身份证正反面照片");
            r.user.put("identity_zheng", r.p("identity_zheng"));
            r.user.put("identity_fan", r.p("identity_fan"));
            r.user.put("is_check", r.user.s("true_name").isEmpty() ? "2" : "1");
            return ok("提交成功", publicView(r.user));
        });
        s.auth("user/supply_identity", r -> {
            for (String f : Arrays.asList("supply_name", "supply_license")) {
                if (!r.has(f)) return fail("请填写完整的认证信息");
            }
            for (String f : Arrays.asList("supply_name", "supply_zheng", "supply_fan", "supply_license", "supply_auth")) {
                r.user.put(f, r.p(f));
            }
            r.user.put("is_supply_check", "1");
            return ok("提交成功");
        });
        // type 1: the file is the user's new avatar; otherwise it is only stored. Its name under
        // /website/images/ comes back as result (the callers save it or add the images base).
        s.auth("user/upload", r -> {
            if (r.files.isEmpty()) return fail("请选择文件");
            String name = s.store(r.files.get(0), "images");
            if ("1".equals(r.p("type"))) r.user.put("avatar", name);
            return ok("上传成功", name);
        });
        s.auth("user/wechatbind", r -> {
            if (!r.has("openid")) return fail("微信授权失败");
            r.user.put("openid", r.p("openid"));
            return ok("绑定成功");
        });
        s.auth("user/wechatnobind", r -> {
            if (r.user.s("openid").isEmpty()) return fail("尚未绑定微信");
            r.user.put("openid", "");
            return ok("解绑成功");
        });
        // worker switches: receiving orders and being assigned orders
        s.auth("worker/receive", r -> {
            if (!"1".equals(r.user.s("is_check"))) return fail("请先完成实名认证");
            r.user.put("isreceive", "1");
            return ok("开始接单");
        });
        s.auth("worker/noreceive", r -> {
            r.user.put("isreceive", "0");
            return ok("已停止接单");
        });
        s.auth("worker/issend", r -> {
            r.user.put("issend", r.has("issend") ? r.p("issend") : ("0".equals(r.user.s("issend")) ? "1" : "0"));
            return ok("设置成功");
        });

        // ---- settings, pages, home ----
        Row set = settings();
        s.table("settings").put("1", set);
        s.routes.put("index/set", r -> ok("获取成功", set));
        s.routes.put("order/set", r -> ok("获取成功", set));
        s.routes.put("index/roll", r -> {
            // type 1 (the home banner) when none is sent; 2 cases, 3 the home picture, 4 downloads
            String type = r.has("type") ? r.p("type") : "1";
            List<Row> out = new ArrayList<>();
            for (Row b : s.rows("roll")) if (type.equals(b.s("type"))) out.add(b);
            return ok("获取成功", out);
        });
        s.routes.put("index/dynamic", r -> ok("获取成功", news(s, "")));
        s.routes.put("worker/dynamic", r -> ok("获取成功", news(s, "1")));
        s.routes.put("index/rank", r -> {
            // type 1: bosses by orders published; type 2: workers by orders finished
            boolean boss = !"2".equals(r.p("type"));
            List<Row> info = new ArrayList<>();
            for (Row u : s.users.values()) {
                if (!u.s("user_type").equals(boss ? "1" : "2")) continue;
                int n = 0;
                for (Row o : s.table("orders").values()) {
                    if (boss ? u.s("user_id").equals(o.s("boss_id"))
                            : u.s("user_id").equals(o.s("worker_id")) && "6".equals(o.s("order_status")) && !"1".equals(o.s("is_cancel"))) n++;
                }
                if (n > 0) info.add(new Row().with("user_id", u.s("user_id")).with("nick_name", u.s("nick_name"))
                        .with("true_name", u.s("true_name")).with("avatar", url(IMAGES, u.s("avatar"))).with("count", String.valueOf(n)));
            }
            info.sort((a, b) -> Integer.parseInt(b.s("count")) - Integer.parseInt(a.s("count")));
            // info_1: the top three (the podium); info_2: the rest, from rank 4 on
            Row res = new Row().with("info_1", new ArrayList<>(info.subList(0, Math.min(3, info.size()))))
                    .with("info_2", new ArrayList<>(info.subList(Math.min(3, info.size()), info.size())))
                    .with("reward_desc", set.s("reward_desc"));
            return ok("获取成功", res);
        });
        s.routes.put("index/userprot", r -> page("用户协议", "使用本平台即表示您同意平台的用户协议。"));
        s.routes.put("index/exemption", r -> page("免责声明", "平台仅提供信息发布服务，交易双方自行负责。"));
        s.routes.put("index/h5", r -> page("分享", "吊篮维修平台"));
    }

    /** The answer of reg.html and login: {status, msg, user_info} with a new token. */
    private static Row loginAnswer(StubServer s, Row u, String msg) {
        String token = UUID.randomUUID().toString().replace("-", "");
        s.tokens.put(token, u.s("user_id"));
        Row info = publicView(u);
        info.put("login_token", token);
        info.put("token", token);
        info.put("expired", String.valueOf(System.currentTimeMillis() / 1000 + 7 * 24 * 3600));
        return ok(msg).with("user_info", info).with("result", info);
    }

    /** The user's pictures (stored as names) are given under the images base ManufacturerAuthActivity cuts off. */
    private static final List<String> PICTURES = Arrays.asList("avatar", "identity_zheng", "identity_fan", "supply_zheng",
            "supply_fan", "supply_license", "supply_auth");

    static Row publicView(Row u) {
        Row v = new Row();
        for (String f : PUBLIC) v.put(f, PICTURES.contains(f) ? url(IMAGES, u.s(f)) : u.s(f));
        return v;
    }

    static Row byPhone(StubServer s, String phone) {
        for (Row u : s.users.values()) if (u.s("user_name").equals(phone)) return u;
        return null;
    }

    private static boolean checkCode(StubServer s, String phone, String code) {
        String want = s.smsCodes.get(phone);
        return want != null && want.equals(code);
    }

    /** News lines: the latest orders published and taken. */
    private static List<String> news(StubServer s, String forWorker) {
        List<String> out = new ArrayList<>();
        for (Row o : s.rows("orders")) {
            String where = o.s("address");
            if (!o.s("worker_id").isEmpty()) out.add(o.s("accept_time") + " " + where + " 的订单已被接单");
            else if (!"0".equals(o.s("order_status"))) out.add(o.s("add_time") + " " + where + " 发布了新订单");
            if (out.size() >= 10) break;
        }
        return out;
    }

    /** The WeChat oauth2 access_token stand-in: an openid derived from the code. */
    static Row weChatToken(StubServer.Req r) throws Exception {
        // Any non-empty code passes and no appid or secret is checked, whereas WeChat rejects a
        // code it did not issue or one already used.
        String code = r.p("code");
        if (code.isEmpty()) return new Row().with("errcode", 40029).with("errmsg", "invalid code");
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        StringBuilder hex = new StringBuilder();
        for (byte b : md.digest(code.getBytes("UTF-8"))) hex.append(String.format("%02x", b));
        // The openid here depends on the code, so each new code gives a new openid, while WeChat
        // gives one user the same openid for an app every time.
        String openid = "o" + hex.substring(0, 27);
        return new Row().with("access_token", "at_" + hex.substring(0, 32)).with("expires_in", 7200)
                .with("refresh_token", "rt_" + hex.substring(8, 40)).with("openid", openid).with("scope", "snsapi_userinfo");
    }

    private static String page(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + text + "</p></body></html>";
    }

    /** The platform's configuration (MoneyInfo). */
    private static Row settings() {
        Row set = new Row();
        set.put("home_img", "0");
        set.put("low_price_order_before", "0");
        set.put("low_price_order_after", "1");
        set.put("low_price_delay_before", "1");
        set.put("low_price_delay_after", "2");
        set.put("delay_price", "10");
        set.put("single_cash_limit", "1000");
        set.put("single_cash_min", "1000");
        set.put("two_in_price", "13");
        set.put("two_out_price", "12");
        set.put("cost_prop", "13");
        set.put("cash_prop", "22");
        set.put("user_customer", "");
        set.put("roll_time", "3");
        set.put("switch_case", "1");
        set.put("cash_desc", "");
        set.put("reward_desc", "");
        set.put("order_money", "200");
        set.put("open_pay_type", Arrays.asList("1", "2", "3"));
        List<Row> jobs = new ArrayList<>();
        String[] names = {"不限", "1年以下", "1-3年", "3-5年", "5年以上"};
        for (int i = 0; i < names.length; i++) jobs.add(new Row().with("id", String.valueOf(i)).with("name", names[i]));
        set.put("set_job", jobs);
        return set;
    }
}
