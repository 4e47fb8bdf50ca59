package standin;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Process;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stand-in for the system's media session service, which Robolectric leaves out: its manager
 * answers nothing, so transport controls never reach a session. Installed on a context before a
 * session is made, it hands each new session a controller that calls the session's own callback
 * in this process: xyz(package, args...) becomes onXyz(package, pid, uid, args...).
 */
public class MediaSessionStandIn {
    /**
     * What the newest session last showed; Robolectric's MediaController answers its own instead.
     */
    public static volatile MediaMetadata metadata;

    public static void install(Context context) throws ReflectiveOperationException {
        MediaSessionManager manager = context.getSystemService(MediaSessionManager.class);
        Field service = MediaSessionManager.class.getDeclaredField("mService");
        service.setAccessible(true);
        service.set(manager, proxy(ISessionManager.class, (self, method, args) ->
                method.getName().equals("createSession") ? session(context, (ISessionCallback) args[1]) : null));
    }

    private static ISession session(Context context, ISessionCallback callback) {
        ISessionController controller = proxy(ISessionController.class, (self, method, args) -> {
            switch (method.getName()) {
                case "getPackageName":
                    return context.getPackageName();
                case "getTag":
                    return "standin";
            }
            Method target = forward(method);
            if (target == null) return null;
            Object[] forwarded = new Object[args.length + 2];
            forwarded[0] = args[0];
            forwarded[1] = Process.myPid();
            forwarded[2] = Process.myUid();
            System.arraycopy(args, 1, forwarded, 3, args.length - 1);
            return target.invoke(callback, forwarded);
        });
        return proxy(ISession.class, (self, method, args) -> {
            if (method.getName().equals("getController")) return controller;
            if (method.getName().equals("setMetadata")) metadata = (MediaMetadata) args[0];
            return null;
        });
    }

    /**
     * The callback method that a controller call goes to, or null when there is none.
     */
    private static Method forward(Method call) {
        String name = "on" + Character.toUpperCase(call.getName().charAt(0)) + call.getName().substring(1);
        for (Method method : ISessionCallback.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == call.getParameterCount() + 2) {
                return method;
            }
        }
        return null;
    }

    /**
     * An interface proxy with its own binder; calls the handler leaves unanswered return zero.
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        Binder binder = new Binder();
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            switch (method.getName()) {
                case "asBinder":
                    return binder;
                case "hashCode":
                    return System.identityHashCode(self);
                case "equals":
                    return self == args[0];
                case "toString":
                    return type.getSimpleName();
            }
            Object result = handler.invoke(self, method, args == null ? new Object[0] : args);
            Class<?> returns = method.getReturnType();
            if (result != null || !returns.isPrimitive() || returns == void.class) return result;
            return returns == boolean.class ? Boolean.FALSE : returns == long.class ? (Object) 0L : (Object) 0;
        });
    }
}
