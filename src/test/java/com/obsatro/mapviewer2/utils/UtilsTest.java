/*
 * Checks the EGL and platform helpers under Robolectric: the config chooser's matching and
 * multisampling retry, the context factory's create and destroy calls, how the OpenGL ES version
 * is read from the device, and system property reads. egl builds an EGL10 dynamic proxy that hands
 * each call's name and arguments to a function. configs is such a function for a display with two
 * configs, rgba8888 first and rgb565 second.
 */
package com.obsatro.mapviewer2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.FeatureInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Empty anonymous handles; the proxies only compare them by identity.
     */
    private final EGLDisplay display = new EGLDisplay() { };
    private final EGLConfig rgba8888 = new EGLConfig() { };
    private final EGLConfig rgb565 = new EGLConfig() { };

    /** A fake EGL10 answering the calls the function knows; false or 0 for the others. */
    private static EGL10 egl(BiFunction<String, Object[], Object> calls) {
        // A proxy handler may not return null for a primitive return type, so null becomes false
        // or 0 there; calls returning objects get null as is.
        return (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class },
                (proxy, method, args) -> {
                    final Object result = calls.apply(method.getName(), args);
                    if (result == null && method.getReturnType() == boolean.class) {
                        return false;
                    }
                    return result == null && method.getReturnType() == int.class ? 0 : result;
                });
    }

    /** Two configs, no multisampling; only the colour channel sizes are readable. */
    private Object configs(String name, Object[] args) {
        if (name.equals("eglChooseConfig")) {
            // The arguments follow eglChooseConfig(display, attrib_list, configs, config_size,
            // num_config); the attribute list is read as key and value pairs, looking for
            // EGL_SAMPLE_BUFFERS above 0.
            final int[] spec = (int[]) args[1];
            boolean multisampling = false;
            for (int i = 0; i + 1 < spec.length; i += 2) {
                multisampling |= spec[i] == EGL10.EGL_SAMPLE_BUFFERS && spec[i + 1] > 0;
            }
            ((int[]) args[4])[0] = multisampling ? 0 : 2;
            // A null configs array is a count-only query, so the count in num_config is written
            // first either way.
            if (args[2] != null) {
                ((EGLConfig[]) args[2])[0] = rgba8888;
                ((EGLConfig[]) args[2])[1] = rgb565;
            }
            return true;
        }
        if (name.equals("eglGetConfigAttrib")) {
            // The arguments follow eglGetConfigAttrib(display, config, attribute, value): the
            // config is told apart by identity, and an attribute other than the four colour sizes
            // writes 0 and reports failure.
            final int attribute = (Integer) args[2];
            final int[] sizes = args[1] == rgb565 ? new int[] { 5, 6, 5, 0 } : new int[] { 8, 8, 8, 8 };
            final int channel = Arrays.asList(EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE,
                    EGL10.EGL_ALPHA_SIZE).indexOf(attribute);
            ((int[]) args[3])[0] = channel < 0 ? 0 : sizes[channel];
            return channel >= 0;
        }
        // Any other call gets null, which egl turns into false or 0.
        return null;
    }

    @Test
    public void configChooserDropsMultisamplingAndPrefersTheExactChannelSizes() {
        // rgb565 is second in the list, so getting it shows exact channel sizes beat list order;
        // the multisampling request finds no config and is retried without it.
        assertSame(rgb565, new ConfigChooser(2, ConfigChooser.FORMAT_RGB565, 16, true).chooseConfig(egl(this::configs), display));
        // Asking for RGBA8888, the first config already matches.
        assertSame(rgba8888, new ConfigChooser(2, ConfigChooser.FORMAT_RGBA8888, 24, false).chooseConfig(egl(this::configs), display));
        // With no exact channel sizes readable, the first match is taken.
        assertSame(rgba8888, new ConfigChooser(2, ConfigChooser.FORMAT_RGB565, 16, false)
                .chooseConfig(egl((name, args) -> name.equals("eglGetConfigAttrib") ? null : configs(name, args)), display));
        // Without multisampling asked for there is no retry: no config at all.
        assertThrows(IllegalArgumentException.class, () -> new ConfigChooser(1, ConfigChooser.FORMAT_RGB565, 16, false)
                .chooseConfig(egl((name, args) -> null), display));
    }

    @Test
    public void contextFactoryCreatesAndDestroysContextsOfItsVersion() {
        // getGL is the one abstract method and returns null here; the context is only compared by
        // identity.
        final EGLContext context = new EGLContext() {
            @Override
            public GL getGL() {
                return null;
            }
        };
        final List<Object> calls = new ArrayList<>();
        // Logs each call's name and last argument: the attribute list for eglCreateContext, the
        // context for eglDestroyContext.
        final EGL10 egl = egl((name, args) -> {
            calls.add(name);
            calls.add(args[args.length - 1]);
            return name.equals("eglCreateContext") ? context : null;
        });
        final ContextFactory factory = new ContextFactory(2);

        factory.destroyContext(egl, display, factory.createContext(egl, display, rgb565));

        assertEquals("eglCreateContext", calls.get(0));
        // The list passed to eglCreateContext must carry the version 2 the factory was built with.
        assertEquals("[12440, 2, 12344]", Arrays.toString((int[]) calls.get(1)));
        // The created context is the one destroyed.
        assertEquals(List.of("eglDestroyContext", context), calls.subList(2, 4));
    }

    @Test
    public void openGLESVersionTakesTheConfigurationBeforeTheFeatures() {
        final Context context = RuntimeEnvironment.getApplication();
        // The unnamed feature is OpenGL ES; the configuration's 0 means unknown.
        final FeatureInfo feature = new FeatureInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x30001 reads as 3.
        feature.reqGlEsVersion = 0x30001;
        shadowOf(context.getPackageManager()).addSystemAvailableFeature(feature);
        assertEquals(3, OpenGLESVersionTest.getVersion(context));

        final ConfigurationInfo configuration = new ConfigurationInfo();
        configuration.reqGlEsVersion = 0x20000;
        // Once the configuration reports 0x20000, its 2 wins over the feature's 3.
        shadowOf(context.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(configuration);
        assertEquals(2, OpenGLESVersionTest.getVersion(context));
    }

    @Test
    public void systemPropertiesReadsAndroidPropertiesOrGivesNull() {
        // A known key yields its value as a string; a null key yields null rather than an
        // exception.
        assertEquals("35", SystemProperties.get("ro.build.version.sdk"));
        assertNull(SystemProperties.get(null));
    }
}
