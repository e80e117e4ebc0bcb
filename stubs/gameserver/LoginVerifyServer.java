/*
 * 替身：游戏的登录验证服务器（无法在此获得）。用 JDK 的 com.sun.net.httpserver 在 127.0.0.1 上
 * 自选端口，回答 POST /uc/loginVerify：表单字段 sid 是 UC SDK 替身的在线会话时给出其账号，否则拒绝。
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import cn.uc.gamesdk.UCGameSDK;

public class LoginVerifyServer {

    private static final String PATH = "/uc/loginVerify";

    private final HttpServer server;

    public LoginVerifyServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String accountId = null;
                for (String field : form.split("&")) {
                    if (field.startsWith("sid=")) {
                        accountId = UCGameSDK.defaultSDK().accountOf(
                                URLDecoder.decode(field.substring(4), StandardCharsets.UTF_8));
                    }
                }
                String answer = accountId != null
                        ? "{\"state\":{\"code\":1},\"data\":{\"accountId\":\"" + accountId + "\"}}"
                        : "{\"state\":{\"code\":0},\"msg\":\"登录已失效，请重新登录\"}";
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }
}
