/*
 * Checks that JsBridge forwards its JavaScript entry points to a JsBridgeListener. A dynamic proxy
 * records each call's method name and arguments, in the order they arrive. A call made before
 * setListener must reach nothing, and a channel name's spaces arrive turned into underscores.
 */
package com.lanlatro.ufaconnect.utils;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import com.lanlatro.ufaconnect.FreshStart;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The web form's JavaScript calls reach the form screen through JsBridge. */
@RunWith(FreshStart.class)
public class JsBridgeTest {

    @Test
    public void formCallsReachTheListenerWithChannelHandlesJoined() {
        final List<String> calls = new ArrayList<String>();
        InvocationHandler recorder = (proxy, method, args) -> {
            // args is null for a method without parameters, so only the name is recorded then.
            calls.add(method.getName() + (args == null ? "" : java.util.Arrays.toString(args)));
            return null;
        };
        JsBridge bridge = new JsBridge();
        bridge.openAndroidChannel("Town Hall News");
        assertEquals(0, calls.size());

        bridge.setListener((JsBridge.JsBridgeListener) Proxy.newProxyInstance(
                JsBridge.class.getClassLoader(), new Class<?>[]{JsBridge.JsBridgeListener.class}, recorder));
        bridge.openAndroidChannel("Town Hall News");
        bridge.openAndroidForm("{\"id\":7}", "Survey");
        bridge.getMediaFromGalery(1, "photo", 3);

        // "Town Hall News" must arrive at openChannel as Town_Hall_News.
        assertEquals("openChannel[Town_Hall_News]", calls.get(0));
        assertEquals("openForm[{\"id\":7}, Survey]", calls.get(1));
        assertEquals("pickMediaWithLimit[1, photo, 3]", calls.get(2));
    }
}
