package talents.learnearn.Modules;

/**
 * One FAQ entry (Faqs/getAllFaq): the question (Title) and its answer (Description).
 */
public class FaqModel {

    String question;
    String response;

    public FaqModel() {
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
