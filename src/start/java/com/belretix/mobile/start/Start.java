/*
 * Drives the app inside a Robolectric test method as an interactive console. main runs only the
 * run method through JUnit. run starts the server and launches the app, prints the screen, then
 * reads standard input one line at a time; it echoes each line with "> " and prints the reply, or
 * "! " and the exception. execute splits a line into command, argument and rest, passes it to Host
 * or to the scale, gateway and server helpers, and mostly replies with the screen text. The scales
 * array and the gateway field keep the simulated devices between lines, so later lines act on what
 * earlier ones brought in.
 */
package com.belretix.mobile.start;

import com.belretix.stubs.device.GatewayStandIn;
import com.belretix.stubs.device.ScaleStandIn;
import com.belretix.stubs.server.StandInServer;
import com.google.gson.JsonElement;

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
    /**
     * Printed as is for help; continuation lines begin with spaces so the descriptions stay in one
     * column.
     */
    static final String HELP = String.join("\n",
            "show                  print the texts the screen shows",
            "tap <id> [n]          tap the view with that id name (e.g. tap button_configure);"
                    + " n: the nth of them, as in rows of a list",
            "type <id> <text>      type text into a field (replacing what it held)",
            "enter                 press the keyboard's action key (search, go, done) for the field that has focus",
            "pick <id> <n|text>    pick an item of a spinner, a list or a grid, by position or by text",
            "menu <id>             open a menu item (e.g. menu settings_item)",
            "back                  press the back key",
            "turn                  turn the device: the activity in front is made anew",
            "home | return         press the home key (the app goes to the background) | come back to the app",
            "wait <seconds>        let time pass",
            "start <class>         start an activity by its class name, as `am start` does",
            "location <lat> <lon>  the GPS gives a fix there (location off|on: the device's location setting)",
            "shot <file.png>       save a screenshot of the screen",
            "scale <type> <weight> bring a Bluetooth scale of that type (1-6) in range with that weight,",
            "                      or weigh a new load; scale <type> error <code>, scale <type> off",
            "gateway               plug in the 3rd Eye gateway (USB); gateway verify <lat> <lon> (it",
            "                      serviced a stop: autocomplete), gateway quiet, gateway off",
            "server received <path>",
            "                      what arrived at that endpoint of the stand-in server, oldest first",
            "                      (e.g. server received receive/fuel)",
            "server message <text> | server addstop <route> | server update <build> [required]",
            "                      the dispatcher sends a message, adds a stop, offers an update",
            "help                  this list");

    /** Where the driver writes; Robolectric's and the app's own prints go to standard error. */
    private static final PrintStream screenOut = new PrintStream(new FileOutputStream(FileDescriptor.out), true);

    /**
     * Pointing System.out at standard error keeps other prints out of the driver's output, which
     * goes only through screenOut on descriptor 1. Request.method runs just run under the class's
     * declared runner, so Robolectric sets up the Android environment first. Failure traces go to
     * standard error, and the exit status is 0 only if the run passed.
     */
    public static void main(String[] args) {
        System.setOut(System.err);
        Result result = new JUnitCore().run(Request.method(Start.class, "run"));
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Host host = new Host();
    /**
     * Indexed by the scale type number itself, so help's types 1 to 6 fit and slot 0 is never
     * listed; any other number throws ArrayIndexOutOfBoundsException, which run prints as an error
     * line.
     */
    private final ScaleStandIn[] scales = new ScaleStandIn[7];
    /**
     * Null until a bare gateway line plugs one in, and again after gateway off.
     */
    private GatewayStandIn gateway;
    private StandInServer server;

    /**
     * The server is started before the app is launched, and the first screen is printed before any
     * input is read.
     */
    @Test
    public void run() throws Exception {
        server = StandInServer.start();
        host.launch();
        screenOut.println(host.screen());
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        // The session ends only when readLine returns null at the end of input.
        for (String line; (line = input.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without an echo, so a script fed
            // on standard input can carry comments.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            screenOut.println("> " + line);
            // Each command's exception is caught and printed, so one bad line does not end the
            // session.
            try {
                screenOut.println(execute(line));
            } catch (Exception e) {
                screenOut.println("! " + e);
            }
        }
    }

    /**
     * The split makes at most three parts, so rest keeps its inner spaces: "type edit_route RES 1"
     * gives argument edit_route and rest "RES 1". Commands that break out of the switch reply with
     * the screen; show, help, shot and server build their own reply, and an unknown word replies
     * with a hint without touching the app.
     */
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
                // With no n the count is 1, the first view with that id.
                host.tap(argument, rest.isEmpty() ? 1 : Integer.parseInt(rest.trim()));
                break;
            case "type":
                host.type(argument, rest);
                break;
            case "enter":
                host.enter();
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
            case "turn":
                host.turn();
                break;
            case "home":
                host.home();
                break;
            case "return":
                host.comeBack();
                break;
            case "wait":
                // Seconds may be fractional: wait 1.5 lets 1500 ms pass, and the cast truncates,
                // so 0.0004 gives 0.
                host.settle((long) (Double.parseDouble(argument) * 1000));
                break;
            case "start":
                host.start(argument);
                break;
            case "location":
                // The words on and off switch the location setting; anything else must be a
                // latitude and then a single longitude, or parseDouble throws.
                if (argument.equals("off") || argument.equals("on")) {
                    host.locationEnabled(argument.equals("on"));
                } else {
                    host.location(Double.parseDouble(argument), Double.parseDouble(rest));
                }
                break;
            case "shot":
                host.shot(argument);
                return "saved " + argument;
            case "scale":
                scale(argument, rest);
                break;
            case "gateway":
                gateway(argument, rest);
                break;
            case "server":
                return server(argument, rest);
            default:
                return "unknown command; type help";
        }
        return host.screen();
    }

    /**
     * The type is the array index and is also passed to ScaleStandIn.attach as text. The off and
     * error forms act on the scale already in the slot. A weight attaches a new scale when the
     * slot is empty or its scale is out of range; otherwise the present scale weighs it. For
     * example, "scale 2 500" followed by "scale 2 750" attaches and then weighs.
     */
    private void scale(String type, String what) {
        int number = Integer.parseInt(type);
        ScaleStandIn scale = scales[number];
        if (what.equals("off")) {
            scale.detach();
        } else if (what.startsWith("error ")) {
            scale.fail(what.substring("error ".length()).trim());
        } else if (scale == null || !scale.isInRange()) {
            scales[number] = ScaleStandIn.attach(type, Integer.parseInt(what));
        } else {
            scale.weigh(Integer.parseInt(what));
        }
        // Runs after every branch, so the app has handled the change before execute prints the
        // screen.
        host.idle();
    }

    private String server(String what, String rest) {
        switch (what) {
            case "received":
                StringBuilder out = new StringBuilder();
                for (JsonElement packet : server.received(rest)) {
                    out.append(packet).append('\n');
                }
                // Each packet is printed as one JSON line, and the trim drops the newline after
                // the last one.
                return out.length() == 0 ? "nothing arrived at " + rest : out.toString().trim();
            case "message":
                server.queueMessage(rest);
                break;
            case "addstop":
                return "the server adds " + server.addStop(rest) + "\n" + host.screen();
            case "update":
                // "update 42 required" offers build 42 as required; any other second word, or
                // none, offers it as not required.
                String[] words = rest.split("\\s+");
                server.offerUpdate(Integer.parseInt(words[0]), words.length > 1 && words[1].equals("required"));
                break;
            default:
                throw new IllegalArgumentException("server received <path> | message <text> | addstop <route> | update <build> [required]");
        }
        return host.screen();
    }

    /**
     * A bare gateway line plugs in a new gateway. It then checks authentication every 500 ms for
     * up to 10 s, and it still returns normally if authentication never arrives.
     */
    private void gateway(String what, String rest) {
        switch (what) {
            case "":
                gateway = new GatewayStandIn();
                host.plugUsb(gateway.getDevice());
                // the app connects and authenticates within a few seconds
                for (int waited = 0; waited < 10_000 && !gateway.isAuthenticated(); waited += 500) {
                    host.settle(500);
                }
                // Another 500 ms passes after the loop in every case, so the wait lasts from 0.5 s
                // to about 10.5 s.
                host.settle(500);
                break;
            case "verify":
                // Without coordinates the service is verified at 0, 0; one more second then passes
                // so the app can take in the report.
                String[] position = rest.isEmpty() ? new String[]{"0", "0"} : rest.split("\\s+");
                gateway.verifyService(Double.parseDouble(position[0]), Double.parseDouble(position[1]));
                host.settle(1000);
                break;
            case "quiet":
                gateway.stopAnswering();
                break;
            case "off":
                host.unplugUsb(gateway.getDevice());
                // After this, only a bare gateway line works until a new gateway is plugged in.
                gateway = null;
                break;
            default:
                throw new IllegalArgumentException("gateway [verify <lat> <lon> | quiet | off]");
        }
    }
}
