package com.obrito.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obrito.plugin.PlugInRun;

/**
 * The start (README, "Start"; run by the start profile only): the stand-in servers, then the example
 * host launched under Robolectric, then what its screen shows once the plug-in has started.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        ExampleHostActivity host = PlugInRun.start();
        System.out.println("The example host's screen (each visible view's id or class, and its text):");
        System.out.print(PlugInRun.screen(host));
    }
}
