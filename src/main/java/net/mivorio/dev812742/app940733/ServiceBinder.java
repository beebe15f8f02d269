/*
 * A generic Binder that holds one object from construction and returns it unchanged from
 * getService.
 */
package net.mivorio.dev812742.app940733;

import android.os.Binder;

/**
 * Hands a client bound in the same process the service itself.
 */
public class ServiceBinder<T> extends Binder
{
    private final T service;

    public ServiceBinder(T service)
    {
        this.service = service;
    }

    public T getService()
    {
        return service;
    }
}
