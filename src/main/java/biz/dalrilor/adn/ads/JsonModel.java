package biz.dalrilor.adn.ads;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import xyz.calretra.common.v2.model.IJsonMappingModel;
import xyz.calretra.common.v2.model.annotation.JsonParseNode;
import xyz.calretra.common.v2.tool.reflect.ReflectUtil;

/**
 * A model whose @JsonParseNode fields are read from a JSONObject when it is built and written back
 * by toJson. Fields may be numbers, booleans, strings, JSON, other models or lists of these.
 */
public class JsonModel implements IJsonMappingModel {
    public JSONObject mJsonObject;
    private boolean parseException;

    public JsonModel() {
    }

    public JsonModel(JSONObject jsonObject) {
        mJsonObject = jsonObject;
        if (jsonObject == null) {
            parseException = true;
            return;
        }
        for (Field field : ReflectUtil.getAllFields(getClass())) {
            JsonParseNode node = field.getAnnotation(JsonParseNode.class);
            Object raw = node == null ? null : jsonObject.opt(node.key());
            if (raw == null || raw == JSONObject.NULL) {
                continue;
            }
            try {
                ReflectUtil.setFieldValue(this, field, convert(raw, field.getType(), field.getGenericType()));
            } catch (Exception e) {
                parseException = true;
            }
        }
    }

    public boolean hasParseException() {
        return parseException;
    }

    private static Object convert(Object raw, Class<?> type, Type generic) throws Exception {
        if (type == int.class || type == Integer.class) return ((Number) number(raw)).intValue();
        if (type == long.class || type == Long.class) return ((Number) number(raw)).longValue();
        if (type == float.class || type == Float.class) return ((Number) number(raw)).floatValue();
        if (type == double.class || type == Double.class) return ((Number) number(raw)).doubleValue();
        if (type == boolean.class || type == Boolean.class) {
            return raw instanceof Boolean ? raw : "true".equals(raw.toString()) || "1".equals(raw.toString());
        }
        if (type == String.class) return raw.toString();
        if (List.class.isAssignableFrom(type)) {
            Type item = ((ParameterizedType) generic).getActualTypeArguments()[0];
            JSONArray array = (JSONArray) raw;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i), (Class<?>) item, item));
            }
            return list;
        }
        if (JsonModel.class.isAssignableFrom(type)) {
            Constructor<?> constructor = type.getDeclaredConstructor(JSONObject.class);
            constructor.setAccessible(true);
            return constructor.newInstance((JSONObject) raw);
        }
        return raw;
    }

    private static Object number(Object raw) {
        return raw instanceof Number ? raw : Double.valueOf(raw.toString());
    }

    /** The non-null @JsonParseNode fields as JSON. */
    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            for (Field field : ReflectUtil.getAllFields(getClass())) {
                JsonParseNode node = field.getAnnotation(JsonParseNode.class);
                Object value = node == null ? null : ReflectUtil.getFieldValue(this, field);
                if (value != null) {
                    json.put(node.key(), toJsonValue(value));
                }
            }
        } catch (Exception ignored) {
        }
        return json;
    }

    private static Object toJsonValue(Object value) {
        if (value instanceof JsonModel) {
            return ((JsonModel) value).toJson();
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object item : (List<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        return value;
    }
}
