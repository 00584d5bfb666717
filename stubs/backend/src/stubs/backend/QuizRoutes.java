package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static stubs.backend.Records.bool;
import static stubs.backend.Records.date;
import static stubs.backend.Records.find;
import static stubs.backend.Records.integer;
import static stubs.backend.Records.number;
import static stubs.backend.Records.settings;
import static stubs.backend.Records.single;
import static stubs.backend.Records.str;
import static stubs.backend.Records.table;
import static stubs.backend.Records.today;

/**
 * Subjects and the quizzes: the user's choice of subjects, the daily quiz drawn from them, the
 * Sunday bonanza quiz, and the submission that scores a game and keeps its result. A game handed
 * out is kept in the "games" table until it is submitted once.
 */
final class QuizRoutes {

    static final int ALREADY_PLAYED = 2;
    static final int SUB_EXPIRED = 8;
    static final int CATEGORIES_LESS = 10;
    static final int INVALID_GAME = 11;
    static final int INVALID_USER = 12;
    static final int BLOCKED = 14;
    static final int NOT_BONANZA_DAY = 32;
    static final int QUIZ_NOT_AVAILABLE = 33;

    static final String BONANZA = "Bonanza";
    static final String FLIP = "$FLIP$";
    static final String EXTRA = "$EXTRA$";

    /** The salt BonanzaGameActivity passes to DecryptString; the key is the first 16 bytes of its MD5. */
    static final String ANSWER_SALT = "bGVhcm5uZWFybkFFRyE/OG1KJFltZEdaaHg0MDAxQA==";

    private static final SecureRandom RANDOM = new SecureRandom();

    private QuizRoutes() {
    }

    static void register(Backend b) {
        b.route("categories/category", QuizRoutes::category);
        b.route("categories/updatequestionbank", QuizRoutes::updateQuestionBank);
        b.route("questions/getquestions", QuizRoutes::getQuestions);
        b.route("questions/submitquiz", QuizRoutes::submitQuiz);
        b.route("bonanzaquestions/getbonanzaquestions", QuizRoutes::getBonanzaQuestions);
        b.route("bonanzaquestions/submitquiz", QuizRoutes::submitQuiz);
    }

    // ---------------------------------------------------------------- subjects

    /** {Userid} → {"Results":[{"title","categoryid","isselected":bool}]} */
    static Object category(Map<String, String> p, Backend b) {
        Set<String> chosen = chosen(b.user(p.get("Userid")));
        JsonArray results = new JsonArray();
        for (JsonElement e : table(b, "subjects")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("title", str(s, "title", ""));
            o.addProperty("categoryid", str(s, "categoryid", ""));
            o.addProperty("isselected", chosen.contains(str(s, "categoryid", "")));
            results.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("Results", results);
        return out;
    }

    /** {Categories:"3,7,",UserID} → {"status":"true"} and the choice kept | "false" under MinimumSub. */
    static Object updateQuestionBank(Map<String, String> p, Backend b) {
        JsonObject user = b.user(p.get("UserID"));
        if (user == null)
            return single("status", "false");
        Set<String> ids = new LinkedHashSet<>();
        String list = p.get("Categories") == null ? "" : p.get("Categories");
        for (String id : list.split(",")) {
            if (find(b, "subjects", "categoryid", id.trim()) != null)
                ids.add(id.trim());
        }
        if (ids.size() < integer(user, "MinimumSub", 0))
            return single("status", "false");
        JsonArray categories = new JsonArray();
        for (String id : ids)
            categories.add(id);
        user.add("Categories", categories);
        return single("status", "true");
    }

    // ---------------------------------------------------------------- quizzes

    /**
     * {userid} → today's daily quiz from the user's chosen subjects: questionsPerQuiz questions
     * plus one spare (for the flip). ErrorCode 8 subscription expired, 10 fewer chosen subjects
     * than MinimumSub, 2 already played today, 33 no questions in those subjects.
     */
    static Object getQuestions(Map<String, String> p, Backend b) throws Exception {
        JsonObject user = b.user(p.get("userid"));
        if (user == null)
            return failure(INVALID_USER);
        if (bool(user, "Blocked"))
            return failure(BLOCKED);
        LocalDate today = today(b);
        if (expired(user, today))
            return failure(SUB_EXPIRED);
        Set<String> chosen = new LinkedHashSet<>();
        for (String id : chosen(user)) {
            if (find(b, "subjects", "categoryid", id) != null)
                chosen.add(id);
        }
        if (chosen.size() < integer(user, "MinimumSub", 0))
            return failure(CATEGORIES_LESS);
        String title = "Daily Quiz " + today;
        String type = str(user, "Subscription", "Free");
        if (played(b, user, title, today))
            return failure(ALREADY_PLAYED);
        List<JsonObject> pool = new ArrayList<>();
        for (JsonElement e : table(b, "questions")) {
            if (chosen.contains(str(e.getAsJsonObject(), "categoryid", "")))
                pool.add(e.getAsJsonObject());
        }
        if (pool.isEmpty())
            return failure(QUIZ_NOT_AVAILABLE);
        Collections.shuffle(pool, RANDOM);
        int count = Math.min(pool.size(), integer(settings(b), "questionsPerQuiz", 5) + 1);
        return game(b, user, title, type, today, pool.subList(0, count));
    }

    /**
     * {userid} → the bonanza quiz (settings.bonanzaTitle), only on Sunday (settings.today or the
     * server's local date): the first questionsPerQuiz + 1 of bonanzaQuestions. ErrorCode 32 not
     * Sunday, 8 subscription expired, 2 already played today, 33 no bonanza questions.
     */
    static Object getBonanzaQuestions(Map<String, String> p, Backend b) throws Exception {
        JsonObject user = b.user(p.get("userid"));
        if (user == null)
            return failure(INVALID_USER);
        if (bool(user, "Blocked"))
            return failure(BLOCKED);
        LocalDate today = today(b);
        if (today.getDayOfWeek() != DayOfWeek.SUNDAY)
            return failure(NOT_BONANZA_DAY);
        if (expired(user, today))
            return failure(SUB_EXPIRED);
        String title = str(settings(b), "bonanzaTitle", "Sunday Bonanza");
        if (played(b, user, title, today))
            return failure(ALREADY_PLAYED);
        List<JsonObject> questions = new ArrayList<>();
        int count = integer(settings(b), "questionsPerQuiz", 5) + 1;
        JsonArray ids = b.db().has("bonanzaQuestions") && b.db().get("bonanzaQuestions").isJsonArray()
                ? b.db().getAsJsonArray("bonanzaQuestions") : new JsonArray();
        for (JsonElement id : ids) {
            JsonObject q = find(b, "questions", "questionid", id.getAsString());
            if (q != null && questions.size() < count)
                questions.add(q);
        }
        if (questions.isEmpty())
            return failure(QUIZ_NOT_AVAILABLE);
        return game(b, user, title, BONANZA, today, questions);
    }

    /**
     * Questions/SubmitQuiz and BonanzaQuestions/SubmitQuiz: {userid,response,ver,gameId,timetaken},
     * response = {"results":[{questionid,userid,title,timetaken,useranswer}]}. Scores the game's
     * questions (a flipped one, "$FLIP$", is left out; a question never shown counts as
     * unanswered) and keeps the result. ErrorCode 12 unknown user, 11 unknown game, 2 already
     * submitted for that quiz and day, 1 unreadable response.
     */
    static Object submitQuiz(Map<String, String> p, Backend b) {
        JsonObject user = b.user(p.get("userid"));
        if (user == null)
            return submitted(false, INVALID_USER);
        JsonObject game = find(b, "games", "gameId", p.get("gameId"));
        if (game == null || !str(game, "UserID", "").equals(str(user, "UserID", "")))
            return submitted(false, INVALID_GAME);
        String title = str(game, "Title", "");
        String type = str(game, "Type", "");
        LocalDate dated = date(str(game, "Dated", ""));
        if (bool(game, "Submitted") || played(b, user, title, dated))
            return submitted(false, ALREADY_PLAYED);

        Map<String, String> given = new HashMap<>();
        try {
            JsonArray results = new JsonParser().parse(p.get("response")).getAsJsonObject().getAsJsonArray("results");
            for (JsonElement e : results) {
                JsonObject r = e.getAsJsonObject();
                given.put(str(r, "questionid", ""), str(r, "useranswer", ""));
            }
        } catch (RuntimeException e) {
            return submitted(false, 1);
        }

        int scored = integer(game, "Scored", 0);
        JsonArray answers = new JsonArray();
        for (JsonElement id : game.getAsJsonArray("questions")) {
            String answer = given.get(id.getAsString());
            if (FLIP.equals(answer) || answers.size() >= scored)
                continue;
            JsonObject a = new JsonObject();
            a.addProperty("questionid", id.getAsString());
            a.addProperty("useranswer", answer == null || EXTRA.equals(answer) ? "" : answer);
            answers.add(a);
        }
        long time = number(p.get("timetaken"), 0);
        if (time <= 0)
            time = Math.max(0, System.currentTimeMillis() - number(str(game, "Issued", "0"), 0));

        JsonObject result = new JsonObject();
        result.addProperty("UserID", str(user, "UserID", ""));
        result.addProperty("Title", title);
        result.addProperty("Dated", str(game, "Dated", ""));
        result.addProperty("Type", type);
        result.addProperty("TimeTaken", String.valueOf(time));
        result.add("answers", answers);
        table(b, "results").add(result);
        game.addProperty("Submitted", true);
        return submitted(true, 0);
    }

    // ---------------------------------------------------------------- helpers

    /** Hands out a game: its id, the timers and the questions in the order the app shows them. */
    private static JsonObject game(Backend b, JsonObject user, String title, String type, LocalDate today,
                                   List<JsonObject> questions) throws Exception {
        String gameId = String.format("G%016x", RANDOM.nextLong());
        JsonObject game = new JsonObject();
        game.addProperty("gameId", gameId);
        game.addProperty("UserID", str(user, "UserID", ""));
        game.addProperty("Title", title);
        game.addProperty("Type", type);
        game.addProperty("Dated", today.toString());
        game.addProperty("Issued", String.valueOf(System.currentTimeMillis()));
        // the last question is the spare for the flip; this many are played and scored
        game.addProperty("Scored", Math.max(1, questions.size() - 1));
        JsonArray ids = new JsonArray();
        JsonArray list = new JsonArray();
        for (JsonObject q : questions) {
            ids.add(str(q, "questionid", ""));
            JsonObject o = new JsonObject();
            for (String field : new String[]{"ans1", "ans2", "ans3", "ans4", "que", "questionid", "Explanation"})
                o.addProperty(field, str(q, field, ""));
            JsonObject subject = find(b, "subjects", "categoryid", str(q, "categoryid", ""));
            o.addProperty("Category", str(subject, "title", ""));
            o.addProperty("title", title);
            o.addProperty("CorrectAns", correctAns(q));
            list.add(o);
        }
        game.add("questions", ids);
        table(b, "games").add(game);

        JsonObject out = new JsonObject();
        out.addProperty("output", true);
        out.addProperty("ErrorCode", 0);
        out.addProperty("gameId", gameId);
        out.addProperty("generaltimer", integer(settings(b), "generaltimer", 30));
        out.addProperty("mathtimer", integer(settings(b), "mathtimer", 15));
        out.add("questions", list);
        return out;
    }

    /**
     * The protocol encoding of the 50/50 pair BonanzaGameActivity.DecryptString reads: Base64 of
     * DESede/ECB/PKCS5Padding over "right,wrong" (the right option's text and one wrong option's
     * text). Its key is the first 16 bytes of MD5(salt), which the app's provider uses as two-key
     * triple DES; the JDK wants that as 24 bytes, K1 K2 K1.
     */
    static String correctAns(JsonObject q) throws Exception {
        String right = str(q, "answer", "");
        List<String> wrong = new ArrayList<>();
        for (String field : new String[]{"ans1", "ans2", "ans3", "ans4"}) {
            String option = str(q, field, "");
            if (!option.equals(right) && !option.isEmpty())
                wrong.add(option);
        }
        String pair = right + "," + (wrong.isEmpty() ? right : wrong.get(RANDOM.nextInt(wrong.size())));
        byte[] k16 = MessageDigest.getInstance("MD5").digest(ANSWER_SALT.getBytes(StandardCharsets.UTF_8));
        byte[] k24 = new byte[24];
        System.arraycopy(k16, 0, k24, 0, 16);
        System.arraycopy(k16, 0, k24, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k24, "DESede"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(pair.getBytes(StandardCharsets.UTF_8)));
    }

    /** The subject ids the user chose. */
    static Set<String> chosen(JsonObject user) {
        Set<String> ids = new LinkedHashSet<>();
        if (user != null && user.has("Categories") && user.get("Categories").isJsonArray()) {
            for (JsonElement e : user.getAsJsonArray("Categories"))
                ids.add(e.getAsString());
        }
        return ids;
    }

    /** A Free user's plan never runs out; any other plan runs out after its ValidTill day. */
    static boolean expired(JsonObject user, LocalDate today) {
        if ("Free".equalsIgnoreCase(str(user, "Subscription", "Free")))
            return false;
        LocalDate validTill = date(str(user, "ValidTill", ""));
        return validTill == null || validTill.isBefore(today);
    }

    /** Whether the user already has a result for that quiz on that day. */
    static boolean played(Backend b, JsonObject user, String title, LocalDate day) {
        String id = str(user, "UserID", "");
        for (JsonElement e : table(b, "results")) {
            JsonObject r = e.getAsJsonObject();
            if (id.equals(str(r, "UserID", "")) && title.equals(str(r, "Title", ""))
                    && String.valueOf(day).equals(str(r, "Dated", "")))
                return true;
        }
        return false;
    }

    /** getQuestions errors: {"output":false,"ErrorCode":"<code>"} */
    private static JsonObject failure(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("output", false);
        o.addProperty("ErrorCode", String.valueOf(code));
        return o;
    }

    /** SubmitQuiz: {"output":"true"|"false","ErrorCode":"<code>"} */
    private static JsonObject submitted(boolean ok, int code) {
        JsonObject o = single("output", String.valueOf(ok));
        o.addProperty("ErrorCode", String.valueOf(code));
        return o;
    }
}
