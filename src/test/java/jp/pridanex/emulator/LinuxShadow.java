package jp.pridanex.emulator;

import android.system.ErrnoException;
import android.system.OsConstants;
import android.system.StructStat;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NotLinkException;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's Os.fstat of a descriptor answers an empty stat (no file type), and its Os.readlink
 * reads no link, where Android stats the open file and reads the link. This one does as Android
 * does: a descriptor here is this machine's, so /proc/self/fd names its file.
 */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class LinuxShadow extends ShadowLinux {
    @Override
    @Implementation
    protected StructStat fstat(FileDescriptor fd) throws ErrnoException {
        try {
            return stat(readlink("/proc/self/fd/" + ReflectionHelpers.getField(fd, "fd")));
        } catch (ErrnoException e) {
            return super.fstat(fd);
        }
    }

    @Implementation
    protected String readlink(String path) throws ErrnoException {
        try {
            return Files.readSymbolicLink(Paths.get(path)).toString();
        } catch (NotLinkException e) {
            throw new ErrnoException("readlink", OsConstants.EINVAL);
        } catch (IOException e) {
            throw new ErrnoException("readlink", OsConstants.ENOENT);
        }
    }
}
