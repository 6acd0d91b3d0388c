package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The course coupons, answered on the GraphQL endpoint the app posts to (its "query" names the operation,
 * its "variables" carry the user's token): a course's price with the user's claimed coupon, the tutor's and
 * the student's coupon lists (paged), and the redeem and reverse mutations. Coupons are the records of
 * "coupons" (FLAT amount or PERCENT of the price after the course's discount, up to maxAmount), their uses
 * the records of "couponRedemptions" (ASSIGNED to a student, CLAIMED for a course, REVERSED or PURCHASED).
 * Checkout: the order of a course ("courseOrders", priced here with the claimed coupon), its payment and the
 * purchase, refused unless the order is paid. The payment is a billing stand-in: it answers unpaid, and
 * only a test's own call to {@link #markPaid} pays an order.
 */
public class CouponArea implements StubServer.Area {

    private static final Pattern PAY = Pattern.compile("POST /v2/payments/(o\\d+)");

    /** The billing stand-in's one switch: pays the order (a test's own call); returns its transaction id. */
    public static String markPaid(StubServer server, String orderId) {
        JsonObject order = order(server, orderId);
        order.addProperty("paymentTransactionId", "pay_" + orderId);
        return "pay_" + orderId;
    }

    @Override
    public boolean handle(StubServer server, HttpExchange exchange, String call, Map<String, String> query) throws IOException {
        Matcher pay = PAY.matcher(call);
        if (call.equals("POST /v2/course/order") || call.equals("POST /v2/course/purchase") || pay.matches()) {
            JsonObject user = server.user(exchange);
            if (user == null) return true;
            JsonObject body = call.startsWith("POST /v2/payments") ? null : StubServer.body(exchange);
            if (pay.matches()) payment(server, exchange, user, pay.group(1));
            else if (call.endsWith("order")) order(server, exchange, user, body);
            else purchase(server, exchange, user, body);
            return true;
        }
        if (!call.equals("POST /v2/graphql")) return false;
        JsonObject body = StubServer.body(exchange);
        String text = StubServer.string(body, "query");
        JsonObject vars = body.has("variables") ? body.getAsJsonObject("variables") : new JsonObject();
        JsonObject user = null;
        for (JsonElement e : server.db.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.has("token") && u.get("token").getAsString().equals(StubServer.string(vars, "token"))) user = u;
        }
        if (text == null || user == null) {
            StubServer.send(exchange, 200, error(user == null ? "Please log in again" : "Unknown query"));
            return true;
        }
        int userId = user.get("id").getAsInt();
        String courseVar = StubServer.string(vars, "courseId");
        int courseId = courseVar == null ? -1 : Integer.parseInt(courseVar);
        JsonElement answer;
        if (text.contains("reverse(")) answer = reverse(server, userId, StubServer.string(vars, "redemptionId"), StubServer.string(vars, "code"));
        else if (text.contains("redeem(")) answer = redeem(server, userId, courseId, StubServer.string(vars, "code"), StubServer.string(vars, "redeemId"));
        else if (text.contains("tutor {")) answer = tutorCoupons(server, userId, courseId, vars.get("limit").getAsInt(), vars.get("offset").getAsInt());
        else if (text.contains("coursePrice(")) answer = price(server, userId, courseId);
        else answer = studentCoupons(server, userId, courseId, vars.get("limit").getAsInt(), vars.get("offset").getAsInt());
        StubServer.send(exchange, 200, answer);
        return true;
    }

    /** Creates the user's order of the course (or updates their unpaid one), priced with their claimed coupon. */
    private void order(StubServer server, HttpExchange exchange, JsonObject user, JsonObject body) throws IOException {
        int userId = user.get("id").getAsInt();
        int courseId = body.getAsJsonArray("courseList").get(0).getAsInt();
        JsonObject course = server.find("courses", courseId);
        if (course == null) {
            StubServer.message(exchange, 404, "Course not found");
            return;
        }
        String orderId = StubServer.string(body, "orderId");
        JsonObject order = orderId == null ? null : order(server, orderId);
        if (order == null || order.get("userId").getAsInt() != userId) {
            JsonArray orders = server.db.getAsJsonArray("courseOrders");
            order = new JsonObject();
            order.addProperty("id", "o" + (orders.size() + 1));
            order.addProperty("userId", userId);
            orders.add(order);
        }
        JsonObject claimed = claimed(server, userId, courseId);
        JsonObject coupon = claimed == null ? null : server.find("coupons", claimed.get("couponId").getAsInt());
        order.addProperty("courseId", courseId);
        order.addProperty("amount", Math.round(payable(course, coupon) * 100));
        order.add("redemptionId", claimed == null ? JsonNull.INSTANCE : claimed.get("id"));
        order.add("deliveryAddressId", body.get("deliveryAddressId"));
        JsonObject data = new JsonObject();
        data.add("orderId", order.get("id"));
        data.add("amount", order.get("amount"));
        StubServer.send(exchange, 200, data(data));
    }

    /** The billing stand-in: the order's payment, unpaid unless a test has paid it. */
    private void payment(StubServer server, HttpExchange exchange, JsonObject user, String orderId) throws IOException {
        JsonObject order = order(server, orderId);
        if (order == null || order.get("userId").getAsInt() != user.get("id").getAsInt()) {
            StubServer.message(exchange, 404, "Order not found");
            return;
        }
        JsonObject data = new JsonObject();
        boolean paid = order.has("paymentTransactionId");
        data.addProperty("status", paid ? "PAID" : "UNPAID");
        data.add("paymentTransactionId", paid ? order.get("paymentTransactionId") : JsonNull.INSTANCE);
        data.add("amount", order.get("amount"));
        StubServer.send(exchange, 200, data(data));
    }

    /** Buys the course of a paid order: the student's purchase, and the order's coupon is used up. */
    private void purchase(StubServer server, HttpExchange exchange, JsonObject user, JsonObject body) throws IOException {
        JsonObject order = order(server, StubServer.string(body, "orderId"));
        if (order == null || order.get("userId").getAsInt() != user.get("id").getAsInt()) {
            StubServer.message(exchange, 404, "Order not found");
            return;
        }
        if (!order.has("paymentTransactionId") || !order.get("paymentTransactionId").getAsString().equals(StubServer.string(body, "paymentTransactionId"))
                || order.get("amount").getAsLong() != body.get("totalAmount").getAsLong()) {
            StubServer.message(exchange, 402, "This order has not been paid");
            return;
        }
        for (JsonElement e : server.db.getAsJsonArray("couponRedemptions")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("id").equals(order.get("redemptionId"))) r.addProperty("state", "PURCHASED");
        }
        JsonObject purchase = new JsonObject();
        purchase.addProperty("studentId", user.get("id").getAsInt());
        purchase.add("courseId", order.get("courseId"));
        purchase.addProperty("amount", order.get("amount").getAsLong() / 100.0);
        purchase.addProperty("date", Instant.now().toString());
        server.db.getAsJsonArray("purchases").add(purchase);
        StubServer.message(exchange, 200, "Course purchased");
    }

    private static JsonObject order(StubServer server, String orderId) {
        for (JsonElement e : server.db.getAsJsonArray("courseOrders")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(orderId)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject redeem(StubServer server, int userId, int courseId, String code, String redeemId) {
        JsonObject coupon = byCode(server, code);
        if (coupon == null) return error("Invalid coupon code");
        if (!appliesTo(coupon, courseId)) return error("This coupon is not valid for this course");
        Instant now = Instant.now();
        if (now.isBefore(Instant.parse(coupon.get("startDateTime").getAsString()))
                || now.isAfter(Instant.parse(coupon.get("endDateTime").getAsString()))) return error("This coupon has expired");
        JsonObject assigned = null;
        int total = 0, mine = 0;
        for (JsonElement e : server.db.getAsJsonArray("couponRedemptions")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("couponId").getAsInt() != coupon.get("id").getAsInt()) continue;
            String state = r.get("state").getAsString();
            if (state.equals("ASSIGNED")) {
                if (r.get("userId").getAsInt() == userId) assigned = r;
            } else if (!state.equals("REVERSED")) {
                total++;
                if (r.get("userId").getAsInt() == userId) mine++;
            }
        }
        if (total >= coupon.get("totalLimit").getAsInt()) return error("This coupon has been fully redeemed");
        if (mine >= coupon.get("userLimit").getAsInt()) return error("You have already used this coupon");
        JsonObject claimed = claimed(server, userId, courseId);
        if (claimed != null) claimed.addProperty("state", "REVERSED");
        JsonObject redemption = assigned != null && (redeemId == null || redeemId.equals(assigned.get("id").getAsString())) ? assigned : new JsonObject();
        if (redemption != assigned) {
            JsonArray all = server.db.getAsJsonArray("couponRedemptions");
            redemption.addProperty("id", "r" + (all.size() + 1));
            redemption.add("couponId", coupon.get("id"));
            redemption.addProperty("userId", userId);
            all.add(redemption);
        }
        redemption.addProperty("courseId", courseId);
        redemption.addProperty("state", "CLAIMED");
        return data(redemption);
    }

    private JsonObject reverse(StubServer server, int userId, String redemptionId, String code) {
        for (JsonElement e : server.db.getAsJsonArray("couponRedemptions")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("id").getAsString().equals(redemptionId) && r.get("userId").getAsInt() == userId
                    && r.get("state").getAsString().equals("CLAIMED")) {
                JsonObject coupon = server.find("coupons", r.get("couponId").getAsInt());
                if (!coupon.get("code").getAsString().equalsIgnoreCase(code)) break;
                r.addProperty("state", "REVERSED");
                return data(r);
            }
        }
        return error("This coupon is not applied");
    }

    /** The price box: the course's price less its discount and the claimed coupon, with the label that offers or removes a coupon. */
    private JsonObject price(StubServer server, int userId, int courseId) {
        JsonObject course = server.find("courses", courseId);
        if (course == null) return error("Course not found");
        JsonObject claimed = claimed(server, userId, courseId);
        JsonObject coupon = claimed == null ? null : server.find("coupons", claimed.get("couponId").getAsInt());
        JsonObject label = new JsonObject();
        if (coupon != null) {
            label.add("text", coupon.get("code"));
            label.add("code", coupon.get("code"));
            label.add("redeemId", claimed.get("id"));
            label.addProperty("linkText", "REMOVE");
            label.addProperty("secondaryText", "You save " + rupees(couponOff(course, coupon)));
            label.addProperty("hyperLink", "Apply another coupon");
        } else if (visible(server, userId, courseId).size() > 0 || hidden(server, userId, courseId) > 0) {
            label.addProperty("text", "Have a coupon code?");
            label.addProperty("linkText", "APPLY");
        }
        JsonObject item = priced(course, coupon);
        if (coupon != null) item.getAsJsonObject("coupon").add("redeemId", claimed.get("id"));
        JsonObject submit = new JsonObject();
        submit.addProperty("text", "BUY NOW");
        submit.addProperty("value", Math.round(payable(course, coupon) * 100));
        label.add("submitButton", submit);
        JsonObject out = new JsonObject();
        out.add("label", label);
        JsonArray coupons = new JsonArray();
        coupons.add(item);
        out.add("coupons", coupons);
        out.addProperty("inVisibleCouponCount", hidden(server, userId, courseId));
        return data(out);
    }

    /** The owner's coupons for the course, a page at a time, each with the price it gives. */
    private JsonObject tutorCoupons(StubServer server, int userId, int courseId, int limit, int offset) {
        JsonObject course = server.find("courses", courseId);
        JsonArray page = new JsonArray();
        int total = 0;
        for (JsonElement e : server.db.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("ownerId").getAsInt() != userId || !appliesTo(c, courseId)) continue;
            if (total >= offset && total < offset + limit) page.add(priced(course, c));
            total++;
        }
        JsonObject out = new JsonObject();
        JsonObject label = new JsonObject();
        if (total > 0) {
            label.addProperty("text", total + (total == 1 ? " coupon" : " coupons") + " for this course");
            label.addProperty("linkText", "VIEW ALL");
        }
        out.add("label", label);
        out.add("coupons", page);
        out.addProperty("totalCount", total);
        return data(out);
    }

    /** The coupons a student may pick for the course, a page at a time, and the claimed one's code in the label. */
    private JsonObject studentCoupons(StubServer server, int userId, int courseId, int limit, int offset) {
        JsonArray list = visible(server, userId, courseId);
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(list.size(), offset + limit); i++) page.add(list.get(i));
        JsonObject claimed = claimed(server, userId, courseId);
        JsonObject label = new JsonObject();
        label.addProperty("text", "Apply coupon");
        if (claimed != null) label.add("code", server.find("coupons", claimed.get("couponId").getAsInt()).get("code"));
        label.addProperty("linkText", claimed != null ? "REMOVE" : "APPLY");
        JsonObject out = new JsonObject();
        out.add("label", label);
        out.add("coupons", page);
        out.addProperty("totalCount", list.size());
        out.addProperty("inVisibleCouponCount", hidden(server, userId, courseId));
        return data(out);
    }

    private JsonArray visible(StubServer server, int userId, int courseId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : server.db.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject assigned = assignment(server, userId, c);
            if (!appliesTo(c, courseId) || !(c.get("visible").getAsBoolean() || assigned != null)) continue;
            JsonObject item = new JsonObject();
            JsonObject coupon = brief(c);
            coupon.add("redeemId", assigned == null ? JsonNull.INSTANCE : assigned.get("id"));
            item.add("coupon", coupon);
            list.add(item);
        }
        return list;
    }

    private int hidden(StubServer server, int userId, int courseId) {
        int count = 0;
        for (JsonElement e : server.db.getAsJsonArray("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (appliesTo(c, courseId) && !c.get("visible").getAsBoolean() && assignment(server, userId, c) == null) count++;
        }
        return count;
    }

    private JsonObject assignment(StubServer server, int userId, JsonObject coupon) {
        for (JsonElement e : server.db.getAsJsonArray("couponRedemptions")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("userId").getAsInt() == userId && r.get("couponId").getAsInt() == coupon.get("id").getAsInt()
                    && r.get("state").getAsString().equals("ASSIGNED")) return r;
        }
        return null;
    }

    static JsonObject claimed(StubServer server, int userId, int courseId) {
        for (JsonElement e : server.db.getAsJsonArray("couponRedemptions")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("userId").getAsInt() == userId && r.has("courseId") && r.get("courseId").getAsInt() == courseId
                    && r.get("state").getAsString().equals("CLAIMED")) return r;
        }
        return null;
    }

    private JsonObject byCode(StubServer server, String code) {
        for (JsonElement e : server.db.getAsJsonArray("coupons")) {
            if (code != null && e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    private boolean appliesTo(JsonObject coupon, int courseId) {
        return coupon.get("isApplicableToAllCourses").getAsBoolean() || coupon.getAsJsonArray("courseIds").contains(new com.google.gson.JsonPrimitive(courseId));
    }

    private JsonObject brief(JsonObject c) {
        JsonObject coupon = new JsonObject();
        coupon.addProperty("id", c.get("id").getAsString());
        coupon.add("code", c.get("code"));
        coupon.add("name", c.get("name"));
        return coupon;
    }

    /** The coupon (or none) with the price rows it gives; the last row is the amount payable. */
    private JsonObject priced(JsonObject course, JsonObject coupon) {
        JsonArray rows = new JsonArray();
        rows.add(row("Course price", rupees(course.get("price").getAsDouble())));
        double discount = course.get("discount").getAsDouble();
        if (discount > 0) rows.add(row("Discount", "-" + rupees(discount)));
        if (coupon != null) rows.add(row("Coupon (" + coupon.get("code").getAsString() + ")", "-" + rupees(couponOff(course, coupon))));
        rows.add(row("Amount payable", rupees(payable(course, coupon))));
        JsonObject item = new JsonObject();
        item.add("coupon", coupon == null ? JsonNull.INSTANCE : brief(coupon));
        item.add("priceDetails", rows);
        return item;
    }

    static double couponOff(JsonObject course, JsonObject coupon) {
        double base = course.get("price").getAsDouble() - course.get("discount").getAsDouble();
        double off = coupon.get("discountType").getAsString().equals("PERCENT")
                ? Math.min(Math.round(base * coupon.get("amount").getAsDouble()) / 100.0, coupon.get("maxAmount").getAsDouble())
                : coupon.get("amount").getAsDouble();
        return Math.min(off, base);
    }

    static double payable(JsonObject course, JsonObject coupon) {
        double base = course.get("price").getAsDouble() - course.get("discount").getAsDouble() + course.get("handlingCharges").getAsDouble();
        return coupon == null ? base : base - couponOff(course, coupon);
    }

    private static String rupees(double amount) {
        return String.format(Locale.US, "₹%.2f", amount);
    }

    private static JsonObject row(String label, String value) {
        JsonObject row = new JsonObject();
        row.addProperty("label", label);
        row.addProperty("value", value);
        return row;
    }

    private static JsonObject data(JsonObject data) {
        return StubServer.wrap(data);
    }

    private static JsonObject error(String message) {
        JsonObject body = new JsonObject();
        JsonArray errors = new JsonArray();
        JsonObject e = new JsonObject();
        e.addProperty("message", message);
        errors.add(e);
        body.add("errors", errors);
        return body;
    }
}
