/*
 * Carries one order as plain fields with getters and setters and no logic: its identity and kind,
 * times, place and contacts, money, flags, and three nested lists. PartsBean holds one extra-cost
 * request with its total and its lines as PartsInfoBean, and ReimgVidBean groups image and video
 * strings under one date. Nothing is validated or converted here, so each field is whatever was
 * set, and null until then.
 */
package com.pelnoro.boss.bean;

import java.util.List;

/**
 * One repair order as listed to the boss and the worker.
 * Statuses and flags are numeric strings ("0", "1", ...); money fields are numeric strings.
 */
public class NewOrderInfo {
    /**
     * Identifiers are text here, while OrderBean holds order_id as an int. Converting between the
     * two needs Integer.parseInt or String.valueOf.
     */
    private String order_id;
    /**
     * Every flag and kind below is a String. Test them with a constant on the left, as in
     * "1".equals(type), which gives false for null; type == "1" compares references and can fail
     * even for equal text.
     */
    private String type;
    private String reserve_time;
    private String pay_before_after;
    private String pay_status;
    /**
     * A null status means the key never arrived, which is not the same as "0". Code that treats
     * null as zero has to do so explicitly.
     */
    private String order_status;
    private String address;
    /**
     * Coordinates are text. Double.parseDouble("120.1") gives 120.1, and null or empty text
     * throws, so check before parsing.
     */
    private String latitude;
    private String longitude;
    private String contacts;
    private String c_phone;
    private String a_phone;
    private String equipment;
    /**
     * Money is text, so adding two amounts needs parsing first. For example, "100" and "20.5"
     * parse to 100.0 and 20.5, which sum to 120.5, whereas "100" + "20.5" as strings gives
     * "10020.5".
     */
    private String order_money;
    private String add_money;
    private String after_add_price;
    private String worker_money;
    private String repair_money;
    private String nick_name;
    private String worker_name;
    private String worker_username;
    /**
     * The time fields are kept exactly as received; no format is assumed or parsed here.
     */
    private String add_time;
    private String accept_time;
    private String problem_time;
    private String reproblem_time;
    private String cancel_time;
    private String problem;
    private String reproblem;
    private String refuse_reason;
    /**
     * These text flags follow the same rule as type: compare with equals and allow for null.
     */
    private String isrepair;
    private String isrepass;
    private String is_appeal;
    private String is_cancel;
    /**
     * Stays null when never set, rather than empty, so callers must check before looping.
     */
    private List<PartsBean> parts;
    /**
     * Each entry is one string per image. The list holds no further structure, and null means no
     * list was set.
     */
    private List<String> image;
    private List<String> video;
    /**
     * The batches are kept in whatever order they were set; nothing here sorts them by date.
     */
    private List<ReimgVidBean> reimg_vid;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReserve_time() {
        return reserve_time;
    }

    public void setReserve_time(String reserve_time) {
        this.reserve_time = reserve_time;
    }

    public String getPay_before_after() {
        return pay_before_after;
    }

    public void setPay_before_after(String pay_before_after) {
        this.pay_before_after = pay_before_after;
    }

    public String getPay_status() {
        return pay_status;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    /**
     * Returns the raw text with no default, so a null status reaches the caller as null.
     */
    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getContacts() {
        return contacts;
    }

    public void setContacts(String contacts) {
        this.contacts = contacts;
    }

    public String getC_phone() {
        return c_phone;
    }

    public void setC_phone(String c_phone) {
        this.c_phone = c_phone;
    }

    public String getA_phone() {
        return a_phone;
    }

    public void setA_phone(String a_phone) {
        this.a_phone = a_phone;
    }

    public String getEquipment() {
        return equipment;
    }

    public void setEquipment(String equipment) {
        this.equipment = equipment;
    }

    /**
     * No rounding or formatting is done here; callers parse the string and decide how many
     * decimals to show.
     */
    public String getOrder_money() {
        return order_money;
    }

    public void setOrder_money(String order_money) {
        this.order_money = order_money;
    }

    public String getAdd_money() {
        return add_money;
    }

    public void setAdd_money(String add_money) {
        this.add_money = add_money;
    }

    public String getAfter_add_price() {
        return after_add_price;
    }

    public void setAfter_add_price(String after_add_price) {
        this.after_add_price = after_add_price;
    }

    public String getWorker_money() {
        return worker_money;
    }

    public void setWorker_money(String worker_money) {
        this.worker_money = worker_money;
    }

    public String getRepair_money() {
        return repair_money;
    }

    public void setRepair_money(String repair_money) {
        this.repair_money = repair_money;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getWorker_name() {
        return worker_name;
    }

    public void setWorker_name(String worker_name) {
        this.worker_name = worker_name;
    }

    public String getWorker_username() {
        return worker_username;
    }

    public void setWorker_username(String worker_username) {
        this.worker_username = worker_username;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getAccept_time() {
        return accept_time;
    }

    public void setAccept_time(String accept_time) {
        this.accept_time = accept_time;
    }

    public String getProblem_time() {
        return problem_time;
    }

    public void setProblem_time(String problem_time) {
        this.problem_time = problem_time;
    }

    public String getReproblem_time() {
        return reproblem_time;
    }

    public void setReproblem_time(String reproblem_time) {
        this.reproblem_time = reproblem_time;
    }

    public String getCancel_time() {
        return cancel_time;
    }

    public void setCancel_time(String cancel_time) {
        this.cancel_time = cancel_time;
    }

    public String getProblem() {
        return problem;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public String getReproblem() {
        return reproblem;
    }

    public void setReproblem(String reproblem) {
        this.reproblem = reproblem;
    }

    public String getRefuse_reason() {
        return refuse_reason;
    }

    public void setRefuse_reason(String refuse_reason) {
        this.refuse_reason = refuse_reason;
    }

    public String getIsrepair() {
        return isrepair;
    }

    public void setIsrepair(String isrepair) {
        this.isrepair = isrepair;
    }

    public String getIsrepass() {
        return isrepass;
    }

    public void setIsrepass(String isrepass) {
        this.isrepass = isrepass;
    }

    public String getIs_appeal() {
        return is_appeal;
    }

    public void setIs_appeal(String is_appeal) {
        this.is_appeal = is_appeal;
    }

    public String getIs_cancel() {
        return is_cancel;
    }

    public void setIs_cancel(String is_cancel) {
        this.is_cancel = is_cancel;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing through it changes this
     * order's data.
     */
    public List<PartsBean> getParts() {
        return parts;
    }

    public void setParts(List<PartsBean> parts) {
        this.parts = parts;
    }

    public List<String> getImage() {
        return image;
    }

    public void setImage(List<String> image) {
        this.image = image;
    }

    public List<String> getVideo() {
        return video;
    }

    public void setVideo(List<String> video) {
        this.video = video;
    }

    /**
     * Returns the stored list itself, not a copy, as the other list getters do.
     */
    public List<ReimgVidBean> getReimg_vid() {
        return reimg_vid;
    }

    public void setReimg_vid(List<ReimgVidBean> reimg_vid) {
        this.reimg_vid = reimg_vid;
    }

    /**
     * One extra-cost request (parts_status "1" paid, "2" refused, "3" waiting).
     */
    public static class PartsBean {
        /**
         * Status text: compare with equals against the status constants, and allow for null.
         */
        private String parts_status;
        /**
         * The request total is kept separately from its lines. Nothing here checks that it equals
         * the sum of the parts_info prices.
         */
        private String parts_price;
        /**
         * Null until set; each entry is one cost line of this request.
         */
        private List<PartsInfoBean> parts_info;

        public String getParts_status() {
            return parts_status;
        }

        public void setParts_status(String parts_status) {
            this.parts_status = parts_status;
        }

        public String getParts_price() {
            return parts_price;
        }

        public void setParts_price(String parts_price) {
            this.parts_price = parts_price;
        }

        public List<PartsInfoBean> getParts_info() {
            return parts_info;
        }

        public void setParts_info(List<PartsInfoBean> parts_info) {
            this.parts_info = parts_info;
        }

        /**
         * One cost line (type "1" a part, otherwise other).
         */
        public static class PartsInfoBean {
            /**
             * The line carries its own order id as text, independent of the enclosing order's
             * field.
             */
            private String order_id;
            /**
             * A text kind, tested the same way as the outer flags.
             */
            private String type;
            /**
             * Price text must be parsed before adding lines together. For example, "30" and "15.5"
             * give 45.5.
             */
            private String price;
            private String content;

            public String getOrder_id() {
                return order_id;
            }

            public void setOrder_id(String order_id) {
                this.order_id = order_id;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }
    }

    /**
     * One batch of completion photos and videos.
     */
    public static class ReimgVidBean {
        /**
         * The batch date stays as received text and is not parsed.
         */
        private String date;
        /**
         * The img and vid lists are null until set, and the getters return them uncopied.
         */
        private List<String> img;
        private List<String> vid;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public List<String> getImg() {
            return img;
        }

        public void setImg(List<String> img) {
            this.img = img;
        }

        public List<String> getVid() {
            return vid;
        }

        public void setVid(List<String> vid) {
            this.vid = vid;
        }
    }
}
