// Part of the server stand-in (see StubServer): the publisher's shop. The payment-mode status
// (web payment open or not, an operator's setting), the product list (an operator's setting, with a
// few defaults), and the Google Play orders: submit gives an order id to a logged-in user for a known
// product; callback delivers an order's goods once, for a paid purchase whose developer payload is
// that order. Both check the sign the SDK computes with SDKConfig.SECRETKEY.
package standin.server;

import com.qualevel.gamesdk.crop.config.SDKConfig;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ShopApi {

    /** The currency of the product list's prices. */
    public static final String CURRENCY = "USD";

    private static final String SHOP_HOST = "shop.example";
    private static final String PAY_HOST = "mstore.publisher.example";

    /** product id -> price in CURRENCY, as the operator set it */
    private static final Map<String, String> products = new LinkedHashMap<String, String>();
    /** order id -> order, oldest first */
    private static final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private static boolean webPay;
    private static int orderCount;

    static {
        products.put("gem_60", "0.99");
        products.put("gem_300", "4.99");
        products.put("gem_980", "14.99");
    }

    private static final class Order {
        final String id;
        final String productId;
        boolean delivered;

        Order(String id, String productId) {
            this.id = id;
            this.productId = productId;
        }
    }

    private ShopApi() {
    }

    public static void register(StubServer server) {
        server.route(PAY_HOST, "/google_play/isMobileOpen2", new StubServer.Handler() {
            @Override
            public Response handle(Request request) {
                return paymentMode();
            }
        });
        server.route(SHOP_HOST, "/google_play/submit", new StubServer.Handler() {
            @Override
            public Response handle(Request request) {
                return submit(request.params());
            }
        });
        server.route(SHOP_HOST, "/google_play/callback", new StubServer.Handler() {
            @Override
            public Response handle(Request request) {
                return callback(request.params());
            }
        });
        server.setting("webpay", new StubServer.Setting() {
            @Override
            public String apply(String[] args) {
                if (args.length != 1 || !("on".equals(args[0]) || "off".equals(args[0]))) {
                    return "usage: server webpay on|off";
                }
                synchronized (ShopApi.class) {
                    webPay = "on".equals(args[0]);
                }
                return "web payment " + args[0];
            }
        });
        server.setting("product", new StubServer.Setting() {
            @Override
            public String apply(String[] args) {
                if (args.length != 2) {
                    return "usage: server product <id> <price>";
                }
                try {
                    new BigDecimal(args[1]);
                } catch (NumberFormatException e) {
                    return "not a price: " + args[1];
                }
                synchronized (ShopApi.class) {
                    products.put(args[0], args[1]);
                }
                return "product " + args[0] + " at " + args[1] + " " + CURRENCY;
            }
        });
    }

    /** The product's price in CURRENCY, or null when the shop doesn't sell it. */
    public static synchronized String productPrice(String productId) {
        return products.get(productId);
    }

    /** The orders given out, oldest first: order id -> delivered. */
    public static synchronized Map<String, Boolean> orders() {
        Map<String, Boolean> copy = new LinkedHashMap<String, Boolean>();
        for (Order order : orders.values()) {
            copy.put(order.id, order.delivered);
        }
        return copy;
    }

    private static synchronized Response paymentMode() {
        return webPay ? Response.envelope(1, "web payment open", null)
                : Response.envelope(0, "Google Play only", null);
    }

    private static synchronized Response submit(Map<String, String> p) {
        String sign = md5(SDKConfig.SECRETKEY + p.get("gameId") + p.get("serverId") + p.get("loginAccount")
                + p.get("productId") + p.get("cpOrderId") + p.get("localMoney") + p.get("localCurrency")
                + p.get("timeStamp"));
        if (!sign.equalsIgnoreCase(String.valueOf(p.get("sign")))) {
            return Response.envelope(0, "sign error", null);
        }
        if (!AccountApi.isLoggedIn(p.get("userId"), p.get("loginAccount"))) {
            return Response.envelope(0, "user not logged in", null);
        }
        String productId = p.get("productId");
        if (!products.containsKey(productId)) {
            return Response.envelope(0, "unknown product: " + productId, null);
        }
        Order order = new Order(String.format("GP%08d", ++orderCount), productId);
        orders.put(order.id, order);
        JSONObject data = new JSONObject();
        try {
            data.put("orderId", order.id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return Response.envelope(1, "ok", data);
    }

    private static synchronized Response callback(Map<String, String> p) {
        String orderId = p.get("orderId");
        String purchaseData = p.get("purchaseData");
        String sign = md5(SDKConfig.SECRETKEY + purchaseData + p.get("dataSignature") + orderId + p.get("timeStamp"));
        if (!sign.equalsIgnoreCase(String.valueOf(p.get("sign")))) {
            return Response.envelope(0, "sign error", null);
        }
        JSONObject purchase;
        try {
            purchase = new JSONObject(String.valueOf(purchaseData));
        } catch (Exception e) {
            return Response.envelope(0, "bad purchase data", null);
        }
        Order order = orders.get(orderId);
        if (order == null || !orderId.equals(purchase.optString("developerPayload"))) {
            return Response.envelope(0, "purchase does not belong to order " + orderId, null);
        }
        if (!order.productId.equals(purchase.optString("productId"))) {
            return Response.envelope(0, "purchase is not the ordered product " + order.productId, null);
        }
        if (order.delivered) {
            return Response.envelope(0, "order " + orderId + " already delivered", null);
        }
        order.delivered = true;
        JSONObject data = new JSONObject();
        try {
            data.put("orderId", order.id);
            data.put("productId", order.productId);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return Response.envelope(1, "delivered", data);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
