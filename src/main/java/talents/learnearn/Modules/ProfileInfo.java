package talents.learnearn.Modules;

/**
 * Profile holder created by ProfileActivity; the profile itself is kept in the session.
 */
public class ProfileInfo {

    public ProfileInfo() {
    }
}
