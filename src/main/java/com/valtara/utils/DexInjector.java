package com.valtara.utils;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public final class DexInjector {

    private DexInjector() {
    }

    /**
     * Class lookup walks dexElements in order, so with mainFirst the host copy wins when a class
     * name exists in both.
     */
    private static void mergeDexElements(ClassLoader hostClassLoader, ClassLoader pluginClassLoader, boolean mainFirst) throws Exception {
        Object hostPathList = getPathList(hostClassLoader);
        Object pluginPathList = getPathList(pluginClassLoader);

        Object[] hostDexElements = getDexElements(hostPathList);
        Object[] pluginDexElements = getDexElements(pluginPathList);

        // The new array takes the host component type so the reflective set on dexElements accepts
        // it.
        Object[] merged = (Object[]) Array.newInstance(
                hostDexElements.getClass().getComponentType(),
                hostDexElements.length + pluginDexElements.length);

        if (mainFirst) {
            System.arraycopy(hostDexElements, 0, merged, 0, hostDexElements.length);
            System.arraycopy(pluginDexElements, 0, merged, hostDexElements.length, pluginDexElements.length);
        } else {
            System.arraycopy(pluginDexElements, 0, merged, 0, pluginDexElements.length);
            System.arraycopy(hostDexElements, 0, merged, pluginDexElements.length, hostDexElements.length);
        }

        // Only the host path list is replaced; calling again with the same APK appends its
        // elements a second time.
        setDexElements(hostPathList, merged);
    }


    private static Object getPathList(ClassLoader classLoader) throws Exception {
        // pathList is declared on a superclass such as BaseDexClassLoader, hence the walk up the
        // hierarchy.
        return findFieldRecursively(classLoader.getClass(), "pathList").get(classLoader);
    }

    private static Field findFieldRecursively(Class<?> cls, String fieldName) throws NoSuchFieldException {
        Class<?> current = cls;
        while (current != null) {
            try {
                Field field = current.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                current = current.getSuperclass();
            }
        }
        // Reached only when no class up to Object declares the field.
        throw new NoSuchFieldException(fieldName);
    }

    private static Object[] getDexElements(Object pathList) throws Exception {
        return (Object[]) findFieldRecursively(pathList.getClass(), "dexElements").get(pathList);
    }

    private static void setDexElements(Object pathList, Object[] elements) throws Exception {
        findFieldRecursively(pathList.getClass(), "dexElements").set(pathList, elements);
    }

    public static void install(Context context, File pluginApk, File optimizedDir) throws Exception {
        if (optimizedDir == null) {
            optimizedDir = new File(context.getCodeCacheDir(), "plugins_odex");
        }
        if (!optimizedDir.exists()) optimizedDir.mkdirs();

        ClassLoader appLoader = context.getClassLoader();
        // The plugin loader's parent is the app loader; its elements are then merged into the app
        // loader.
        DexClassLoader dcl = new DexClassLoader(pluginApk.getAbsolutePath(), optimizedDir.getAbsolutePath(), null, appLoader);
        mergeDexElements(appLoader, dcl, true);
    }

    public static void install(Context context, File pluginApk) throws Exception {
        install(context, pluginApk, null);
    }

    public static void install(Context context, List<File> pluginApks) throws Exception {
        // A null or empty list returns before any directory is created.
        if (pluginApks == null || pluginApks.isEmpty()) return;

        File optimizedDir = new File(context.getCodeCacheDir(), "plugins_odex");
        if (!optimizedDir.exists()) optimizedDir.mkdirs();

        StringBuilder combinedDexPath = new StringBuilder();
        for (int i = 0; i < pluginApks.size(); i++) {
            // Paths are joined with File.pathSeparator so one DexClassLoader covers every APK. For
            // example, two APKs give "a.apk:b.apk".
            if (i > 0) combinedDexPath.append(File.pathSeparator);
            combinedDexPath.append(pluginApks.get(i).getAbsolutePath());
        }

        ClassLoader appLoader = context.getClassLoader();
        DexClassLoader dcl = new DexClassLoader(combinedDexPath.toString(),
                optimizedDir.getAbsolutePath(), null, appLoader);
        mergeDexElements(appLoader, dcl, true);
    }

    public static void tryDisableHiddenApiCheck() {
        try {
            Class<?> vmRuntimeClass = Class.forName("dalvik.system.VMRuntime");
            Method getRuntimeMethod = vmRuntimeClass.getDeclaredMethod("getRuntime");
            getRuntimeMethod.setAccessible(true);
            Object vmRuntime = getRuntimeMethod.invoke(null);
            Method setHiddenApiExemptions = vmRuntimeClass.getDeclaredMethod(
                    "setHiddenApiExemptions", String[].class);
            setHiddenApiExemptions.setAccessible(true);
            // The prefix "L" matches every reference-type signature, so the exemption covers all
            // classes; failures are silently ignored.
            setHiddenApiExemptions.invoke(vmRuntime, (Object) new String[]{"L"});
        } catch (Throwable ignored) {
        }
    }
}
