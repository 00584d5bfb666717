/*
 * Carries one question through a quiz and into its result screens. Every field except correct is
 * the string the server sent. correct is set by whoever grades the answer, not worked out here.
 * The Parcel constructor and writeToParcel share one fixed field order, and CREATOR depends on
 * that order.
 */
package talents.learnearn.Modules;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One quiz question with its four options, the right answer (encrypted "optX,optY" while a game
 * runs, plain text in past results), the user's answer and the time it took. Parcelable, so a
 * list of them can travel in an Intent ("result").
 */
public class QuestionBankInfo implements Parcelable {
    private String answerA;
    private String answerB;
    private String answerC;
    private String answerD;
    private String question;
    private String questionid;
    private String rightanswer;
    private String useranswer;
    /**
     * Time taken, kept as a string; no unit or format is checked here.
     */
    private String timerecord;
    private String category;
    private String temptitle;
    private String explanation;
    /**
     * False until setCorrect is called; this class never compares rightanswer with useranswer.
     */
    private boolean correct;

    public QuestionBankInfo() {
    }

    /**
     * Reads the twelve strings and then the byte in exactly the order writeToParcel writes them.
     * Adding or moving a field needs the same change in both methods, or every later field is read
     * from the wrong slot.
     */
    protected QuestionBankInfo(Parcel in) {
        answerA = in.readString();
        answerB = in.readString();
        answerC = in.readString();
        answerD = in.readString();
        question = in.readString();
        questionid = in.readString();
        rightanswer = in.readString();
        useranswer = in.readString();
        timerecord = in.readString();
        category = in.readString();
        temptitle = in.readString();
        explanation = in.readString();
        // correct travels as one byte, 1 for true and 0 for false; any non-zero byte reads back as
        // true.
        correct = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild each object, and arrays of them, when the list is read back
     * from an Intent or Bundle.
     */
    public static final Creator<QuestionBankInfo> CREATOR = new Creator<QuestionBankInfo>() {
        @Override
        public QuestionBankInfo createFromParcel(Parcel in) {
            return new QuestionBankInfo(in);
        }

        @Override
        public QuestionBankInfo[] newArray(int size) {
            return new QuestionBankInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings survive the round trip, because writeString records a null and readString
        // returns null for it.
        dest.writeString(answerA);
        dest.writeString(answerB);
        dest.writeString(answerC);
        dest.writeString(answerD);
        dest.writeString(question);
        dest.writeString(questionid);
        dest.writeString(rightanswer);
        dest.writeString(useranswer);
        dest.writeString(timerecord);
        dest.writeString(category);
        dest.writeString(temptitle);
        dest.writeString(explanation);
        dest.writeByte((byte) (correct ? 1 : 0));
    }

    public String getAnswerA() {
        return answerA;
    }

    public void setAnswerA(String answerA) {
        this.answerA = answerA;
    }

    public String getAnswerB() {
        return answerB;
    }

    public void setAnswerB(String answerB) {
        this.answerB = answerB;
    }

    public String getAnswerC() {
        return answerC;
    }

    public void setAnswerC(String answerC) {
        this.answerC = answerC;
    }

    public String getAnswerD() {
        return answerD;
    }

    public void setAnswerD(String answerD) {
        this.answerD = answerD;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestionid() {
        return questionid;
    }

    public void setQuestionid(String questionid) {
        this.questionid = questionid;
    }

    public String getRightanswer() {
        return rightanswer;
    }

    public void setRightanswer(String rightanswer) {
        this.rightanswer = rightanswer;
    }

    /**
     * Null until the question is answered, skipped or flipped; questions never shown keep null.
     */
    public String getUseranswer() {
        return useranswer;
    }

    /**
     * Passing null puts the question back into the unanswered state the getter describes.
     */
    public void setUseranswer(String useranswer) {
        this.useranswer = useranswer;
    }

    public String getTimerecord() {
        return timerecord;
    }

    public void setTimerecord(String timerecord) {
        this.timerecord = timerecord;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTemptitle() {
        return temptitle;
    }

    public void setTemptitle(String temptitle) {
        this.temptitle = temptitle;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }
}
