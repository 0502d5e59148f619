/*
 * Stand-in for the app's server: the parts market and the other published info (type 1 renting
 * wanted, 2 for rent, 3 installation/removal, 4 parts): publish, edit, list with the filters the
 * screens send, detail, take offline, finish, delete, counters, phone views, categories, shops.
 * order_status of an item: 1 showing, 2 finished, 3 expired.
 */
package com.pelnoro.stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.pelnoro.stubserver.StubServer.*;

class PublishApi {
    private static final List<String> FIELDS = Arrays.asList("type", "sub_type", "title", "goods_province", "goods_city",
            "province", "city", "parts_new_old", "price_type", "is_country", "unit_price", "unit", "content", "validity_date",
            "contacts", "phone", "cat_id", "key_word", "address", "equipment", "floor_height", "trans_desc");

    static void register(StubServer s) {
        Map<String, Row> items = s.table("publish");
        seedCategories(s);

        s.auth("sdorder/add", r -> {
            if (!r.has("type")) return fail("请选择发布类型");
            if (!r.has("phone") || !r.has("contacts")) return fail("请填写联系人和电话");
            if ("4".equals(r.p("type")) && !r.has("title")) return fail("请填写标题");
            Row it = new Row().with("order_id", s.newId()).with("uid", r.uid()).with("user_id", r.uid());
            for (String f : FIELDS) it.put(f, r.p(f));
            if (it.s("sub_type").isEmpty()) it.put("sub_type", "0"); // an int column: 0 when not sent
            it.put("image", list(r.p("image")));
            it.put("video", list(r.p("video")));
            it.put("order_status", "1");
            it.put("is_offline", "0");
            it.put("view_num", "0");
            it.put("phone_num", "0");
            it.put("add_time", now());
            it.put("add_ms", System.currentTimeMillis());
            it.put("name", catName(s, it.s("cat_id")));
            items.put(it.s("order_id"), it);
            return ok("发布成功");
        });
        s.auth("sdorder/edit", r -> {
            Row it = mine(items, r);
            if (it == null) return fail("信息不存在");
            for (String f : FIELDS) if (r.params.containsKey(f)) it.put(f, r.p(f));
            if (r.params.containsKey("image")) it.put("image", list(r.p("image")));
            if (r.params.containsKey("video")) it.put("video", list(r.p("video")));
            it.put("name", catName(s, it.s("cat_id")));
            it.put("add_ms", System.currentTimeMillis());
            it.put("order_status", "1");
            return ok("修改成功");
        });
        s.auth("sdorder/offline", r -> {
            Row it = mine(items, r);
            if (it == null) return fail("信息不存在");
            it.put("is_offline", "1".equals(r.p("is_offline")) ? "1" : "0");
            return ok("1".equals(it.s("is_offline")) ? "下架成功" : "上架成功");
        });
        s.auth("sdorder/finish", r -> {
            Row it = mine(items, r);
            if (it == null) return fail("信息不存在");
            it.put("order_status", "2");
            return ok("操作成功");
        });
        s.auth("sdorder/delete", r -> {
            Row it = mine(items, r);
            if (it == null) return fail("信息不存在");
            items.remove(it.s("order_id"));
            return ok("删除成功");
        });
        s.auth("sdorder/my_sdorder", r -> {
            List<Row> out = new ArrayList<>();
            for (Row it : s.rows("publish"))
                if (r.uid().equals(it.s("uid")) && (!r.has("type") || r.p("type").equals(it.s("type")))) out.add(view(s, it));
            return ok("获取成功", page(out, r.i("page", 1)));
        });
        // counts by status: "1" showing, "2" finished, "3" expired, "4" all
        s.auth("sdorder/statistics", r -> {
            int[] n = new int[5];
            for (Row it : items.values()) {
                if (!r.uid().equals(it.s("uid"))) continue;
                n[Integer.parseInt(view(s, it).s("order_status"))]++;
                n[4]++;
            }
            Row res = new Row();
            for (int i = 1; i <= 4; i++) res.put(String.valueOf(i), new Row().with("count", String.valueOf(n[i])));
            return ok("获取成功", res);
        });
        // each share to WeChat made to publish is recorded
        s.auth("sdorder/update_num", r -> {
            String id = s.newId();
            s.table("shares").put(id, new Row().with("id", id).with("uid", r.uid()).with("add_time", now()));
            return ok("分享成功，可以发布信息了");
        });

        s.routes.put("index/list", r -> {
            List<Row> out = new ArrayList<>();
            for (Row it : shown(s)) {
                if (r.has("type") && !r.p("type").equals(it.s("type"))) continue;
                if (r.has("province") && !r.p("province").equals(it.s("province")) && !r.p("province").equals(it.s("goods_province"))) continue;
                if (r.has("city") && !r.p("city").equals(it.s("city")) && !r.p("city").equals(it.s("goods_city"))) continue;
                out.add(it);
            }
            return ok("获取成功", page(out, r.i("page", r.i("p", 1))));
        });
        s.routes.put("index/detail", r -> {
            Row it = items.get(r.p("order_id"));
            if (it == null) return fail("信息不存在");
            if (r.user == null || !r.user.s("user_id").equals(it.s("uid"))) it.put("view_num", String.valueOf((int) it.d("view_num") + 1));
            return ok("获取成功", view(s, it));
        });
        s.routes.put("parts/list", r -> ok("获取成功", page(parts(s, r, null), r.i("page", 1))));
        s.routes.put("parts/search", r -> ok("获取成功", page(parts(s, r, null), r.i("page", 1))));
        s.routes.put("parts/store_list", r -> {
            Row u = s.users.get(r.p("store_id"));
            if (u == null) return fail("店铺不存在");
            Row user = new Row().with("user_id", u.s("user_id")).with("user_name", u.s("user_name")).with("true_name", u.s("true_name"))
                    .with("supply_name", u.s("supply_name")).with("avatar", url(IMAGES, u.s("avatar"))).with("is_supply_check", u.s("is_supply_check"))
                    .with("add_time", u.s("add_time"));
            return ok("获取成功", new Row().with("user", user).with("list", page(parts(s, r, u.s("user_id")), r.i("page", 1))));
        });
        s.routes.put("parts/cat", r -> ok("获取成功", cats(s)));
        // the shops of the certified suppliers
        s.routes.put("parts/roll", r -> {
            List<Row> out = new ArrayList<>();
            for (Row u : s.users.values())
                if ("1".equals(u.s("is_supply_check")))
                    out.add(new Row().with("store_id", u.s("user_id")).with("img_url", url(IMAGES, u.s("supply_license").isEmpty() ? u.s("avatar") : u.s("supply_license")))
                            .with("name", u.s("supply_name")));
            return ok("获取成功", out);
        });
        s.routes.put("parts/add_phonenum", r -> {
            Row it = items.get(r.p("order_id"));
            if (it == null) return fail("信息不存在");
            it.put("phone_num", String.valueOf((int) it.d("phone_num") + 1));
            return ok("ok");
        });
    }

    private static Row mine(Map<String, Row> items, StubServer.Req r) {
        Row it = items.get(r.p("order_id"));
        return it != null && r.uid().equals(it.s("uid")) ? it : null;
    }

    /** An item as shown: status 3 once its validity (days; 0 = long-term) is over, and the seller's names. */
    static Row view(StubServer s, Row it) {
        Row v = new Row();
        v.putAll(it);
        long days = (long) num(it.s("validity_date"));
        long start = it.get("add_ms") instanceof Long ? (Long) it.get("add_ms") : System.currentTimeMillis();
        long end = start + days * 24L * 3600 * 1000;
        v.put("expire_date", days == 0 ? "长期" : new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(end)));
        if ("1".equals(it.s("order_status")) && days > 0 && System.currentTimeMillis() > end) v.put("order_status", "3");
        // the stored names under the bases the publish and edit screens add and cut
        v.put("image", urls(IMAGES, it.get("image")));
        v.put("video", urls(VIDEO, it.get("video")));
        Row u = s.users.get(it.s("uid"));
        v.put("avatar", u == null ? "" : url(IMAGES, u.s("avatar")));
        v.put("supply_name", u == null ? "" : u.s("supply_name"));
        v.put("is_supply_check", u == null ? "0" : u.s("is_supply_check"));
        v.put("nick_name", u == null ? "" : u.s("nick_name"));
        v.put("user_name", u == null ? "" : u.s("user_name"));
        v.remove("add_ms");
        return v;
    }

    /** What others can see: showing, online, newest first. */
    private static List<Row> shown(StubServer s) {
        List<Row> out = new ArrayList<>();
        for (Row it : s.rows("publish")) {
            Row v = view(s, it);
            if ("1".equals(v.s("order_status")) && !"1".equals(v.s("is_offline"))) out.add(v);
        }
        return out;
    }

    /** Parts (type 4) filtered by cat_id, key_word, is_auth, new/old, place; sorted by sort 1-4. */
    private static List<Row> parts(StubServer s, StubServer.Req r, String store) {
        List<Row> out = new ArrayList<>();
        for (Row v : shown(s)) {
            if (!"4".equals(v.s("type"))) continue;
            if (store != null && !store.equals(v.s("uid"))) continue;
            String cat = r.p("cat_id");
            if (!cat.isEmpty() && !"0".equals(cat) && !cat.equals(v.s("cat_id")) && !cat.equals(parentOf(s, v.s("cat_id")))) continue;
            String kw = r.p("key_word");
            if (!kw.isEmpty() && !(v.s("title") + " " + v.s("key_word") + " " + v.s("content") + " " + v.s("name")).contains(kw)) continue;
            if ("1".equals(r.p("is_auth")) && !"1".equals(v.s("is_supply_check"))) continue;
            String no = r.p("parts_new_old");
            if (!no.isEmpty() && !"0".equals(no) && !no.equals(v.s("parts_new_old"))) continue;
            boolean country = "1".equals(v.s("is_country"));
            if (r.has("goods_province") && !country && !r.p("goods_province").equals(v.s("goods_province"))) continue;
            if (r.has("goods_city") && !country && !r.p("goods_city").equals(v.s("goods_city"))) continue;
            out.add(v);
        }
        String sort = r.p("sort");
        if ("2".equals(sort)) out.sort(Comparator.comparingDouble((Row v) -> v.d("view_num")).reversed());
        if ("3".equals(sort)) out.sort(Comparator.comparingDouble((Row v) -> v.d("unit_price")).reversed());
        if ("4".equals(sort)) out.sort(Comparator.comparingDouble((Row v) -> v.d("unit_price")));
        return out;
    }

    private static List<Row> cats(StubServer s) {
        List<Row> out = new ArrayList<>();
        for (Row c : s.table("cats").values()) {
            if (!c.s("pid").isEmpty()) continue;
            Row v = new Row();
            v.putAll(c);
            List<Row> children = new ArrayList<>();
            for (Row ch : s.table("cats").values()) if (c.s("id").equals(ch.s("pid"))) children.add(ch);
            v.put("children", children);
            int total = 0;
            for (Row it : s.table("publish").values())
                if (c.s("id").equals(it.s("cat_id")) || c.s("id").equals(parentOf(s, it.s("cat_id")))) total++;
            v.put("total", total);
            out.add(v);
        }
        return out;
    }

    private static String parentOf(StubServer s, String catId) {
        Row c = s.table("cats").get(catId);
        return c == null ? "" : c.s("pid");
    }

    private static String catName(StubServer s, String catId) {
        Row c = s.table("cats").get(catId);
        return c == null ? "" : c.s("name");
    }

    /** The platform's parts categories. */
    private static void seedCategories(StubServer s) {
        String[][] cs = {{"1", "", "吊篮整机"}, {"2", "", "提升机"}, {"3", "", "安全锁"}, {"4", "", "钢丝绳"}, {"5", "", "电气配件"},
                {"11", "1", "高处作业吊篮"}, {"12", "1", "平台"}, {"21", "2", "LTD提升机"}, {"31", "3", "防倾斜安全锁"},
                {"41", "4", "工作钢丝绳"}, {"51", "5", "电控箱"}, {"52", "5", "电机"}};
        for (String[] c : cs) s.table("cats").put(c[0], new Row().with("id", c[0]).with("pid", c[1]).with("name", c[2]).with("thumbnail", ""));
    }
}
