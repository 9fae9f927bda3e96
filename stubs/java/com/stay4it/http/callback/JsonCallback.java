// Stand-in for the com.stay4it.http request library (not served by any registry): parses the
// reply body with Gson into T, the type argument the (usually anonymous) subclass gives.
package com.stay4it.http.callback;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.stay4it.http.error.AppException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

public abstract class JsonCallback<T> extends AbstractCallback<T> {

    protected static final Gson GSON = new Gson();

    @Override
    protected T bindData(String body) throws AppException {
        try {
            return GSON.fromJson(body, getDataType());
        } catch (JsonParseException e) {
            throw new AppException(AppException.ErrorType.JSON, "数据解析失败", e);
        }
    }

    /**
     * T as written in the subclass, e.g. User for {@code new AtsJsonCallback<User>() {...}}.
     * Object when it cannot be found (a subclass that keeps T open).
     */
    protected Type getDataType() {
        Class<?> c = getClass();
        while (c != null && c != JsonCallback.class) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType) {
                ParameterizedType p = (ParameterizedType) sup;
                Type raw = p.getRawType();
                if (raw instanceof Class && JsonCallback.class.isAssignableFrom((Class<?>) raw)) {
                    Type arg = p.getActualTypeArguments()[0];
                    if (!(arg instanceof TypeVariable)) {
                        return arg;
                    }
                    return Object.class;
                }
            }
            c = c.getSuperclass();
        }
        return Object.class;
    }
}
