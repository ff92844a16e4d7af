package com.belretix.mobile.start;

import com.belretix.stubs.server.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

/**
 * The start: Mobile-Pak under Robolectric, started as a launcher starts it, and used from typed
 * lines the way a person uses a phone's screen. It prints what the screen shows, then reads one
 * command a line from standard input (see HELP) until the input ends.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    static final String HELP = String.join("\n",
            "show                  print the texts the screen shows",
            "tap <id>              tap the view with that id name (e.g. tap button_configure)",
            "tap <id> <n>          tap the n-th (from 0) view with that id name, as in a list's rows",
            "type <id> <text>      type text into a field (replacing what it held)",
            "pick <id> <n|text>    pick an item of a spinner, a list or a grid, by position or by text",
            "menu <id>             open a menu item (e.g. menu settings_item)",
            "back                  press the back key",
            "wait <seconds>        let time pass",
            "start <class>         start an activity by its class name, as `am start` does",
            "location <lat> <lon>  the GPS gives a fix there (location off|on: the device's location setting)",
            "shot <file.png>       save a screenshot of the screen",
            "help                  this list");

    /** Where the driver writes; Robolectric's and the app's own prints go to standard error. */
    private static final PrintStream screenOut = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

    public static void main(String[] args) {
        System.setOut(System.err);
        Result result = new JUnitCore().run(Request.method(Start.class, "run"));
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Host host = new Host();

    @Test
    public void run() throws Exception {
        StandInServer.start();
        host.launch();
        screenOut.println(host.screen());
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            screenOut.println("> " + line);
            try {
                screenOut.println(execute(line));
            } catch (Exception e) {
                screenOut.println("! " + e);
            }
        }
    }

    private String execute(String line) throws Exception {
        String[] words = line.split("\\s+", 3);
        String command = words[0];
        String argument = words.length > 1 ? words[1] : "";
        String rest = words.length > 2 ? words[2] : "";
        switch (command) {
            case "show":
                return host.screen();
            case "help":
                return HELP;
            case "tap":
                if (rest.isEmpty()) {
                    host.tap(argument);
                } else {
                    host.tap(argument, Integer.parseInt(rest));
                }
                break;
            case "type":
                host.type(argument, rest);
                break;
            case "pick":
                host.pick(argument, rest);
                break;
            case "menu":
                host.menu(argument);
                break;
            case "back":
                host.back();
                break;
            case "wait":
                host.settle((long) (Double.parseDouble(argument) * 1000));
                break;
            case "start":
                host.start(argument);
                break;
            case "location":
                if (argument.equals("off") || argument.equals("on")) {
                    host.locationEnabled(argument.equals("on"));
                } else {
                    host.location(Double.parseDouble(argument), Double.parseDouble(rest));
                }
                break;
            case "shot":
                host.shot(argument);
                return "saved " + argument;
            default:
                return "unknown command; type help";
        }
        return host.screen();
    }

}
