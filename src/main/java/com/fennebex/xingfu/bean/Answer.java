/*
 * Plain holder for one answer's text, author display name, feeling and label lists. The two lists
 * have no setters, and their getters return the live ArrayList. Callers therefore fill or clear it
 * in place, and every holder of that reference sees the change.
 */
package com.fennebex.xingfu.bean;

import java.util.ArrayList;

public class Answer {
    private String title;
    private String content;
    private String showUserName;
    private ArrayList labelList = new ArrayList();
    private String feeling;
    /**
     * Held as a String, and this class never reads or checks its value.
     */
    private String isShowAll;
    private ArrayList allLlbelList = new ArrayList();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShowUserName() {
        return showUserName;
    }

    public void setShowUserName(String showUserName) {
        this.showUserName = showUserName;
    }

    public ArrayList getLabelList() {
        return labelList;
    }

    public String getFeeling() {
        return feeling;
    }

    public void setFeeling(String feeling) {
        this.feeling = feeling;
    }

    public String getIsShowAll() {
        return isShowAll;
    }

    public void setIsShowAll(String isShowAll) {
        this.isShowAll = isShowAll;
    }

    public ArrayList getAllLlbelList() {
        return allLlbelList;
    }

}
