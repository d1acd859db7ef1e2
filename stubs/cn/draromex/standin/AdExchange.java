/*
 * Stand-in for the ad exchange behind the app's own ad SDK (cn.valvorix.ad.sdk), which can't be
 * had here. It answers the SDK's bid (/api/Bid.ashx on the SDK hosts) by position id from the data
 * file ads.json next to this class, or "no ad" (code 1000) when the file's "noad" switch is on or it
 * holds no such position; it takes the tracking and monitor calls (refusing unfilled macros), answers
 * the GDT click protocol (GET dUrl with acttype=1 -> {data:{clickid, dstlink}}), and serves the ad
 * images (a plain colour of the asked size) and landing pages.
 */
package cn.draromex.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class AdExchange {

    static final File DATA = new File("stubs/cn/draromex/standin/ads.json");
    static final String HOST = "adx.example";

    private static final AtomicInteger clicks = new AtomicInteger();

    public static void register(StandInServer server) {
        server.route("sdk.adsdk.example", "/api/Bid.ashx", AdExchange::bid);
        server.route("test.sdk.adsdk.example", "/api/Bid.ashx", AdExchange::bid);
        server.route(HOST, "/track", AdExchange::accept);
        server.route(HOST, "/monitor", AdExchange::accept);
        server.route(HOST, "/click", AdExchange::click);
        server.route(HOST, "/img", AdExchange::image);
        server.route(HOST, "/landing", AdExchange::landing);
    }

    private static JsonObject data() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(DATA.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject position(String pid) throws IOException {
        JsonObject data = data();
        JsonObject positions = data.getAsJsonObject("positions");
        if (data.get("noad").getAsBoolean() || pid == null || !positions.has(pid)) {
            return null;
        }
        return positions.getAsJsonObject(pid);
    }

    private static StandInServer.Reply bid(StandInServer.Call call) throws IOException {
        JsonObject answer = new JsonObject();
        JsonObject position = position(call.param("pid"));
        if (position == null) {
            answer.addProperty("code", 1000);
            answer.addProperty("message", "no ad");
        } else {
            answer = position.deepCopy();
            answer.addProperty("code", 0);
            answer.addProperty("message", "ok");
        }
        return StandInServer.Reply.json(answer.toString());
    }

    private static StandInServer.Reply accept(StandInServer.Call call) {
        for (String value : call.params.values()) {
            if (value.startsWith("__")) {
                return new StandInServer.Reply(400, "application/json", "{\"code\":400,\"message\":\"unfilled macro\"}".getBytes(StandardCharsets.UTF_8));
            }
        }
        return StandInServer.Reply.json("{\"code\":0}");
    }

    private static StandInServer.Reply click(StandInServer.Call call) throws IOException {
        JsonElement apk = data().getAsJsonObject("apks").get(String.valueOf(call.param("adid")));
        if (!"1".equals(call.param("acttype")) || apk == null) {
            return StandInServer.Reply.json("{\"ret\":1,\"message\":\"bad click\"}");
        }
        JsonObject data = new JsonObject();
        data.addProperty("clickid", call.param("adid") + "-" + clicks.incrementAndGet());
        data.addProperty("dstlink", apk.getAsString());
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 0);
        answer.add("data", data);
        return StandInServer.Reply.json(answer.toString());
    }

    private static StandInServer.Reply image(StandInServer.Call call) throws IOException {
        BufferedImage image = new BufferedImage(Integer.parseInt(call.param("w")), Integer.parseInt(call.param("h")), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(call.param("c"), 16)));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new StandInServer.Reply(200, "image/png", out.toByteArray());
    }

    private static StandInServer.Reply landing(StandInServer.Call call) throws IOException {
        JsonObject position = position(call.param("pid"));
        JsonArray items = position == null ? null : position.getAsJsonArray("adItems");
        if (items == null) {
            return new StandInServer.Reply(404, "text/plain", "no such ad".getBytes(StandardCharsets.UTF_8));
        }
        JsonObject item = items.get(0).getAsJsonObject();
        return StandInServer.Reply.html("<html><body><h1>" + item.get("title").getAsString() + "</h1><p>"
                + item.get("text").getAsString() + "</p></body></html>");
    }
}
