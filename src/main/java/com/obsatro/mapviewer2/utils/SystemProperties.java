/*
 * Reads an Android system property through reflection on android.os.SystemProperties. The static
 * block looks up the class and its get(String) method once. get then invokes that method,
 * returning null when either lookup failed or the invocation throws.
 */
package com.obsatro.mapviewer2.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemProperties {

    private static final String logTag = SystemProperties.class.getSimpleName();

    private static final Method getMethod;
    private static final Class<?> systemPropertiesClass;

    static {
        Class<?> propertiesClass = null;
        Method getter = null;
        try {
            propertiesClass = Class.forName("android.os.SystemProperties");
            getter = propertiesClass.getMethod("get", String.class);
        } catch (NoSuchMethodException e) {
            // Ignore
        } catch (ClassNotFoundException e) {
            // Ignore
        }
        // Assigned after the try so each final field is set exactly once, to null when its lookup
        // failed.
        getMethod = getter;
        systemPropertiesClass = propertiesClass;
    }

    public static String get(String key) {
        try {
            if (getMethod != null && systemPropertiesClass != null) {
                return (String)getMethod.invoke(systemPropertiesClass, key);
            }
        } catch (IllegalAccessException e) {
            // Ignore
        } catch (InvocationTargetException e) {
            // Ignore
        } catch (IllegalArgumentException e) {
            // Ignore
        }
        return null;
    }
}
