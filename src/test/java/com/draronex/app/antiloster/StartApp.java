package com.draronex.app.antiloster;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;

import standin.StandInServer;

/**
 * The start command: starts the stand-in server unless one already listens, then runs the app
 * (StartSession) and reads commands from standard input.
 */
public class StartApp {

    public static void main(String[] args) {
        URI api = URI.create(System.getProperty("antiloster.api.url", "http://127.0.0.1:8780/"));
        // Probes by connecting, so a server already listening is reused instead of a second one
        // being started on the same port.
        if (!listening(api.getHost(), api.getPort())) {
            StandInServer.start();
            System.out.println("stand-in server started at " + api);
        }
        Result result = JUnitCore.runClasses(StartSession.class);
        if (!result.wasSuccessful()) {
            System.out.println(result.getFailures());
        }
        // Exit code 0 only when the session passed; System.exit also ends threads the server left
        // running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static boolean listening(String host, int port) {
        try (Socket ignored = new Socket(host, port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
