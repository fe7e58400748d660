package com.yy.dorlania;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.pm.PackageParser;
import java.io.File;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric installs the app from its APK but, unlike a package manager, gives it no native
 * library folder. This gives it the one that holds its native libraries: the first entry of
 * java.library.path, where the build puts the libraries of stubs/native.
 */
@Implements(value = PackageParser.class, isInAndroidSdk = false)
public class AppInstall {
    @RealObject private PackageParser realParser;

    @Implementation
    protected PackageParser.Package parsePackage(File packageFile, int flags)
            throws PackageParser.PackageParserException {
        PackageParser.Package pkg = reflector(ParserReflector.class, realParser).parsePackage(packageFile, flags);
        String libraryPath = System.getProperty("java.library.path", "");
        if (pkg != null && pkg.applicationInfo != null && !libraryPath.isEmpty()) {
            pkg.applicationInfo.nativeLibraryDir =
                    new File(libraryPath.split(File.pathSeparator)[0]).toPath().toAbsolutePath().normalize().toString();
        }
        return pkg;
    }

    @ForType(PackageParser.class)
    interface ParserReflector {
        @Direct
        PackageParser.Package parsePackage(File packageFile, int flags);
    }
}
