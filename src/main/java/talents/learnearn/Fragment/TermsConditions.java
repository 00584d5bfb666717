package talents.learnearn.Fragment;

/**
 * Shows the terms and conditions page, as Aboutus shows its own.
 */
public class TermsConditions extends Aboutus {

    @Override
    String pageUrl() {
        return "https://admin.quizportal.example/pages/Terms.htm";
    }
}
