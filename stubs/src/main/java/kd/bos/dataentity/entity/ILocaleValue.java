// Stand-in for the host platform's interface: a value kept per language.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleValue<T> extends Map<String, T> {

    T getLocaleValue();

    void setLocaleValue(T value);
}
