/*
 * Generic one-method callback that delivers a single result value of type T.
 */
package com.evdelix;

public interface CommonListener<T> {
    void result(T t);
}
