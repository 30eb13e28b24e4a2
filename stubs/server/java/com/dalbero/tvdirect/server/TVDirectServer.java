/*
 * Stand-in for the TV Direct server (not reachable here): a small working replacement that
 * answers the .ashx requests of WebServiceConnector on this machine, in the shape that its
 * parsers read ({"Status":{"Id":..,"Message":..},"Data":{..}}), from the catalogue in
 * catalogue.json and a state per customer token. Pictures answer with a solid
 * placeholder image.
 * Used by the tests and the start only.
 */
package com.dalbero.tvdirect.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class TVDirectServer {

    static final int SUCCESS = 16, LOGIN_FAILED = 17, ALREADY_REGISTERED = 19, NO_PRODUCT_IN_CART = 20,
            INCORRECT_PRICE = 21, PAYMENT_FAIL = 22, OUT_OF_STOCK = 23, NEED_TO_UPDATE = 209, NOT_LOGIN = 225,
            BAD_REQUEST = 242, SERVER_ERROR = 243;
    static final int GUEST = 1, MEMBER = 3;

    private static final int[] PICTURE_COLOURS = {0xE53935, 0xFB8C00, 0x43A047, 0x1E88E5, 0x8E24AA, 0x00897B, 0x6D4C41, 0xFDD835};

    private final JSONObject catalogue;
    private final Map<Integer, JSONObject> products = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, Integer> stock = new HashMap<Integer, Integer>();
    private final Map<String, Customer> customers = new HashMap<String, Customer>();
    private final List<Order> orders = new ArrayList<Order>();
    private HttpServer server;
    private String host;

    /** What the server keeps of one customer, guest or member. */
    static class Customer {
        String token = UUID.randomUUID().toString();
        int status = GUEST;
        String firstName = "", lastName = "", email = "", password = "", phone = "", birthDate = "", gcmId = "";
        int gender, ageRange;
        List<Integer> categories = new ArrayList<Integer>();
        Map<String, String> billing, shipping;
        Map<Integer, Integer> cart = new LinkedHashMap<Integer, Integer>();
        Set<Integer> wish = new LinkedHashSet<Integer>();
    }

    static class Order {
        long id;
        Customer customer;
        String date, coupon;
        Map<Integer, Integer> items;
        Map<Integer, BigDecimal> prices = new HashMap<Integer, BigDecimal>();
        BigDecimal price;
        Map<String, String> address;
    }

    /** A request that lacks a parameter. */
    static class MissingParameter extends RuntimeException {
        MissingParameter(String name) {
            super(name);
        }
    }

    public TVDirectServer() throws Exception {
        InputStream in = TVDirectServer.class.getResourceAsStream("/catalogue.json");
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            data.write(buffer, 0, n);
        }
        in.close();
        catalogue = new JSONObject(new String(data.toByteArray(), StandardCharsets.UTF_8));
        JSONArray list = catalogue.getJSONArray("Products");
        for (int i = 0; i < list.length(); i++) {
            JSONObject product = list.getJSONObject(i);
            products.put(product.getInt("ID"), product);
            stock.put(product.getInt("ID"), product.getInt("Stock"));
        }
    }

    /** Listens on address:port of this machine; port 0 takes a free one. */
    public void start(String address, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(address), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        if (path.startsWith("/img/")) {
            reply(exchange, 200, "image/png", picture(path));
        } else if (path.equals("/Web/TVDSupport.aspx")) {
            reply(exchange, 200, "text/html; charset=utf-8", ("<html><body><h1>ศูนย์บริการลูกค้า TV Direct</h1>"
                    + "<p>โทร 1789 ทุกวัน 8.00 - 24.00 น.</p></body></html>").getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith(".ashx")) {
            Map<String, String> parameters = parse(exchange);
            JSONObject answer;
            try {
                synchronized (this) {
                    answer = answer(path.substring(1, path.length() - 5), parameters);
                }
            } catch (Exception e) {
                throw new IOException(e);
            }
            if (answer == null) {
                reply(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } else {
            reply(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // one request a connection: a kept-alive connection here holds the next answer back
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The form parameters of the body and of the query, their values percent-decoded. */
    private static Map<String, String> parse(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        InputStream in = exchange.getRequestBody();
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(body.toByteArray(), StandardCharsets.UTF_8) + (query == null ? "" : "&" + query);
        Map<String, String> parameters = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                String value = pair.substring(split + 1);
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (IllegalArgumentException e) {
                    // a plain '%' in the text
                }
                parameters.put(pair.substring(0, split), value);
            }
        }
        return parameters;
    }

    private JSONObject answer(String page, Map<String, String> parameters) throws Exception {
        try {
            if (page.equals("Initialize")) {
                return initialize(parameters);
            }
            if (!PAGES.contains(page)) {
                return null;
            }
            Customer customer = customers.get(required(parameters, "token"));
            if (customer == null) {
                return status(NOT_LOGIN, "Unknown token", null);
            }
            if (MEMBER_PAGES.contains(page) && customer.status != MEMBER) {
                return status(NOT_LOGIN, "Members only", null);
            }
            return answer(page, parameters, customer);
        } catch (MissingParameter e) {
            JSONObject answer = status(BAD_REQUEST, "Bad request", null);
            answer.put("Errors", new JSONArray().put(e.getMessage()));
            return answer;
        } catch (Exception e) {
            return status(SERVER_ERROR, e.toString(), null);
        }
    }

    private static final List<String> PAGES = java.util.Arrays.asList("Login", "Register", "UpdatePreference", "UpdatePersonalInfo",
            "LoadHomeData", "SearchProduct", "LoadSubCategory", "ProductDetail", "UpdateWishList", "AddCart",
            "LoadShoppingCart", "UpdateShoppingCart", "DeleteShoppingCart", "LoadCouponData", "LoadProvince",
            "LoadDistrict", "LoadSubdistrict", "UpdateCustomerAddress", "OrderCOD", "OrderOmise", "LoadWishList",
            "LoadOrderList", "LoadOrder");
    private static final List<String> MEMBER_PAGES = java.util.Arrays.asList("OrderCOD", "OrderOmise",
            "LoadWishList", "LoadOrderList", "LoadOrder");

    private JSONObject answer(String page, Map<String, String> p, Customer customer) throws Exception {
        switch (page) {
            case "Login":
                return login(p, customer);
            case "Register":
                return register(p, customer);
            case "UpdatePreference":
            case "UpdatePersonalInfo":
                return updatePreference(p, customer);
            case "LoadHomeData":
                return success(homeData(customer));
            case "SearchProduct":
                return success(new JSONObject().put("DataArray", search(p)));
            case "LoadSubCategory":
                return success(new JSONObject().put("Categories", subCategories(p, customer)));
            case "ProductDetail":
                return success(productJson(product(number(p, "id")), customer));
            case "UpdateWishList":
                int id = product(number(p, "id")).getInt("ID");
                if (!customer.wish.remove(id)) {
                    customer.wish.add(id);
                }
                return success(new JSONObject().put("Wish", customer.wish.contains(id)));
            case "AddCart":
                int added = product(number(p, "id")).getInt("ID");
                customer.cart.put(added, amountInCart(customer, added) + 1);
                return cartCount(customer);
            case "UpdateShoppingCart":
                int changed = product(number(p, "productId")).getInt("ID");
                int amount = number(p, "amount");
                if (amount > stock.get(changed)) {
                    return success(new JSONObject().put("TotalCartItem", -1).put("Discount", discount(customer).toPlainString()));
                }
                customer.cart.put(changed, amount);
                return cartCount(customer);
            case "DeleteShoppingCart":
                customer.cart.remove(number(p, "productId"));
                return cartCount(customer);
            case "LoadShoppingCart":
                return success(shoppingCart(customer));
            case "LoadCouponData":
                if (required(p, "couponCode").isEmpty()) {
                    throw new MissingParameter("couponCode");
                }
                JSONObject coupon = coupon(p.get("couponCode"));
                return success(new JSONObject().put("IsCorrect", coupon != null)
                        .put("Text", coupon == null ? "" : coupon.getString("Text")));
            case "LoadProvince":
                return success(new JSONObject().put("DataArray", addressList(catalogue.getJSONArray("Provinces"), "")));
            case "LoadDistrict":
                return success(new JSONObject().put("DataArray", addressList(find(catalogue.getJSONArray("Provinces"),
                        number(p, "id")).getJSONArray("Districts"), "")));
            case "LoadSubdistrict":
                return success(new JSONObject().put("DataArray", addressList(district(number(p, "id"))
                        .getJSONArray("SubDistricts"), "PostCode")));
            case "UpdateCustomerAddress":
                return updateCustomerAddress(p, customer);
            case "OrderCOD":
                return order(p, customer, null);
            case "OrderOmise":
                return order(p, customer, required(p, "omiseToken"));
            case "LoadWishList":
                JSONArray wish = new JSONArray();
                for (int wished : customer.wish) {
                    wish.put(productJson(products.get(wished), customer));
                }
                return success(new JSONObject().put("WishList", wish));
            case "LoadOrderList":
                JSONArray list = new JSONArray();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    if (orders.get(i).customer == customer) {
                        list.put(orderJson(orders.get(i), false));
                    }
                }
                return success(new JSONObject().put("DataArray", list));
            default: // LoadOrder
                long orderId = Long.parseLong(required(p, "id"));
                for (Order order : orders) {
                    if (order.id == orderId && order.customer == customer) {
                        return success(orderJson(order, true));
                    }
                }
                throw new IllegalArgumentException("No order " + orderId);
        }
    }

    private static String required(Map<String, String> parameters, String name) {
        String value = parameters.get(name);
        if (value == null) {
            throw new MissingParameter(name);
        }
        return value;
    }

    private static int number(Map<String, String> parameters, String name) {
        return Integer.parseInt(required(parameters, name));
    }

    private static JSONObject status(int id, String message, JSONObject data) throws Exception {
        return new JSONObject().put("Status", new JSONObject().put("Id", id).put("Message", message))
                .put("Data", data == null ? JSONObject.NULL : data);
    }

    private static JSONObject success(JSONObject data) throws Exception {
        return status(SUCCESS, "OK", data);
    }

    private JSONObject initialize(Map<String, String> p) throws Exception {
        if (compareVersions(required(p, "version"), catalogue.getString("MinimumVersion")) < 0) {
            return status(NEED_TO_UPDATE, "Please update", null);
        }
        Customer customer = customers.get(p.get("token"));
        if (customer == null) {
            customer = new Customer();
            customers.put(customer.token, customer);
        }
        customer.gcmId = required(p, "gcmId");
        return success(initializeData(customer));
    }

    private static int compareVersions(String version, String minimum) {
        String[] a = version.split("\\."), b = minimum.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x - y;
            }
        }
        return 0;
    }

    /** What Initialize.ashx, Login.ashx and Register.ashx answer. */
    private JSONObject initializeData(Customer customer) throws Exception {
        JSONObject data = new JSONObject().put("Token", customer.token).put("TotalCartItem", totalCartItem(customer));
        JSONArray categories = new JSONArray();
        JSONArray list = catalogue.getJSONArray("Categories");
        for (int i = 0; i < list.length(); i++) {
            JSONObject category = list.getJSONObject(i);
            int count = 0;
            for (JSONObject product : products.values()) {
                count += product.getInt("Category") == category.getInt("ID") ? 1 : 0;
            }
            categories.put(new JSONObject().put("ID", category.getInt("ID")).put("Name", category.getString("Name"))
                    .put("IconUrl", host + "img/category/" + category.getInt("ID")).put("Count", count));
        }
        data.put("ProductCategories", categories);
        JSONArray asks = new JSONArray();
        if (customer.categories.isEmpty()) {
            asks.put(new JSONObject().put("Id", 1).put("ClassName", "AskBasicFragment"));
            asks.put(new JSONObject().put("Id", 2).put("ClassName", "AskBasic2Fragment"));
        }
        data.put("Ask", asks);
        data.put("BillingAddress", addressJson(customer.billing));
        data.put("ShippingAddress", addressJson(customer.shipping));
        data.put("Provinces", addressList(catalogue.getJSONArray("Provinces"), ""));
        data.put("Customer", new JSONObject().put("FirstName", customer.firstName).put("LastName", customer.lastName)
                .put("AgeRange", customer.ageRange).put("Status", customer.status).put("Gender", customer.gender)
                .put("Email", customer.email).put("PhoneNumber", customer.phone));
        data.put("CustomerCategories", new JSONArray(customer.categories));
        // Child & Mom counts: products of the sub-categories for each gender and age-range flag
        String[] counts = {"MomBoyCount", "MomGirlCount", "AgeRange1Count", "AgeRange2Count", "AgeRange3Count", "AgeRange4Count"};
        for (int i = 0; i < counts.length; i++) {
            data.put(counts[i], subCategoryProducts(i < 2 ? 1 << i : 0, i < 2 ? 0 : 1 << (i - 2)).size());
        }
        return data;
    }

    private JSONObject login(Map<String, String> p, Customer guest) throws Exception {
        String email = required(p, "email");
        String password = required(p, "password");
        for (Customer member : customers.values()) {
            if (member.status == MEMBER && member.email.equalsIgnoreCase(email) && member.password.equals(password)) {
                for (Map.Entry<Integer, Integer> item : guest.cart.entrySet()) {
                    member.cart.put(item.getKey(), amountInCart(member, item.getKey()) + item.getValue());
                }
                guest.cart.clear();
                return success(initializeData(member));
            }
        }
        return status(LOGIN_FAILED, "Login failed", null);
    }

    private JSONObject register(Map<String, String> p, Customer guest) throws Exception {
        String email = required(p, "email");
        for (Customer member : customers.values()) {
            if (member.status == MEMBER && member.email.equalsIgnoreCase(email)) {
                return status(ALREADY_REGISTERED, "Already registered", null);
            }
        }
        guest.status = MEMBER;
        guest.email = email;
        guest.password = required(p, "password");
        guest.firstName = required(p, "firstName");
        guest.lastName = required(p, "lastName");
        guest.birthDate = required(p, "dob");
        return success(initializeData(guest));
    }

    private JSONObject updatePreference(Map<String, String> p, Customer customer) throws Exception {
        customer.gender = number(p, "gender");
        customer.ageRange = number(p, "ageRange");
        customer.firstName = text(required(p, "firstName"));
        customer.lastName = text(required(p, "lastName"));
        customer.email = customer.status == MEMBER ? text(required(p, "email")) : customer.email;
        customer.phone = p.containsKey("phone") ? text(p.get("phone")) : customer.phone;
        if (p.containsKey("categories")) {
            customer.categories.clear();
            for (String id : p.get("categories").split(",")) {
                customer.categories.add(Integer.parseInt(id));
            }
        }
        return success(new JSONObject());
    }

    /** A value sent as the text "null" counts as none. */
    private static String text(String value) {
        return value.equals("null") ? "" : value;
    }

    /** A shelf per chosen category: the category (action 2), then its products (action 1). */
    private JSONObject homeData(Customer customer) throws Exception {
        JSONArray shelves = new JSONArray();
        JSONArray categories = catalogue.getJSONArray("Categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject category = categories.getJSONObject(i);
            if (!customer.categories.isEmpty() && !customer.categories.contains(category.getInt("ID"))) {
                continue;
            }
            JSONArray shelf = new JSONArray().put(new JSONObject().put("Action", 2).put("ID", category.getInt("ID"))
                    .put("Price", "0").put("DisplayPrice", "0").put("Name", category.getString("Name"))
                    .put("IconUrl", host + "img/category/" + category.getInt("ID")));
            for (JSONObject product : products.values()) {
                if (product.getInt("Category") == category.getInt("ID")) {
                    shelf.put(new JSONObject().put("Action", 1).put("ID", product.getInt("ID"))
                            .put("Price", product.getString("Price")).put("DisplayPrice", product.getString("DisplayPrice"))
                            .put("Name", product.getString("Name")).put("IconUrl", picture(product, 1)));
                }
            }
            shelves.put(new JSONObject().put("Shelf", shelf));
        }
        JSONArray banners = new JSONArray();
        JSONArray list = catalogue.getJSONArray("Banners");
        for (int i = 0; i < list.length(); i++) {
            JSONObject banner = list.getJSONObject(i);
            banners.put(new JSONObject().put("ID", banner.getInt("ID")).put("Action", 0)
                    .put("IconUrl", host + "img/banner/" + banner.getInt("ID")).put("Parameters", banner.getString("Parameters")));
        }
        return new JSONObject().put("Shelves", shelves).put("Banners", new JSONObject().put("Shelf", banners));
    }

    /** Keyword over name, title and detail; category; special 1 = products on sale. */
    private JSONArray search(Map<String, String> p) throws Exception {
        String keyword = required(p, "keyword").toLowerCase(Locale.ROOT);
        int category = p.containsKey("category") ? number(p, "category") : 0;
        int special = p.containsKey("special") ? number(p, "special") : 0;
        JSONArray found = new JSONArray();
        for (JSONObject product : products.values()) {
            String text = (product.getString("Name") + " " + product.getString("Title") + " "
                    + product.getString("Detail")).toLowerCase(Locale.ROOT);
            if (text.contains(keyword) && (category == 0 || product.getInt("Category") == category)
                    && (special != 1 || new BigDecimal(product.getString("DisplayPrice")).signum() > 0)) {
                found.put(new JSONObject().put("ID", product.getInt("ID")).put("Name", product.getString("Name"))
                        .put("Title", product.getString("Title")).put("Detail", product.getString("Detail"))
                        .put("Price", product.getString("Price")).put("DisplayPrice", product.getString("DisplayPrice"))
                        .put("BrandID", 0).put("Status", 1).put("Pictures", pictures(product)));
            }
        }
        return found;
    }

    /** The sub-categories whose gender and age-range flags meet the given ones (0 = any). */
    private JSONArray subCategories(Map<String, String> p, Customer customer) throws Exception {
        int gender = number(p, "gender");
        int ageRange = number(p, "ageRange");
        number(p, "categoryId");
        JSONArray result = new JSONArray();
        JSONArray list = catalogue.getJSONArray("SubCategories");
        for (int i = 0; i < list.length(); i++) {
            JSONObject sub = list.getJSONObject(i);
            if (matches(sub, gender, ageRange)) {
                JSONArray items = new JSONArray();
                for (JSONObject product : products.values()) {
                    if (product.optInt("SubCategory") == sub.getInt("ID")) {
                        items.put(productJson(product, customer));
                    }
                }
                result.put(new JSONObject().put("ID", sub.getInt("ID")).put("Name", sub.getString("Name")).put("Products", items));
            }
        }
        return result;
    }

    private static boolean matches(JSONObject sub, int gender, int ageRange) throws Exception {
        return (gender == 0 || (sub.getInt("Gender") & gender) != 0) && (ageRange == 0 || (sub.getInt("AgeRange") & ageRange) != 0);
    }

    private List<JSONObject> subCategoryProducts(int gender, int ageRange) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray list = catalogue.getJSONArray("SubCategories");
        for (JSONObject product : products.values()) {
            for (int i = 0; i < list.length(); i++) {
                if (product.optInt("SubCategory") == list.getJSONObject(i).getInt("ID") && matches(list.getJSONObject(i), gender, ageRange)) {
                    found.add(product);
                }
            }
        }
        return found;
    }

    private JSONObject product(int id) throws Exception {
        JSONObject product = products.get(id);
        if (product == null) {
            throw new IllegalArgumentException("No product " + id);
        }
        return product;
    }

    /**
     * A picture is one solid colour, chosen by the numbers in its path so that neighbours differ, at
     * the size it is shown: a banner 320x160, a category icon 40x40 (its unchosen "a" icon in a
     * light tint of the chosen one's colour), a product picture 160x160.
     */
    private static byte[] picture(String path) throws IOException {
        int sum = 0;
        for (String number : path.split("\\D+")) {
            sum += number.isEmpty() ? 0 : Integer.parseInt(number);
        }
        int colour = PICTURE_COLOURS[sum % PICTURE_COLOURS.length];
        if (path.matches("/img/category/\\d+a\\.png")) {
            int red = colour >> 16, green = colour >> 8 & 0xFF, blue = colour & 0xFF;
            colour = (red + (255 - red) * 3 / 5) << 16 | (green + (255 - green) * 3 / 5) << 8 | blue + (255 - blue) * 3 / 5;
        }
        boolean banner = path.startsWith("/img/banner/"), category = path.startsWith("/img/category/");
        BufferedImage image = new BufferedImage(banner ? 320 : category ? 40 : 160, banner ? 160 : category ? 40 : 160,
                BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private String picture(JSONObject product, int number) throws Exception {
        return host + "img/product/" + product.getInt("ID") + "_" + number;
    }

    private JSONArray pictures(JSONObject product) throws Exception {
        JSONArray pictures = new JSONArray();
        for (int i = 1; i <= product.getInt("Pictures"); i++) {
            pictures.put(picture(product, i));
        }
        return pictures;
    }

    private JSONObject productJson(JSONObject product, Customer customer) throws Exception {
        JSONObject json = new JSONObject();
        for (String key : new String[] {"Name", "Title", "Detail", "Price", "DisplayPrice", "Depth", "Width", "Height",
                "Warranty", "Remark", "Weight", "UnitSize"}) {
            json.put(key, product.getString(key));
        }
        int id = product.getInt("ID");
        return json.put("ID", id).put("Wish", customer.wish.contains(id)).put("Pictures", pictures(product))
                .put("Options", product.has("OptionGroup") ? catalogue.getJSONObject("OptionGroups")
                        .getJSONArray(product.getString("OptionGroup")) : JSONObject.NULL)
                .put("Available", stock.get(id) > 0);
    }

    private static int amountInCart(Customer customer, int productId) {
        Integer amount = customer.cart.get(productId);
        return amount == null ? 0 : amount;
    }

    private static int totalCartItem(Customer customer) {
        int total = 0;
        for (int amount : customer.cart.values()) {
            total += amount;
        }
        return total;
    }

    private BigDecimal cartTotal(Customer customer) throws Exception {
        BigDecimal total = BigDecimal.ZERO;
        for (Map.Entry<Integer, Integer> item : customer.cart.entrySet()) {
            total = total.add(new BigDecimal(products.get(item.getKey()).getString("Price")).multiply(new BigDecimal(item.getValue())));
        }
        return total;
    }

    /** The cart's discount: a fixed amount off a total from the catalogue's minimum up. */
    private BigDecimal discount(Customer customer) throws Exception {
        JSONObject rule = catalogue.getJSONObject("CartDiscount");
        return cartTotal(customer).compareTo(new BigDecimal(rule.getString("MinimumTotal"))) >= 0
                ? new BigDecimal(rule.getString("Discount")) : BigDecimal.ZERO;
    }

    private JSONObject cartCount(Customer customer) throws Exception {
        return success(new JSONObject().put("TotalCartItem", totalCartItem(customer)).put("Discount", discount(customer).toPlainString()));
    }

    private JSONObject shoppingCart(Customer customer) throws Exception {
        JSONArray items = new JSONArray();
        for (Map.Entry<Integer, Integer> item : customer.cart.entrySet()) {
            JSONObject product = products.get(item.getKey());
            items.put(new JSONObject().put("ID", item.getKey()).put("Name", product.getString("Name"))
                    .put("Title", product.getString("Title")).put("Detail", product.getString("Detail"))
                    .put("Price", product.getString("Price")).put("DisplayPrice", product.getString("DisplayPrice"))
                    .put("Amount", item.getValue()).put("Pictures", pictures(product)));
        }
        return new JSONObject().put("Products", items).put("Discount", discount(customer).toPlainString());
    }

    private JSONObject coupon(String code) throws Exception {
        JSONArray coupons = catalogue.getJSONArray("Coupons");
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).getString("Code").equalsIgnoreCase(code)) {
                return coupons.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject find(JSONArray list, int id) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getInt("Id") == id) {
                return list.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("No address entry " + id);
    }

    private JSONObject district(int id) throws Exception {
        JSONArray provinces = catalogue.getJSONArray("Provinces");
        for (int i = 0; i < provinces.length(); i++) {
            JSONArray districts = provinces.getJSONObject(i).getJSONArray("Districts");
            for (int j = 0; j < districts.length(); j++) {
                if (districts.getJSONObject(j).getInt("Id") == id) {
                    return districts.getJSONObject(j);
                }
            }
        }
        throw new IllegalArgumentException("No district " + id);
    }

    private static JSONArray addressList(JSONArray list, String extra) throws Exception {
        JSONArray result = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.getJSONObject(i);
            JSONObject json = new JSONObject().put("Id", entry.getInt("Id")).put("Name", entry.getString("Name"))
                    .put("Code", entry.getString("Code"));
            result.put(extra.isEmpty() ? json : json.put(extra, entry.get(extra)));
        }
        return result;
    }

    private JSONObject updateCustomerAddress(Map<String, String> p, Customer customer) throws Exception {
        Map<String, String> address = new HashMap<String, String>();
        for (String key : new String[] {"building", "number", "moo", "soi", "road", "province", "district", "subDistrict"}) {
            address.put(key, text(required(p, key)));
        }
        JSONObject province = find(catalogue.getJSONArray("Provinces"), Integer.parseInt(address.get("province")));
        JSONObject district = find(province.getJSONArray("Districts"), Integer.parseInt(address.get("district")));
        JSONObject subDistrict = find(district.getJSONArray("SubDistricts"), Integer.parseInt(address.get("subDistrict")));
        address.put("provinceText", province.getString("Name"));
        address.put("districtText", district.getString("Name"));
        address.put("subDistrictText", subDistrict.getString("Name"));
        address.put("postCode", String.valueOf(subDistrict.getInt("PostCode")));
        if (number(p, "type") == 1) {
            customer.billing = address;
        } else {
            customer.shipping = address;
        }
        return success(new JSONObject());
    }

    private static Object addressJson(Map<String, String> address) throws Exception {
        if (address == null) {
            return JSONObject.NULL;
        }
        return new JSONObject().put("Building", address.get("building")).put("Number", address.get("number"))
                .put("Moo", address.get("moo")).put("Soi", address.get("soi")).put("Road", address.get("road"))
                .put("Province", Integer.parseInt(address.get("province")))
                .put("District", Integer.parseInt(address.get("district")))
                .put("SubDistrict", Integer.parseInt(address.get("subDistrict")))
                .put("PostCode", address.get("postCode")).put("ProvinceText", address.get("provinceText"))
                .put("DistrictText", address.get("districtText")).put("SubDistrictText", address.get("subDistrictText"));
    }

    /** OrderCOD.ashx and OrderOmise.ashx: checks the cart, its price and the stock, then orders it. */
    private JSONObject order(Map<String, String> p, Customer customer, String cardToken) throws Exception {
        BigDecimal confirmPrice = new BigDecimal(required(p, "confirmPrice"));
        String couponCode = required(p, "couponCode");
        if (customer.cart.isEmpty()) {
            return status(NO_PRODUCT_IN_CART, "No product in cart", new JSONObject());
        }
        BigDecimal price = cartTotal(customer).subtract(discount(customer));
        if (confirmPrice.compareTo(price) != 0) {
            return status(INCORRECT_PRICE, "Incorrect price", new JSONObject());
        }
        JSONArray short_ = new JSONArray();
        for (Map.Entry<Integer, Integer> item : customer.cart.entrySet()) {
            if (stock.get(item.getKey()) < item.getValue()) {
                short_.put(new JSONObject().put("ProductName", products.get(item.getKey()).getString("Name"))
                        .put("Remain", stock.get(item.getKey())));
            }
        }
        if (short_.length() > 0) {
            return status(OUT_OF_STOCK, "Out of stock", new JSONObject().put("DataArray", short_));
        }
        if (cardToken != null && !cardToken.startsWith("tokn_")) {
            return status(PAYMENT_FAIL, "Payment failed", new JSONObject());
        }
        Order order = new Order();
        order.id = orders.size() + 1;
        order.customer = customer;
        order.date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
        order.coupon = couponCode;
        order.items = new LinkedHashMap<Integer, Integer>(customer.cart);
        for (Map.Entry<Integer, Integer> item : order.items.entrySet()) {
            order.prices.put(item.getKey(), new BigDecimal(products.get(item.getKey()).getString("Price")));
            stock.put(item.getKey(), stock.get(item.getKey()) - item.getValue());
        }
        order.price = price;
        order.address = customer.shipping != null ? customer.shipping : customer.billing;
        orders.add(order);
        customer.cart.clear();
        return success(new JSONObject().put("Id", order.id));
    }

    private JSONObject orderJson(Order order, boolean withItems) throws Exception {
        int amount = 0;
        for (int each : order.items.values()) {
            amount += each;
        }
        JSONObject json = new JSONObject().put("Id", order.id).put("SOCode", String.format(Locale.US, "SO%06d", order.id))
                .put("OrderDate", order.date).put("Amount", amount).put("Price", order.price.toPlainString())
                .put("Status", 1).put("StatusText", "รอจัดส่ง").put("StatusColor", 0xFFFF8F00)
                .put("ShippingAddress", addressJson(order.address));
        if (withItems) {
            JSONArray items = new JSONArray();
            for (Map.Entry<Integer, Integer> item : order.items.entrySet()) {
                JSONObject product = products.get(item.getKey());
                items.put(new JSONObject().put("Price", order.prices.get(item.getKey()).toPlainString())
                        .put("Amount", item.getValue()).put("Status", 1)
                        .put("Product", new JSONObject().put("ID", item.getKey()).put("Name", product.getString("Name"))
                                .put("Title", product.getString("Title")).put("Detail", product.getString("Detail"))
                                .put("DisplayPrice", product.getString("DisplayPrice")).put("Pictures", pictures(product))));
            }
            json.put("Items", items);
        }
        return json;
    }
}
