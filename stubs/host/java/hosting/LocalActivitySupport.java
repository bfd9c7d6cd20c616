// Stand-in for what a device gives LocalActivityManager (used by the control screens to host their
// tabs): ActivityThread's system context and the package manager's answer about the SDK sandbox,
// which Robolectric's ActivityThread lacks.
package hosting;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageManager;

import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

public class LocalActivitySupport {

    public static void install(Application app) {
        PackageManager pm = app.getBaseContext().getPackageManager();
        Object original = ReflectionHelpers.getField(pm, "mPM");
        Class<?> iPackageManager = original.getClass().getInterfaces()[0];
        Object answering = Proxy.newProxyInstance(iPackageManager.getClassLoader(), new Class<?>[]{iPackageManager},
                (proxy, method, args) -> {
                    if (method.getName().equals("getSdkSandboxPackageName")) return "com.android.sdksandbox";
                    try {
                        return method.invoke(original, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        ReflectionHelpers.setField(pm, "mPM", answering);
        ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", app.getBaseContext());
    }
}
