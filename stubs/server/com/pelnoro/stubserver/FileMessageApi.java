/*
 * Stand-in for the app's server: uploads (upload/image, upload/video), documents and cases for
 * download (file/*), and messages between users (message/*: conversations of type 0 parts and
 * 1 recruitment, unread counters, delete).
 */
package com.pelnoro.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.pelnoro.stubserver.StubServer.*;

class FileMessageApi {

    static void register(StubServer s) {
        // ---- uploads: every part is stored; the names come back as a list (the callers add the base) ----
        s.auth("upload/image", r -> upload(s, r, "images"));
        s.auth("upload/video", r -> upload(s, r, "video"));

        // ---- documents and cases ----
        seedFiles(s);
        Map<String, Row> docs = s.table("files");
        s.routes.put("file/cat", r -> {
            List<Row> out = new ArrayList<>();
            for (Row c : s.table("file_cats").values()) {
                int total = 0;
                for (Row f : docs.values()) if (!"1".equals(f.s("is_case")) && c.s("id").equals(f.s("cat_id"))) total++;
                out.add(new Row().with("id", c.s("id")).with("name", c.s("name")).with("thumbnail", "").with("total", total)
                        .with("children", new ArrayList<Row>()));
            }
            return ok("获取成功", out);
        });
        s.routes.put("file/list", r -> {
            List<Row> out = new ArrayList<>();
            for (Row f : s.rows("files"))
                if (!"1".equals(f.s("is_case")) && (!r.has("cat_id") || r.p("cat_id").equals(f.s("cat_id")))) out.add(doc(r, f));
            return ok("获取成功", page(out, r.i("page", 1)));
        });
        s.routes.put("file/case", r -> {
            List<Row> out = new ArrayList<>();
            for (Row f : s.rows("files")) if ("1".equals(f.s("is_case"))) out.add(doc(r, f));
            return ok("获取成功", out);
        });
        Handler download = r -> {
            Row f = docs.get(r.p("file_id"));
            if (f == null) return fail("文件不存在");
            f.put("download_num", String.valueOf((int) f.d("download_num") + 1));
            List<Row> out = new ArrayList<>();
            out.add(doc(r, f));
            return ok("获取成功", out);
        };
        s.auth("file/download", download);
        s.auth("file/cdownload", download);

        // ---- messages ----
        seedCustomerService(s);
        s.auth("message/add", r -> {
            Row to = s.users.get(r.p("accept_id"));
            if (to == null) return fail("用户不存在");
            if (!r.has("content") && !r.has("image") && !r.has("video")) return fail("请输入内容");
            send(s, r.p("type").isEmpty() ? "0" : r.p("type"), r.uid(), to.s("user_id"), r.p("content"), r.p("image"), r.p("video"));
            return ok("发送成功");
        });
        s.auth("message/my_message_detail", r -> {
            String type = r.p("type").isEmpty() ? "0" : r.p("type");
            String other = r.p("send_id");
            List<Row> all = new ArrayList<>();
            for (Row m : s.table("messages").values()) {
                if (!type.equals(m.s("type"))) continue;
                boolean mine = r.uid().equals(m.s("send_id")) && other.equals(m.s("accept_id"));
                boolean theirs = other.equals(m.s("send_id")) && r.uid().equals(m.s("accept_id"));
                if (!mine && !theirs) continue;
                if (theirs) m.put("is_read", "1");
                Row u = s.users.get(m.s("send_id"));
                Row v = new Row();
                v.putAll(m);
                v.put("user_id", m.s("send_id"));
                v.put("avatar", u == null ? "" : url(IMAGES, u.s("avatar")));
                v.put("image", url(IMAGES, m.s("image")));
                v.put("video", url(VIDEO, m.s("video")));
                all.add(v);
            }
            int n = Math.max(1, r.i("page", 1)) * 10;
            return ok("获取成功", new ArrayList<>(all.subList(Math.max(0, all.size() - n), all.size())));
        });
        s.auth("message/my_message", r -> {
            String type = r.p("type").isEmpty() ? "0" : r.p("type");
            Map<String, Row> convs = new LinkedHashMap<>();
            List<Row> msgs = s.rows("messages");
            for (Row m : msgs) {
                if (!type.equals(m.s("type"))) continue;
                String other;
                if (r.uid().equals(m.s("send_id"))) other = m.s("accept_id");
                else if (r.uid().equals(m.s("accept_id"))) other = m.s("send_id");
                else continue;
                Row c = s.table("conversations").get(convKey(type, r.uid(), other));
                if (c != null && c.s("hidden_" + r.uid()).compareTo(m.s("add_seq")) >= 0 && !c.s("hidden_" + r.uid()).isEmpty()) continue;
                Row v = convs.get(other);
                if (v == null) {
                    Row u = s.users.get(other);
                    v = new Row().with("id", c == null ? "" : c.s("id")).with("chat_id", other).with("user_id", other).with("type", type);
                    for (String f : new String[]{"user_type", "user_name", "nick_name", "true_name", "supply_name", "company_name", "avatar"})
                        v.put(f, u == null ? "" : "avatar".equals(f) ? url(IMAGES, u.s(f)) : u.s(f));
                    v.put("content", m.s("content"));
                    v.put("add_time", m.s("add_time"));
                    v.put("count", "0");
                    convs.put(other, v);
                }
                if (r.uid().equals(m.s("accept_id")) && !"1".equals(m.s("is_read")))
                    v.put("count", String.valueOf((int) v.d("count") + 1));
            }
            return ok("获取成功", page(new ArrayList<>(convs.values()), r.i("page", 1)));
        });
        // deleting a conversation hides what is in it so far, for the caller only
        s.auth("message/delete", r -> {
            for (Row c : s.table("conversations").values()) {
                if (!c.s("id").equals(r.p("c_id"))) continue;
                if (!r.uid().equals(c.s("a")) && !r.uid().equals(c.s("b"))) break;
                c.put("hidden_" + r.uid(), c.s("last_seq"));
                for (Row m : s.table("messages").values())
                    if (c.s("key").equals(m.s("conv")) && r.uid().equals(m.s("accept_id"))) m.put("is_read", "1");
                return ok("删除成功");
            }
            return fail("消息不存在");
        });
        s.auth("message/messagenum", r -> ok("获取成功", unread(s, r.uid())));
        s.auth("message/messagenumnew", r -> {
            int n = unread(s, r.uid());
            return ok("获取成功", new Row().with("count", String.valueOf(n)).with("num", n));
        });
    }

    private static Row upload(StubServer s, StubServer.Req r, String dir) {
        if (r.files.isEmpty()) return fail("请选择文件");
        List<String> names = new ArrayList<>();
        for (StubServer.Part p : r.files) names.add(s.store(p, dir));
        return ok("上传成功", names);
    }

    /** A document with its URL on this server. */
    private static Row doc(StubServer.Req r, Row f) {
        Row v = new Row();
        v.putAll(f);
        v.put("file_id", f.s("id"));
        if (f.s("file_url").startsWith("/")) v.put("file_url", "http://" + r.host + f.s("file_url"));
        return v;
    }

    static void notice(StubServer s, String to, String from, String text) {
        send(s, "0", from, to, text, "", "");
    }

    private static void send(StubServer s, String type, String from, String to, String content, String image, String video) {
        String key = convKey(type, from, to);
        Row c = s.table("conversations").get(key);
        if (c == null) {
            c = new Row().with("id", s.newId()).with("key", key).with("type", type).with("a", from).with("b", to);
            s.table("conversations").put(key, c);
        }
        String id = s.newId();
        String seq = String.format("%012d", Long.parseLong(id));
        c.put("last_seq", seq);
        s.table("messages").put(id, new Row().with("id", id).with("conv", key).with("type", type).with("send_id", from)
                .with("accept_id", to).with("content", content).with("image", image).with("video", video)
                .with("is_read", "0").with("add_time", now()).with("add_seq", seq));
    }

    private static String convKey(String type, String a, String b) {
        return type + "|" + (a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a);
    }

    private static int unread(StubServer s, String uid) {
        int n = 0;
        for (Row m : s.table("messages").values()) if (uid.equals(m.s("accept_id")) && !"1".equals(m.s("is_read"))) n++;
        return n;
    }

    /** The platform's document categories, with one document and one case, served under /website/. */
    private static void seedFiles(StubServer s) {
        String[] cats = {"产品说明书", "维修手册", "安全规范"};
        for (int i = 0; i < cats.length; i++)
            s.table("file_cats").put(String.valueOf(i + 1), new Row().with("id", String.valueOf(i + 1)).with("name", cats[i]));
        addDoc(s, "1", "0", "高处作业吊篮使用说明", "高处作业吊篮使用说明\n1. 使用前检查钢丝绳、安全锁和电气系统。\n");
        addCasePicture(s, "4");
        addCasePicture(s, "2");
        addDoc(s, "3", "1", "吊篮安全锁维修案例", "吊篮安全锁维修案例\n故障：安全锁不能锁绳。处理：清洗并更换弹簧。\n");
    }

    /** The platform's customer-service account, named by the settings' user_customer (order/set). */
    private static void seedCustomerService(StubServer s) {
        Row u = new Row().with("user_id", s.newId()).with("user_name", "customer-service").with("user_type", "3")
                .with("true_name", "客服").with("nick_name", "客服").with("add_time", now());
        for (String f : new String[]{"avatar", "company_name", "supply_name", "area_id"}) u.put(f, "");
        s.users.put(u.s("user_id"), u);
        Row set = s.table("settings").get("1");
        if (set != null) set.put("user_customer", u.s("user_id"));
    }

    /** A case picture for index/roll: type 4 heads the documents page, type 2 lists on the cases page. */
    private static void addCasePicture(StubServer s, String type) {
        String id = s.newId();
        String path = "/website/uploads/cases/" + id + ".png";
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 3, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", png);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        s.files.put(path, png.toByteArray());
        s.fileTypes.put(path, "image/png");
        s.table("roll").put(id, new Row().with("id", id).with("type", type).with("img_url", "http://app.example" + path));
    }

    private static void addDoc(StubServer s, String cat, String isCase, String name, String text) {
        String id = s.newId();
        String path = "/website/uploads/files/" + id + ".txt";
        s.files.put(path, text.getBytes(StandardCharsets.UTF_8));
        s.fileTypes.put(path, "text/plain; charset=utf-8");
        s.table("files").put(id, new Row().with("id", id).with("cat_id", cat).with("is_case", isCase).with("name", name)
                .with("file_url", path).with("download_num", "0").with("add_time", now()));
    }
}
