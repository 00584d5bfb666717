package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static stubs.backend.Records.bool;
import static stubs.backend.Records.find;
import static stubs.backend.Records.number;
import static stubs.backend.Records.single;
import static stubs.backend.Records.str;
import static stubs.backend.Records.table;
import static stubs.backend.Records.today;

/**
 * Forum subjects, threads, replies and FAQs. New threads and replies are stored unapproved and
 * are listed once an admin sets their "Approved" to true in the data.
 */
final class ForumRoutes {

    /** The first entry of the subject list; Forum's add-question dialog reads it as "no subject". */
    static final String PLEASE_SELECT = "---Please Select---";

    private ForumRoutes() {
    }

    static void register(Backend b) {
        b.route("categories/threadcategory", ForumRoutes::threadCategory);
        b.route("threads/showallthread", ForumRoutes::showAllThread);
        b.route("threads/insertthread", ForumRoutes::insertThread);
        b.route("replies/showallreplies", ForumRoutes::showAllReplies);
        b.route("replies/insertreply", ForumRoutes::insertReply);
        b.route("faqs/getallfaq", ForumRoutes::getAllFaq);
    }

    /**
     * {"Results":[{"title","categoryid"}]}: the "---Please Select---" entry, then the data's
     * thread subjects.
     */
    static Object threadCategory(Map<String, String> p, Backend b) {
        JsonArray list = new JsonArray();
        JsonObject none = new JsonObject();
        none.addProperty("title", PLEASE_SELECT);
        none.addProperty("categoryid", "0");
        list.add(none);
        for (JsonElement e : table(b, "threadcategories")) {
            JsonObject c = e.getAsJsonObject();
            if (PLEASE_SELECT.equals(str(c, "title", "")))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("title", str(c, "title", ""));
            o.addProperty("categoryid", str(c, "categoryid", ""));
            list.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("Results", list);
        return out;
    }

    /**
     * Approved threads, newest first: [{Title,Details,Description,ThreadID,Username,Category,
     * CategoryID,Views,Replycount,Userimage}]. Replycount counts approved replies only.
     */
    static Object showAllThread(Map<String, String> p, Backend b) {
        List<JsonObject> threads = new ArrayList<>();
        for (JsonElement e : table(b, "threads")) {
            JsonObject t = e.getAsJsonObject();
            if (bool(t, "Approved"))
                threads.add(t);
        }
        // Newest date first; on the same date the later thread (higher id) first.
        Collections.sort(threads, (x, y) -> {
            int c = str(y, "Details", "").compareTo(str(x, "Details", ""));
            return c != 0 ? c
                    : Long.compare(number(str(y, "ThreadID", ""), 0), number(str(x, "ThreadID", ""), 0));
        });
        JsonArray out = new JsonArray();
        for (JsonObject t : threads) {
            String threadId = str(t, "ThreadID", "");
            JsonObject author = b.user(str(t, "UserID", ""));
            int replies = 0;
            for (JsonElement e : table(b, "replies")) {
                JsonObject r = e.getAsJsonObject();
                if (threadId.equals(str(r, "ThreadID", "")) && bool(r, "Approved"))
                    replies++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("Title", str(t, "Title", ""));
            o.addProperty("Details", str(t, "Details", ""));
            o.addProperty("Description", str(t, "Description", ""));
            o.addProperty("ThreadID", threadId);
            o.addProperty("Username", str(author, "Name", ""));
            o.addProperty("Category", categoryTitle(b, str(t, "CategoryID", "")));
            o.addProperty("CategoryID", str(t, "CategoryID", ""));
            o.addProperty("Views", str(t, "Views", "0"));
            o.addProperty("Replycount", String.valueOf(replies));
            o.addProperty("Userimage", str(author, "imgPath", ""));
            out.add(o);
        }
        return out;
    }

    /**
     * {CategoryID,Title,Description,UserID}: stored unapproved with a new ThreadID and today's date
     * → {"output":"true"}; an unknown author → {"output":"false"}. CategoryID is kept as sent (the
     * app sends the subject's title).
     */
    static Object insertThread(Map<String, String> p, Backend b) {
        JsonObject author = b.user(p.get("UserID"));
        if (author == null)
            return single("output", "false");
        JsonArray threads = table(b, "threads");
        long max = 0;
        for (JsonElement e : threads)
            max = Math.max(max, number(str(e.getAsJsonObject(), "ThreadID", ""), 0));
        JsonObject t = new JsonObject();
        t.addProperty("ThreadID", String.valueOf(max + 1));
        t.addProperty("Title", nz(p.get("Title")));
        t.addProperty("Description", nz(p.get("Description")));
        t.addProperty("UserID", str(author, "UserID", ""));
        t.addProperty("CategoryID", nz(p.get("CategoryID")));
        t.addProperty("Details", today(b).toString());
        t.addProperty("Views", "0");
        t.addProperty("Approved", false);
        threads.add(t);
        return single("output", "true");
    }

    /**
     * {threadid,userid} → the thread's approved replies, oldest first:
     * [{Reply,Details,Username,Userimage,ThreadID}]. Each call counts a view on the thread.
     */
    static Object showAllReplies(Map<String, String> p, Backend b) {
        String threadId = nz(p.get("threadid"));
        JsonObject thread = find(b, "threads", "ThreadID", threadId);
        if (thread != null)
            thread.addProperty("Views", String.valueOf(number(str(thread, "Views", "0"), 0) + 1));
        List<JsonObject> replies = new ArrayList<>();
        for (JsonElement e : table(b, "replies")) {
            JsonObject r = e.getAsJsonObject();
            if (threadId.equals(str(r, "ThreadID", "")) && bool(r, "Approved"))
                replies.add(r);
        }
        // Stable sort: replies of the same date keep their stored order.
        Collections.sort(replies, (x, y) -> str(x, "Details", "").compareTo(str(y, "Details", "")));
        JsonArray out = new JsonArray();
        for (JsonObject r : replies) {
            JsonObject author = b.user(str(r, "UserID", ""));
            JsonObject o = new JsonObject();
            o.addProperty("Reply", str(r, "Reply", ""));
            o.addProperty("Details", str(r, "Details", ""));
            o.addProperty("Username", str(author, "Name", ""));
            o.addProperty("Userimage", str(author, "imgPath", ""));
            o.addProperty("ThreadID", threadId);
            out.add(o);
        }
        return out;
    }

    /**
     * {Reply,ThreadId,UserId}: stored unapproved with today's date → {"output":"true"}; an unknown
     * thread or author → {"output":"false"}.
     */
    static Object insertReply(Map<String, String> p, Backend b) {
        JsonObject thread = find(b, "threads", "ThreadID", p.get("ThreadId"));
        JsonObject author = b.user(p.get("UserId"));
        if (thread == null || author == null)
            return single("output", "false");
        JsonObject r = new JsonObject();
        r.addProperty("ThreadID", str(thread, "ThreadID", ""));
        r.addProperty("UserID", str(author, "UserID", ""));
        r.addProperty("Reply", nz(p.get("Reply")));
        r.addProperty("Details", today(b).toString());
        r.addProperty("Approved", false);
        table(b, "replies").add(r);
        return single("output", "true");
    }

    /** [{Title,Description}] */
    static Object getAllFaq(Map<String, String> p, Backend b) {
        JsonArray out = new JsonArray();
        for (JsonElement e : table(b, "faqs")) {
            JsonObject f = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("Title", str(f, "Title", ""));
            o.addProperty("Description", str(f, "Description", ""));
            out.add(o);
        }
        return out;
    }

    /** A thread's CategoryID may hold a subject id or, as the app posts it, the subject's title. */
    static String categoryTitle(Backend b, String categoryId) {
        JsonObject c = find(b, "threadcategories", "categoryid", categoryId);
        if (c == null)
            c = find(b, "threadcategories", "title", categoryId);
        return c != null ? str(c, "title", "") : categoryId;
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}
