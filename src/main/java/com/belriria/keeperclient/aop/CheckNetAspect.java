package com.belriria.keeperclient.aop;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import com.belriria.keeperclient.R;
import com.belriria.keeperclient.manager.ActivityManager;
import com.belriria.keeperclient.utils.ToastUtils;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Advice for {@link CheckNet}: without a connected network a toast is shown and the method is
 * skipped. If the Application or ConnectivityManager is unavailable the check is skipped and the
 * method runs.
 */
@Aspect
public class CheckNetAspect {

    /**
     * Created eagerly, so aspectOf never returns null and every caller shares one instance.
     */
    private static final CheckNetAspect INSTANCE = new CheckNetAspect();

    /**
     * The single instance. Woven code and the hand-woven classes both call this; the aspect class
     * itself is only on the weaver's aspectpath, so this method is not replaced.
     */
    public static CheckNetAspect aspectOf() {
        return INSTANCE;
    }

    /**
     * Only methods inside the woven scope match; the hand-woven classes call the advice
     * themselves.
     */
    @Pointcut("execution(@com.belriria.keeperclient.aop.CheckNet * *(..)) && " + AopScope.WOVEN)
    public void method() {
    }

    @Around(value = "method() && @annotation(checkNet)", argNames = "joinPoint,checkNet")
    public Object aroundJoinPoint(ProceedingJoinPoint joinPoint, CheckNet checkNet) throws Throwable {
        // 判断当前有没有网络，如果没有网络，就不执行方法代码
        Application application = ActivityManager.getInstance().getApplication();
        if (application != null) {
            ConnectivityManager manager = ContextCompat.getSystemService(application, ConnectivityManager.class);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                // No active network and a network that is present but not connected both count as
                // offline.
                if (info == null || !info.isConnected()) { // 网络未连接
                    ToastUtils.showToast(R.string.common_network_error);
                    // The caller gets null instead of the method's result, so the annotation suits
                    // methods that return nothing.
                    return null;
                }
            }
        }
        return joinPoint.proceed();
    }
}
