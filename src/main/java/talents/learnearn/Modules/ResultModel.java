/*
 * Plain holder for one row of the user's quiz history. All five values are strings, so total,
 * correct and rank must be parsed before any arithmetic.
 */
package talents.learnearn.Modules;

/**
 * One past quiz of the user: its title, date, number of questions, right answers and rank.
 */
public class ResultModel {
    private String title;
    private String dated;
    /**
     * A count kept as text: comparing two of them as strings puts "10" before "9", so parse them
     * before sorting or working out a score.
     */
    private String total;
    private String correct;
    private String rank;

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

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getCorrect() {
        return correct;
    }

    public void setCorrect(String correct) {
        this.correct = correct;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }
}
