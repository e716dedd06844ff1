/*
 * Reflection helpers that open private fields and look up methods, logging any failure and
 * returning null instead of throwing.
 */
package com.lb.library;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReflectUtils {

    public static Object getStaticField(Class<?> clazz, String fieldName) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            // For a static field the instance argument is ignored, so passing the class works.
            return field.get(clazz);
        } catch (Exception e) {
            DebugFlags.log("ReflectHelper", e);
            return null;
        }
    }

    public static Object getField(Object obj, String fieldName) {
        try {
            // getDeclaredField searches only the runtime class itself, so a field declared on a
            // superclass is not found and null is returned.
            Field field = obj.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(obj);
        } catch (Exception e) {
            DebugFlags.log("ReflectHelper", e);
            return null;
        }
    }

    public static Object getStaticFieldByName(String className, String fieldName) {
        try {
            Class<?> clazz = Class.forName(className);
            // Class loading failures are caught here; field lookup failures are handled and logged
            // inside getStaticField.
            return getStaticField(clazz, fieldName);
        } catch (Exception e) {
            DebugFlags.log("ReflectHelper", e);
            return null;
        }
    }

    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            // getMethod finds only public methods, including inherited ones; non-public methods
            // lead to null.
            Method method = clazz.getMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            DebugFlags.log("ReflectHelper", e);
            return null;
        }
    }


    public static Field getDeclaredField(Class<?> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);

            field.setAccessible(true);

            return field;
        } catch (Exception e) {
            DebugFlags.log("ReflectHelper", e);
            return null;
        }
    }

}
