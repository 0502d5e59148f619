/*
 * A category tree with two levels: each category holds ChildrenBean entries, and a child has no
 * list of its own, so the depth is fixed at two. total is the only int, so a total that was never
 * set reads as 0, not null.
 */
package com.pelnoro.common.bean;

import java.util.List;

/**
 * A parts or document category with its sub-categories; total is the number of documents in it.
 */
public class PartsTabInfo {
    private String id;
    private String name;
    private int total;
    /**
     * Null when never set, so test it before iterating.
     */
    private List<ChildrenBean> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ChildrenBean> getChildren() {
        return children;
    }

    public void setChildren(List<ChildrenBean> children) {
        this.children = children;
    }

    public static class ChildrenBean {
        private String id;
        private String name;
        /**
         * Only children carry a thumbnail; the parent category has no such field.
         */
        private String thumbnail;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }
    }
}
