package talents.learnearn.Fragment;

/**
 * One plan of Subscriptions/getAllSubscriptions: Title, Amount, Validity (days) and Planid, all
 * kept as the strings the server sends.
 */
public class SubscriptionModel {
    String title, amount, validity, planid;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getPlanid() {
        return planid;
    }

    public void setPlanid(String planid) {
        this.planid = planid;
    }
}
