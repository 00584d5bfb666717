/*
 * Holds one row of a winners list. The add flag lets a single list mix winner rows with ad rows:
 * an adapter can test isAdd to choose the row layout. The string fields can stay null on an ad
 * row.
 */
package talents.learnearn.Modules;

/**
 * One entry of a winners list (Payouts/getWinners, Payouts/AllTimeWinners, Events/getEventWinners),
 * or an ad row when add is true.
 */
public class WinnerModel {

    String name;
    String rank;
    String amount;
    /**
     * Time taken, kept as the server's string; no unit is fixed here.
     */
    String timetaken;
    String image;
    /**
     * False by default, so a row built with the setters is a winner row unless setAdd(true) is
     * called.
     */
    boolean add;

    public WinnerModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTimetaken() {
        return timetaken;
    }

    public void setTimetaken(String timetaken) {
        this.timetaken = timetaken;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }
}
