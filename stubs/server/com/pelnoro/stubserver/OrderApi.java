/*
 * Stand-in for the app's server: repair orders and everything that moves them (publish, pay from
 * the balance, WeChat/Alipay payment requests, assign, accept, field feedback, added costs,
 * cannot-repair, record, finish, cancel), the per-status counters, balances and income records,
 * the boss's "my workers" book and sites.
 *
 * order_status, as the app's tabs read it: 0 unpaid (pay-first), 1 waiting for a worker,
 * 2 accepted, 3 waiting for the boss (added cost or cannot-repair request), 4 repairing,
 * 5 waiting for the boss to confirm the work, 6 finished or cancelled (is_cancel 1).
 * pay_before_after: 1 pay first, 2 pay later.
 */
package com.pelnoro.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.pelnoro.stubserver.StubServer.*;

class OrderApi {
    /** How long (seconds) a new order is shown with a countdown on the worker's map. */
    static final long DOWN = 1800;

    static void register(StubServer s) {
        Map<String, Row> orders = s.table("orders");
        seedReasons(s);

        Handler add = r -> {
            Row o = newOrder(s, r, r.route.startsWith("order/appoint") ? "2" : "1");
            if (o == null) return fail("请填写完整的订单信息");
            double low = num(s.table("settings").get("1").s("2".equals(o.s("type")) ? "low_price_delay_after" : "low_price_order_after"));
            if (o.d("order_money") < low) return fail("单笔订单价格不能小于" + low + "元");
            orders.put(o.s("order_id"), o);
            if (o.s("build_id").isEmpty()) {
                // the order's site joins the boss's sites (SiteListActivity), one per address
                Row b = null;
                for (Row x : s.table("builds").values())
                    if (r.uid().equals(x.s("boss_id")) && x.s("address").equals(o.s("address"))) b = x;
                if (b == null) {
                    b = new Row().with("build_id", s.newId()).with("boss_id", r.uid()).with("name", o.s("address")).with("num", o.s("equipment"));
                    b.put("add_time", now());
                    s.table("builds").put(b.s("build_id"), b);
                }
                for (String f : Arrays.asList("address", "contacts", "c_phone", "detail", "latitude", "longitude")) b.put(f, o.s(f));
                o.put("build_id", b.s("build_id"));
            }
            r.user.put("contacts", o.s("contacts"));
            r.user.put("c_phone", o.s("c_phone"));
            r.user.put("address", o.s("address"));
            r.user.put("detail", o.s("detail"));
            r.user.put("latitude", o.s("latitude"));
            r.user.put("longitude", o.s("longitude"));
            return ok("发布成功", Integer.parseInt(o.s("order_id"))).with("order_id", o.s("order_id"));
        };
        s.auth("order/add", add);
        s.auth("order/appoint", add);

        s.auth("order/detail", r -> {
            Row o = orders.get(r.p("order_id"));
            return o == null ? fail("订单不存在") : ok("获取成功", view(o)).with("info", legacy(o));
        });
        s.auth("order/ordernum", r -> {
            boolean worker = "2".equals(r.p("type"));
            int[] counts = new int[8];
            for (Row o : orders.values()) {
                if (!r.uid().equals(o.s(worker ? "worker_id" : "boss_id"))) continue;
                counts[Integer.parseInt(o.s("order_status"))]++;
                if (worker && "1".equals(o.s("is_assign"))) counts[7]++;
            }
            List<Row> out = new ArrayList<>();
            for (int i = 0; i < 7; i++) out.add(new Row().with("order_status", i).with("count", String.valueOf(counts[i])));
            if (counts[7] > 0) out.add(new Row().with("order_status", 7).with("count", String.valueOf(counts[7])));
            return ok("获取成功", out);
        });
        s.auth("order/order_newstatus", r -> {
            for (Row o : s.rows("orders")) if (r.uid().equals(o.s("boss_id"))) return ok("获取成功", o.s("order_status"));
            return fail("暂无订单");
        });
        s.auth("boss/list", r -> {
            List<Row> out = new ArrayList<>();
            for (Row o : s.rows("orders"))
                if (r.uid().equals(o.s("boss_id")) && o.s("order_status").equals(r.p("status"))) out.add(view(o));
            return ok("获取成功", page(out, r.i("page", 1)));
        });
        s.auth("worker/list", r -> {
            List<Row> out = new ArrayList<>();
            for (Row o : s.rows("orders"))
                if (r.uid().equals(o.s("worker_id")) && o.s("order_status").equals(r.p("status"))) {
                    if ("2".equals(r.p("status"))) o.put("is_assign", "0");
                    out.add(view(o));
                }
            return ok("获取成功", page(out, r.i("page", 1)));
        });
        // open orders around the worker: sort 1 newest first, 2 nearest first; type ""/1/2
        s.auth("worker/index", r -> {
            double lat = num(r.p("latitude")), lng = num(r.p("longitude"));
            keepPosition(r, orders);
            List<Row> out = new ArrayList<>();
            for (Row o : s.rows("orders")) {
                if (!open(o) || !o.s("worker_id").isEmpty()) continue;
                if (r.has("type") && !r.p("type").equals(o.s("type"))) continue;
                Row v = view(o);
                v.put("distance", String.format(java.util.Locale.US, "%.1f", distanceKm(lat, lng, o.d("latitude"), o.d("longitude"))));
                out.add(v);
            }
            if ("2".equals(r.p("sort"))) out.sort(Comparator.comparingDouble(v -> num(v.s("distance"))));
            return ok("获取成功", out);
        });
        // each new position of the worker (GPSService), kept as worker/index keeps it
        s.auth("worker/location", r -> {
            keepPosition(r, orders);
            return ok("上传成功");
        });

        // ---- the boss ----
        s.auth("boss/assignuser", r -> {
            List<Row> out = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            for (Row a : s.table("address").values()) {
                if (!r.uid().equals(a.s("boss_id"))) continue;
                Row w = AccountApi.byPhone(s, a.s("user_name"));
                if (w != null && "2".equals(w.s("user_type")) && !seen.contains(w.s("user_id"))) {
                    String name = a.s("true_name").isEmpty() ? w.s("true_name") : a.s("true_name");
                    // key_word: the search box, matched against the name and the phone
                    if (!(name + " " + w.s("user_name")).contains(r.p("key_word"))) continue;
                    seen.add(w.s("user_id"));
                    out.add(new Row().with("user_id", w.s("user_id")).with("true_name", name)
                            .with("avatar", url(IMAGES, w.s("avatar"))).with("user_name", w.s("user_name")));
                }
            }
            return ok("获取成功").with("list", out);
        });
        s.auth("boss/send", r -> {
            Row o = own(s, r, "boss_id");
            Row w = s.users.get(r.p("accept_id"));
            if (o == null || w == null) return fail("订单或技师不存在");
            if (!open(o) && !"0".equals(o.s("order_status"))) return fail("该订单已被接单");
            take(o, w);
            o.put("is_assign", "1");
            if ("1".equals(o.s("order_status"))) o.put("order_status", "2");
            return ok("派单成功");
        });
        s.auth("boss/addprice", r -> {
            Row o = own(s, r, "boss_id");
            double raise = num(r.p("add_money"));
            if (o == null) return fail("订单不存在");
            if (raise <= 0) return fail("请添加价格");
            if (!"0".equals(o.s("pay_status"))) return fail("订单已支付，请在线支付加价");
            o.put("order_money", money(o.d("order_money") + raise));
            o.put("add_money", money(o.d("add_money") + raise));
            return ok("加价成功");
        });
        Handler cancel = r -> {
            Row o = own(s, r, "boss_id");
            if (o == null) return fail("订单不存在");
            int st = Integer.parseInt(o.s("order_status"));
            if (st > 2) return fail("订单维修中，不能取消");
            close(s, o, 0);
            return ok("订单已取消");
        };
        s.auth("boss/cancel", cancel);
        // type 1: the work is confirmed finished, the worker is paid; type 2: not finished
        s.auth("boss/repass", r -> {
            Row o = own(s, r, "boss_id");
            if (o == null || !"5".equals(o.s("order_status"))) return fail("订单状态已改变");
            if ("2".equals(r.p("type"))) {
                o.put("order_status", "4");
                o.put("isrepass", "2");
                return ok("已退回维修中");
            }
            if (!"1".equals(o.s("pay_status"))) return fail("请先支付订单");
            o.put("order_status", "6");
            o.put("isrepass", "1");
            o.put("finish_time", now());
            double pay = o.d("worker_money") + o.d("add_money") + o.d("after_add_price");
            credit(s, o.s("worker_id"), pay, "2", "1".equals(o.s("type")) ? "1" : "2", o);
            Row w = s.users.get(o.s("worker_id"));
            if (w != null) w.put("order_money", money(w.d("order_money") + pay));
            return ok("订单已完成");
        });
        // answer to a cannot-repair request: type 1 agree (order closed), type 2 refuse
        s.auth("boss/pass", r -> {
            Row o = own(s, r, "boss_id");
            if (o == null || !"0".equals(o.s("isrepair"))) return fail("订单状态已改变");
            if ("2".equals(r.p("type"))) {
                o.put("isrepair", "2");
                o.put("order_status", o.s("prev_status"));
                return ok("已拒绝终止维修");
            }
            close(s, o, o.d("repair_money"));
            return ok("已同意终止维修");
        });
        s.auth("boss/noaddprice", r -> {
            Row o = own(s, r, "boss_id");
            if (o == null) return fail("订单不存在");
            Row p = pendingParts(o);
            if (p == null) return fail("没有待确认的费用");
            p.put("parts_status", "2");
            o.put("order_status", o.s("prev_status"));
            return ok("已拒绝");
        });
        s.auth("boss/phonetimes", r -> {
            r.user.put("phone_times", String.valueOf((int) r.user.d("phone_times") + 1));
            return ok("ok");
        });

        // ---- paying: from the balance here; WeChat and Alipay get a payment request ----
        s.auth("order/payment", r -> {
            Row o = orders.get(r.p("order_id"));
            if (o == null || !r.uid().equals(o.s("boss_id"))) return fail("订单不存在");
            double m = num(r.p("money"));
            if (m <= 0) return fail("支付金额不对");
            if (r.user.d("amount") < m) return fail("余额不足");
            String err = apply(s, o, r.p("type"), m, "5");
            if (err != null) return fail(err);
            credit(s, r.uid(), -m, "3", "1".equals(o.s("type")) ? "7" : "8", o);
            return ok("支付成功");
        });
        Handler payRequest = r -> {
            Row o = orders.get(r.p("order_id"));
            if (o == null || !r.uid().equals(o.s("boss_id"))) return fail("订单不存在");
            boolean wx = r.route.startsWith("weixin");
            String tradeNo = "P" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
            s.table("payments").put(tradeNo, new Row().with("trade_no", tradeNo).with("order_id", o.s("order_id"))
                    .with("money", r.p("money")).with("type", r.p("type")).with("channel", wx ? "weixin" : "alipay")
                    .with("paid", "0").with("add_time", now()));
            String data;
            if (wx) {
                JsonObject req = new JsonObject();
                req.addProperty("appid", "YOUR_WECHAT_APP_ID");
                req.addProperty("partnerid", "1900000000");
                req.addProperty("prepayid", "wx" + tradeNo);
                req.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
                req.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                req.addProperty("package", "Sign=WXPay");
                // The sign is only the hex hash code of the trade number, not the signature WeChat
                // Pay requires over these fields made with the merchant's API key, and the
                // prepayid is built here instead of coming from WeChat's order call, so the WeChat
                // SDK cannot complete a real payment with this request.
                req.addProperty("sign", Integer.toHexString(tradeNo.hashCode()).toUpperCase());
                data = req.toString();
            } else {
                // The sign is the trade number itself, not an RSA2 signature over the parameters
                // made with the app's private key as Alipay checks, so Alipay cannot accept this
                // order string as a real payment.
                data = "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&biz_content="
                        + java.net.URLEncoder.encode("{\"out_trade_no\":\"" + tradeNo + "\",\"total_amount\":\"" + r.p("money")
                        + "\",\"subject\":\"订单" + o.s("order_id") + "\"}", "UTF-8") + "&sign_type=RSA2&sign=" + tradeNo;
            }
            return ok("").with("type", wx ? 1 : 2).with("data", data);
        };
        s.auth("weixin/url", payRequest);
        s.auth("alipay/url", payRequest);
        s.auth("order/profit", r -> {
            List<Row> out = new ArrayList<>();
            boolean cash = "2".equals(r.p("type"));
            for (Row p : s.rows("profit"))
                if (r.uid().equals(p.s("uid")) && cash == "1".equals(p.s("revenue_type"))) out.add(p);
            return ok("获取成功", page(out, r.i("page", 1)));
        });
        // 提现 (WithdrawalActivity): the amount leaves the balance at once; the withdrawal record
        // (revenue_type 1, order/profit type 2) waits in review (state 1), as no one reviews here,
        // and the income list gets its 提现 row (amount_status 5). pay_type is the chosen method.
        s.auth("user/withdrawal", r -> {
            double m = num(r.p("amount"));
            if (m <= 0) return fail("请输入提现金额");
            if (r.user.d("amount") < m) return fail("余额不足");
            r.user.put("amount", money(r.user.d("amount") - m));
            String payNo = "TX" + s.newId();
            for (String revenueType : Arrays.asList("3", "1")) {
                String id = s.newId();
                s.table("profit").put(id, new Row().with("id", id).with("uid", r.uid()).with("revenue_type", revenueType)
                        .with("amount_status", "5").with("type", "5").with("price", money(m)).with("addtime", now())
                        .with("state", "1".equals(revenueType) ? "1" : "").with("order_id", "").with("pay_no", payNo)
                        .with("pay_type", r.p("type")).with("name", "提现").with("remark", ""));
            }
            return ok("提现申请已提交");
        });

        // ---- the worker ----
        Handler accept = r -> {
            Row o = orders.get(r.p("order_id"));
            if (o == null) return fail("订单不存在");
            // a worker takes it once verified; a boss takes it from the nearby orders (BossGetOrderActivity)
            if ("3".equals(r.user.s("user_type"))) return fail("只有维修技师和发单方可以接单");
            if ("2".equals(r.user.s("user_type")) && !"1".equals(r.user.s("is_check"))) return fail("请先完成实名认证");
            if (!open(o) || !o.s("worker_id").isEmpty()) return fail("该订单已被接单");
            take(o, r.user);
            o.put("order_status", "2");
            return ok("抢单成功");
        };
        s.auth("worker/accept", accept);
        s.auth("order/accept", accept);
        s.auth("worker/cancel", r -> {
            Row o = own(s, r, "worker_id");
            if (o == null) return fail("订单不存在").with("isreason", true);
            if (!"2".equals(o.s("order_status"))) return fail("订单维修中，不能取消").with("isreason", true);
            if (!r.has("cancel_reason")) return fail("请填写取消原因").with("isreason", false);
            for (String f : Arrays.asList("worker_id", "worker_name", "worker_username", "nick_name", "avatar", "accept_time")) o.put(f, "");
            o.put("is_assign", "0");
            o.put("cancel_reason", r.p("cancel_reason"));
            o.put("order_status", "1".equals(o.s("pay_before_after")) && !"1".equals(o.s("pay_status")) ? "0" : "1");
            return ok("取消成功").with("isreason", true);
        });
        s.auth("worker/order_remind", r -> {
            Row o = own(s, r, "worker_id");
            if (o == null) return fail("订单不存在");
            if ("1".equals(o.s("pay_status"))) return fail("订单已支付");
            FileMessageApi.notice(s, o.s("boss_id"), r.uid(), "订单" + o.s("order_id") + "的维修技师提醒您尽快支付订单。");
            return ok("已提醒发单方支付");
        });
        s.auth("worker/getreason", r -> ok("获取成功", new ArrayList<>(s.table("reasons").values())));
        // type 1: cannot repair (repair_id, repair_desc); type 2: field feedback before the work
        s.auth("worker/norepair", r -> {
            Row o = own(s, r, "worker_id");
            if (o == null) return fail("订单不存在");
            if ("1".equals(r.p("type"))) {
                Row reason = s.table("reasons").get(r.p("repair_id"));
                o.put("isrepair", "0");
                o.put("repair_money", reason == null ? "0" : reason.s("cost_price"));
                o.put("refuse_reason", r.p("repair_desc"));
                o.put("prev_status", o.s("order_status"));
                o.put("order_status", "3");
                return ok("提交成功，等待发单方确认");
            }
            if (!"2".equals(o.s("order_status")) && !"4".equals(o.s("order_status"))) return fail("订单状态已改变");
            o.put("problem", r.p("problem"));
            o.put("image", list(r.p("image")));
            o.put("video", list(r.p("video")));
            o.put("problem_time", now());
            o.put("order_status", "4");
            return ok("提交成功");
        });
        s.auth("worker/recomplete", r -> {
            Row o = own(s, r, "worker_id");
            if (o == null) return fail("订单不存在");
            // from 2 as well: OrderInfoDialog finishes an accepted order, and the order list
            // offers 维修过程描述 at every status
            if (!"2".equals(o.s("order_status")) && !"4".equals(o.s("order_status"))) return fail("订单状态已改变");
            o.put("reproblem", r.p("problem"));
            @SuppressWarnings("unchecked") List<Row> rec = (List<Row>) o.get("reimg_vid");
            rec.add(new Row().with("date", now()).with("img", list(r.p("image"))).with("vid", list(r.p("video"))));
            o.put("reproblem_time", now());
            o.put("isrepass", "0");
            o.put("order_status", "5");
            return ok("提交成功，等待发单方确认");
        });
        s.auth("worker/addprice", r -> {
            Row o = own(s, r, "worker_id");
            if (o == null) return fail("订单不存在");
            if (pendingParts(o) != null) return fail("已有待确认的费用");
            JsonArray arr;
            try {
                arr = new JsonParser().parse(r.p("arr")).getAsJsonArray();
            } catch (Exception e) {
                return fail("费用格式不对");
            }
            List<Row> info = new ArrayList<>();
            double sum = 0;
            for (JsonElement e : arr) {
                JsonObject c = e.getAsJsonObject();
                double price = c.has("price") ? num(c.get("price").getAsString()) : 0;
                if (price <= 0) return fail("请输入正确的金额");
                sum += price;
                info.add(new Row().with("order_id", o.s("order_id")).with("type", c.has("type") ? c.get("type").getAsString() : "1")
                        .with("price", money(price)).with("content", c.has("content") ? c.get("content").getAsString() : ""));
            }
            if (info.isEmpty()) return fail("请添加费用");
            @SuppressWarnings("unchecked") List<Row> parts = (List<Row>) o.get("parts");
            parts.add(new Row().with("parts_status", "3").with("parts_price", money(sum)).with("parts_info", info).with("add_time", now()));
            o.put("prev_status", o.s("order_status"));
            o.put("order_status", "3");
            return ok("提交成功，等待发单方确认");
        });

        // ---- the boss's "my workers" book ----
        Map<String, Row> book = s.table("address");
        s.auth("address/getusername", r -> {
            Row w = AccountApi.byPhone(s, r.p("phone"));
            if (w == null) return fail("该手机号未注册");
            // the avatar under the images base the app cuts off (AddMyWorkerActivity); empty when none
            return ok("获取成功", new Row().with("user_id", w.s("user_id")).with("true_name", w.s("true_name"))
                    .with("nick_name", w.s("nick_name")).with("avatar", url(IMAGES, w.s("avatar"))));
        });
        s.auth("address/add", r -> {
            if (!r.p("phone").matches("\\d{11}")) return fail("手机号码格式不对");
            for (Row a : book.values())
                if (r.uid().equals(a.s("boss_id")) && a.s("user_name").equals(r.p("phone"))) return fail("该技师已添加");
            Row a = new Row().with("id", s.newId()).with("boss_id", r.uid());
            editWorker(a, r);
            a.put("add_time", now());
            book.put(a.s("id"), a);
            return ok("添加成功");
        });
        s.auth("address/edit", r -> {
            Row a = book.get(r.p("address_id"));
            if (a == null || !r.uid().equals(a.s("boss_id"))) return fail("技师不存在");
            editWorker(a, r);
            return ok("修改成功");
        });
        s.auth("address/delete", r -> {
            Row a = book.get(r.p("address_id"));
            if (a == null || !r.uid().equals(a.s("boss_id"))) return fail("技师不存在");
            book.remove(a.s("id"));
            return ok("删除成功");
        });
        s.auth("address/list", r -> {
            List<Row> out = new ArrayList<>();
            for (Row a : s.rows("address")) {
                if (!r.uid().equals(a.s("boss_id"))) continue;
                Row v = new Row();
                v.putAll(a);
                // the avatar under the images base EditMyWorkerActivity cuts off before address/edit
                v.put("avatar", "http://apis.shops.example/website/images/" + a.s("avatar"));
                Row w = AccountApi.byPhone(s, a.s("user_name"));
                // 1: the boss's own entry (edited by hand), 0: a platform worker, shown with the platform's name
                v.put("is_system", w == null ? "1" : "0");
                v.put("auto_name", w == null ? "" : w.s("true_name"));
                v.put("auto_avatar", w == null ? "" : url(IMAGES, w.s("avatar")));
                v.put("nick_name", w == null ? "" : w.s("nick_name"));
                v.put("all_finish_num", String.valueOf((int) a.d("finish_num") + finished(s, r.uid(), w).size()));
                out.add(v);
            }
            return ok("获取成功", page(out, r.i("page", 1)));
        });
        s.auth("address/detail", r -> {
            Row a = book.get(r.p("address_id"));
            if (a == null || !r.uid().equals(a.s("boss_id"))) return fail("技师不存在");
            List<Row> out = new ArrayList<>();
            for (Row o : finished(s, r.uid(), AccountApi.byPhone(s, a.s("user_name"))))
                out.add(new Row().with("order_id", o.s("order_id")).with("address", o.s("address"))
                        .with("finish_time", o.s("finish_time")).with("type_desc", o.s("type_desc")));
            return ok("获取成功", page(out, r.i("page", 1)));
        });

        // ---- sites (build/*) ----
        Map<String, Row> builds = s.table("builds");
        s.auth("build/list", r -> {
            List<Row> out = new ArrayList<>();
            for (Row b : s.rows("builds")) if (r.uid().equals(b.s("boss_id"))) out.add(b);
            return ok("获取成功").with("list", out);
        });
        s.auth("build/add", r -> {
            if (!r.has("name") || !r.has("address")) return fail("请填写工地名称和地址");
            Row b = new Row().with("build_id", s.newId()).with("boss_id", r.uid());
            for (String f : Arrays.asList("name", "num", "longitude", "latitude", "address")) b.put(f, r.p(f));
            b.put("add_time", now());
            builds.put(b.s("build_id"), b);
            return ok("添加成功").with("build_id", b.s("build_id"));
        });
        s.auth("build/close", r -> {
            Row b = builds.get(r.p("id"));
            if (b == null || !r.uid().equals(b.s("boss_id"))) return fail("工地不存在");
            builds.remove(b.s("build_id"));
            return ok("删除成功");
        });

        // ---- the old (.html) boss screens: {status, state, msg, list/info/order_id} ----
        s.auth("order/list", r -> {
            List<Row> out = new ArrayList<>();
            for (Row o : s.rows("orders"))
                if (r.uid().equals(o.s("boss_id")) || r.uid().equals(o.s("worker_id"))) out.add(legacy(o));
            return ok("获取成功").with("list", out);
        });
    }

    /** What a payment of m does to the order (type 1 the order, 2 a raise, 3 the added costs); an error or null. */
    static String apply(StubServer s, Row o, String type, double m, String payType) {
        if ("3".equals(type)) {
            Row p = pendingParts(o);
            if (p == null) return "没有待支付的费用";
            p.put("parts_status", "1");
            o.put("after_add_price", money(o.d("after_add_price") + m));
            o.put("order_status", o.s("prev_status"));
        } else if ("2".equals(type)) {
            o.put("add_money", money(o.d("add_money") + m));
        } else {
            if ("1".equals(o.s("pay_status"))) return "订单已支付";
            o.put("pay_status", "1");
            o.put("pay_type", payType);
            o.put("pay_time", now());
            if ("0".equals(o.s("order_status"))) o.put("order_status", o.s("worker_id").isEmpty() ? "1" : "2");
        }
        o.put("paid", money(o.d("paid") + m));
        return null;
    }

    /** An order as the old (.html) screens read it: numbers where they parse numbers. */
    static Row legacy(Row o) {
        Row v = view(o);
        for (String f : Arrays.asList("order_id", "order_status", "pay_status", "pay_type", "latitude", "longitude", "is_urgent",
                "build_id", "money", "extra_money", "work_status", "type", "is_cancel", "is_back")) {
            if (v.s(f).isEmpty()) v.put(f, "0");
        }
        v.put("money", o.s("order_money"));
        v.put("contact_phone", o.s("c_phone"));
        v.put("order_time", o.s("add_time"));
        v.put("remark", o.s("order_remark"));
        return v;
    }

    private static Row newOrder(StubServer s, StubServer.Req r, String type) {
        String money = r.has("money") ? r.p("money") : "";
        Row build = s.table("builds").get(r.p("build_id"));
        if (build != null && !r.has("address")) {
            for (String f : Arrays.asList("address", "longitude", "latitude")) r.params.put(f, build.s(f));
        }
        if (money.isEmpty() || !r.has("address") || !r.has("equipment")) return null;
        Row o = new Row();
        o.put("order_id", s.newId());
        o.put("type", type);
        o.put("type_desc", "1".equals(type) ? "吊篮维修" : "预约调试");
        o.put("boss_id", r.uid());
        o.put("boss_name", r.user.s("true_name").isEmpty() ? r.user.s("nick_name") : r.user.s("true_name"));
        o.put("build_id", r.p("build_id"));
        o.put("equipment", r.p("equipment"));
        o.put("order_money", money(num(money)));
        double cut = num(s.table("settings").get("1").s("cash_prop"));
        o.put("worker_money", money(num(money) * (100 - cut) / 100));
        for (String f : Arrays.asList("contacts", "c_phone", "a_phone", "detail", "address", "longitude", "latitude")) o.put(f, r.p(f));
        o.put("applicant", r.p("contacts"));
        o.put("build_name", r.p("address"));
        o.put("reserve_time", r.p("reserve"));
        o.put("order_remark", r.p("remark"));
        String pba = r.p("pay_before_after").isEmpty() ? "1" : r.p("pay_before_after");
        o.put("pay_before_after", pba);
        o.put("order_status", "1".equals(pba) ? "0" : "1");
        o.put("pay_status", "0");
        o.put("pay_type", "");
        o.put("pay_time", "");
        o.put("paid", "0.00");
        o.put("add_money", "0.00");
        o.put("after_add_price", "0.00");
        o.put("extra_money", "0.00");
        o.put("repair_money", "0");
        for (String f : Arrays.asList("worker_id", "worker_name", "worker_username", "nick_name", "avatar", "accept_time",
                "problem_time", "reproblem_time", "cancel_time", "finish_time", "problem", "reproblem", "refuse_reason",
                "w_latitude", "w_longitude", "w_location_time", "cancel_reason", "prev_status")) o.put(f, "");
        o.put("isrepair", "1");
        o.put("isrepass", "0");
        o.put("is_appeal", "0");
        o.put("is_cancel", "0");
        o.put("is_back", "0");
        o.put("is_assign", "0");
        o.put("work_status", "0");
        o.put("image", new ArrayList<String>());
        o.put("video", new ArrayList<String>());
        o.put("reimg_vid", new ArrayList<Row>());
        o.put("parts", new ArrayList<Row>());
        o.put("add_time", now());
        o.put("add_ts", System.currentTimeMillis() / 1000);
        return o;
    }

    /** An order as the lists and details show it, with its countdown. */
    static Row view(Row o) {
        Row v = new Row();
        v.putAll(o);
        long ts = o.get("add_ts") instanceof Long ? (Long) o.get("add_ts") : 0L;
        v.put("remain_time", System.currentTimeMillis() / 1000 - ts);
        v.put("down", DOWN);
        v.remove("add_ts");
        // the stored names as URLs under the images / video bases
        v.put("image", urls(IMAGES, o.get("image")));
        v.put("video", urls(VIDEO, o.get("video")));
        v.put("avatar", url(IMAGES, o.s("avatar")));
        List<Row> records = new ArrayList<>();
        for (Object x : (List<?>) o.get("reimg_vid")) {
            Row rec = new Row();
            rec.putAll((Row) x);
            rec.put("img", urls(IMAGES, rec.get("img")));
            rec.put("vid", urls(VIDEO, rec.get("vid")));
            records.add(rec);
        }
        v.put("reimg_vid", records);
        return v;
    }

    static boolean open(Row o) {
        String st = o.s("order_status");
        return "1".equals(st) || ("0".equals(st) && "2".equals(o.s("pay_before_after")));
    }

    private static void take(Row o, Row w) {
        o.put("worker_id", w.s("user_id"));
        o.put("worker_name", w.s("true_name"));
        o.put("worker_username", w.s("user_name"));
        o.put("nick_name", w.s("nick_name"));
        o.put("avatar", w.s("avatar"));
        o.put("w_latitude", w.s("latitude"));
        o.put("w_longitude", w.s("longitude"));
        o.put("accept_time", now());
    }

    /** The order named by order_id when the caller is its boss / worker. */
    private static Row own(StubServer s, StubServer.Req r, String who) {
        Row o = s.table("orders").get(r.p("order_id"));
        return o != null && r.uid().equals(o.s(who)) ? o : null;
    }

    @SuppressWarnings("unchecked")
    private static Row pendingParts(Row o) {
        for (Row p : (List<Row>) o.get("parts")) if ("3".equals(p.s("parts_status"))) return p;
        return null;
    }

    /** Cancels/closes an order: the worker gets toWorker, the boss gets the rest of what was paid back. */
    private static void close(StubServer s, Row o, double toWorker) {
        double paid = o.d("paid");
        double w = Math.min(toWorker, paid);
        if (w > 0 && !o.s("worker_id").isEmpty()) credit(s, o.s("worker_id"), w, "2", "3", o);
        if (paid - w > 0) credit(s, o.s("boss_id"), paid - w, "2", "6", o);
        o.put("paid", "0.00");
        o.put("order_status", "6");
        o.put("is_cancel", "1");
        o.put("cancel_time", now());
    }

    /** Moves money on a user's balance and writes the income record (ProfitInfo). */
    static void credit(StubServer s, String uid, double amount, String revenueType, String amountStatus, Row o) {
        Row u = s.users.get(uid);
        if (u == null) return;
        u.put("amount", money(u.d("amount") + amount));
        record(s, uid, amount, revenueType, amountStatus, o);
    }

    /** Writes an income/expense record (ProfitInfo). */
    static void record(StubServer s, String uid, double amount, String revenueType, String amountStatus, Row o) {
        String id = s.newId();
        s.table("profit").put(id, new Row().with("id", id).with("uid", uid).with("revenue_type", revenueType)
                .with("amount_status", amountStatus).with("type", amountStatus).with("price", money(Math.abs(amount)))
                .with("addtime", now()).with("state", "").with("order_id", o.s("order_id")).with("pay_no", "")
                .with("name", o.s("type_desc")).with("remark", ""));
    }

    private static List<Row> finished(StubServer s, String bossId, Row worker) {
        List<Row> out = new ArrayList<>();
        if (worker == null) return out;
        for (Row o : s.rows("orders"))
            if (bossId.equals(o.s("boss_id")) && worker.s("user_id").equals(o.s("worker_id"))
                    && "6".equals(o.s("order_status")) && !"1".equals(o.s("is_cancel"))) out.add(o);
        return out;
    }

    private static void editWorker(Row a, StubServer.Req r) {
        a.put("user_name", r.p("phone"));
        a.put("true_name", r.p("name"));
        a.put("avatar", r.p("avatar"));
        a.put("finish_num", r.p("finish_num").isEmpty() ? "0" : r.p("finish_num"));
    }

    // the worker's position, which the boss sees on the worker's orders (WorkerLocalActivity)
    private static void keepPosition(StubServer.Req r, Map<String, Row> orders) {
        if (!"2".equals(r.user.s("user_type")) || !r.has("latitude")) return;
        r.user.put("latitude", r.p("latitude"));
        r.user.put("longitude", r.p("longitude"));
        for (Row o : orders.values()) {
            if (!r.uid().equals(o.s("worker_id")) || "6".equals(o.s("order_status"))) continue;
            o.put("w_latitude", r.p("latitude"));
            o.put("w_longitude", r.p("longitude"));
            o.put("w_location_time", now());
        }
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** The platform's list of cannot-repair reasons with their compensation. */
    private static void seedReasons(StubServer s) {
        String[][] rs = {{"1", "配件缺货，无法维修", "30"}, {"2", "现场不具备维修条件", "30"}, {"3", "设备损坏严重，需返厂维修", "50"}, {"4", "其它", "0"}};
        for (String[] x : rs) s.table("reasons").put(x[0], new Row().with("id", x[0]).with("content", x[1]).with("cost_price", x[2]));
    }
}
