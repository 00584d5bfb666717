package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.Map;
import java.util.TreeMap;

import static stubs.backend.Records.date;
import static stubs.backend.Records.find;
import static stubs.backend.Records.outcome;
import static stubs.backend.Records.settings;
import static stubs.backend.Records.str;
import static stubs.backend.Records.table;
import static stubs.backend.Records.today;

/**
 * Wallets, transfer requests, redeeming units and coupons, subscription plans and the Paytm order
 * checks. Every handler works on the backend's in-memory data (b.db()); Backend runs each one
 * under synchronized(backend).
 */
final class ShopRoutes {

    /** The fields generateChecksum.php gets from paytm/Api.getChecksum; they make up the checksum. */
    static final String[] CHECKSUM_FIELDS = {"MID", "ORDER_ID", "CUST_ID", "CHANNEL_ID", "TXN_AMOUNT",
            "WEBSITE", "CALLBACK_URL", "INDUSTRY_TYPE_ID"};

    static final int INVALID_USER = 12;
    static final int NOT_ENOUGH = 2;
    static final int DUPLICATE_REQUEST = 3;
    static final int INVALID_AMOUNT = 4;
    static final int TXN_SUCCESS = 18;
    static final int TXN_FAILURE = 19;
    static final int CHECKSUM_MISMATCH = 23;
    static final int INVALID_PLAN = 24;
    static final int INVALID_ORDER = 29;

    static final BigDecimal BLOCK = new BigDecimal(500);
    static final BigDecimal CASH_STEP = new BigDecimal(50);

    private ShopRoutes() {
    }

    static void register(Backend b) {
        b.route("users/mywallets", ShopRoutes::myWallets);
        b.route("users/trasfertowallet", ShopRoutes::transferToWallet);
        b.route("users/transferwallet", ShopRoutes::transferWallet);
        b.route("subscriptions/redeemsubscription", ShopRoutes::redeemSubscription);
        b.route("subscriptions/getallsubscriptions", ShopRoutes::getAllSubscriptions);
        b.route("coupons/getallcoupons", ShopRoutes::getAllCoupons);
        b.route("coupons/redeemcoupon", ShopRoutes::redeemCoupon);
        b.route("paytm/generatechecksum.php", ShopRoutes::generateChecksum);
        b.route("paytm/updatetransaction", ShopRoutes::updateTransaction);
    }

    // ---------------------------------------------------------------- wallets

    /** {"EWallet","RewardWallet","Easy","Hard","RewardPoint","NovicePoint","ProPoint"}, all strings. */
    static Object myWallets(Map<String, String> p, Backend b) {
        JsonObject user = b.user(p.get("userid"));
        if (user == null)
            return outcome(false, INVALID_USER);
        JsonObject settings = settings(b);
        JsonObject out = new JsonObject();
        out.addProperty("EWallet", str(user, "EWallet", "0"));
        out.addProperty("RewardWallet", str(user, "RewardWallet", "0"));
        out.addProperty("Easy", str(user, "Easy", "0"));
        out.addProperty("Hard", str(user, "Hard", "0"));
        out.addProperty("RewardPoint", str(settings, "RewardPoint", "0"));
        out.addProperty("NovicePoint", str(settings, "NovicePoint", "0"));
        out.addProperty("ProPoint", str(settings, "ProPoint", "0"));
        return out;
    }

    /**
     * points = number of 500-point blocks. 4 not a positive whole number, 2 not enough points,
     * 3 a points transfer of this user is pending; else the points are taken now and the request
     * is recorded as pending (the wallet is credited when an admin approves it).
     */
    static Object transferToWallet(Map<String, String> p, Backend b) {
        JsonObject user = b.user(p.get("userid"));
        if (user == null)
            return outcome(false, INVALID_USER);
        long blocks = positiveInt(p.get("points"));
        if (blocks <= 0)
            return outcome(false, INVALID_AMOUNT);
        BigDecimal points = BLOCK.multiply(BigDecimal.valueOf(blocks));
        BigDecimal have = num(str(user, "RewardWallet", "0"));
        if (have.compareTo(points) < 0)
            return outcome(false, NOT_ENOUGH);
        if (hasPendingRequest(b, user, "points"))
            return outcome(false, DUPLICATE_REQUEST);
        addRequest(b, "points", user, plain(points));
        user.addProperty("RewardWallet", plain(have.subtract(points)));
        return outcome(true, 0);
    }

    /**
     * Cash from the e-wallet to Paytm. 4 amount not a number, under 50 or not a multiple of 50,
     * 2 more than the e-wallet holds, 3 a cash request of this user is pending; else the money is
     * taken now and the request is recorded as pending.
     */
    static Object transferWallet(Map<String, String> p, Backend b) {
        JsonObject user = b.user(p.get("userid"));
        if (user == null)
            return outcome(false, INVALID_USER);
        BigDecimal amount = numOrNull(p.get("amount"));
        if (amount == null || amount.compareTo(CASH_STEP) < 0 || amount.remainder(CASH_STEP).signum() != 0)
            return outcome(false, INVALID_AMOUNT);
        BigDecimal have = num(str(user, "EWallet", "0"));
        if (have.compareTo(amount) < 0)
            return outcome(false, NOT_ENOUGH);
        if (hasPendingRequest(b, user, "cash"))
            return outcome(false, DUPLICATE_REQUEST);
        addRequest(b, "cash", user, plain(amount));
        user.addProperty("EWallet", plain(have.subtract(amount)));
        return outcome(true, 0);
    }

    // ---------------------------------------------------------------- units and plans

    /**
     * mode Novice uses the Easy units, Pro the Hard units. Each unit redeemed is one week of the
     * plan, added from the later of today and the current ValidTill. Plain "success" | "failed".
     */
    static Object redeemSubscription(Map<String, String> p, Backend b) {
        JsonObject user = b.user(p.get("userid"));
        String mode = p.get("mode");
        String key = "Novice".equalsIgnoreCase(mode) ? "Easy" : "Pro".equalsIgnoreCase(mode) ? "Hard" : null;
        long units = positiveInt(p.get("units"));
        if (user == null || key == null || units <= 0)
            return "failed";
        BigDecimal have = num(str(user, key, "0"));
        if (have.compareTo(BigDecimal.valueOf(units)) < 0)
            return "failed";
        user.addProperty(key, plain(have.subtract(BigDecimal.valueOf(units))));
        user.addProperty("Subscription", "Easy".equals(key) ? "Novice" : "Pro");
        LocalDate today = today(b);
        LocalDate from = date(str(user, "ValidTill", ""));
        if (from == null || from.isBefore(today))
            from = today;
        user.addProperty("ValidTill", from.plusDays(7 * units).toString());
        return "success";
    }

    /** JSON array of the plans of that mode: [{Title,Amount,Validity,Planid}]. */
    static Object getAllSubscriptions(Map<String, String> p, Backend b) {
        String mode = p.get("mode");
        JsonArray out = new JsonArray();
        for (JsonElement e : table(b, "plans")) {
            JsonObject plan = e.getAsJsonObject();
            if (!str(plan, "mode", "").equalsIgnoreCase(mode == null ? "" : mode))
                continue;
            JsonObject o = new JsonObject();
            o.addProperty("Title", str(plan, "Title", ""));
            o.addProperty("Amount", str(plan, "Amount", ""));
            o.addProperty("Validity", str(plan, "Validity", ""));
            o.addProperty("Planid", str(plan, "Planid", ""));
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- coupons

    /** {"coupons":[{Title,Couponid,Description,Amount,Image}]} */
    static Object getAllCoupons(Map<String, String> p, Backend b) {
        JsonArray list = new JsonArray();
        for (JsonElement e : table(b, "coupons")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("Title", str(c, "Title", ""));
            o.addProperty("Couponid", str(c, "Couponid", ""));
            o.addProperty("Description", str(c, "Description", ""));
            o.addProperty("Amount", str(c, "Amount", "0"));
            o.addProperty("Image", str(c, "Image", ""));
            list.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("coupons", list);
        return out;
    }

    /**
     * The user's worth is EWallet + RewardWallet*RewardPoint + Easy*NovicePoint + Hard*ProPoint.
     * The coupon's amount is taken from the e-wallet first, then from reward points, Novice units
     * and Pro units (whole points and units; what a last point or unit gives beyond the amount
     * goes back to the e-wallet). Plain "Success" or a message.
     */
    static Object redeemCoupon(Map<String, String> p, Backend b) {
        JsonObject coupon = find(b, "coupons", "Couponid", p.get("couponid"));
        if (coupon == null)
            return "Invalid coupon";
        JsonObject user = b.user(p.get("userid"));
        if (user == null)
            return "Invalid user";
        JsonObject settings = settings(b);
        String[] wallets = {"RewardWallet", "Easy", "Hard"};
        BigDecimal[] rates = {num(str(settings, "RewardPoint", "0")), num(str(settings, "NovicePoint", "0")),
                num(str(settings, "ProPoint", "0"))};
        BigDecimal cash = num(str(user, "EWallet", "0"));
        BigDecimal total = cash;
        for (int i = 0; i < wallets.length; i++)
            total = total.add(num(str(user, wallets[i], "0")).multiply(rates[i]));
        BigDecimal amount = num(str(coupon, "Amount", "0"));
        if (total.compareTo(amount) < 0)
            return "Insufficient balance in your wallets";

        BigDecimal due = amount;
        BigDecimal fromCash = cash.min(due).max(BigDecimal.ZERO);
        cash = cash.subtract(fromCash);
        due = due.subtract(fromCash);
        for (int i = 0; i < wallets.length && due.signum() > 0; i++) {
            if (rates[i].signum() <= 0)
                continue;
            BigDecimal have = num(str(user, wallets[i], "0"));
            BigDecimal use = due.divide(rates[i], 0, RoundingMode.CEILING).min(have).max(BigDecimal.ZERO);
            user.addProperty(wallets[i], plain(have.subtract(use)));
            due = due.subtract(use.multiply(rates[i]));
        }
        // due <= 0 here: a negative due is the change from the last whole point or unit.
        cash = cash.subtract(due);
        user.addProperty("EWallet", plain(cash));

        JsonObject request = addRequest(b, "coupon", user, plain(amount));
        request.addProperty("Couponid", str(coupon, "Couponid", ""));
        return "Success";
    }

    // ---------------------------------------------------------------- Paytm orders

    /**
     * CHECKSUMHASH = hex SHA-256 of the given fields sorted by name as "k=v|" followed by
     * settings.checksumSecret. The order is recorded as "created".
     */
    static Object generateChecksum(Map<String, String> p, Backend b) throws Exception {
        String orderId = p.get("ORDER_ID");
        if (orderId == null || orderId.isEmpty())
            orderId = "ORDER" + System.currentTimeMillis();
        TreeMap<String, String> fields = new TreeMap<>();
        for (String f : CHECKSUM_FIELDS) {
            String v = p.get(f);
            if (v != null)
                fields.put(f, v);
        }
        fields.put("ORDER_ID", orderId);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet())
            sb.append(e.getKey()).append('=').append(e.getValue()).append('|');
        sb.append(str(settings(b), "checksumSecret", ""));
        String checksum = sha256Hex(sb.toString());

        JsonArray orders = table(b, "orders");
        JsonObject old = find(b, "orders", "ORDER_ID", orderId);
        if (old != null)
            orders.remove(old);
        JsonObject order = new JsonObject();
        order.addProperty("ORDER_ID", orderId);
        order.addProperty("CUST_ID", fields.containsKey("CUST_ID") ? fields.get("CUST_ID") : "");
        order.addProperty("TXN_AMOUNT", fields.containsKey("TXN_AMOUNT") ? fields.get("TXN_AMOUNT") : "");
        order.addProperty("CHECKSUMHASH", checksum);
        order.addProperty("status", "created");
        order.addProperty("Dated", today(b).toString());
        orders.add(order);

        JsonObject out = new JsonObject();
        out.addProperty("CHECKSUMHASH", checksum);
        out.addProperty("ORDER_ID", orderId);
        out.addProperty("payt_STATUS", "1");
        return out;
    }

    /**
     * Checks in order: 29 unknown order, 23 checksum differs from the order's, 24 unknown plan or
     * amount differs from the plan's. STATUS TXN_SUCCESS → order paid, plan activated for Validity
     * days from today → {"output":true,"ErrorCode":18}; any other STATUS → order failed →
     * {"output":false,"ErrorCode":19}.
     */
    static Object updateTransaction(Map<String, String> p, Backend b) {
        JsonObject order = find(b, "orders", "ORDER_ID", p.get("ORDERID"));
        if (order == null)
            return outcome(false, INVALID_ORDER);
        if (!str(order, "CHECKSUMHASH", "").equals(p.get("CHECKSUMHASH")))
            return outcome(false, CHECKSUM_MISMATCH);
        JsonObject plan = find(b, "plans", "Planid", p.get("planid"));
        BigDecimal paid = numOrNull(p.get("TXNAMOUNT"));
        if (plan == null || paid == null || paid.compareTo(num(str(plan, "Amount", ""))) != 0)
            return outcome(false, INVALID_PLAN);
        JsonObject user = b.user(p.get("userid"));
        if (user == null)
            return outcome(false, INVALID_USER);

        order.addProperty("planid", str(plan, "Planid", ""));
        order.addProperty("UserID", str(user, "UserID", ""));
        order.addProperty("STATUS", p.get("STATUS") == null ? "" : p.get("STATUS"));
        if (!"TXN_SUCCESS".equals(p.get("STATUS"))) {
            order.addProperty("status", "failed");
            return outcome(false, TXN_FAILURE);
        }
        order.addProperty("status", "paid");
        long days = positiveInt(str(plan, "Validity", "0"));
        user.addProperty("Subscription", str(plan, "mode", ""));
        user.addProperty("ValidTill", today(b).plusDays(Math.max(days, 0)).toString());
        return outcome(true, TXN_SUCCESS);
    }

    // ---------------------------------------------------------------- shared helpers

    /** A request of this type ("points" or "cash") of this user still waiting for approval. */
    static boolean hasPendingRequest(Backend b, JsonObject user, String type) {
        String id = str(user, "UserID", "");
        for (JsonElement e : table(b, "requests")) {
            JsonObject r = e.getAsJsonObject();
            if (id.equals(str(r, "UserID", "")) && type.equals(str(r, "type", ""))
                    && "pending".equals(str(r, "status", "")))
                return true;
        }
        return false;
    }

    static JsonObject addRequest(Backend b, String type, JsonObject user, String amount) {
        JsonObject r = new JsonObject();
        r.addProperty("type", type);
        r.addProperty("UserID", str(user, "UserID", ""));
        r.addProperty("amount", amount);
        r.addProperty("status", "pending");
        r.addProperty("Dated", today(b).toString());
        table(b, "requests").add(r);
        return r;
    }

    /** A whole number > 0 made of digits only, else -1. */
    static long positiveInt(String s) {
        if (s == null)
            return -1;
        s = s.trim();
        if (s.isEmpty() || s.length() > 9)
            return -1;
        for (int i = 0; i < s.length(); i++)
            if (!Character.isDigit(s.charAt(i)))
                return -1;
        long v = Long.parseLong(s);
        return v > 0 ? v : -1;
    }

    static BigDecimal numOrNull(String s) {
        try {
            return s == null ? null : new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A stored number; an empty or unreadable value counts as 0. */
    static BigDecimal num(String s) {
        BigDecimal v = numOrNull(s);
        return v == null ? BigDecimal.ZERO : v;
    }

    /** A plain number string without trailing zeros: "12.5", "0", "500". */
    static String plain(BigDecimal v) {
        if (v.signum() == 0)
            return "0";
        return v.stripTrailingZeros().toPlainString();
    }

    static String sha256Hex(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte x : d)
            sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
