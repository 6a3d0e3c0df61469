/*
 * Holds one news row whose values are fixed at construction. getName and getPublisher read the
 * same field, as do getNip and getSource, so each pair always agrees.
 */
package com.ralnedor.gpsmessenger.model;

/**
 * One news row from gpsmsg-news-view: the publisher is its author's name and the source the
 * author's NIP.
 */
public class NewsItem {
    private int id;
    private String title;
    private String content;
    private String date;
    private String nip;
    private String name;

    /**
     * The id arrives here already as an int. Any parsing of the server's id text has to happen in
     * the caller before this object can be built.
     */
    public NewsItem(int id, String title, String content, String date, String nip, String name) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.date = date;
        this.nip = nip;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getNip() {
        return nip;
    }

    public String getName() {
        return name;
    }

    public String getPublisher() {
        return name;
    }

    public String getSource() {
        return nip;
    }
}
