/*
 * Holds two values of independent types in public mutable fields; of infers both types.
 */
package com.renbevik.common;

public class Tuple<E, T> {
    public static <E, T> Tuple<E, T> of(E e, T t) {
        return new Tuple<>(e, t);
    }

    public E e;

    public T t;

    public Tuple(E e, T t) {
        this.e = e;
        this.t = t;
    }
}
