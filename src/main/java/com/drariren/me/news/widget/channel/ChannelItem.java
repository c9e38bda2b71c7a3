/*
 * Holds one channel's id, name, order number and selected flag, all fixed at construction; only id
 * and name have getters, and the adapters show the name.
 */
package com.drariren.me.news.widget.channel;

/**
 * 频道：id、名称、排序号、是否已选（1 已选，0 未选）
 */
public class ChannelItem {

    private int id;
    private String name;
    private int orderId;
    private int selected;

    public ChannelItem(int id, String name, int orderId, int selected) {
        this.id = id;
        this.name = name;
        this.orderId = orderId;
        this.selected = selected;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
