package talents.learnearn.config;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of paytm/generateChecksum.php: the order's CHECKSUMHASH, its ORDER_ID and payt_STATUS
 * ("1" when the checksum was made).
 */
public class Checksum {

    @SerializedName("CHECKSUMHASH")
    private String checksumHash;

    @SerializedName("ORDER_ID")
    private String orderId;

    @SerializedName("payt_STATUS")
    private String paytStatus;

    public String getChecksumHash() {
        return checksumHash;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPaytStatus() {
        return paytStatus;
    }
}
