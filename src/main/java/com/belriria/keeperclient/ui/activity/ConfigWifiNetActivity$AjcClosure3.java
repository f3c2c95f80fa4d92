/*
 * Closure handed to PermissionsAspect as a ProceedingJoinPoint. When run, it ignores its params
 * and calls ConfigWifiNetActivity.doStartWithBundle with the activity, bundle and join point that
 * start stored in state at indexes 0, 1 and 2.
 */
package com.belriria.keeperclient.ui.activity;

import android.os.Bundle;

import com.belriria.keeperclient.base.BaseActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// 权限切面放行后执行 doStartWithBundle 方法
public class ConfigWifiNetActivity$AjcClosure3 extends AroundClosure{
    public ConfigWifiNetActivity$AjcClosure3(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] params) {
        Object[] args = this.state; // 真正执行的参数
        ConfigWifiNetActivity.doStartWithBundle((BaseActivity) args[0], (Bundle) args[1], (JoinPoint) args[2]);
        return null;
    }
}
