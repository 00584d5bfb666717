/*
 * Plain holder for one reply row. Every value, the date included, stays the string the server
 * returned, so any formatting is up to the screen that shows it.
 */
package talents.learnearn.Modules;

/**
 * One reply of a forum thread as listed by Replies/ShowAllReplies.
 */
public class ReplyModel {

    String reply;
    /**
     * Kept unparsed; no date format is assumed here.
     */
    String dated;
    String username;
    String userimage;
    String threadid;

    public ReplyModel() {
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public String getDated() {
        return dated;
    }

    public void setDated(String dated) {
        this.dated = dated;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserimage() {
        return userimage;
    }

    public void setUserimage(String userimage) {
        this.userimage = userimage;
    }

    public void setThreadid(String threadid) {
        this.threadid = threadid;
    }
}
