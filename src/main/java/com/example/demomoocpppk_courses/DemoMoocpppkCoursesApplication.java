/*
 * Starts the Spring Boot application. Once the context is up, it takes the first two command-line
 * arguments as username and password and requests a token from ExternalAuthenticationService. It
 * then prints the whole result map and whether the map's access_token passes validateToken.
 */
package com.example.demomoocpppk_courses;

import com.example.demomoocpppk_courses.services.auth.ExternalAuthenticationService;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class DemoMoocpppkCoursesApplication {

    public static void main(String[] args) {
        SpringApplication.run(DemoMoocpppkCoursesApplication.class, args);
    }

    // Minta token dengan username dan password dari argumen, lalu validasi token
    @Bean
    CommandLineRunner tokenRunner(ExternalAuthenticationService authenticationService) {
        return args -> {
            // With fewer than two arguments it prints the usage line and returns without
            // contacting the service; any arguments beyond the second are ignored.
            if (args.length < 2) {
                System.out.println("Usage: java -jar demo-moocpppk_courses-0.0.1-SNAPSHOT.jar USERNAME PASSWORD");
                return;
            }
            var result = authenticationService.getAccessToken(args[0], args[1]);
            System.out.println(result);
            // A refused request yields a map without access_token, so get returns null, which
            // validateToken reports as false.
            System.out.println("Token valid: " + authenticationService.validateToken((String) result.get("access_token")));
        };
    }
}
