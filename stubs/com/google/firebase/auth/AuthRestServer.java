package com.google.firebase.auth;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.UUID;

/**
 * Stand-in for Firebase Authentication's REST interface (a sign-in service, not part of this
 * build): a small HTTP server on this machine's loopback address. Each POST to accounts:signUp
 * with an API key signs up a new anonymous user and answers its user id and tokens.
 */
public class AuthRestServer
{
    private final HttpServer m_server;
    private int m_signUpCount;

    public AuthRestServer() throws IOException
    {
        m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        m_server.createContext("/v1/accounts:signUp", new HttpHandler() {
            @Override public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                boolean valid = "POST".equals(exchange.getRequestMethod()) && query != null && query.matches("(.*&)?key=[^&]+.*");
                String body = valid
                        ? "{\"localId\":\"" + newId() + "\",\"idToken\":\"" + newId() + "\",\"refreshToken\":\"" + newId() + "\",\"expiresIn\":\"3600\"}"
                        : "{\"error\":{\"code\":400,\"message\":\"INVALID_REQUEST\"}}";
                if (valid) {
                    ++m_signUpCount;
                }
                byte[] bytes = body.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(valid ? 200 : 400, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        m_server.start();
    }

    private static String newId()
    {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The address to give FirebaseRestAuth.s_baseUrl. */
    public String getBaseUrl()
    {
        return "http://127.0.0.1:" + m_server.getAddress().getPort() + "/v1/";
    }

    public int getSignUpCount()
    {
        return m_signUpCount;
    }

    public void stop()
    {
        m_server.stop(0);
    }
}
