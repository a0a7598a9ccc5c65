/*
 * 替身服务（stand-in）：代替广告服务器(SSP)、配置服务器、素材主机和上报接收端，
 * 运行在本机 127.0.0.1 的空闲端口上，供示例和测试使用；系统属性 klevin.server（HttpCall.SERVER_PROPERTY）指向它。
 * Stand-in for the ad server, the config server, the creative host and the report receiver.
 * Every answer comes from the request and from what the caller added: nothing is fixed in advance.
 */
package com.tencent.klevin.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.klevin.ads.impl.AdErrorCode;
import com.tencent.klevin.protocol.sspservice.nano.Sspservice;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONObject;

public class StubAdServer {

    /** 各素材依添加顺序轮用的形状颜色，便于区分不同的广告 */
    private static final Color[] CREATIVE_COLORS = {new Color(0xE65100), new Color(0x1565C0), new Color(0x2E7D32), new Color(0x6A1B9A)};

    private final HttpServer server;
    private final Map<Long, List<Sspservice.Ad>> ads = new HashMap<>();
    private final Map<String, int[]> creativeSizes = new HashMap<>();
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private int errorCode;
    private String errorMsg = "";
    private String config;
    /** 为真时，成功应答不带各广告位的结果（posAd为空） */
    public volatile boolean omitPosAd;
    /** 为真时，广告应答只发出头部，正文拖过请求的5秒超时 */
    public volatile boolean stallBody;

    public StubAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v2/ssp/get/ads", this::handleAds);
        server.createContext("/v2/ssp/report", exchange -> {
            reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/api/ad_conf/read", this::handleConfig);
        server.createContext("/creative/", this::handleCreative);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** 为广告位添加一条广告，其素材是本服务生成的 width x height 的PNG：白底上居中的一个实心椭圆 */
    public synchronized Sspservice.Ad addAd(long posId, long template, int width, int height) {
        String name = posId + "-" + creativeSizes.size();
        creativeSizes.put("/creative/" + name + ".png", new int[] {width, height, creativeSizes.size()});
        Sspservice.Ad ad = new Sspservice.Ad();
        ad.template = template;
        ad.creativeUrl = getBaseUrl() + "/creative/" + name + ".png";
        ad.landingUrl = getBaseUrl() + "/landing/" + name;
        ads.computeIfAbsent(posId, k -> new ArrayList<>()).add(ad);
        return ad;
    }

    /** 之后的广告请求都以此错误码应答 */
    public synchronized void setError(int code, String msg) {
        errorCode = code;
        errorMsg = msg;
    }

    /** 配置服务下发的配置（AdConfig 的JSON） */
    public synchronized void setConfig(String conf) {
        config = conf;
    }

    /** 收到的上报事件（JSON） */
    public List<String> getReports() {
        return reports;
    }

    private synchronized void handleAds(HttpExchange exchange) throws IOException {
        Sspservice.SspRequest request = Sspservice.SspRequest.parseFrom(exchange.getRequestBody().readAllBytes());
        Sspservice.SspResponse response = new Sspservice.SspResponse();
        response.requestId = request.requestId;
        response.code = errorCode;
        response.errMsg = errorMsg;
        if (errorCode == 0 && !omitPosAd) {
            response.posAd = new Sspservice.PosAd[request.position.length];
            for (int i = 0; i < request.position.length; i++) {
                Sspservice.PosAd posAd = new Sspservice.PosAd();
                posAd.posId = request.position[i].posId;
                List<Sspservice.Ad> list = ads.getOrDefault(posAd.posId, new ArrayList<>());
                posAd.ad = list.subList(0, Math.min(list.size(), request.position[i].adCount)).toArray(new Sspservice.Ad[0]);
                posAd.code = posAd.ad.length > 0 ? 0 : AdErrorCode.AD_REQUEST_NOADRESPONSE.code;
                response.posAd[i] = posAd;
            }
        }
        if (stallBody) {
            exchange.sendResponseHeaders(200, 1);
            try {
                Thread.sleep(6000);
            } catch (InterruptedException ignored) {
            }
            exchange.close();
            return;
        }
        send(exchange, 200, Sspservice.SspResponse.toByteArray(response));
    }

    private synchronized void handleConfig(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            if (config == null) {
                answer.put("code", 1).put("msg", "no config");
            } else {
                String query = exchange.getRequestURI().getQuery();
                String appId = query.substring(query.indexOf("media_app_id=") + "media_app_id=".length());
                answer.put("code", 0).put("data", new JSONObject()
                    .put("match_rule", "media_app_id=" + appId)
                    .put("confName", "stub-" + appId)
                    .put("conf", config));
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void handleCreative(HttpExchange exchange) throws IOException {
        int[] size = creativeSizes.get(exchange.getRequestURI().getPath());
        if (size == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, size[0], size[1]);
        g.setColor(CREATIVE_COLORS[size[2] % CREATIVE_COLORS.length]);
        g.fillOval(size[0] / 4, size[1] / 4, size[0] / 2, size[1] / 2);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, png.toByteArray());
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
