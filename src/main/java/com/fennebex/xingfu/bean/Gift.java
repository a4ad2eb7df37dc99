/*
 * Plain holder for one gift's name, picture, price, id and count. Every field starts non-null,
 * with strings empty and numbers zero, so a fresh Gift read before any setter yields empty values
 * rather than null. The setters store values as given, with no checks.
 */
package com.fennebex.xingfu.bean;

public class Gift {
    private String gift_name = "";
    private String gift_pic = "";
    private double gift_price = 0;
    private String gift_id = "";
    private int gift_num = 0;

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public String getGift_pic() {
        return gift_pic;
    }

    public void setGift_pic(String gift_pic) {
        this.gift_pic = gift_pic;
    }

    public double getGift_price() {
        return gift_price;
    }

    public void setGift_price(double gift_price) {
        this.gift_price = gift_price;
    }

    public String getGift_id() {
        return gift_id;
    }

    public void setGift_id(String gift_id) {
        this.gift_id = gift_id;
    }

    public int getGift_num() {
        return gift_num;
    }

    public void setGift_num(int gift_num) {
        this.gift_num = gift_num;
    }
}
