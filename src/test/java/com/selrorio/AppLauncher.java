package com.selrorio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app as Android does: the manifest's launcher activity, then each activity that it
 * starts. The app's declared service runs and is bound as Android would run it.
 */
public final class AppLauncher {

    public ActivityController<? extends Activity> controller;
    public ServiceController<? extends Service> service;

    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packageManager = app.getPackageManager();
        for (ServiceInfo info : packageManager.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Intent intent = new Intent().setClassName(app, info.name);
            service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.get().onBind(intent));
        }
        Intent next = packageManager.getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (next != null) {
            controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            activity = controller.get();
            next = shadowOf(activity).getNextStartedActivity();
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
}
