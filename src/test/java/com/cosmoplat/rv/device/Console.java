package com.cosmoplat.rv.device;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: boots the app under Robolectric as a phone does (the manifest's Application, then the launcher
 * activity) against the backend stand-in, then takes commands on standard input in place of the screen and
 * the finger. Run with the README's start command; type "help" for the commands.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Console {

    static final String HELP = "commands: screen | tap ID [N] | swipe ID PAGE | long ID [N] | type ID TEXT | action ID | back | wait MS"
            + " | shot FILE.png | push JSON | notify TEXT | open-notification TEXT | quit";

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Console.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        System.out.println("backend stand-in at " + System.getProperty("rv.server"));
        Phone phone = new Phone();
        phone.launch();
        System.out.println(phone.screen());
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "quit":
                        return;
                    case "screen":
                        break;
                    case "tap":
                        phone.tap(words[1], words.length > 2 ? Integer.parseInt(words[2]) : -1);
                        break;
                    case "swipe":
                        phone.swipe(words[1], Integer.parseInt(words[2]));
                        break;
                    case "long":
                        phone.longPress(words[1], words.length > 2 ? Integer.parseInt(words[2]) : -1);
                        break;
                    case "type":
                        phone.type(words[1], words.length > 2 ? words[2] : "");
                        break;
                    case "action":
                        phone.action(words[1]);
                        break;
                    case "back":
                        phone.back();
                        break;
                    case "wait":
                        phone.waitFor(Long.parseLong(words[1]));
                        break;
                    case "shot":
                        System.out.println("saved " + phone.shot(words[1]).getAbsolutePath());
                        break;
                    case "push":
                    case "notify":
                    case "open-notification":
                        PushHost.deliver(phone, words[0], line.trim().substring(words[0].length()).trim());
                        break;
                    case "":
                        continue;
                    default:
                        System.out.println(HELP);
                        continue;
                }
                phone.waitFor(300);
                System.out.println(phone.screen());
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
    }
}
