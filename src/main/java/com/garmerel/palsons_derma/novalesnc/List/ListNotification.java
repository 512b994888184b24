/*
 * Holds one notification as four strings (id, title, body text and date), set by the constructor
 * and exposed through getters and setters. The date is stored exactly as passed; nothing here
 * parses or formats it.
 */
package com.garmerel.palsons_derma.novalesnc.List;

public class ListNotification {
    String id, title, notification, date;

    public ListNotification(String id, String title, String notification, String date) {
        this.id = id;
        this.title = title;
        this.notification = notification;
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getNotification() {
        return notification;
    }

    public String getTitle() {
        return title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
