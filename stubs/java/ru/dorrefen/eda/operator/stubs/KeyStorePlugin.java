// Stand-in plumbing: registers the Android Keystore stand-in before every Robolectric run (README).
package ru.dorrefen.eda.operator.stubs;

import java.security.Security;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Stand-in plumbing: registers {@link FakeAndroidKeyStore} (the device's Android Keystore, which
 * Robolectric lacks) before the app's onCreate in every Robolectric run, tests and the start alike.
 * Named in META-INF/services.
 */
public final class KeyStorePlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new FakeAndroidKeyStore());
    }
}
