package com.example.demomoocpppk_courses.services.auth;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest
class ExternalAuthenticationServiceTest {

    @Autowired
    private ExternalAuthenticationService authenticationService;

    @Test
    void validateTokenAcceptsOnlyNonEmptyToken() {
        assertTrue(authenticationService.validateToken("abc123"));
        assertFalse(authenticationService.validateToken(null));
        assertFalse(authenticationService.validateToken(""));
    }
}
