/*
 * Stand-in for the app's server: recruitment. Job ads (type 1) and job-wanted posts (type 2):
 * post, edit, list with the screen's filters, detail, take offline, delete, phone views, and the
 * company list a job seeker hides the post from (shield_word).
 * order_status: 1 showing, 2 expired (validity_date days after posting; 0 never expires).
 * The public list shows expired posts too (the app greys them), but not offline ones.
 */
package com.pelnoro.stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.pelnoro.stubserver.StubServer.*;

class RecruitApi {
    private static final List<String> FIELDS = Arrays.asList("type", "title", "province", "city", "area", "validity_date",
            "price_type", "job_benefits_low", "job_benefits_high", "exper_require", "work_exper", "other_require", "shield_word",
            "is_show", "address", "recruit_age", "recruit_number");

    static void register(StubServer s) {
        Map<String, Row> jobs = s.table("jobs");

        s.auth("job/add", r -> {
            if (!r.has("title")) return fail("请填写职位名称");
            if (!r.has("province") || !r.has("city")) return fail("请选择地区");
            Row j = new Row().with("id", s.newId()).with("uid", r.uid());
            for (String f : FIELDS) j.put(f, r.p(f));
            if (j.s("type").isEmpty()) j.put("type", "1");
            j.put("image", list(r.p("image")));
            j.put("is_offline", "0");
            j.put("is_delete", "0");
            j.put("order_status", "1");
            j.put("view_num", "0");
            j.put("phone_num", "0");
            j.put("add_time", now());
            j.put("add_ms", System.currentTimeMillis());
            jobs.put(j.s("id"), j);
            return ok("发布成功");
        });
        s.auth("job/edit", r -> {
            Row j = mine(jobs, r);
            if (j == null) return fail("信息不存在");
            for (String f : FIELDS) if (r.params.containsKey(f) && !"type".equals(f)) j.put(f, r.p(f));
            if (r.params.containsKey("image")) j.put("image", list(r.p("image")));
            j.put("add_ms", System.currentTimeMillis());
            return ok("修改成功");
        });
        s.auth("job/offline", r -> {
            Row j = mine(jobs, r);
            if (j == null) return fail("信息不存在");
            j.put("is_offline", "1".equals(r.p("is_offline")) ? "1" : "0");
            return ok("1".equals(j.s("is_offline")) ? "下架成功" : "上架成功");
        });
        s.auth("job/delete", r -> {
            Row j = mine(jobs, r);
            if (j == null) return fail("信息不存在");
            jobs.remove(j.s("id"));
            return ok("删除成功");
        });
        s.auth("job/my_job", r -> {
            List<Row> out = new ArrayList<>();
            for (Row j : s.rows("jobs"))
                if (r.uid().equals(j.s("uid")) && (!r.has("type") || r.p("type").equals(j.s("type")))) out.add(view(s, j));
            return ok("获取成功", page(out, r.i("page", 1)));
        });
        s.routes.put("job/detail", r -> {
            Row j = jobs.get(r.p("id"));
            if (j == null) return fail("信息不存在");
            if (r.user == null || !r.user.s("user_id").equals(j.s("uid"))) j.put("view_num", String.valueOf((int) j.d("view_num") + 1));
            return ok("获取成功", view(s, j));
        });
        s.auth("job/add_phonenum", r -> {
            Row j = jobs.get(r.p("id"));
            if (j == null) return fail("信息不存在");
            j.put("phone_num", String.valueOf((int) j.d("phone_num") + 1));
            return ok("ok");
        });
        s.routes.put("job/list", r -> {
            String viewer = r.user == null ? "" : r.user.s("user_id");
            List<Row> out = new ArrayList<>();
            for (Row j : s.rows("jobs")) {
                Row v = view(s, j);
                if ("1".equals(v.s("is_offline"))) continue;
                if (r.has("type") && !r.p("type").equals(v.s("type"))) continue;
                if (r.has("province") && !r.p("province").equals(v.s("province"))) continue;
                if (r.has("city") && !r.p("city").equals(v.s("city"))) continue;
                if (r.has("title") && !v.s("title").contains(r.p("title"))) continue;
                String exp = r.p("exper_require");
                if (!exp.isEmpty() && !"不限".equals(exp) && !exp.equals(v.s("exper_require"))) continue;
                if (r.has("min_number") && v.d("job_benefits_high") > 0 && v.d("job_benefits_high") < num(r.p("min_number"))) continue;
                if (r.has("max_number") && num(r.p("max_number")) > 0 && v.d("job_benefits_low") > num(r.p("max_number"))) continue;
                int months = Arrays.asList("", "一个月内", "两个月内", "三个月内").indexOf(r.p("time_type"));
                long age = System.currentTimeMillis() - (j.get("add_ms") instanceof Long ? (Long) j.get("add_ms") : 0L);
                if (months > 0 && age > months * 30L * 24 * 3600 * 1000) continue;
                if (!viewer.isEmpty() && v.s("shield_word").matches("(?s).*\"user_id\"\\s*:\\s*\"?" + viewer + "\"?\\s*[,}].*")) continue;
                out.add(v);
            }
            return ok("获取成功", page(out, r.i("page", 1)));
        });
        // the companies (bosses with a company name) a job seeker can hide the post from
        s.auth("job/boss_list", r -> {
            List<Row> out = new ArrayList<>();
            for (Row u : s.users.values()) {
                if (u.s("company_name").isEmpty() || u.s("user_id").equals(r.uid())) continue;
                if (r.has("company_name") && !u.s("company_name").contains(r.p("company_name"))) continue;
                out.add(new Row().with("user_id", u.s("user_id")).with("company_name", u.s("company_name"))
                        .with("true_name", u.s("true_name")).with("checked", false));
            }
            return ok("获取成功", page(out, r.i("page", 1)));
        });
    }

    private static Row mine(Map<String, Row> jobs, StubServer.Req r) {
        Row j = jobs.get(r.p("id"));
        return j != null && r.uid().equals(j.s("uid")) ? j : null;
    }

    private static Row view(StubServer s, Row j) {
        Row v = new Row();
        v.putAll(j);
        long days = (long) num(j.s("validity_date"));
        long start = j.get("add_ms") instanceof Long ? (Long) j.get("add_ms") : System.currentTimeMillis();
        if (days > 0 && System.currentTimeMillis() > start + days * 24L * 3600 * 1000) v.put("order_status", "2");
        Row u = s.users.get(j.s("uid"));
        v.put("user_name", u == null ? "" : u.s("user_name"));
        v.put("nick_name", u == null ? "" : u.s("nick_name"));
        v.put("true_name", u == null ? "" : u.s("true_name"));
        v.put("company_name", u == null ? "" : u.s("company_name"));
        v.put("avatar", u == null ? "" : url(IMAGES, u.s("avatar")));
        // the stored names under the images base each edit screen cuts off: EditRecruitActivity (job
        // ads, type 1) and EditJobWantedActivity (job wanted, type 2)
        v.put("image", urls("1".equals(j.s("type")) ? "http://hr.jobsite.example/website/images/" : "http://recruit.example/website/images/", j.get("image")));
        v.remove("add_ms");
        return v;
    }
}
