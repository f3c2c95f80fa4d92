package com.belriria.keeperclient.aop;

import com.belriria.keeperclient.utils.LogUtils;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.CodeSignature;

/**
 * Advice for {@link SingleClick}: a call is dropped when it comes within value() milliseconds of
 * the last accepted one with the same tag "declaringType.method(arg0, arg1, ...)". The state is
 * shared with the hand-woven click checks, which read and write it through the
 * ajc$inlineAccessField* accessors.
 */
@Aspect
public class SingleClickAspect {

    /**
     * This one instance holds the last-click state for the whole app, for woven and hand-woven
     * callers alike.
     */
    private static final SingleClickAspect INSTANCE = new SingleClickAspect();

    /** 最近一次放行的点击时间 */
    private long mLastTime;

    /** 最近一次放行的点击标识 */
    private String mLastTag;

    /**
     * The single instance. Woven code and the hand-woven classes both call this; the aspect class
     * itself is only on the weaver's aspectpath, so this method is not replaced.
     */
    public static SingleClickAspect aspectOf() {
        return INSTANCE;
    }

    /**
     * The hand-woven classes call these accessors by these exact names; renaming one breaks them.
     */
    public static long ajc$inlineAccessFieldGet$com_belriria_keeperclient_aop_SingleClickAspect$com_belriria_keeperclient_aop_SingleClickAspect$mLastTime(SingleClickAspect aspect) {
        return aspect.mLastTime;
    }

    public static void ajc$inlineAccessFieldSet$com_belriria_keeperclient_aop_SingleClickAspect$com_belriria_keeperclient_aop_SingleClickAspect$mLastTime(SingleClickAspect aspect, long time) {
        aspect.mLastTime = time;
    }

    public static String ajc$inlineAccessFieldGet$com_belriria_keeperclient_aop_SingleClickAspect$com_belriria_keeperclient_aop_SingleClickAspect$mLastTag(SingleClickAspect aspect) {
        return aspect.mLastTag;
    }

    public static void ajc$inlineAccessFieldSet$com_belriria_keeperclient_aop_SingleClickAspect$com_belriria_keeperclient_aop_SingleClickAspect$mLastTag(SingleClickAspect aspect, String tag) {
        aspect.mLastTag = tag;
    }

    @Pointcut("execution(@com.belriria.keeperclient.aop.SingleClick * *(..)) && " + AopScope.WOVEN)
    public void method() {
    }

    @Around(value = "method() && @annotation(singleClick)", argNames = "joinPoint,singleClick")
    public Object aroundJoinPoint(ProceedingJoinPoint joinPoint, SingleClick singleClick) throws Throwable {
        CodeSignature codeSignature = (CodeSignature) joinPoint.getSignature();
        // Arguments are printed with toString, and null prints as "null". For example, onItem(3,
        // "a") in class Foo gives "pkg.Foo.onItem(3, a)".
        StringBuilder builder = new StringBuilder(codeSignature.getDeclaringType().getName() + "." + codeSignature.getName());
        builder.append("(");
        Object[] args = joinPoint.getArgs();
        for (int i = 0; i < args.length; i++) {
            if (i == 0) {
                builder.append(args[i]);
            } else {
                builder.append(", ").append(args[i]);
            }
        }
        builder.append(")");
        String tag = builder.toString();
        long currentTimeMillis = System.currentTimeMillis();
        // Only the last accepted tag is kept, so alternating A, B, A passes all three calls. With
        // value 1000 and the last accept at 5000, a same-tag call at 5600 is dropped and one at
        // 6000 passes. If the wall clock moves back, the gap is negative and same-tag calls are
        // dropped.
        if (currentTimeMillis - mLastTime < singleClick.value() && tag.equals(mLastTag)) {
            LogUtils.info(singleClick.value() + " 毫秒内发生快速点击：" + tag);
            return null; // 不执行原有方法
        }
        // 只记录放行的点击
        mLastTime = currentTimeMillis;
        mLastTag = tag;
        return joinPoint.proceed();
    }
}
