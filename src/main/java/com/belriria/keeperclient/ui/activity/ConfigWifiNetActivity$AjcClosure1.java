/*
 * Closure handed to PermissionsAspect as a ProceedingJoinPoint. When run, it ignores its params
 * and calls ConfigWifiNetActivity.doStart with the activity (index 0) and join point (index 1)
 * that start stored in state.
 */
package com.belriria.keeperclient.ui.activity;

import com.belriria.keeperclient.base.BaseActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// 权限切面放行后执行 doStart 方法
public class ConfigWifiNetActivity$AjcClosure1 extends AroundClosure{
    public ConfigWifiNetActivity$AjcClosure1(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] params) {
        Object[] args = this.state; // 真正执行的参数
        ConfigWifiNetActivity.doStart((BaseActivity) args[0], (JoinPoint) args[1]);
        return null;
    }
}
