/*
 * Plain holder for one forum thread row, filled one setter at a time. Nothing checks that a field
 * was set, so any field left unset stays null. Counts and dates stay the strings the server sent.
 */
package talents.learnearn.Modules;

/**
 * One forum thread as listed by Threads/Showallthread.
 */
public class ThreadModel {

    String title;
    /**
     * Kept unparsed; no date format is assumed here.
     */
    String dated;
    String description;
    String threadid;
    String username;
    String category;
    String categoryid;
    /**
     * Count kept as text. Parse it before adding to it: joining "9" and "1" as strings gives "91",
     * not 10.
     */
    String viewcount;
    /**
     * Same rule as viewcount: parse it before showing a changed count after a new reply.
     */
    String repliescount;
    /**
     * Stored exactly as sent; nothing here resolves or checks it.
     */
    String userimage;

    public ThreadModel() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDated() {
        return dated;
    }

    public void setDated(String dated) {
        this.dated = dated;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThreadid() {
        return threadid;
    }

    public void setThreadid(String threadid) {
        this.threadid = threadid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getViewcount() {
        return viewcount;
    }

    public void setViewcount(String viewcount) {
        this.viewcount = viewcount;
    }

    public String getRepliescount() {
        return repliescount;
    }

    public void setRepliescount(String repliescount) {
        this.repliescount = repliescount;
    }

    public String getUserimage() {
        return userimage;
    }

    public void setUserimage(String userimage) {
        this.userimage = userimage;
    }
}
