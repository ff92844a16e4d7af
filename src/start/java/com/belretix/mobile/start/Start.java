package com.belretix.mobile.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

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
            "type <id> <text>      type text into a field (replacing what it held)",
            "pick <id> <n|text>    pick an item of a spinner or a list, by position or by text",
            "menu <id>             open a menu item (e.g. menu settings_item)",
            "back                  press the back key",
            "wait <seconds>        let time pass",
            "start <class>         start an activity by its class name, as `am start` does",
            "shot <file.png>       save a screenshot of the screen",
            "help                  this list");

    /** Where the driver writes; Robolectric's and the app's own prints go to standard error. */
    private static final PrintStream screenOut = System.out;

    public static void main(String[] args) {
        System.setOut(System.err);
        Result result = new JUnitCore().run(Request.method(Start.class, "run"));
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Host host = new Host();

    @Test
    public void run() throws Exception {
        host.launch();
        screenOut.println(screen());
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
                return screen();
            case "help":
                return HELP;
            case "tap":
                find(argument).performClick();
                break;
            case "type": {
                TextView field = (TextView) find(argument);
                field.requestFocus();
                field.setText(rest);
                break;
            }
            case "pick":
                pick(find(argument), (argument.isEmpty() ? "" : line.substring(line.indexOf(argument) + argument.length()).trim()));
                break;
            case "menu":
                menu(argument);
                break;
            case "back":
                back();
                break;
            case "wait":
                host.settle((long) (Double.parseDouble(argument) * 1000));
                return screen();
            case "start":
                host.start(argument);
                break;
            case "shot":
                shot(argument);
                return "saved " + argument;
            default:
                return "unknown command; type help";
        }
        host.settle(1500);
        return screen();
    }

    /** The view with this id name in the window in front, or the first window behind it that has one. */
    private View find(String idName) {
        int id = host.top().getResources().getIdentifier(idName, "id", host.top().getPackageName());
        if (id == 0) {
            id = host.top().getResources().getIdentifier(idName, "id", "android");
        }
        List<View> windows = host.windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new IllegalArgumentException("no view " + idName + " on the screen");
    }

    private void pick(View view, String choice) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            list.findViewHolderForAdapterPosition(Integer.parseInt(choice)).itemView.performClick();
            return;
        }
        AdapterView<?> list = (AdapterView<?>) view;
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).equals(choice)) {
                position = i;
            }
        }
        if (position < 0) {
            position = Integer.parseInt(choice);
        }
        if (list instanceof Spinner) {
            list.setSelection(position);
        } else {
            View item = list.getChildAt(position - list.getFirstVisiblePosition());
            list.performItemClick(item, position, list.getAdapter().getItemId(position));
        }
    }

    private void menu(String idName) {
        int id = host.top().getResources().getIdentifier(idName, "id", host.top().getPackageName());
        host.top().invalidateOptionsMenu();
        host.settle(100);
        for (View window : host.windows()) {
            for (View view : all(window)) {
                if (view instanceof Toolbar && view.isShown()) {
                    Menu menu = ((Toolbar) view).getMenu();
                    MenuItem item = menu.findItem(id);
                    if (item != null) {
                        menu.performIdentifierAction(id, 0);
                        return;
                    }
                }
            }
        }
        throw new IllegalArgumentException("no menu item " + idName);
    }

    /** The back key goes to the window in front: a dialog, or else the activity. */
    private void back() {
        List<View> windows = host.windows();
        View front = windows.get(windows.size() - 1);
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private void shot(String file) throws Exception {
        View root = host.top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : host.windows()) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Every visible text of the windows on screen, the one in front last, with the views' id names. */
    String screen() {
        StringBuilder out = new StringBuilder("== " + host.top().getClass().getSimpleName() + "\n");
        List<View> windows = host.windows();
        for (int i = 0; i < windows.size(); i++) {
            if (i > 0) {
                out.append("-- window ").append(i).append('\n');
            }
            for (View view : all(windows.get(i))) {
                String text = describe(view);
                if (text != null) {
                    out.append("  ").append(text).append('\n');
                }
            }
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast() != null) {
            out.append("  (toast) ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private String describe(View view) {
        if (!view.isShown()) {
            return null;
        }
        String name = view.getId() == View.NO_ID ? "" : "[" + idName(view) + "] ";
        if (view instanceof Spinner) {
            Object item = ((Spinner) view).getSelectedItem();
            return name + "(spinner) " + (item == null ? "" : item) + " of " + ((Spinner) view).getCount();
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString();
            if (view instanceof EditText) {
                CharSequence hint = textView.getHint();
                return name + "(field" + (hint == null ? "" : " " + hint) + ") " + text;
            }
            if (view instanceof CompoundButton) {
                return name + (((CompoundButton) view).isChecked() ? "(on) " : "(off) ") + text;
            }
            if (text.isEmpty()) {
                return null;
            }
            return name + (view.isClickable() ? "(button) " : "") + text;
        }
        if (view.getId() != View.NO_ID && view.isClickable() && !(view instanceof ViewGroup)) {
            return name + "(button)";
        }
        return null;
    }

    private String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }

    /** The view and all views inside it, in the order they are laid out. */
    private static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                views.addAll(all(group.getChildAt(i)));
            }
        }
        return views;
    }
}
