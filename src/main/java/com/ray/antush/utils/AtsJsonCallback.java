package com.ray.antush.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.stay4it.http.callback.JsonCallback;
import com.stay4it.http.error.AppException;

import java.lang.reflect.Type;

/**
 * Callback for the backend's replies. The body is DES text (DesEnc) of
 * {"result":1,"msg":"...","data":payload}; result 1 is success and the payload is parsed into T
 * (the subclass's type argument). T=String gets the payload as text: a JSON string as it is,
 * anything else as its JSON. A missing or null payload is success with null. Any other result
 * becomes onFailure with the server's msg.
 */
public abstract class AtsJsonCallback<T> extends JsonCallback<T> {

    @Override
    protected T bindData(String body) throws AppException {
        String json = body == null ? null : DesEnc.decode(body.trim());
        if (json == null || json.length() == 0) {
            throw new AppException(AppException.ErrorType.JSON, "数据解析失败");
        }
        JsonObject reply;
        try {
            reply = JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new AppException(AppException.ErrorType.JSON, "数据解析失败", e);
        }
        int result = optInt(reply, "result");
        if (result != 1) {
            String msg = optString(reply, "msg");
            if (msg == null || msg.length() == 0) {
                msg = "请求失败，请稍后重试";
            }
            throw new AppException(AppException.ErrorType.SERVER, msg);
        }
        JsonElement data = reply.get("data");
        if (data == null || data.isJsonNull()) {
            return null;
        }
        Type type = getDataType();
        try {
            if (type == String.class) {
                String text = data.isJsonPrimitive() ? data.getAsString() : data.toString();
                @SuppressWarnings("unchecked")
                T t = (T) text;
                return t;
            }
            return GSON.fromJson(data, type);
        } catch (JsonParseException | IllegalStateException e) {
            throw new AppException(AppException.ErrorType.JSON, "数据解析失败", e);
        }
    }

    private static int optInt(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || !e.isJsonPrimitive()) {
            return -1;
        }
        try {
            return e.getAsInt();
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    private static String optString(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
