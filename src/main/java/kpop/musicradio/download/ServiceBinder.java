package kpop.musicradio.download;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder that a local service returns from onBind; clients get the service from its weak reference.
 */
public class ServiceBinder<T> extends Binder {

	public final WeakReference<T> serviceRef;

	public ServiceBinder(T service) {
		// Weak, so a client holding the binder does not keep the service alive. get() can return
		// null.
		serviceRef = new WeakReference<T>(service);
	}
}
