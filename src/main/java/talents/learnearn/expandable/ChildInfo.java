package talents.learnearn.expandable;

/**
 * A child row of the expandable list.
 */
public class ChildInfo {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
