package talents.learnearn.Fragment;

/**
 * Shows the contact us page, as Aboutus shows its own.
 */
public class Contactus extends Aboutus {

    @Override
    String pageUrl() {
        return "https://admin.quizportal.example/pages/Contactus.htm";
    }
}
