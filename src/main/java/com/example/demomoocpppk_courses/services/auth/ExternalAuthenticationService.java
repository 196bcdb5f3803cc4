/*
 * Exchanges a username and password for an OAuth2 access token by posting a password-grant form to
 * a configurable endpoint, and reports the outcome as a map whose "success" flag tells callers
 * which other keys to read. A 200 reply fills access_token, token_type, expires_in and scope, with
 * defaults for missing fields. Any other status fills "error" and "message" with the raw body.
 * Connection failures propagate as UnirestException, other exceptions become a failure map, and
 * token validation only checks for emptiness.
 */
package com.example.demomoocpppk_courses.services.auth;

import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.exceptions.UnirestException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class ExternalAuthenticationService {

    private static final Logger logger = LoggerFactory.getLogger(ExternalAuthenticationService.class);
    /**
     * The oauth.endpoint property overrides this URL; without it the default after the colon is
     * used.
     */
    @Value("${oauth.endpoint:https://oauth.example/oauth/token}")
    private String oauthEndpoint;
    private static final String GRANT_TYPE = "password";

    // Method untuk mendapatkan access token
    public Map<String, Object> getAccessToken(String username, String password) throws UnirestException {
        logger.info("Requesting access token from external OAuth2 server");
        logger.debug("OAuth endpoint: {}", oauthEndpoint);
        
        try {
            HttpResponse<JsonNode> response = Unirest.post(oauthEndpoint)
                    .field("grant_type", GRANT_TYPE)
                    .field("username", username)
                    .field("password", password)
                    .asJson();

            Map<String, Object> result = new HashMap<>();
            
            // Only exactly 200 counts as success, so a 201 or 204 reply takes the failure branch.
            if (response.getStatus() == 200) {
                JSONObject jsonResponse = response.getBody().getObject();
                
                result.put("success", true);
                // optString yields an empty string when access_token is absent, so "success" can
                // be true with an empty token.
                result.put("access_token", jsonResponse.optString("access_token"));
                result.put("token_type", jsonResponse.optString("token_type", "Bearer"));
                // A missing or non-numeric expires_in becomes 3600 seconds.
                result.put("expires_in", jsonResponse.optInt("expires_in", 3600));
                result.put("scope", jsonResponse.optString("scope", ""));
                
                logger.info("✓ Successfully obtained access token");
                logger.debug("Token type: {}, Expires in: {} seconds", 
                           result.get("token_type"), result.get("expires_in"));
                
                return result;
            } else {
                String errorMessage = response.getBody().toString();
                logger.error("✗ Failed to obtain access token. Status: {}", response.getStatus());
                logger.error("Error response: {}", errorMessage);
                
                result.put("success", false);
                // For example, a 401 reply gives error "HTTP 401" and the response body as
                // message.
                result.put("error", "HTTP " + response.getStatus());
                result.put("message", errorMessage);
                
                return result;
            }
        } catch (UnirestException e) {
            logger.error("✗ Connection error to OAuth server: {}", e.getMessage());
            // Rethrown so callers see transport failures as exceptions rather than a failure map;
            // this clause must stay before the generic catch or it would never be reached.
            throw e;
        } catch (Exception e) {
            // Any other exception is returned rather than thrown, with error set to its simple
            // class name, e.g. "NullPointerException".
            logger.error("✗ Unexpected error while getting access token: {}", e.getMessage());
            
            Map<String, Object> result = new HashMap<>();
            result.put("success", false);
            result.put("error", e.getClass().getSimpleName());
            result.put("message", e.getMessage());
            
            return result;
        }
    }

    // Method untuk validasi token (hanya memeriksa bahwa token tidak kosong)
    public boolean validateToken(String accessToken) {
        logger.debug("Validating access token");
        
        if (accessToken == null || accessToken.isEmpty()) {
            logger.warn("Access token is null or empty");
            return false;
        }
        
        // Always true once the null and empty check has passed, so any non-empty string is
        // accepted without checking the server, signature or expiry.
        return accessToken.length() > 0;
    }
}
