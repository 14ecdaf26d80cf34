package com.cytelin.youfool.monitor.method.controller;

import com.cytelin.youfool.monitor.method.MethodTimeActiveTest.DemoService;

/**
 * A controller for MethodTimeActiveTest: its class name contains "controller".
 */
public class DemoController {
    private DemoService service;

    public DemoController(DemoService service) {
        this.service = service;
    }

    /**
     * Calls slow then fast on the service, so both run inside one controller call.
     */
    public void handle() throws InterruptedException {
        service.slow();
        service.fast();
    }
}
