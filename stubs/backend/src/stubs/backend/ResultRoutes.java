package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubs.backend.Records.find;
import static stubs.backend.Records.number;
import static stubs.backend.Records.str;
import static stubs.backend.Records.table;

/**
 * Past results and winners, computed from the "results" table (written by SubmitQuiz, may be
 * seeded). A quiz is one Title on one day (Dated) of one Type (Free, Novice, Pro or Bonanza);
 * its players rank by more correct answers first, then less time.
 */
final class ResultRoutes {

    private ResultRoutes() {
    }

    static void register(Backend b) {
        b.route("userquiz/getuserquiz", ResultRoutes::getUserQuiz);
        b.route("userquiz/getuserquizdetails", ResultRoutes::getUserQuizDetails);
        b.route("bonanzaquestions/getbonanzaquizdetails", ResultRoutes::getUserQuizDetails);
        b.route("payouts/getwinners", ResultRoutes::getWinners);
        b.route("payouts/alltimewinners", ResultRoutes::allTimeWinners);
        b.route("events/geteventwinners", ResultRoutes::getEventWinners);
    }

    /** A player's score: one result, or (all time) the sum of a user's results. */
    static final class Score {
        final String userId;
        int correct;
        long time;
        final int order;

        Score(String userId, int order) {
            this.userId = userId;
            this.order = order;
        }
    }

    /** {userid} → {"questions":[{Title,Dated,TotalQuestions,Correct,Rank}]}, newest first. */
    static Object getUserQuiz(Map<String, String> p, Backend b) {
        String userId = p.get("userid") == null ? "" : p.get("userid").trim();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : table(b, "results")) {
            if (userId.equals(str(e.getAsJsonObject(), "UserID", "")))
                mine.add(e.getAsJsonObject());
        }
        Collections.reverse(mine);
        // stable: results of the same day keep newest-submitted first
        Collections.sort(mine, (x, y) -> str(y, "Dated", "").compareTo(str(x, "Dated", "")));
        JsonArray list = new JsonArray();
        for (JsonObject r : mine) {
            JsonObject o = new JsonObject();
            o.addProperty("Title", str(r, "Title", ""));
            o.addProperty("Dated", str(r, "Dated", ""));
            o.addProperty("TotalQuestions", String.valueOf(answers(r).size()));
            o.addProperty("Correct", String.valueOf(correct(b, r)));
            o.addProperty("Rank", String.valueOf(rankOf(b, r)));
            list.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("questions", list);
        return out;
    }

    /**
     * {userid,title} → the user's newest result of that title:
     * {"questions":[{ans1..ans4,que,questionid,CorrectAns (the right answer's text),useranswer,iscorrect}]}
     */
    static Object getUserQuizDetails(Map<String, String> p, Backend b) {
        String userId = p.get("userid") == null ? "" : p.get("userid").trim();
        String title = p.get("title") == null ? "" : p.get("title");
        JsonObject newest = null;
        for (JsonElement e : table(b, "results")) {
            JsonObject r = e.getAsJsonObject();
            if (userId.equals(str(r, "UserID", "")) && title.equals(str(r, "Title", ""))
                    && (newest == null || str(r, "Dated", "").compareTo(str(newest, "Dated", "")) >= 0))
                newest = r;
        }
        JsonArray list = new JsonArray();
        if (newest != null) {
            for (JsonElement e : answers(newest)) {
                JsonObject a = e.getAsJsonObject();
                JsonObject q = find(b, "questions", "questionid", str(a, "questionid", ""));
                if (q == null)
                    continue;
                JsonObject o = new JsonObject();
                for (String field : new String[]{"ans1", "ans2", "ans3", "ans4", "que", "questionid"})
                    o.addProperty(field, str(q, field, ""));
                o.addProperty("CorrectAns", str(q, "answer", ""));
                o.addProperty("useranswer", str(a, "useranswer", ""));
                o.addProperty("iscorrect", right(q, a));
                list.add(o);
            }
        }
        JsonObject out = new JsonObject();
        out.add("questions", list);
        return out;
    }

    /** {type} → the players of that type's latest quiz day: {"dated","winners":[{Name,Rank,Amount,TimeTaken,Image}]} */
    static Object getWinners(Map<String, String> p, Backend b) {
        String type = p.get("type") == null ? "" : p.get("type").trim();
        String latest = "";
        for (JsonElement e : table(b, "results")) {
            JsonObject r = e.getAsJsonObject();
            if (type.equalsIgnoreCase(str(r, "Type", "")) && str(r, "Dated", "").compareTo(latest) > 0)
                latest = str(r, "Dated", "");
        }
        List<Score> scores = new ArrayList<>();
        int i = 0;
        for (JsonElement e : table(b, "results")) {
            JsonObject r = e.getAsJsonObject();
            if (type.equalsIgnoreCase(str(r, "Type", "")) && latest.equals(str(r, "Dated", "")))
                scores.add(score(b, r, i));
            i++;
        }
        JsonObject out = new JsonObject();
        out.addProperty("dated", latest);
        out.add("winners", winners(b, scores, type));
        return out;
    }

    /** {type} → every day of that type added up per user: {"dated":"All Time","winners":[...]} */
    static Object allTimeWinners(Map<String, String> p, Backend b) {
        String type = p.get("type") == null ? "" : p.get("type").trim();
        Map<String, Score> byUser = new LinkedHashMap<>();
        int i = 0;
        for (JsonElement e : table(b, "results")) {
            JsonObject r = e.getAsJsonObject();
            if (type.equalsIgnoreCase(str(r, "Type", ""))) {
                Score one = score(b, r, i);
                Score total = byUser.get(one.userId);
                if (total == null) {
                    byUser.put(one.userId, one);
                } else {
                    total.correct += one.correct;
                    total.time += one.time;
                }
            }
            i++;
        }
        JsonObject out = new JsonObject();
        out.addProperty("dated", "All Time");
        out.add("winners", winners(b, new ArrayList<>(byUser.values()), type));
        return out;
    }

    /** {title} → the players of that title's latest day: {"winners":[...]}, amounts by that quiz's type. */
    static Object getEventWinners(Map<String, String> p, Backend b) {
        String title = p.get("title") == null ? "" : p.get("title");
        String latest = "";
        String type = "";
        for (JsonElement e : table(b, "results")) {
            JsonObject r = e.getAsJsonObject();
            if (title.equals(str(r, "Title", "")) && str(r, "Dated", "").compareTo(latest) > 0) {
                latest = str(r, "Dated", "");
                type = str(r, "Type", "");
            }
        }
        List<Score> scores = new ArrayList<>();
        int i = 0;
        for (JsonElement e : table(b, "results")) {
            JsonObject r = e.getAsJsonObject();
            if (title.equals(str(r, "Title", "")) && latest.equals(str(r, "Dated", "")))
                scores.add(score(b, r, i));
            i++;
        }
        JsonObject out = new JsonObject();
        out.add("winners", winners(b, scores, type));
        return out;
    }

    // ---------------------------------------------------------------- helpers

    /** Ranks the scores and lists them: Name, Rank, Amount (payouts[type][rank-1] or "0.0"), TimeTaken (s), Image. */
    private static JsonArray winners(Backend b, List<Score> scores, String type) {
        sort(scores);
        JsonArray amounts = payouts(b, type);
        JsonArray list = new JsonArray();
        for (int i = 0; i < scores.size(); i++) {
            Score s = scores.get(i);
            JsonObject user = b.user(s.userId);
            JsonObject o = new JsonObject();
            o.addProperty("Name", str(user, "Name", ""));
            o.addProperty("Rank", String.valueOf(i + 1));
            o.addProperty("Amount", i < amounts.size() ? amounts.get(i).getAsString() : "0.0");
            o.addProperty("TimeTaken", String.format(Locale.US, "%.1f", s.time / 1000.0));
            o.addProperty("Image", str(user, "imgPath", ""));
            list.add(o);
        }
        return list;
    }

    /** More correct first, then less time, then the earlier result. */
    private static void sort(List<Score> scores) {
        Collections.sort(scores, (x, y) -> x.correct != y.correct ? Integer.compare(y.correct, x.correct)
                : x.time != y.time ? Long.compare(x.time, y.time) : Integer.compare(x.order, y.order));
    }

    /** The rank of a result among the players of its quiz (same Title, Dated and Type). */
    private static int rankOf(Backend b, JsonObject result) {
        List<Score> scores = new ArrayList<>();
        Score mine = null;
        int i = 0;
        for (JsonElement e : table(b, "results")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "Title", "").equals(str(result, "Title", "")) && str(r, "Dated", "").equals(str(result, "Dated", ""))
                    && str(r, "Type", "").equalsIgnoreCase(str(result, "Type", ""))) {
                Score s = score(b, r, i);
                scores.add(s);
                if (r == result)
                    mine = s;
            }
            i++;
        }
        sort(scores);
        return scores.indexOf(mine) + 1;
    }

    private static Score score(Backend b, JsonObject result, int order) {
        Score s = new Score(str(result, "UserID", ""), order);
        s.correct = correct(b, result);
        s.time = number(str(result, "TimeTaken", "0"), 0);
        return s;
    }

    static int correct(Backend b, JsonObject result) {
        int n = 0;
        for (JsonElement e : answers(result)) {
            JsonObject a = e.getAsJsonObject();
            if (right(find(b, "questions", "questionid", str(a, "questionid", "")), a))
                n++;
        }
        return n;
    }

    private static boolean right(JsonObject question, JsonObject answer) {
        String given = str(answer, "useranswer", "").trim();
        return question != null && !given.isEmpty() && given.equals(str(question, "answer", "").trim());
    }

    private static JsonArray answers(JsonObject result) {
        return result.has("answers") && result.get("answers").isJsonArray() ? result.getAsJsonArray("answers") : new JsonArray();
    }

    /** payouts[type] (the key matched ignoring case), or an empty list. */
    private static JsonArray payouts(Backend b, String type) {
        JsonObject db = b.db();
        if (db.has("payouts") && db.get("payouts").isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : db.getAsJsonObject("payouts").entrySet()) {
                if (e.getKey().equalsIgnoreCase(type) && e.getValue().isJsonArray())
                    return e.getValue().getAsJsonArray();
            }
        }
        return new JsonArray();
    }
}
