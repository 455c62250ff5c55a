/*
 * Stands in for ART's dex loading under Robolectric, whose DexClassLoader finds no class: a
 * Robolectric shadow, applied by tests with @Config(shadows = ...), that defines the class from the
 * loader's jar's .class entry in that very loader. No device or vendor code runs here.
 */
package stubs.robolectric;

import dalvik.system.BaseDexClassLoader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(BaseDexClassLoader.class)
public class ShadowBaseDexClassLoader {
    /** The loader's jar as its toString shows it: a "dex file" when its name ends in .dex. */
    private static final Pattern JAR = Pattern.compile("(?:zip|dex) file \"([^\"]+)\"");

    @RealObject
    private BaseDexClassLoader realLoader;

    @Implementation
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        Matcher jar = JAR.matcher(realLoader.toString());
        // Only the first jar named in toString is searched, while ART's loader searches every
        // element of its dex path.
        if (jar.find()) {
            try (ZipFile zip = new ZipFile(jar.group(1))) {
                ZipEntry entry = zip.getEntry(name.replace('.', '/') + ".class");
                if (entry != null) {
                    byte[] bytes;
                    try (InputStream in = zip.getInputStream(entry)) {
                        bytes = in.readAllBytes();
                    }
                    Method defineClass = ClassLoader.class.getDeclaredMethod(
                            "defineClass", String.class, byte[].class, int.class, int.class);
                    defineClass.setAccessible(true);
                    return (Class<?>) defineClass.invoke(realLoader, name, bytes, 0, bytes.length);
                }
            } catch (IOException | ReflectiveOperationException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
        throw new ClassNotFoundException(name);
    }
}
