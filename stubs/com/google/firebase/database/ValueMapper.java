// Stand-in for Firebase Realtime Database (not served by the registry): a local JSON tree kept in memory and saved in the app's files dir.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/** Converts Java values and entity objects to tree nodes, and tree nodes back to Java values. */
final class ValueMapper {
    private static final int MAX_DEPTH = 500;
    private static final Map<Class<?>, Bean> BEANS = new ConcurrentHashMap<>();

    private ValueMapper() {
    }

    // ---- Java -> node ----

    static Object toNode(Object value) {
        return toNode(value, 0);
    }

    @SuppressWarnings("unchecked")
    private static Object toNode(Object value, int depth) {
        if (depth > MAX_DEPTH) {
            throw new DatabaseException("Exceeded maximum depth of " + MAX_DEPTH + ", which likely indicates "
                    + "there's an object cycle");
        }
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw new DatabaseException("Invalid value: NaN and Infinity are not supported");
            }
            if (d == Math.rint(d) && d >= -0x1p63 && d < 0x1p63) {
                return (long) d;
            }
            return d;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<Object, Object> map = (Map<Object, Object>) value;
            // A server value is resolved here from the device clock at the moment of conversion;
            // the real Realtime Database leaves the timestamp placeholder for the server to fill
            // in when the write reaches it. Any ".sv" value other than "timestamp" throws.
            if (map.size() == 1 && map.containsKey(".sv")) {
                if ("timestamp".equals(map.get(".sv"))) {
                    return System.currentTimeMillis();
                }
                throw new DatabaseException("Unsupported server value: " + map.get(".sv"));
            }
            TreeMap<String, Object> node = LocalStore.newMap();
            for (Map.Entry<Object, Object> e : map.entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Maps with non-string keys are not supported");
                }
                String key = (String) e.getKey();
                if (!Query.validKey(key)) {
                    throw new DatabaseException("Invalid key: " + key + ". Keys must not contain '/', '.', '#', "
                            + "'$', '[', or ']'");
                }
                putChild(node, key, toNode(e.getValue(), depth + 1));
            }
            return node.isEmpty() ? null : node;
        }
        // Java arrays are accepted and stored like lists, under keys "0", "1" and so on; the real
        // Firebase mapper refuses to serialize arrays and asks for Lists instead.
        if (value instanceof Collection || value.getClass().isArray()) {
            TreeMap<String, Object> node = LocalStore.newMap();
            if (value instanceof Collection) {
                int i = 0;
                for (Object item : (Collection<?>) value) {
                    putChild(node, Integer.toString(i++), toNode(item, depth + 1));
                }
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    putChild(node, Integer.toString(i), toNode(Array.get(value, i), depth + 1));
                }
            }
            return node.isEmpty() ? null : node;
        }
        TreeMap<String, Object> node = LocalStore.newMap();
        for (Map.Entry<String, Object> e : bean(value.getClass()).read(value).entrySet()) {
            putChild(node, e.getKey(), toNode(e.getValue(), depth + 1));
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(Map<String, Object> node, String key, Object child) {
        if (child != null) {
            node.put(key, child);
        }
    }

    // ---- node -> Java ----

    /** Plain Java value: HashMap children, or an ArrayList for array-like maps (keys 0..n), like getValue(). */
    @SuppressWarnings("unchecked")
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = (Map<String, Object>) node;
        int length = arrayLength(map);
        if (length >= 0) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                list.add(toPlain(map.get(Integer.toString(i))));
            }
            return list;
        }
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            result.put(e.getKey(), toPlain(e.getValue()));
        }
        return result;
    }

    /** The list length if all keys are indexes 0.. and the largest is below twice the count, else -1. */
    private static int arrayLength(Map<String, Object> map) {
        int max = -1;
        for (String key : map.keySet()) {
            Integer index = LocalStore.intKey(key);
            if (index == null || index < 0) {
                return -1;
            }
            max = Math.max(max, index);
        }
        return max < 2 * map.size() ? max + 1 : -1;
    }

    @SuppressWarnings("unchecked")
    static <T> T convert(Object node, Type type) {
        return (T) convertTo(node, type);
    }

    @SuppressWarnings("unchecked")
    private static Object convertTo(Object node, Type type) {
        if (type instanceof WildcardType) {
            return convertTo(node, ((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof TypeVariable) {
            return convertTo(node, ((TypeVariable<?>) type).getBounds()[0]);
        }
        if (type instanceof GenericArrayType) {
            throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        }
        if (node == null) {
            return null;
        }
        Class<?> raw;
        Type[] args = null;
        if (type instanceof ParameterizedType) {
            raw = (Class<?>) ((ParameterizedType) type).getRawType();
            args = ((ParameterizedType) type).getActualTypeArguments();
        } else {
            raw = (Class<?>) type;
        }
        if (raw == Object.class) {
            return toPlain(node);
        }
        if (raw == String.class) {
            if (node instanceof String) {
                return node;
            }
            throw failed(node, raw);
        }
        if (raw == Boolean.class || raw == boolean.class) {
            if (node instanceof Boolean) {
                return node;
            }
            throw failed(node, raw);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            return toNumber(node, raw);
        }
        if (raw.isEnum()) {
            return toEnum(node, raw);
        }
        if (raw.isArray()) {
            throw new DatabaseException("Converting to Arrays is not supported, please use Lists instead");
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (args != null && args[0] != String.class) {
                throw new DatabaseException("Only Maps with string keys are supported, but found Map with key type "
                        + args[0]);
            }
            Type valueType = args != null ? args[1] : Object.class;
            Map<String, Object> result;
            if (raw.isAssignableFrom(HashMap.class)) {
                result = new HashMap<>();
            } else if (raw.isAssignableFrom(LinkedHashMap.class)) {
                result = new LinkedHashMap<>();
            } else if (raw.isAssignableFrom(TreeMap.class)) {
                result = new TreeMap<>();
            } else {
                throw failed(node, raw);
            }
            for (Map.Entry<String, Object> e : asMap(node, raw).entrySet()) {
                result.put(e.getKey(), convertTo(e.getValue(), valueType));
            }
            return result;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            if (!raw.isAssignableFrom(ArrayList.class)) {
                throw new DatabaseException("Only Lists are supported for collections, not " + raw.getName());
            }
            Type itemType = args != null ? args[0] : Object.class;
            Map<String, Object> map = asMap(node, raw);
            int length = arrayLength(map);
            List<Object> result = new ArrayList<>();
            if (length >= 0) {
                for (int i = 0; i < length; i++) {
                    result.add(convertTo(map.get(Integer.toString(i)), itemType));
                }
            } else {
                for (Object item : map.values()) {
                    result.add(convertTo(item, itemType));
                }
            }
            return result;
        }
        return bean(raw).create(asMap(node, raw));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object node, Class<?> target) {
        if (node instanceof Map) {
            return (Map<String, Object>) node;
        }
        throw failed(node, target);
    }

    private static DatabaseException failed(Object node, Class<?> target) {
        String kind = node instanceof Map ? "java.util.HashMap" : node.getClass().getName();
        return new DatabaseException("Failed to convert value of type " + kind + " to " + target.getName());
    }

    private static Object toNumber(Object node, Class<?> c) {
        if (!(node instanceof Number)) {
            throw failed(node, c);
        }
        Number n = (Number) node;
        if (c == Integer.class || c == int.class || c == Short.class || c == short.class
                || c == Byte.class || c == byte.class) {
            double d = n.doubleValue();
            if (d < Integer.MIN_VALUE || d > Integer.MAX_VALUE) {
                throw new DatabaseException("Numeric value out of 32-bit integer range: " + n
                        + ". Did you mean to use a long or double instead of an int?");
            }
            int i = n.intValue();
            if (c == Short.class || c == short.class) {
                return (short) i;
            }
            return c == Byte.class || c == byte.class ? (Object) (byte) i : (Object) i;
        }
        if (c == Long.class || c == long.class) {
            if (n instanceof Double && (n.doubleValue() < Long.MIN_VALUE || n.doubleValue() > Long.MAX_VALUE)) {
                throw new DatabaseException("Numeric value out of 64-bit long range: " + n);
            }
            return n.longValue();
        }
        if (c == Double.class || c == double.class) {
            return n.doubleValue();
        }
        if (c == Float.class || c == float.class) {
            return n.floatValue();
        }
        if (c == Number.class) {
            return n;
        }
        throw failed(node, c);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object toEnum(Object node, Class<?> c) {
        if (!(node instanceof String)) {
            throw failed(node, c);
        }
        for (Field f : c.getFields()) {
            PropertyName name = f.getAnnotation(PropertyName.class);
            if (f.isEnumConstant() && name != null && name.value().equals(node)) {
                return Enum.valueOf((Class) c, f.getName());
            }
        }
        try {
            return Enum.valueOf((Class) c, (String) node);
        } catch (IllegalArgumentException e) {
            throw new DatabaseException("Could not find enum value of " + c.getName() + " for value \"" + node + "\"");
        }
    }

    // ---- entity classes ----

    private static Bean bean(Class<?> c) {
        return BEANS.computeIfAbsent(c, Bean::new);
    }

    /** Properties of an entity class: public getters and fields for reading; setters and fields for writing. */
    private static final class Bean {
        final Class<?> type;
        final Map<String, Method> getters = new LinkedHashMap<>();
        final Map<String, Field> readFields = new LinkedHashMap<>();
        final Map<String, Method> setters = new HashMap<>();
        final Map<String, Field> writeFields = new HashMap<>();

        Bean(Class<?> type) {
            this.type = type;
            for (Method m : type.getMethods()) {
                String prefix = m.getName().startsWith("get") ? "get"
                        : m.getName().startsWith("is") && (m.getReturnType() == boolean.class
                        || m.getReturnType() == Boolean.class) ? "is" : null;
                if (prefix != null && m.getName().length() > prefix.length() && m.getParameterCount() == 0
                        && m.getReturnType() != void.class && include(m) && m.getDeclaringClass() != Object.class) {
                    getters.putIfAbsent(name(m, prefix), m);
                }
            }
            for (Field f : type.getFields()) {
                if (include(f)) {
                    readFields.putIfAbsent(name(f), f);
                }
            }
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().startsWith("set") && m.getName().length() > 3 && m.getParameterCount() == 1
                            && Modifier.isPublic(m.getModifiers()) && include(m)) {
                        setters.putIfAbsent(name(m, "set"), m);
                    }
                }
                for (Field f : c.getDeclaredFields()) {
                    String name = name(f);
                    if (include(f) && (Modifier.isPublic(f.getModifiers()) || getters.containsKey(name))
                            && !writeFields.containsKey(name)) {
                        f.setAccessible(true);
                        writeFields.put(name, f);
                    }
                }
            }
        }

        private static boolean include(Method m) {
            return !Modifier.isStatic(m.getModifiers()) && !m.isBridge() && !m.isSynthetic()
                    && !m.isAnnotationPresent(Exclude.class);
        }

        private static boolean include(Field f) {
            int mod = f.getModifiers();
            return !Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()
                    && !f.isAnnotationPresent(Exclude.class);
        }

        private static String name(Field f) {
            PropertyName name = f.getAnnotation(PropertyName.class);
            return name != null ? name.value() : f.getName();
        }

        /** getFooBar -> fooBar, getURL -> url (leading capitals lower-cased). */
        private static String name(Method m, String prefix) {
            PropertyName name = m.getAnnotation(PropertyName.class);
            if (name != null) {
                return name.value();
            }
            char[] chars = m.getName().substring(prefix.length()).toCharArray();
            for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
                chars[i] = Character.toLowerCase(chars[i]);
            }
            return new String(chars);
        }

        Map<String, Object> read(Object object) {
            Map<String, Object> values = new LinkedHashMap<>();
            try {
                for (Map.Entry<String, Method> e : getters.entrySet()) {
                    values.put(e.getKey(), e.getValue().invoke(object));
                }
                for (Map.Entry<String, Field> e : readFields.entrySet()) {
                    values.putIfAbsent(e.getKey(), e.getValue().get(object));
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new DatabaseException("Could not serialize " + type.getName() + ": " + e, e);
            }
            return values;
        }

        Object create(Map<String, Object> map) {
            Object object;
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                object = constructor.newInstance();
            } catch (NoSuchMethodException e) {
                throw new DatabaseException("Class " + type.getName() + " does not define a no-argument "
                        + "constructor. If you are using ProGuard, make sure these constructors are not stripped.");
            } catch (ReflectiveOperationException e) {
                throw new DatabaseException("Could not create " + type.getName() + ": " + e, e);
            }
            for (Map.Entry<String, Object> e : map.entrySet()) {
                Method setter = find(setters, e.getKey());
                // A key with neither a setter nor a field, even after the case-insensitive lookup,
                // is skipped here without any message; the real Firebase mapper logs a warning for
                // such a key unless the class opts out.
                Field field = setter == null ? find(writeFields, e.getKey()) : null;
                try {
                    if (setter != null) {
                        Object argument = convert(e.getValue(), setter.getGenericParameterTypes()[0]);
                        setter.invoke(object, argument);
                    } else if (field != null) {
                        field.set(object, convert(e.getValue(), field.getGenericType()));
                    }
                } catch (IllegalAccessException | InvocationTargetException | IllegalArgumentException ex) {
                    throw new DatabaseException("Could not set property " + e.getKey() + " of " + type.getName()
                            + ": " + ex, ex);
                }
            }
            return object;
        }

        private static <M> M find(Map<String, M> members, String key) {
            M member = members.get(key);
            if (member == null) {
                for (Map.Entry<String, M> e : members.entrySet()) {
                    if (e.getKey().equalsIgnoreCase(key)) {
                        return e.getValue();
                    }
                }
            }
            return member;
        }
    }
}
