package talents.learnearn.Modules;

/**
 * One coupon of Coupons/GetAllCoupons: Title, Couponid, Description, Amount and Image, all kept
 * as the strings the server sends.
 */
public class CouponsModel {
    String title, couponid, description, amount, image;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCouponid() {
        return couponid;
    }

    public void setCouponid(String couponid) {
        this.couponid = couponid;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
