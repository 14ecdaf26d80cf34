package com.cytelin.youfool.monitor.method;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.aop.framework.ProxyFactory;

import com.cytelin.youfool.monitor.method.controller.DemoController;

public class MethodTimeActiveTest {

    public static class DemoService {
        public void slow() throws InterruptedException {
            Thread.sleep(600);
        }

        public void fast() {
        }
    }

    private static Object proxy(Object target) {
        ProxyFactory factory = new ProxyFactory(target);
        factory.addAdvice(new MethodTimeActive());
        return factory.getProxy();
    }

    @Test
    public void logsSlowMethodsOnceControllerReturns() throws Exception {
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "debug");
        DemoService service = (DemoService) proxy(new DemoService());
        DemoController controller = (DemoController) proxy(new DemoController(service));

        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            controller.handle();
        } finally {
            System.setErr(err);
        }

        String text = log.toString();
        Matcher slow = Pattern.compile("MethodTimeActiveTest\\.DemoService\\.slow: (\\d+) ms").matcher(text);
        assertTrue(slow.find(), text);
        assertTrue(Integer.parseInt(slow.group(1)) >= 500, text);
        assertFalse(text.contains(".fast"), text);
    }
}
