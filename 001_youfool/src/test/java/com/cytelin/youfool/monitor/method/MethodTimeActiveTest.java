/*
 * Wraps a demo controller and service in Spring AOP proxies that carry the timing interceptor,
 * captures standard error while the controller runs, and checks what was logged. The static block
 * sets the simple logger's level to debug when this class initializes, and the simple logger
 * writes to System.err, which handleAndLog swaps for a buffer. The tests expect a slow service
 * call under the controller to be logged with its time once the controller returns, a fast call to
 * be left out, and a slow call made earlier on another thread not to show up in the controller's
 * log.
 */
package com.cytelin.youfool.monitor.method;

import static org.junit.jupiter.api.Assertions.assertEquals;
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

    static {
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "debug");
    }

    public static class DemoService {
        public void slow() throws InterruptedException {
            Thread.sleep(600);
        }

        public void fast() {
        }
    }

    /**
     * These classes have no interfaces, so ProxyFactory builds a class-based proxy, which is why
     * the result can be cast back to DemoService or DemoController.
     */
    private static Object proxy(Object target) {
        ProxyFactory factory = new ProxyFactory(target);
        factory.addAdvice(new MethodTimeActive());
        return factory.getProxy();
    }

    /**
     * Calls the controller through the interceptor and returns what it logged.
     */
    private static String handleAndLog(DemoService service) throws Exception {
        DemoController controller = (DemoController) proxy(new DemoController(service));

        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Autoflush sends each log line straight into the buffer. The finally block puts the real
        // stream back even if handle throws.
        System.setErr(new PrintStream(log, true));
        try {
            controller.handle();
        } finally {
            System.setErr(err);
        }
        return log.toString();
    }

    @Test
    public void logsSlowMethodsOnceControllerReturns() throws Exception {
        String text = handleAndLog((DemoService) proxy(new DemoService()));
        Matcher slow = Pattern.compile("MethodTimeActiveTest\\.DemoService\\.slow: (\\d+) ms").matcher(text);
        assertTrue(slow.find(), text);
        // A 600 ms sleep checked against a 500 ms floor leaves room for timer and scheduling
        // variance.
        assertTrue(Integer.parseInt(slow.group(1)) >= 500, text);
        assertFalse(text.contains(".fast"), text);
    }

    @Test
    public void keepsSlowMethodsOfOtherThreadsOut() throws Exception {
        DemoService service = (DemoService) proxy(new DemoService());
        // a slow call on another thread, with no controller there
        Thread other = new Thread(() -> {
            try {
                service.slow();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        other.start();
        // Joining makes the other thread's slow call finish before the controller runs and before
        // stderr is captured.
        other.join();

        String text = handleAndLog(service);
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of matches. Exactly one means only the controller thread's slow call was logged.
        assertEquals(1, text.split("DemoService\\.slow: ", -1).length - 1, text);
    }
}
