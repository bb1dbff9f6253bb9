package com.renratra.sdkservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;

/**
 * Stand-in for installing the other app that holds the SDK service: starts the SDKService stand-in
 * and registers its binder for the intent FPS_Service binds it with.
 */
public final class SDKServiceApp {

    private SDKServiceApp() {
    }

    public static SDKService install(Application app) {
        SDKService sdk = Robolectric.buildService(SDKService.class).create().get();
        Intent intent = new Intent("com.renratra.service.SDKService").setPackage("com.renratra.sdkservice");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.renratra.sdkservice", SDKService.class.getName()), sdk.onBind(intent));
        return sdk;
    }
}
