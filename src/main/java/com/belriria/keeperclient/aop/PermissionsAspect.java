package com.belriria.keeperclient.aop;

import android.app.Activity;

import com.belriria.keeperclient.manager.ActivityManager;
import com.belriria.keeperclient.utils.LogUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

import java.util.Arrays;
import java.util.List;

/**
 * Advice for {@link Permissions}: requests the permissions on the Activity passed to the method
 * (else on the top activity) and runs the method once all of them are granted.
 */
@Aspect
public class PermissionsAspect {

    private static final PermissionsAspect INSTANCE = new PermissionsAspect();

    /**
     * The single instance. Woven code and the hand-woven classes both call this; the aspect class
     * itself is only on the weaver's aspectpath, so this method is not replaced.
     */
    public static PermissionsAspect aspectOf() {
        return INSTANCE;
    }

    @Pointcut("execution(@com.belriria.keeperclient.aop.Permissions * *(..)) && " + AopScope.WOVEN)
    public void method() {
    }

    @Around(value = "method() && @annotation(permissions)", argNames = "joinPoint,permissions")
    public void aroundJoinPoint(ProceedingJoinPoint joinPoint, Permissions permissions) throws Throwable {
        Activity activity = null;
        // The first Activity argument wins; any later ones are ignored.
        for (Object arg : joinPoint.getArgs()) {
            if (arg instanceof Activity) {
                activity = (Activity) arg;
                break;
            }
        }
        // A finishing or destroyed activity cannot host the request, so the top activity is tried
        // instead.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            activity = ActivityManager.getInstance().getTopActivity();
        }
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            LogUtils.err("No activity to request permissions from: " + joinPoint.getSignature());
            // With no usable activity, the method is skipped and nothing is requested.
            return;
        }
        final String[] requested = permissions.value();
        // The request is asynchronous. This advice returns at once and the method runs later from
        // onGranted, so its return value never reaches the caller.
        XXPermissions.with(activity).permission(requested).request(new OnPermissionCallback() {

            @Override
            public void onGranted(List<String> granted, boolean all) {
                // A partial grant is not enough; the method runs only when every requested
                // permission is granted.
                if (!all) {
                    return;
                }
                try {
                    joinPoint.proceed(); // 获得权限，执行原方法
                } catch (Throwable throwable) {
                    // Whatever the method throws leaves the callback unwrapped. The throw keyword
                    // only satisfies the compiler.
                    throw PermissionsAspect.<RuntimeException>sneakyThrow(throwable);
                }
            }

            @Override
            public void onDenied(List<String> denied, boolean never) {
                // never is true when the denial is permanent.
                LogUtils.info("Permissions denied" + (never ? " for good: " : ": ") + denied
                        + " of " + Arrays.toString(requested));
            }
        });
    }

    // Rethrows what the method threw, unchanged, from inside the callback.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is erased, so any Throwable, checked or not, passes through as it is.
        throw (T) throwable;
    }
}
