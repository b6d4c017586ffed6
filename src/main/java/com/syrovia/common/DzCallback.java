/*
 * Generic callback interfaces that differ only in arity: FuncN takes N arguments of types AT1..ATN
 * and returns RT, so one anonymous class fits wherever that shape is expected.
 */
package com.syrovia.common;

abstract public class DzCallback {

    public interface Func0<RT> {
        public abstract RT callback();
    }

    public interface Func1<RT, AT> {
        public abstract RT callback(AT Arg1);
    }

    public interface Func2<RT, AT1, AT2> {
        public abstract RT callback(AT1 Arg1, AT2 Arg2);
    }

    public interface Func3<RT, AT1, AT2, AT3> {
        public abstract RT callback(AT1 Arg1, AT2 Arg2, AT3 Arg3);
    }

    public interface Func4<RT, AT1, AT2, AT3, AT4> {
        public abstract RT callback(AT1 Arg1, AT2 Arg2, AT3 Arg3, AT4 Arg4);
    }

}
