package com.draronex.app.antiloster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The app under the start command: MainActivity opened as a phone would, driven by one command a
 * line, the screen printed after each with what the app asked the phone to open outside the app:
 * tap ID|TEXT|ID#N, tapin ROWTEXT ID, type ID TEXT, back, swipe ID DX DY (drag a finger), hold ID
 * SECONDS (hold to speak), pick FILE (the gallery or camera answers with this picture), wait [MILLIS]
 * (the phone's clock moves on), push JSON (the push service delivers this extra), restart (the app
 * again, stored data kept), screen, shot FILE.png, quit. Downloads the app asks for are fetched.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Ui.Microphone.class)
public class StartSession {

    @Test
    public void run() throws Exception {
        Ui.start();
        System.out.println(Ui.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        System.out.print("> ");
        System.out.flush();
        while ((line = in.readLine()) != null) {
            // The limit of 3 keeps spaces in the last part: "type name hello world" gives type,
            // name, "hello world".
            String[] parts = line.trim().split("\\s+", 3);
            try {
                switch (parts[0]) {
                    case "tap":
                        // tap and push take the whole rest of the line, since text and JSON may
                        // hold spaces; substring(4) skips "tap " or "push".
                        Ui.tap(line.trim().substring(4).trim());
                        break;
                    case "tapin":
                        Ui.tapIn(parts[1], parts[2]);
                        break;
                    case "type":
                        Ui.type(parts[1], parts.length > 2 ? parts[2] : "");
                        break;
                    case "back":
                        Ui.back();
                        break;
                    case "swipe":
                        // Because of the split limit, DX and DY both arrive in the third part.
                        String[] by = parts[2].split("\\s+");
                        Ui.swipe(parts[1], Integer.parseInt(by[0]), Integer.parseInt(by[1]));
                        break;
                    case "hold":
                        Ui.hold(parts[1], Integer.parseInt(parts[2]));
                        break;
                    case "pick":
                        Ui.pick(new java.io.File(parts[1]));
                        break;
                    case "wait":
                        // With no MILLIS the clock moves on by 2000 ms.
                        Ui.later(parts.length > 1 ? Long.parseLong(parts[1]) : 2000);
                        break;
                    case "push":
                        Ui.push(line.trim().substring(4).trim());
                        break;
                    case "restart":
                        Ui.restart();
                        break;
                    case "shot":
                        Ui.shot(parts[1]);
                        break;
                    case "quit":
                        Ui.stop();
                        return;
                    case "screen":
                    // An empty line or screen only prints the screen again.
                    case "":
                        break;
                    default:
                        System.out.println("commands: tap ID|TEXT|ID#N, tapin ROWTEXT ID, type ID TEXT, back, swipe ID DX DY, hold ID SECONDS, pick FILE, wait [MILLIS], push JSON, restart, screen, shot FILE.png, quit");
                }
                // Downloads the command set off are fetched before the screen prints.
                Ui.download();
            } catch (Throwable e) {
                System.out.println("! " + e);
            }
            System.out.println(Ui.screen() + Ui.opened());
            System.out.print("> ");
            System.out.flush();
        }
        // The end of input closes the app as quit does.
        Ui.stop();
    }
}
