/*
 * Wraps an existing window callback so that joystick-class generic motion events go to the
 * GameKeyboardView handler. Every other callback call passes through unchanged to the delegate.
 */
package jp.pridanex.emulator;

import android.view.MotionEvent;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class WindowCallbackProxy implements InvocationHandler {
	public final GameKeyboardView touchHandler;
	public final Window.Callback delegate;

	public WindowCallbackProxy(GameKeyboardView touchHandler, Window.Callback delegate) {
		this.touchHandler = touchHandler;
		this.delegate = delegate;
	}

	public final Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Window.Callback target = this.delegate;
		if (method.getName().equals("dispatchGenericMotionEvent")) {
			MotionEvent event = (MotionEvent) args[0];
			// Joystick-class sources are handled here instead of by the wrapped callback.
			if ((event.getSource() & 16) != 0) {
				return touchHandler.handleJoystick(event);
			}
		}
		// Reflection wraps anything the delegate throws in InvocationTargetException, so
		// rethrowing the cause lets callers see the delegate's own exception.
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
