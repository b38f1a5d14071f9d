package com.selrorio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as Android does: the manifest's launcher activity, then each activity that it
 * starts. The app's declared service runs and is bound as Android would run it.
 */
public final class AppLauncher {

    public final List<Activity> activities = new ArrayList<Activity>();
    public ActivityController<? extends Activity> controller;
    public ServiceController<? extends Service> service;

    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packageManager = app.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES | PackageManager.GET_PERMISSIONS);
        // Android grants the permissions that the manifest asks for when the app is installed.
        shadowOf(app).grantPermissions(packageInfo.requestedPermissions);
        // Robolectric resolves a bind when it is asked for: each declared service is made ready first.
        for (ServiceInfo info : packageInfo.services) {
            Intent intent = new Intent().setClassName(app, info.name);
            service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.get().onBind(intent));
        }
        Intent next = packageManager.getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (next != null) {
            controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            activity = controller.get();
            activities.add(activity);
            next = shadowOf(activity).getNextStartedActivity();
            shadowOf(activity).getNextStartedActivityForResult(); // the same start, as Robolectric records it too
        }
        startServices();
        return activity;
    }

    /** Runs each start request that the app made of its own service. */
    public void startServices() {
        // Robolectric lists each bind among the started services too: one start a distinct intent.
        Set<Intent.FilterComparison> requests = new LinkedHashSet<Intent.FilterComparison>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
            requests.add(new Intent.FilterComparison(intent));
        for (Intent.FilterComparison request : requests) {
            intent = request.getIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.get().getClass().getName()))
                service.withIntent(intent).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds or five seconds pass (for SDK threads). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }

    /** Whether the app logged a message under the tag that contains the text. */
    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.contains(text))
                return true;
        return false;
    }
}
