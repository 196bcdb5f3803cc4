package com.example.demomoocpppk_courses.services.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mashape.unirest.http.exceptions.UnirestException;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest
class ExternalAuthenticationServiceTest {

    // Server OAuth2 palsu: menjawab dengan status dan body dari test
    private static HttpServer server;
    private static volatile int status;
    private static volatile String body;
    private static volatile String request;

    @Autowired
    private ExternalAuthenticationService authenticationService;

    @DynamicPropertySource
    static void oauthEndpoint(DynamicPropertyRegistry registry) throws IOException {
        serve(0);
        String endpoint = "http://127.0.0.1:" + server.getAddress().getPort() + "/oauth/token";
        registry.add("oauth.endpoint", () -> endpoint);
    }

    private static void serve(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/oauth/token", exchange -> {
            request = new String(exchange.getRequestBody().readAllBytes());
            byte[] answer = body.getBytes();
            exchange.getResponseHeaders().add("Connection", "close");
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }

    @Test
    void validateTokenAcceptsOnlyNonEmptyToken() {
        assertTrue(authenticationService.validateToken("abc123"));
        assertFalse(authenticationService.validateToken(null));
        assertFalse(authenticationService.validateToken(""));
    }

    @Test
    void getAccessTokenSendsPasswordGrantAndFillsDefaults() throws UnirestException {
        status = 200;
        body = "{\"access_token\":\"abc123\"}";
        Map<String, Object> result = authenticationService.getAccessToken("alice", "secret");
        assertEquals(Set.of("grant_type=password", "username=alice", "password=secret"), Set.of(request.split("&")));
        assertEquals(Map.of("success", true, "access_token", "abc123", "token_type", "Bearer",
                "expires_in", 3600, "scope", ""), result);
    }

    @Test
    void getAccessTokenReportsRefusal() throws UnirestException {
        status = 401;
        body = "{\"error\":\"invalid_grant\"}";
        Map<String, Object> result = authenticationService.getAccessToken("alice", "wrong");
        assertEquals(Map.of("success", false, "error", "HTTP 401", "message", body), result);
    }

    @Test
    void getAccessTokenThrowsWhenNothingListens() throws IOException {
        int port = server.getAddress().getPort();
        server.stop(0);
        try {
            assertThrows(UnirestException.class, () -> authenticationService.getAccessToken("alice", "secret"));
        } finally {
            serve(port);
        }
    }
}
