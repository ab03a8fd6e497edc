package com.jalvinor.zhang.calligraphy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qmuiteam.qmui.widget.tab.QMUIBasicTabSegment;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

/**
 * Drives the app in Robolectric as a user would: starts the manifest's LAUNCHER activity, follows
 * every activity the app starts, taps views by their text (or "#id"), types into fields
 * ("#id=text"), and reads what the screen shows.
 */
public class AppDriver {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Deque<Intent> intents = new ArrayDeque<>();

    /** Starts the activity the manifest names as MAIN/LAUNCHER and lets the app settle. */
    public AppDriver launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        // A start is a new process: pages of earlier starts in this JVM must not stay on the event bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        open(main, 300);
        return settle();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Runs the main looper (with its clock) while background work finishes, and follows activity changes. */
    public AppDriver settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 400) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            busy |= followActivities();
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
        return this;
    }

    private void open(Intent intent) throws Exception {
        open(intent, 50);
    }

    private void open(Intent intent, long firstFrameMillis) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty() && !current().isFinishing()) {
            stack.peek().pause().stop();
        }
        intents.push(intent);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // As on a phone, the first frame comes a moment after onCreate: work started there gets that moment.
        Thread.sleep(firstFrameMillis);
        stack.push(controller.start().postCreate(null).resume().visible());
    }

    private boolean followActivities() throws Exception {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                open(next);
                changed = true;
            }
        }
        while (!stack.isEmpty() && current().isFinishing()) {
            ActivityController<? extends Activity> done = stack.pop();
            Intent started = intents.pop();
            int code = shadowOf(done.get()).getResultCode();
            Intent data = shadowOf(done.get()).getResultIntent();
            done.pause().stop().destroy();
            changed = true;
            if (!stack.isEmpty() && !current().isFinishing()) {
                try {
                    shadowOf(current()).receiveResult(started, code, data);
                } catch (RuntimeException notForResult) {
                    // Started with startActivity: there is no result to hand back.
                }
                stack.peek().start().resume();
            }
        }
        return changed;
    }

    /** The newest dialog, while it shows over the screen in front. */
    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == current() ? dialog : null;
    }

    /** Presses back on the screen in front. */
    public AppDriver back() throws Exception {
        Dialog dialog = dialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            current().onBackPressed();
        }
        return settle();
    }

    /**
     * Acts as the WeChat app: answers the pending sign-in request through the app's WXEntryActivity
     * with this error code (ERR_OK: the user agreed, with a new code).
     */
    public AppDriver weChatAnswers(int errCode) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = UUID.randomUUID().toString();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = current().getPackageName();
        args.targetClassName = args.targetPkgName + ".wxapi.WXEntryActivity";
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        MMessageActV2.send(current(), args);
        return settle();
    }

    /**
     * Taps the view whose text (or, for "#name", whose id) matches; "#name[n]" taps row n of a list;
     * "#name=text" types into a field; "wechat" answers as the WeChat app (weChatAnswers, agreed).
     */
    public AppDriver tap(String what) throws Exception {
        if (what.equals("wechat")) {
            return weChatAnswers(BaseResp.ErrCode.ERR_OK);
        }
        if (what.startsWith("#") && what.contains("=")) {
            int eq = what.indexOf('=');
            ((EditText) find(what.substring(0, eq))).setText(what.substring(eq + 1));
            return settle();
        }
        View view = find(what);
        if (what.startsWith("#") && what.endsWith("]")) {
            // "#list[2]": the third row of a list.
            int open = what.indexOf('[');
            view = ((ViewGroup) find(what.substring(0, open))).getChildAt(Integer.parseInt(what.substring(open + 1, what.length() - 1)));
        }
        if (view == null) {
            throw new AssertionError("nothing shows \"" + what + "\" on " + screen());
        }
        if (view instanceof QMUIBasicTabSegment) {
            QMUIBasicTabSegment tabs = (QMUIBasicTabSegment) view;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (what.contentEquals(tabs.getTab(i).getText())) {
                    tabs.selectTab(i);
                }
            }
        } else {
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
        return settle();
    }

    /** The view that shows this text or has this "#id", in the dialog in front or else the screen. */
    public View find(String what) {
        for (View root : roots()) {
            View found = find(root, what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Shown and at least partly on screen (not on another pager page or scrolled away). */
    private static boolean onScreen(View view) {
        return view.getVisibility() == View.VISIBLE && view.getGlobalVisibleRect(new Rect());
    }

    private View find(View view, String what) {
        if (!onScreen(view)) {
            return null;
        }
        if (what.startsWith("#") && view.getId() != View.NO_ID && what.substring(1).equals(idName(view))) {
            return view;
        }
        for (String text : texts(view)) {
            if (text.equals(what)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            return "";
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof QMUIBasicTabSegment) {
            QMUIBasicTabSegment tabs = (QMUIBasicTabSegment) view;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                texts.add(String.valueOf(tabs.getTab(i).getText()));
            }
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view.getContentDescription() != null) {
            texts.add(view.getContentDescription().toString());
        }
        return texts;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = dialog();
        if (dialog != null && dialog.getWindow() != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (current() != null) {
            roots.add(current().getWindow().getDecorView());
        }
        return roots;
    }

    /** The screen in front: its activity (and dialog) and every visible text on it. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        out.append(current() == null ? "(app closed)" : current().getClass().getSimpleName());
        if (dialog() != null) {
            out.append(" + dialog");
        }
        out.append(":");
        for (View root : roots()) {
            appendTexts(root, out);
        }
        return out.toString();
    }

    private void appendTexts(View view, StringBuilder out) {
        if (!onScreen(view)) {
            return;
        }
        for (String text : texts(view)) {
            out.append(" [").append(text.replace('\n', ' ')).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                appendTexts(group.getChildAt(i), out);
            }
        }
    }
}
