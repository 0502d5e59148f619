package com.pelnoro.stubserver;

import com.pelnoro.stubserver.StubServer.Row;
import java.util.Map;

/**
 * Test access to the stand-in server's memory: the SMS code it printed, its tables, and, as the
 * one place where a payment comes back paid, the payment gateway's notice for an order's WeChat or
 * Alipay payment requests (the served SDKs never come back paid here).
 */
public final class ServerPeek {
    private ServerPeek() {
    }

    public static String smsCode(StubServer s, String phone) {
        return s.smsCodes.get(phone);
    }

    /** Adds a row the way the platform's staff would (banners and the like have no app path). */
    public static void put(StubServer s, String name, String id, StubServer.Row row) {
        synchronized (s) {
            s.table(name).put(id, row);
        }
    }

    /** A copy of a table, taken while no request is being handled (the rows are the server's own). */
    public static Map<String, StubServer.Row> table(StubServer s, String name) {
        synchronized (s) {
            return new java.util.LinkedHashMap<>(s.table(name));
        }
    }

    /**
     * The payment gateway's notice for the WeChat/Alipay payment requests of an order (the SDKs
     * never come back paid here): applies them as paid. Returns how many were applied.
     */
    public static int completePayments(StubServer s, String orderId) {
      synchronized (s) {
        int n = 0;
        Row o = s.table("orders").get(orderId);
        if (o == null) return 0;
        for (Row p : s.table("payments").values()) {
            if (!orderId.equals(p.s("order_id")) || "1".equals(p.s("paid"))) continue;
            String type = p.s("type").isEmpty() ? "1" : p.s("type");
            if (OrderApi.apply(s, o, type, p.d("money"), "weixin".equals(p.s("channel")) ? "1" : "2") == null) {
                p.put("paid", "1");
                OrderApi.record(s, o.s("boss_id"), p.d("money"), "3", "1".equals(o.s("type")) ? "7" : "8", o);
                n++;
            }
        }
        return n;
    }
    }
}
