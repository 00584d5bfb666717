/*
 * Holds one subject row as it is filled from the server's list. The checkbox state lives in a
 * boolean, apart from the raw select string the server sends.
 */
package talents.learnearn.Modules;

/**
 * One subject of the user's question bank, as listed by Categories/category (title, categoryid,
 * isselected) and Categories/threadcategory.
 */
public class Catageories_Info {
    private String catageories_name;
    private String catageories_id;
    private String catageories_select;
    /**
     * The live selection state the list sets and reads. It starts false for every new instance,
     * whatever catageories_select holds.
     */
    private boolean selected;

    public Catageories_Info() {
    }

    public String getCatageories_name() {
        return catageories_name;
    }

    public void setCatageories_name(String catageories_name) {
        this.catageories_name = catageories_name;
    }

    public String getCatageories_id() {
        return catageories_id;
    }

    public void setCatageories_id(String catageories_id) {
        this.catageories_id = catageories_id;
    }

    public void setCatageories_select(String catageories_select) {
        this.catageories_select = catageories_select;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
