// The project's stand-in for the fetch2 download library (only the members the app calls).
package com.tonyodev.fetch2;

/**
 * One url to download into one file. The id depends only on url and file, so the same pair always
 * gets the same id.
 */
public class Request {

    private final String url;
    private final String file;
    private final int id;
    private int groupId;
    private Priority priority = Priority.NORMAL;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
        this.id = (url + file).hashCode();
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFile() {
        return file;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }
}
