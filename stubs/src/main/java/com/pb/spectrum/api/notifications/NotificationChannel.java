// Stand-in for the platform's messaging channel of notifications: hands each published
// NotificationMessage to the delegate's handleMessage method, as the platform's message listener does.
package com.pb.spectrum.api.notifications;

import org.springframework.util.MethodInvoker;

public class NotificationChannel {

    private Object delegate;

    public void setDelegate(Object delegate) {
        this.delegate = delegate;
    }

    public void publish(NotificationMessage message) throws Exception {
        MethodInvoker invoker = new MethodInvoker();
        invoker.setTargetObject(delegate);
        invoker.setTargetMethod("handleMessage");
        invoker.setArguments(message);
        invoker.prepare();
        invoker.invoke();
    }
}
