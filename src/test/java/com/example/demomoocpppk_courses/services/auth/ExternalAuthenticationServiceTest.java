/*
 * Tests ExternalAuthenticationService against a local HTTP server that answers on /oauth/token.
 * Before the Spring context starts, that server is launched on a free port and oauth.endpoint is
 * pointed at it. Each test sets the shared status and body before calling the service, and the
 * handler keeps the raw request body in request for assertions. All tests share one server.
 */
package com.example.demomoocpppk_courses.services.auth;

import static org.junit.jupiter.api.Assertions.*;

import com.mashape.unirest.http.exceptions.UnirestException;
import com.sun.net.httpserver.HttpServer;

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

    // Server OAuth2 palsu untuk test
    static HttpServer server;
    /**
     * These are volatile because the server's handler thread reads status and body and writes
     * request, while the test thread does the reverse.
     */
    static volatile int status;
    static volatile String body, request;

    @Autowired
    ExternalAuthenticationService authenticationService;

    @DynamicPropertySource
    static void oauthEndpoint(DynamicPropertyRegistry registry) throws Exception {
        // Port 0 lets the OS choose a free port; serve returns the port actually bound.
        int port = serve(0);
        registry.add("oauth.endpoint", () -> "http://127.0.0.1:" + port + "/oauth/token");
    }

    static int serve(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/oauth/token", exchange -> {
            request = new String(exchange.getRequestBody().readAllBytes());
            exchange.getResponseHeaders().add("Connection", "close");
            exchange.sendResponseHeaders(status, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        return server.getAddress().getPort();
    }

    @Test
    void validateTokenAcceptsOnlyNonEmptyToken() {
        assertTrue(authenticationService.validateToken("abc123"));
        assertFalse(authenticationService.validateToken(null));
        assertFalse(authenticationService.validateToken(""));
    }

    @Test
    void getAccessTokenSendsPasswordGrantAndFillsDefaults() throws Exception {
        status = 200;
        body = "{\"access_token\":\"abc123\"}";
        // The server returns only access_token, so the expected map shows the service adding
        // success true plus token_type Bearer, expires_in 3600 and an empty scope.
        assertEquals(Map.of("success", true, "access_token", "abc123", "token_type", "Bearer", "expires_in", 3600,
                "scope", ""), authenticationService.getAccessToken("alice", "secret"));
        // The form body is compared as a set of pairs, so the order of the fields does not matter.
        assertEquals(Set.of("grant_type=password", "username=alice", "password=secret"), Set.of(request.split("&")));
    }

    @Test
    void getAccessTokenReportsRefusal() throws Exception {
        status = 401;
        body = "{\"error\":\"invalid_grant\"}";
        // A 401 produces a failure map, not an exception: error is "HTTP 401" and message is the
        // raw response body.
        assertEquals(Map.of("success", false, "error", "HTTP 401", "message", body),
                authenticationService.getAccessToken("alice", "wrong"));
    }

    @Test
    void getAccessTokenThrowsWhenNothingListens() throws Exception {
        int port = server.getAddress().getPort();
        // With the server stopped at once, the connection is refused, and the client raises
        // UnirestException.
        server.stop(0);
        try {
            assertThrows(UnirestException.class, () -> authenticationService.getAccessToken("alice", "secret"));
        } finally {
            // The server restarts on the same port in finally, because the context keeps the
            // registered URL and later tests need it even if the assertion failed.
            serve(port);
        }
    }
}
