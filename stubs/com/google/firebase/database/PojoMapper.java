// Stand-in for the Firebase Realtime Database client: turns Java values and POJOs into tree nodes and back.
package com.google.firebase.database;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class PojoMapper {

    /** Tree nodes are String, Boolean, Long, Double or a non-empty TreeMap of them; null is "absent". */
    static Object toNode(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        // No branch handles enums, which Firebase stores as their names; an enum falls through to
        // the getter and field scan below like any other object.
        TreeMap<String, Object> map = new TreeMap<String, Object>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Map keys must be strings: " + entry.getKey());
                }
                putNode(map, (String) entry.getKey(), entry.getValue());
            }
        } else if (value instanceof Collection) {
            int index = 0;
            for (Object item : (Collection<?>) value) {
                putNode(map, String.valueOf(index++), item);
            }
        } else if (value instanceof JSONObject) {
            Iterator<String> keys = ((JSONObject) value).keys();
            while (keys.hasNext()) {
                String key = keys.next();
                putNode(map, key, ((JSONObject) value).opt(key));
            }
        } else if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                putNode(map, String.valueOf(i), ((JSONArray) value).opt(i));
            }
        } else if (value.getClass().isArray()) {
            throw new IllegalArgumentException("Arrays cannot be stored, use a List");
        } else {
            for (Method method : value.getClass().getMethods()) {
                String property = getterProperty(method);
                if (property != null) {
                    putNode(map, property, invoke(method, value));
                }
            }
            for (Field field : value.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    try {
                        putNode(map, field.getName(), field.get(value));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putNode(Map<String, Object> map, String key, Object value) {
        Object node = toNode(value);
        if (node != null) {
            map.put(key, node);
        }
    }

    /** getX() and isX() give property "x"; other methods give null. */
    private static String getterProperty(Method method) {
        String name = method.getName();
        int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
        if (prefix == 0 || name.length() == prefix || method.getParameterTypes().length != 0
                || method.getReturnType() == void.class || Modifier.isStatic(method.getModifiers())
                || method.getDeclaringClass() == Object.class) {
            return null;
        }
        return decapitalize(name.substring(prefix));
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    private static Object invoke(Method method, Object target, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot call " + method, e);
        }
    }

    /** The value getValue() gives: leaves as stored, maps as HashMap, maps keyed 0..n-1 as List. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = (Map<String, Object>) node;
        // Firebase also returns a List, padded with nulls, when all keys are integers and more
        // than half of the indexes up to the largest are present; here any missing index, such as
        // keys 0 and 2 without 1, gives a Map instead.
        boolean isList = true;
        for (int i = 0; i < map.size() && isList; i++) {
            isList = map.containsKey(String.valueOf(i));
        }
        if (isList) {
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < map.size(); i++) {
                list.add(toPlain(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> plain = new HashMap<String, Object>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            plain.put(entry.getKey(), toPlain(entry.getValue()));
        }
        return plain;
    }

    static Object fromNode(Object node, Type type) {
        if (node == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            Class<?> raw = (Class<?>) ((ParameterizedType) type).getRawType();
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (Map.class.isAssignableFrom(raw)) {
                Map<String, Object> map = new HashMap<String, Object>();
                for (Map.Entry<String, Object> entry : asMap(node, type).entrySet()) {
                    map.put(entry.getKey(), fromNode(entry.getValue(), arguments[1]));
                }
                return map;
            }
            if (List.class.isAssignableFrom(raw)) {
                Map<String, Object> map = asMap(node, type);
                List<Object> list = new ArrayList<Object>();
                for (int i = 0; i < map.size(); i++) {
                    if (!map.containsKey(String.valueOf(i))) {
                        throw new IllegalArgumentException("Cannot read " + map.keySet() + " as a list");
                    }
                    list.add(fromNode(map.get(String.valueOf(i)), arguments[0]));
                }
                return list;
            }
            type = raw;
        }
        if (!(type instanceof Class)) {
            return toPlain(node);
        }
        Class<?> c = (Class<?>) type;
        if (c == Object.class || c == Map.class || c == List.class) {
            return toPlain(node);
        }
        if (c == String.class) {
            return convertLeaf(node, String.class, c);
        }
        if (c == Boolean.class || c == boolean.class) {
            return convertLeaf(node, Boolean.class, c);
        }
        if (c.isPrimitive() || Number.class.isAssignableFrom(c)) {
            Number number = (Number) convertLeaf(node, Number.class, c);
            if (c == Integer.class || c == int.class) {
                if (number.longValue() < Integer.MIN_VALUE || number.longValue() > Integer.MAX_VALUE) {
                    throw new IllegalArgumentException("Value " + number + " does not fit in an int");
                }
                return number.intValue();
            }
            if (c == Long.class || c == long.class) {
                return number.longValue();
            }
            if (c == Double.class || c == double.class) {
                return number.doubleValue();
            }
            if (c == Float.class || c == float.class) {
                return number.floatValue();
            }
            throw new IllegalArgumentException("Numbers cannot be read as " + c.getName());
        }
        return toPojo(asMap(node, c), c);
    }

    private static Object convertLeaf(Object node, Class<?> stored, Class<?> target) {
        if (!stored.isInstance(node)) {
            throw new IllegalArgumentException("Cannot convert a value of type "
                    + node.getClass().getName() + " to " + target.getName());
        }
        return node;
    }

    private static Map<String, Object> asMap(Object node, Type type) {
        if (!(node instanceof Map)) {
            throw new IllegalArgumentException("Cannot convert a value of type "
                    + node.getClass().getName() + " to " + type);
        }
        return (Map<String, Object>) node;
    }

    private static Object toPojo(Map<String, Object> node, Class<?> c) {
        Object pojo;
        try {
            Constructor<?> constructor = c.getConstructor();
            pojo = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Class " + c.getName() + " has no public no-argument constructor");
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create " + c.getName(), e);
        }
        Map<String, Method> setters = new HashMap<String, Method>();
        for (Method method : c.getMethods()) {
            if (method.getName().startsWith("set") && method.getName().length() > 3
                    && method.getParameterTypes().length == 1 && !Modifier.isStatic(method.getModifiers())) {
                setters.put(decapitalize(method.getName().substring(3)), method);
            }
        }
        Map<String, Field> fields = new HashMap<String, Field>();
        for (Method method : c.getMethods()) {
            String property = getterProperty(method);
            if (property != null) {
                Field field = declaredField(c, property);
                if (field != null) {
                    field.setAccessible(true);
                    fields.put(property, field);
                }
            }
        }
        for (Field field : c.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.put(field.getName(), field);
            }
        }
        // A key that matches no setter and no writable field is skipped silently, where Firebase
        // logs a warning about it.
        for (Map.Entry<String, Object> entry : node.entrySet()) {
            Method setter = setters.get(entry.getKey());
            Field field = fields.get(entry.getKey());
            if (setter != null) {
                invoke(setter, pojo, fromNode(entry.getValue(), setter.getGenericParameterTypes()[0]));
            } else if (field != null && !Modifier.isFinal(field.getModifiers())) {
                try {
                    field.set(pojo, fromNode(entry.getValue(), field.getGenericType()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return pojo;
    }

    private static Field declaredField(Class<?> c, String name) {
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field field : k.getDeclaredFields()) {
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) {
                    return field;
                }
            }
        }
        return null;
    }
}
