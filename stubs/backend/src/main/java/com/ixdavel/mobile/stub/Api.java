// Stand-in for the backend REST API that can't be had: the endpoints of InterfaceAPI.kt over a store seeded from backend-data.json.
package com.ixdavel.mobile.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ixdavel.mobile.stub.BackendStub.Req;
import com.ixdavel.mobile.stub.BackendStub.Res;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api {
    private static final List<String> RESERVED = List.of("request_for", "nopaginate", "screen", "business_id", "limit", "page");
    private final JsonObject db;
    /** token -> session {admin_id, business_id, user_id?}; connection token -> {business_id, s_location_id}. */
    private final Map<String, JsonObject> sessions = new HashMap<>(), readerTokens = new HashMap<>();

    Api(JsonObject seed) {
        db = seed;
        for (JsonObject f : list("floors")) for (JsonElement t : f.getAsJsonArray("tables")) setStatus(t.getAsJsonObject());
    }

    // ---- routing ----

    synchronized Res route(Req r) {
        String p = r.path;
        if (p.isEmpty()) return ok(msg("Backend stand-in is up"));
        String tok = r.header("x-token");
        boolean login = p.equals("epos/login/") || p.equals("epos/users/login/");
        if (!login && tok != null && !tok.isEmpty() && !sessions.containsKey(tok)) return err(401, "Invalid or expired token");
        if (is(r, "POST", "epos/login/?")) return adminLogin(r);
        if (is(r, "GET", "epos/businesses/?")) return businesses(r);
        if (is(r, "GET", "epos/site-settings/?")) return ok(bizOrThrow(r).get("site_settings"));
        if (is(r, "GET", "epos/print-settings/?")) return ok(arr("print_settings"));
        if (is(r, "POST", "epos/devices/validate/([^/]*)/?")) return validateDevice(r);
        if (is(r, "POST", "epos/devices/?")) return saveDevice(r);
        if (is(r, "POST", "epos/database/pull/?")) return pull(r);
        if (is(r, "POST", "epos/users/login/?")) return userLogin(r);
        if (is(r, "GET", "epos/users/([^/]+)/logout/?")) return userLogout(r.g[0]);
        if (is(r, "GET", "epos/orders/latest/?")) return ok(orders(r, true));
        if (is(r, "GET", "epos/orders/?")) return ok(orders(r, false));
        if (is(r, "GET", "epos/orders/([^/]+)/?")) return orderById(r.g[0]);
        if (is(r, "POST", "epos/orders/([^/]*)/?")) return uploadOrder(r);
        if (is(r, "POST", "epos/tables/status-bulk/?")) return tablesBulk(r);
        if (is(r, "POST", "epos/tables/([^/]+)/?")) return updateTable(r.g[0], obj(r.json));
        if (is(r, "GET", "epos/tables/([^/]+)/?")) return tableById(r.g[0]);
        if (is(r, "GET", "api/postcodes/find/([^/]*)/?")) return postcode(r, r.g[0]);
        if (is(r, "POST", "epos/delivery-charges/calculate/?")) return deliveryCharge(r);
        if (is(r, "POST", "epos/tiffintom/payment-message/?")) return createLink(r);
        if (is(r, "GET", "epos/tiffintom/payment-message/?")) return listLinks(r);
        if (is(r, "GET", "epos/tiffintom/payment-message/([^/]+)/resend/?")) return resendLink(r.g[0]);
        if (is(r, "POST", "epos/external-payments/?")) return externalPayment(r);
        if (is(r, "POST", "api/pg/card-reader-connection-token/?")) return connectionToken(r);
        if (is(r, "POST", "api/pg/payment-intent/?")) return createIntent(r);
        if (is(r, "POST", "api/pg/payment-intent-capture/?")) return captureIntent(r);
        if (is(r, "POST", "api/pg/terminal/payment-intent/retrieve/?")) return terminalIntent(r, false);
        if (is(r, "POST", "api/pg/terminal/payment-intent/process/?")) return terminalIntent(r, true);
        if (is(r, "DELETE", "epos/factory-reset/?")) return factoryReset(r);
        if (is(r, "DELETE", "epos/([a-z-]+)/delete-all/?")) return deleteAll(r, r.g[0]);
        return err(404, "Not found: " + r.method + " " + p);
    }

    private static boolean is(Req r, String method, String regex) {
        Matcher m = Pattern.compile(regex).matcher(r.path);
        if (!r.method.equals(method) || !m.matches()) return false;
        r.g = new String[m.groupCount()];
        for (int i = 0; i < r.g.length; i++) r.g[i] = m.group(i + 1);
        return true;
    }

    // ---- login, businesses, devices, pull ----

    private Res adminLogin(Req r) {
        String user = nz(r.param("username")), pass = nz(r.param("password"));
        if (user.isEmpty() || pass.isEmpty()) return err(400, "Username and password are required");
        JsonObject a = find("admins", o -> s(o, "login_email").equalsIgnoreCase(user.trim()) && s(o, "password").equals(pass));
        if (a == null) return err(400, "Invalid email or password");
        JsonObject out = without(a, "password", "business_ids");
        out.add("businesses", adminBusinesses(a));
        JsonObject session = new JsonObject();
        session.addProperty("admin_id", s(a, "id"));
        return withTokens(ok(out), session);
    }

    private Res withTokens(Res res, JsonObject session) {
        String token = "tok_" + UUID.randomUUID().toString().replace("-", ""), refresh = "ref_" + UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, session);
        return res.header("x-token", token).header("x-refresh-token", refresh);
    }

    private JsonArray adminBusinesses(JsonObject admin) {
        JsonArray out = new JsonArray();
        for (JsonElement id : admin.getAsJsonArray("business_ids")) {
            JsonObject b = find("businesses", o -> s(o, "id").equals(id.getAsString()));
            if (b != null) out.add(without(b, "site_settings"));
        }
        return out;
    }

    private Res businesses(Req r) {
        JsonObject session = session(r);
        if (session == null) return err(401, "Login required");
        return ok(adminBusinesses(find("admins", o -> s(o, "id").equals(s(session, "admin_id")))));
    }

    private JsonObject session(Req r) { return r.header("x-token") == null ? null : sessions.get(r.header("x-token")); }

    /** The business a request is for: business_id param, business-id header, the session's, else the first one. */
    private JsonObject biz(Req r) {
        JsonObject session = session(r);
        String id = nz(r.param("business_id"));
        if (id.isEmpty()) id = nz(r.header("business-id"));
        if (id.isEmpty() && session != null) id = s(session, "business_id");
        if (id.isEmpty() && session != null) {
            JsonObject a = find("admins", o -> s(o, "id").equals(s(session, "admin_id")));
            if (a != null && a.getAsJsonArray("business_ids").size() > 0) id = a.getAsJsonArray("business_ids").get(0).getAsString();
        }
        if (id.isEmpty()) return list("businesses").get(0);
        String want = id;
        return find("businesses", o -> s(o, "id").equals(want));
    }

    private JsonObject bizOrThrow(Req r) {
        JsonObject b = biz(r);
        if (b == null) throw new IllegalArgumentException("Business not found");
        return b;
    }

    private Res validateDevice(Req r) {
        JsonObject d = find("devices", o -> s(o, "device_id").equals(r.g[0]));
        if (d == null) return err(400, "This device is not registered");
        if (r.form.containsKey("device_token")) d.addProperty("device_token", r.form.get("device_token"));
        return ok(without(d, "device_token"));
    }

    private Res saveDevice(Req r) {
        if (session(r) == null) return err(401, "Login required");
        JsonObject body = obj(r.json);
        String deviceId = s(body, "device_id"), name = s(body, "name");
        if (deviceId.isEmpty()) return err(400, "device_id is required");
        if (name.isEmpty()) return err(400, "Please enter device name");
        JsonObject b = bizOrThrow(r), d = find("devices", o -> s(o, "device_id").equals(deviceId));
        if (d == null) {
            d = new JsonObject();
            d.addProperty("id", nextId("devices"));
            d.addProperty("device_id", deviceId);
            d.addProperty("status", "approved");
            d.addProperty("disabled", false);
            arr("devices").add(d);
        }
        d.addProperty("name", name);
        d.addProperty("business_id", s(b, "id"));
        return ok(without(d, "device_token"));
    }

    private Res pull(Req r) {
        JsonObject b = biz(r);
        if (b == null) return err(400, "Business not found");
        String bid = s(b, "id");
        JsonObject o = new JsonObject();
        o.add("site_settings", b.get("site_settings"));
        o.add("addons", copyAll(of("addons", bid)));
        JsonArray products = new JsonArray();
        for (JsonObject p : of("products", bid)) {
            JsonObject c = p.deepCopy();
            for (JsonElement pa : c.getAsJsonArray("product_addons")) {
                JsonObject a = pa.getAsJsonObject();
                a.addProperty("product_id", s(p, "id"));
                JsonObject addon = find("addons", x -> s(x, "id").equals(s(a, "addon_id")));
                if (addon != null) a.add("addon", addon.deepCopy());
            }
            for (JsonElement pi : c.getAsJsonArray("product_ingredients")) pi.getAsJsonObject().addProperty("product_id", s(p, "id"));
            c.addProperty("total_addons", c.getAsJsonArray("product_addons").size());
            products.add(c);
        }
        o.add("products", products);
        JsonArray users = new JsonArray();
        for (JsonObject u : of("users", bid)) users.add(userOut(u));
        o.add("users", users);
        o.add("categories", copyAll(of("categories", bid)));
        o.add("prep_locations", copyAll(of("prep_locations", bid)));
        o.add("discounts", copyAll(of("discounts", bid)));
        o.add("customers", copyAll(of("customers", bid)));
        o.add("floors", copyAll(of("floors", bid)));
        for (String k : List.of("table_statuses", "order_statuses", "deposit_types", "payment_methods", "print_blocks")) o.add(k, arr(k).deepCopy());
        o.add("business", without(b, "site_settings"));
        o.add("vouchers", withCustomer(of("vouchers", bid)));
        o.add("reservations", withCustomer(of("reservations", bid)));
        return ok(o);
    }

    private JsonArray withCustomer(List<JsonObject> items) {
        JsonArray out = new JsonArray();
        for (JsonObject i : items) {
            JsonObject c = i.deepCopy(), cust = find("customers", x -> s(x, "id").equals(s(i, "customer_id")));
            if (cust != null) c.add("customer", cust.deepCopy());
            out.add(c);
        }
        return out;
    }

    private JsonObject userOut(JsonObject u) {
        JsonObject out = without(u, "pin", "deny"), perms = new JsonObject();
        List<String> deny = new ArrayList<>();
        for (JsonElement d : u.getAsJsonArray("deny")) deny.add(d.getAsString());
        for (JsonElement k : arr("permission_keys")) {
            JsonObject actions = new JsonObject(), p = new JsonObject();
            actions.addProperty("list", !deny.contains(k.getAsString()));
            p.add("actions", actions);
            perms.add(k.getAsString(), p);
        }
        out.add("permissions", perms);
        return out;
    }

    private Res userLogin(Req r) {
        String name = nz(r.param("username")), pin = nz(r.param("password"));
        JsonObject b = biz(r);
        String bid = b == null ? "" : s(b, "id");
        JsonObject u = find("users", o -> s(o, "username").equalsIgnoreCase(name) && s(o, "business_id").equals(bid));
        if (u == null) return err(400, "User not found");
        if (pin.isEmpty() || !s(u, "pin").equals(pin)) return err(400, "Incorrect PIN - Please Try Again");
        JsonObject session = new JsonObject(), admin = session(r);
        if (admin != null && admin.has("admin_id")) session.addProperty("admin_id", s(admin, "admin_id"));
        session.addProperty("business_id", bid);
        session.addProperty("user_id", s(u, "id"));
        session.addProperty("mode", nz(r.param("mode")));
        return withTokens(ok(userOut(u)), session);
    }

    private Res userLogout(String userId) {
        if (find("users", o -> s(o, "id").equals(userId)) == null) return err(400, "User not found");
        sessions.values().removeIf(x -> s(x, "user_id").equals(userId));
        return ok(msg("Logged out successfully"));
    }

    // ---- orders ----

    private List<JsonObject> orders(Req r, boolean filtered) {
        String bid = s(bizOrThrow(r), "id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : of("orders", bid)) {
            boolean keep = true;
            if (filtered) for (Map.Entry<String, String> q : r.query.entrySet())
                if (!RESERVED.contains(q.getKey()) && !q.getValue().isEmpty() && o.has(q.getKey()) && o.get(q.getKey()).isJsonPrimitive())
                    keep &= Arrays.asList(q.getValue().split(",")).contains(s(o, q.getKey()));
            if (keep) out.add(0, o);
        }
        int limit = num(r.query.get("limit"), -1);
        return limit >= 0 && out.size() > limit ? out.subList(0, limit) : out;
    }

    private Res orderById(String id) {
        JsonObject o = find("orders", x -> s(x, "id").equals(id));
        return o == null ? err(400, "Order not found") : ok(o);
    }

    private Res uploadOrder(Req r) {
        JsonObject in = obj(r.json);
        if (in.size() == 0) return err(400, "Order details are required");
        String bid = s(bizOrThrow(r), "id"), pathId = r.g[0], unique = s(in, "unique_id");
        JsonObject old = find("orders", x -> (!pathId.isEmpty() && s(x, "id").equals(pathId)) || (!unique.isEmpty() && s(x, "unique_id").equals(unique)));
        JsonObject o = stripLocal(in).getAsJsonObject();
        String now = zulu(System.currentTimeMillis()), id = old != null ? s(old, "id") : nextId("orders");
        o.addProperty("id", id);
        o.addProperty("business_id", bid);
        o.addProperty("created_at", old != null && old.has("created_at") ? s(old, "created_at") : s(in, "created_at").isEmpty() ? now : s(in, "created_at"));
        if (s(o, "updated_at").isEmpty()) o.addProperty("updated_at", now);
        JsonObject type = find("order_types", x -> s(x, "id").equals(s(in, "order_type_id")));
        if (type != null && s(o, "order_type").isEmpty()) o.addProperty("order_type", s(type, "type"));
        JsonObject status = find("order_statuses", x -> s(x, "id").equals(s(in, "order_status_id")));
        if (status != null) o.addProperty("order_status", s(status, "status"));
        JsonObject customer = saveCustomer(in, bid);
        o.add("customer", customer.deepCopy());
        o.addProperty("customer_id", s(customer, "id"));
        if (s(o, "customer_name").isEmpty()) o.addProperty("customer_name", s(customer, "name"));
        Map<String, String> splitIds = new HashMap<>();
        JsonArray splits = arrOf(in, "order_splits"), outSplits = arrOf(o, "order_splits");
        for (int i = 0; i < splits.size(); i++) {
            JsonObject sp = outSplits.get(i).getAsJsonObject();
            if (s(sp, "id").isEmpty()) sp.addProperty("id", id + "-S" + (i + 1));
            sp.addProperty("order_id", id);
            splitIds.put(s(splits.get(i).getAsJsonObject(), "_id"), s(sp, "id"));
        }
        double paid = 0;
        JsonArray pays = arrOf(in, "order_payments"), outPays = arrOf(o, "order_payments");
        for (int i = 0; i < pays.size(); i++) {
            JsonObject pay = outPays.get(i).getAsJsonObject();
            if (s(pay, "id").isEmpty()) pay.addProperty("id", id + "-P" + (i + 1));
            linkSplit(pay, pays.get(i).getAsJsonObject(), splitIds, id);
            JsonObject method = find("payment_methods", x -> s(x, "id").equals(s(pay, "payment_method_id")));
            if (method != null && s(pay, "payment_method_name").isEmpty()) pay.addProperty("payment_method_name", s(method, "name"));
            paid += dbl(pay, "amount");
        }
        o.addProperty("total_paid", round(paid));
        JsonArray items = arrOf(in, "order_items"), outItems = arrOf(o, "order_items");
        for (int i = 0; i < items.size(); i++) {
            JsonObject it = outItems.get(i).getAsJsonObject();
            if (s(it, "id").isEmpty()) it.addProperty("id", id + "-I" + (i + 1));
            linkSplit(it, items.get(i).getAsJsonObject(), splitIds, id);
            int n = 0;
            for (String k : List.of("order_item_addons", "order_item_ingredients"))
                for (JsonElement c : arrOf(it, k)) {
                    JsonObject child = c.getAsJsonObject();
                    if (s(child, "id").isEmpty()) child.addProperty("id", s(it, "id") + "-" + (++n));
                    child.addProperty("order_item_id", s(it, "id"));
                    child.addProperty("order_id", id);
                }
        }
        if (old != null) arr("orders").remove(old);
        arr("orders").add(o);
        JsonObject table = s(o, "table_id").isEmpty() ? null : table(s(o, "table_id"));
        if (table != null && "1".equals(s(o, "order_type_id"))) {
            table.addProperty("last_order_id", id);
            table.addProperty("last_order_total", dbl(o, "total"));
            table.addProperty("last_order_created_at", s(o, "created_at"));
        }
        return ok(o);
    }

    private static void linkSplit(JsonObject out, JsonObject in, Map<String, String> splitIds, String orderId) {
        out.addProperty("order_id", orderId);
        String local = s(in, "_order_split_id");
        if (s(out, "order_split_id").isEmpty() && splitIds.containsKey(local)) out.addProperty("order_split_id", splitIds.get(local));
    }

    /** The order's customer, stored or updated (found by id, else by mobile); an order without one gets a blank walk-in customer. */
    private JsonObject saveCustomer(JsonObject order, String bid) {
        JsonObject posted = order.has("customer") && order.get("customer").isJsonObject() ? stripLocal(order.get("customer")).getAsJsonObject() : null;
        String cid = posted != null && !s(posted, "id").isEmpty() ? s(posted, "id") : s(order, "customer_id");
        JsonObject c = cid.isEmpty() ? null : find("customers", x -> s(x, "id").equals(cid));
        JsonObject p = posted;
        if (c == null && p != null && !s(p, "mobile").isEmpty()) c = find("customers", x -> s(x, "business_id").equals(bid) && s(x, "mobile").equals(s(p, "mobile")));
        if (c == null && (p == null || (s(p, "name") + s(p, "mobile")).isEmpty()))
            c = find("customers", x -> s(x, "business_id").equals(bid) && s(x, "name").isEmpty() && s(x, "mobile").isEmpty());
        if (c == null) {
            c = new JsonObject();
            c.addProperty("id", nextId("customers"));
            c.addProperty("business_id", bid);
            c.addProperty("name", "");
            c.addProperty("mobile", "");
            arr("customers").add(c);
        }
        if (posted != null) for (Map.Entry<String, JsonElement> e : posted.entrySet()) if (!e.getKey().equals("id") && !e.getValue().isJsonNull()) c.add(e.getKey(), e.getValue());
        return c;
    }

    // ---- tables ----

    private JsonObject table(String id) {
        for (JsonObject f : list("floors")) for (JsonElement t : f.getAsJsonArray("tables")) if (s(t.getAsJsonObject(), "id").equals(id)) return t.getAsJsonObject();
        return null;
    }

    private void setStatus(JsonObject t) {
        JsonObject st = find("table_statuses", x -> s(x, "id").equals(s(t, "table_status_id")));
        if (st == null) st = find("table_statuses", x -> s(x, "status").equalsIgnoreCase(s(t, "status")));
        if (st == null) return;
        t.addProperty("table_status_id", s(st, "id"));
        t.addProperty("status", s(st, "status"));
        t.add("table_status", st.deepCopy());
    }

    private Res updateTable(String id, JsonObject in) {
        JsonObject t = table(id);
        if (t == null) return err(400, "Table not found");
        String sid = s(in, "table_status_id");
        JsonObject st = sid.isEmpty() ? find("table_statuses", x -> s(x, "status").equalsIgnoreCase(s(in, "status")))
                : find("table_statuses", x -> s(x, "id").equals(sid));
        if (st == null && !(sid + s(in, "status")).isEmpty()) return err(400, "Unknown table status");
        for (Map.Entry<String, JsonElement> e : in.entrySet())
            if (!e.getValue().isJsonNull() && !e.getKey().equals("id") && !e.getKey().startsWith("_") && !e.getKey().startsWith("table_status")) t.add(e.getKey(), e.getValue());
        if (st != null) t.addProperty("table_status_id", s(st, "id"));
        setStatus(t);
        return ok(t);
    }

    private Res tablesBulk(Req r) {
        if (r.json == null || !r.json.isJsonArray()) return err(400, "A list of tables is required");
        JsonArray out = new JsonArray();
        for (JsonElement e : r.json.getAsJsonArray()) {
            Res one = updateTable(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
            if (one.status != 200) return one;
            out.add((JsonElement) one.body);
        }
        JsonObject res = msg("Tables updated");
        res.add("tables", out);
        return ok(res);
    }

    private Res tableById(String id) {
        JsonObject t = table(id);
        return t == null ? err(400, "Table not found") : ok(t);
    }

    // ---- postcodes and delivery charges ----

    private Res postcode(Req r, String code) {
        String want = code.replaceAll("\\s", "").toUpperCase();
        if (want.isEmpty()) return err(400, "Please enter postcode");
        JsonObject pc = find("postcodes", x -> s(x, "postcode").replaceAll("\\s", "").equalsIgnoreCase(want));
        if (pc == null) return err(400, "Postcode not found");
        JsonObject b = bizOrThrow(r), out = pc.deepCopy();
        double lat = Double.parseDouble(setting(b, "address_latitude", "0")), lon = Double.parseDouble(setting(b, "address_longitude", "0"));
        out.addProperty("distance_mile", round(miles(lat, lon, dbl(pc, "latitude"), dbl(pc, "longitude"))));
        return ok(out);
    }

    private static String setting(JsonObject b, String key, String def) {
        for (JsonElement e : b.getAsJsonArray("site_settings")) if (s(e.getAsJsonObject(), "key").equals(key)) return s(e.getAsJsonObject(), "value");
        return def;
    }

    private static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Res deliveryCharge(Req r) {
        double d;
        try { d = Double.parseDouble(nz(r.param("distance")).replace(",", ".")); } catch (NumberFormatException e) { return err(400, "Invalid distance"); }
        String bid = s(bizOrThrow(r), "id");
        for (JsonObject band : of("delivery_charges", bid))
            if (d >= dbl(band, "min_distance") && d <= dbl(band, "max_distance")) {
                JsonObject out = new JsonObject();
                out.addProperty("distance", d);
                out.addProperty("charge", dbl(band, "charge"));
                return ok(out);
            }
        return err(400, "Delivery is not available at this distance");
    }

    // ---- payment links and external payments ----

    private Res createLink(Req r) {
        double amount;
        try { amount = Double.parseDouble(nz(r.param("amount")).replace(",", "")); } catch (NumberFormatException e) { return err(400, "Invalid amount"); }
        if (amount <= 0) return err(400, "Amount must be greater than zero");
        JsonObject l = new JsonObject();
        String id = nextId("payment_links");
        l.addProperty("id", id);
        l.addProperty("business_id", s(bizOrThrow(r), "id"));
        l.addProperty("amount", round(amount));
        for (String k : List.of("phone", "order_id", "name", "description", "device_id")) l.addProperty(k, nz(r.param(k)));
        l.addProperty("status", "pending");
        l.addProperty("payment_link", "https://pay.backend.example/l/" + id + "-" + UUID.randomUUID().toString().substring(0, 8));
        l.addProperty("created", zulu(System.currentTimeMillis()));
        l.addProperty("resend_count", 0);
        arr("payment_links").add(l);
        return ok(l);
    }

    private Res listLinks(Req r) {
        String bid = s(bizOrThrow(r), "id"), from = nz(r.param("from_date")), to = nz(r.param("to_date"));
        JsonArray data = new JsonArray();
        for (JsonObject l : of("payment_links", bid)) {
            String day = s(l, "created").substring(0, 10);
            if ((from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) data.add(l);
        }
        JsonObject out = new JsonObject();
        out.add("data", data);
        return ok(out);
    }

    private Res resendLink(String id) {
        JsonObject l = find("payment_links", x -> s(x, "id").equals(id));
        if (l == null) return err(400, "Payment link not found");
        if (!s(l, "status").equals("pending")) return err(400, "Only pending payment links can be resent");
        l.addProperty("resend_count", num(s(l, "resend_count"), 0) + 1);
        JsonObject out = msg("Payment link resent");
        out.add("data", l);
        return ok(out);
    }

    private Res externalPayment(Req r) {
        JsonObject in = stripLocal(obj(r.json)).getAsJsonObject();
        if (dbl(in, "amount") <= 0) return err(400, "Amount must be greater than zero");
        in.addProperty("id", nextId("external_payments"));
        in.addProperty("business_id", s(bizOrThrow(r), "id"));
        in.addProperty("created_at", zulu(System.currentTimeMillis()));
        arr("external_payments").add(in);
        JsonObject out = msg("Payment saved");
        out.add("data", in);
        return ok(out);
    }

    // ---- card reader: connection token and payment intents ----

    private Res connectionToken(Req r) {
        JsonObject t = new JsonObject();
        t.addProperty("business_id", s(bizOrThrow(r), "id"));
        t.addProperty("s_location_id", nz(r.param("s_location_id")));
        String token = "pst_test_" + UUID.randomUUID().toString().replace("-", "");
        readerTokens.put(token, t);
        JsonObject out = new JsonObject();
        out.addProperty("token", token);
        return ok(out);
    }

    private Res createIntent(Req r) {
        long amount;
        try { amount = Math.round(Double.parseDouble(nz(r.param("amount")).replace(",", ""))); } catch (NumberFormatException e) { return err(400, "Invalid amount"); }
        if (amount <= 0) return err(400, "Amount must be greater than zero");
        // Stripe gives intents pi_ plus a random string, but ids here are pi_standin plus a
        // number. captureIntent's charge id reuses the part after pi_, so pi_standin3 is charged
        // as ch_standin3.
        String id = "pi_standin" + nextId("payment_intents");
        JsonObject pi = new JsonObject();
        pi.addProperty("id", id);
        pi.addProperty("client_secret", id + "_secret_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        pi.addProperty("amount", amount);
        pi.addProperty("currency", nz(r.param("currency")).isEmpty() ? "gbp" : r.param("currency").toLowerCase());
        pi.addProperty("status", "requires_payment_method");
        pi.addProperty("business_id", s(bizOrThrow(r), "id"));
        pi.addProperty("s_terminal_id", nz(r.param("s_terminal_id")));
        pi.addProperty("transaction_type", nz(r.param("transaction_type")));
        arr("payment_intents").add(pi);
        JsonObject out = new JsonObject();
        out.add("paymentIntentModel", pi);
        return ok(out);
    }

    /** Not in the app: the card-reader stand-in reads (retrieve) or charges (process, with card_number) an intent by client_secret. */
    private Res terminalIntent(Req r, boolean process) {
        String tok = nz(r.param("connection_token"));
        if (tok.isEmpty()) tok = nz(r.header("x-connection-token"));
        if (!readerTokens.containsKey(tok)) return err(401, "Invalid connection token");
        JsonObject pi = find("payment_intents", x -> s(x, "client_secret").equals(nz(r.param("client_secret"))));
        if (pi == null) return err(400, "No such payment intent");
        if (!process) return ok(pi);
        if (!s(pi, "status").equals("requires_payment_method")) return err(400, "Payment intent is " + s(pi, "status"));
        String card = nz(r.param("card_number")).replaceAll("\\s", "");
        // A number failing the Luhn check is answered here with "Your card was declined.", where
        // Stripe reports an incorrect card number. 4000000000000002 gets the decline that Stripe
        // also gives that test card.
        if (!luhn(card) || card.equals("4000000000000002")) {
            pi.addProperty("last_error", "Your card was declined.");
            return err(400, "Your card was declined.");
        }
        JsonObject present = new JsonObject();
        present.addProperty("brand", brand(card));
        present.addProperty("last4", card.substring(card.length() - 4));
        pi.remove("last_error");
        pi.add("card_present", present);
        pi.addProperty("status", "requires_capture");
        return ok(pi);
    }

    private Res captureIntent(Req r) {
        JsonObject pi = find("payment_intents", x -> s(x, "id").equals(nz(r.param("payment_intent_id"))));
        if (pi == null) return err(400, "No such payment intent");
        if (!s(pi, "status").equals("requires_capture")) return err(400, "Payment intent is " + s(pi, "status") + ", it cannot be captured");
        pi.addProperty("status", "succeeded");
        JsonObject charge = new JsonObject(), details = new JsonObject(), charges = new JsonObject();
        charge.addProperty("id", "ch_" + s(pi, "id").substring(3));
        charge.addProperty("amount", pi.get("amount").getAsLong());
        charge.addProperty("status", "succeeded");
        details.add("card_present", pi.get("card_present"));
        charge.add("payment_method_details", details);
        JsonArray data = new JsonArray();
        data.add(charge);
        charges.add("data", data);
        pi.add("charges", charges);
        return ok(pi);
    }

    private static boolean luhn(String n) {
        if (!n.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < n.length(); i++) {
            int d = n.charAt(n.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /**
     * Any other prefix, such as a JCB or Diners Club number, comes out as unknown here, where
     * Stripe names those brands. Every 22 to 27 prefix counts as mastercard, though Mastercard's
     * 2-series runs only from 2221 to 2720.
     */
    private static String brand(String n) {
        if (n.startsWith("4")) return "visa";
        if (n.matches("5[1-5].*|2[2-7].*")) return "mastercard";
        if (n.matches("3[47].*")) return "amex";
        if (n.matches("6011.*|65.*|64[4-9].*")) return "discover";
        return "unknown";
    }

    // ---- resets ----

    private Res factoryReset(Req r) {
        String bid = s(bizOrThrow(r), "id");
        for (String k : List.of("orders", "payment_links", "external_payments")) arr(k).asList().removeIf(e -> s(e.getAsJsonObject(), "business_id").equals(bid));
        for (JsonObject f : of("floors", bid))
            for (JsonElement t : f.getAsJsonArray("tables")) {
                JsonObject tab = t.getAsJsonObject();
                tab.addProperty("table_status_id", "1");
                tab.addProperty("locked", false);
                tab.addProperty("merge_table_id", "");
                for (String k : List.of("last_order_id", "last_order_total", "last_order_created_at")) tab.remove(k);
                setStatus(tab);
            }
        return ok(msg("Factory reset done"));
    }

    private Res deleteAll(Req r, String what) {
        String bid = s(bizOrThrow(r), "id");
        if (!List.of("orders", "reservations", "cashdraw-logs", "call-logs").contains(what)) return err(404, "Not found");
        if (db.has(what)) arr(what).asList().removeIf(e -> s(e.getAsJsonObject(), "business_id").equals(bid));
        return ok(msg("All " + what.replace('-', ' ') + " deleted"));
    }

    // ---- store and JSON helpers ----

    private JsonArray arr(String k) {
        if (!db.has(k)) db.add(k, new JsonArray());
        return db.getAsJsonArray(k);
    }

    private List<JsonObject> list(String k) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(k)) out.add(e.getAsJsonObject());
        return out;
    }

    private List<JsonObject> of(String k, String bid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list(k)) if (!o.has("business_id") || s(o, "business_id").equals(bid)) out.add(o);
        return out;
    }

    private JsonObject find(String k, Predicate<JsonObject> p) {
        for (JsonObject o : list(k)) if (p.test(o)) return o;
        return null;
    }

    private String nextId(String k) {
        long max = 0;
        for (JsonObject o : list(k)) max = Math.max(max, num(s(o, "id").replaceAll("\\D", ""), 0));
        return String.valueOf(max + 1);
    }

    private static JsonArray copyAll(List<JsonObject> items) {
        JsonArray out = new JsonArray();
        for (JsonObject o : items) out.add(o.deepCopy());
        return out;
    }

    private static JsonArray arrOf(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
    }

    private static JsonObject obj(JsonElement e) { return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(); }

    /** A copy without the app's local keys (those starting with "_"), which the server does not keep. */
    private static JsonElement stripLocal(JsonElement e) {
        if (e.isJsonArray()) { JsonArray a = new JsonArray(); for (JsonElement x : e.getAsJsonArray()) a.add(stripLocal(x)); return a; }
        if (!e.isJsonObject()) return e.deepCopy();
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) if (!x.getKey().startsWith("_")) o.add(x.getKey(), stripLocal(x.getValue()));
        return o;
    }

    private static JsonObject without(JsonObject o, String... keys) {
        JsonObject c = o.deepCopy();
        for (String k : keys) c.remove(k);
        return c;
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double dbl(JsonObject o, String k) {
        try { return Double.parseDouble(s(o, k)); } catch (NumberFormatException e) { return 0; }
    }

    private static int num(String v, int def) {
        try { return Integer.parseInt(v); } catch (NumberFormatException | NullPointerException e) { return def; }
    }

    private static String nz(String v) { return v == null ? "" : v; }

    private static double round(double v) { return Math.round(v * 100) / 100.0; }

    /** The app's PHP_DATE_TIME_FORMAT_ZULU ("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", milliseconds padded to six digits), in UTC. */
    private static String zulu(long ms) {
        return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(ms)) + String.format(".%06dZ", ms % 1000);
    }

    private static JsonObject msg(String m) {
        JsonObject o = new JsonObject();
        o.add("message", new JsonPrimitive(m));
        return o;
    }

    static Res ok(Object body) { return new Res(200, body); }

    static Res err(int status, String message) { return new Res(status, msg(message)); }
}
