/*
 * Intercepts method calls, times each one, and keeps those slower than 500 ms on a stack for the
 * current thread. When a call on a class whose canonical name contains "controller" returns, the
 * stack is emptied and each entry is logged at debug level. Nested calls finish before the calls
 * around them, so deeper slow methods are pushed first and popped last.
 */
package com.cytelin.youfool.monitor.method;

import java.util.Stack;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.commons.lang3.time.StopWatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MethodTimeActive implements MethodInterceptor {
    Logger logger = LoggerFactory.getLogger(MethodTimeActive.class);
    /**
     * One stack per thread, so slow entries from concurrent calls on other threads are never
     * drained together.
     */
    private static ThreadLocal<Stack<MethodMetricModel>> metricEntityStack = ThreadLocal.withInitial(Stack::new);

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        MethodMetricModel methodMetric = new MethodMetricModel();
        String clazzName = invocation.getThis().getClass().getCanonicalName();
        methodMetric.setClazz(clazzName);
        methodMetric.setMethodname(invocation.getMethod().getName());

        StopWatch watch = new StopWatch();
        watch.start();
        Object object = invocation.proceed();
        watch.stop();
        Long time = watch.getTime();
        methodMetric.setTimespend(time.intValue());
        // Only calls taking more than 500 ms are kept; a 500 ms call is dropped.
        if(time > 500){
            metricEntityStack.get().push(methodMetric);
        }
        if(clazzName.contains("controller")) {
            while(!metricEntityStack.get().isEmpty()) {
                methodMetric = metricEntityStack.get().pop();
                logger.debug("Slow method {}.{}: {} ms", new String[]{methodMetric.getClazz(),
                        methodMetric.getMethodname(), methodMetric.getTimespend().toString()});
            }

        }
        return object;
    }
}
