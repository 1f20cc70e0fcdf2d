// Stand-in for the Mixin runtime on the client: the Camera the host creates implements the mod's @Invoker accessor mixins.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.description.annotation.AnnotationDescription;
import net.bytebuddy.description.type.TypeDescription;
import net.bytebuddy.dynamic.ClassFileLocator;
import net.bytebuddy.dynamic.DynamicType;
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy;
import net.bytebuddy.implementation.MethodCall;
import net.bytebuddy.matcher.ElementMatchers;
import net.bytebuddy.pool.TypePool;
import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

public final class ClientHostMixins {
    /** The mod's mixin config, read from the classpath. */
    public static final String CONFIG = "cbcaeronauticsmissiles.mixins.json";

    private static Class<? extends Camera> cameraClass;

    private ClientHostMixins() {
    }

    public static Camera newCamera() {
        try {
            return cameraClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the camera", e);
        }
    }

    private static synchronized Class<? extends Camera> cameraClass() {
        if (cameraClass == null) {
            cameraClass = applyInvokers(Camera.class, mixinsTargeting(Camera.class));
        }
        return cameraClass;
    }

    private static ClassLoader loader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : ClientHostMixins.class.getClassLoader();
    }

    /** The mixin interfaces listed in the config ("mixins" and "client", under "package") whose @Mixin names the target. */
    static List<Class<?>> mixinsTargeting(Class<?> target) {
        List<Class<?>> found = new ArrayList<>();
        TypePool pool = TypePool.Default.of(ClassFileLocator.ForClassLoader.of(loader()));
        try {
            Enumeration<URL> configs = loader().getResources(CONFIG);
            while (configs.hasMoreElements()) {
                JsonObject config;
                try (InputStream in = configs.nextElement().openStream()) {
                    config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                }
                String pkg = config.get("package").getAsString();
                for (String section : new String[] {"mixins", "client"}) {
                    JsonArray names = config.getAsJsonArray(section);
                    if (names == null) {
                        continue;
                    }
                    for (JsonElement name : names) {
                        String className = pkg + "." + name.getAsString();
                        if (targets(pool.describe(className).resolve(), target)) {
                            found.add(Class.forName(className, false, loader()));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Mixin class named in " + CONFIG + " not found", e);
        }
        return found;
    }

    // @Mixin is kept in the class file only (not at run time), so it is read from the class file.
    private static boolean targets(TypeDescription mixin, Class<?> target) {
        AnnotationDescription.Loadable<Mixin> annotation = mixin.getDeclaredAnnotations().ofType(Mixin.class);
        // Class mixins are skipped here, although the Mixin runtime applies those too; only
        // interfaces are gathered.
        if (!mixin.isInterface() || annotation == null) {
            return false;
        }
        for (TypeDescription type : annotation.getValue("value").resolve(TypeDescription[].class)) {
            if (type.getName().equals(target.getName())) {
                return true;
            }
        }
        return Arrays.asList(annotation.getValue("targets").resolve(String[].class)).contains(target.getName());
    }

    /** A subclass of target implementing the interfaces, each @Invoker method calling the target's method it names. */
    static <T> Class<? extends T> applyInvokers(Class<T> target, List<Class<?>> interfaces) {
        if (interfaces.isEmpty()) {
            return target;
        }
        DynamicType.Builder<T> builder = new ByteBuddy().subclass(target).implement(interfaces);
        for (Class<?> accessor : interfaces) {
            for (Method method : accessor.getDeclaredMethods()) {
                Invoker invoker = method.getAnnotation(Invoker.class);
                if (invoker == null) {
                    continue;
                }
                String name = invoker.value().isEmpty() ? invokedName(method.getName()) : invoker.value();
                Method invoked = findMethod(target, name, method.getParameterTypes());
                builder = builder.method(ElementMatchers.is(method))
                        .intercept(MethodCall.invoke(invoked).withAllArguments());
            }
        }
        ClassLoader loader = interfaces.get(0).getClassLoader();
        return builder.make().load(loader, ClassLoadingStrategy.Default.WRAPPER).getLoaded();
    }

    // "callFoo" / "invokeFoo" names the method "foo".
    private static String invokedName(String name) {
        for (String prefix : new String[] {"call", "invoke"}) {
            if (name.startsWith(prefix) && name.length() > prefix.length()) {
                String rest = name.substring(prefix.length());
                return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
            }
        }
        throw new IllegalStateException("Cannot tell which method @Invoker " + name + " calls");
    }

    private static Method findMethod(Class<?> type, String name, Class<?>[] parameters) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            try {
                return current.getDeclaredMethod(name, parameters);
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        throw new IllegalStateException("@Invoker target " + type.getName() + "." + name + Arrays.toString(parameters)
                + " does not exist");
    }
}
