/*
 * Holder for one note entry whose fields start as empty strings and zeros, so getters on a fresh
 * object return non-null values. Only setType and setContent return this, so a chain like new
 * DayNoteBean().setType(1).setContent(text) works. The image and size setters return void and must
 * be called as separate statements.
 */
package com.fennebex.xingfu.bean;

public class DayNoteBean {
    private int type = 0;
    private String content = "";
    private String netImage = "";
    private double width = 0;
    private double height = 0;

    public int getType() {
        return type;
    }

    public DayNoteBean setType(int type) {
        this.type = type;
        return this;
    }

    public String getContent() {
        return content;
    }

    public DayNoteBean setContent(String content) {
        this.content = content;
        return this;
    }

    public String getNetImage() {
        return netImage;
    }

    public void setNetImage(String netImage) {
        this.netImage = netImage;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }
}
